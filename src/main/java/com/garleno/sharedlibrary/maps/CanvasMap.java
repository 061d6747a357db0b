/*
 * A single view draws everything in onDraw from the shared projection. Projected bitmap
 * annotations come first, with topProjectedBitmapAnnotation drawn last among them. The z-ordered
 * annotations follow, then a compass disc whenever the map is rotated. Touch handling changes the
 * projection's centre and zoom in place, and a touch that never moves becomes a tap. A tap is
 * offered to the compass first, then to the annotations from the top down, then to onMapClick.
 * embed keeps removers keyed by identity, and remove runs them, so removing an embedded annotation
 * also removes whatever it added.
 */
package com.garleno.sharedlibrary.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.garleno.sharedlibrary.KnobListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The map of the fly screen: a plain background (no tile source is named) with the annotations
 * drawn over it through a Web Mercator projection, lowest z-index first. One finger pans the map,
 * two pinch to zoom, and a tap goes to the annotation under it or else to the activity.
 */
public class CanvasMap extends View implements MapInterface {
    /**
     * Receives taps that neither the compass nor an annotation took, along with the projection so
     * the handler can turn the pixel position into a position on the map.
     */
    public interface OnMapClick {
        void onMapClick(float x, float y, MapCanvasProjection projection);
    }

    /**
     * Pairs an annotation with the z-index it was added at; the list is sorted on that value.
     */
    private static class Entry {
        final MapAnnotation annotation;
        final double zIndex;

        Entry(MapAnnotation annotation, double zIndex) {
            this.annotation = annotation;
            this.zIndex = zIndex;
        }
    }

    private static final int BACKGROUND = Color.rgb(221, 232, 208);
    /**
     * Shared with every annotation's draw and contains; gestures and moveCamera change its fields
     * directly.
     */
    public final MapCanvasProjection projection = new MapCanvasProjection();
    public boolean drawAnnotations = true;
    /**
     * Drawn after the other projected bitmaps so it covers them; it is drawn even when it is not
     * in the list.
     */
    public ProjectedBitmapAnnotation topProjectedBitmapAnnotation = null;
    /**
     * Kept sorted by ascending z-index: onDraw walks it forward and tap walks it backward, so the
     * top-most annotation gets a tap first.
     */
    private final ArrayList<Entry> annotations = new ArrayList<>();
    private final ArrayList<ProjectedBitmapAnnotation> projectedBitmapAnnotations = new ArrayList<>();
    /**
     * An identity map, so only the exact object passed to embed finds its remover, regardless of
     * equals.
     */
    private final IdentityHashMap<Object, EmbeddedMapAnnotationRemover> embedded = new IdentityHashMap<>();
    private final OnMapClick onMapClick;
    private com.garleno.sharedlibrary.maps.OnClickListener onCompassClickListener = null;
    private KnobListener knobListener = null;
    private boolean scrollAndRotateGestureEnabled = true;
    /**
     * Ordered left, top, right, bottom, as set by setUiPadding.
     */
    private final int[] padding = new int[4];
    private final Paint compassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * downX/downY hold where the first finger landed, lastX/lastY the previous move position, and
     * lastSpan the previous two-finger distance.
     */
    private float downX, downY, lastX, lastY, lastSpan;
    /**
     * Set once the gesture becomes a drag or pinch; while it is set, lifting the finger is not a
     * tap.
     */
    private boolean moved;

    public CanvasMap(Context context, OnMapClick onMapClick) {
        super(context);
        this.onMapClick = onMapClick;
        compassPaint.setColor(Color.rgb(198, 40, 40));
    }

    @Override
    public void add(MapAnnotation annotation, double zIndex) {
        // Removing first means adding an annotation that is already on the map moves it to the new
        // z-index instead of listing it twice.
        remove(annotation);
        int i = 0;
        while (i < annotations.size() && annotations.get(i).zIndex <= zIndex) i++;
        annotations.add(i, new Entry(annotation, zIndex));
    }

    @Override
    public void remove(Object annotation) {
        // Taking the remover out of the map before running it matters, because the default remover
        // calls remove on this same object again and then finds nothing embedded.
        EmbeddedMapAnnotationRemover remover = embedded.remove(annotation);
        if (remover != null) remover.remove();
        // Walks backward so that removing an entry does not skip the next one; the match is by
        // identity.
        for (int i = annotations.size() - 1; i >= 0; i--) {
            if (annotations.get(i).annotation == annotation) annotations.remove(i);
        }
    }

    /** Puts the annotation and what it brings on the map, until remove(annotation). */
    public void embed(MapAnnotation annotation, double zIndex) {
        // Drops any earlier add or embed of the same object, so its old remover runs first.
        remove(annotation);
        // The annotation decides what it puts on the map; the default adds just itself at zIndex
        // through add.
        embedded.put(annotation, annotation.embed(this, zIndex));
    }

    public boolean hasEmbedded(Object annotation) {
        return embedded.containsKey(annotation);
    }

    public boolean contains(MapAnnotation annotation) {
        for (Entry entry : annotations) if (entry.annotation == annotation) return true;
        return false;
    }

    public void addProjectedBitmapAnnotation(ProjectedBitmapAnnotation annotation) {
        // Duplicates are refused by equals; there is no z-order here, only the order in which
        // annotations were added.
        if (!projectedBitmapAnnotations.contains(annotation)) projectedBitmapAnnotations.add(annotation);
    }

    public void removeProjectedBitmapAnnotation(ProjectedBitmapAnnotation annotation) {
        projectedBitmapAnnotations.remove(annotation);
    }

    /** Centres the map on the position at the zoom, turned by the bearing (radians) so it is up. */
    public void moveCamera(double lat, double lng, double zoom, double bearing) {
        projection.centerLat = lat;
        projection.centerLng = lng;
        projection.zoom = zoom;
        // Radians here, the unit MapCanvasProjection uses; the centre is set without any wrapping
        // or clamping.
        projection.bearing = bearing;
        invalidate();
    }

    /** Space taken by the screen's bars; the compass keeps clear of it. */
    public void setUiPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnCompassClickListener(com.garleno.sharedlibrary.maps.OnClickListener listener) { onCompassClickListener = listener; }
    public void setScrollAndRotateGestureEnabled(boolean enabled) { scrollAndRotateGestureEnabled = enabled; }
    public void setKnobListener(KnobListener listener) { knobListener = listener; }

    /** Called every frame. */
    public void update() {
        // Before layout getWidth() is 0; clamping to 1 keeps the size at least the projection's
        // default.
        projection.width = Math.max(1, getWidth());
        projection.height = Math.max(1, getHeight());
        // The static field is shared by every projection, so zoomForMetersPerWindowWidthAtLatitude
        // uses this view's latest width.
        MapCanvasProjection.windowWidthPixels = projection.width;
        invalidate();
    }

    private float compassRadius() {
        // 20 dp in pixels; at density 2 the compass radius is 40 px.
        return 20 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (ProjectedBitmapAnnotation annotation : projectedBitmapAnnotations) {
            if (annotation != topProjectedBitmapAnnotation) annotation.draw(canvas, projection);
        }
        if (topProjectedBitmapAnnotation != null) topProjectedBitmapAnnotation.draw(canvas, projection);
        if (drawAnnotations) {
            // Iterates a copy so an annotation can add or remove annotations while drawing without
            // disturbing the loop.
            for (Entry entry : new ArrayList<>(annotations)) entry.annotation.draw(canvas, projection);
        }
        // The compass is drawn only when the map is rotated, centred two radii in from the
        // top-right corner inside the padding; with width 1080, no padding and r 40 the centre is
        // (1000, 80).
        if (projection.bearing != 0) {
            float r = compassRadius();
            canvas.drawCircle(getWidth() - padding[2] - 2 * r, padding[1] + 2 * r, r, compassPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch, and marking the gesture as moved keeps its end
                // from counting as a tap.
                lastSpan = span(event);
                moved = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // Zoom changes by log2 of the span ratio: fingers moving from 200 to 400 px
                    // apart add 1. The positive checks avoid taking log of zero.
                    if (lastSpan > 0 && span > 0) projection.zoom += Math.log(span / lastSpan) / Math.log(2);
                    lastSpan = span;
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY) > 10 || moved) {
                    moved = true;
                    if (knobListener != null) {
                        // The knob listener gets the current point and its offset from the landing
                        // point, even when panning is disabled.
                        knobListener.manipulatedVelocityUpdate(event.getX(), event.getY(), event.getX() - downX, event.getY() - downY);
                    }
                    if (scrollAndRotateGestureEnabled) {
                        // Shifting the centre by the change in position between the previous and
                        // current finger points makes the map follow the finger.
                        double[] before = new double[2], after = new double[2];
                        projection.xyToLatLng(lastX, lastY, before);
                        projection.xyToLatLng(event.getX(), event.getY(), after);
                        projection.centerLat -= after[0] - before[0];
                        projection.centerLng -= after[1] - before[1];
                    }
                }
                // Updated even while pinching, so a following one-finger move pans from where the
                // fingers actually are.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that never moved and never had a second finger is a tap.
                if (!moved) tap(event.getX(), event.getY());
                return true;
            default:
                // Every other action is also consumed, so the view keeps receiving the rest of the
                // gesture.
                return true;
        }
    }

    private static float span(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called while two or more fingers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** A tap at canvas pixel (x, y): the compass, else the top annotation under it, else the activity. */
    public void tap(float x, float y) {
        float r = compassRadius();
        // Uses the same disc centre and radius as onDraw, and is checked only when a compass
        // listener is set.
        if (onCompassClickListener != null && Math.hypot(x - (getWidth() - padding[2] - 2 * r), y - (padding[1] + 2 * r)) <= r) {
            onCompassClickListener.onClick(x, y, projection);
            return;
        }
        if (drawAnnotations) {
            // From the top z-index down; annotations without a listener are passed over without
            // asking contains.
            for (int i = annotations.size() - 1; i >= 0; i--) {
                MapAnnotation annotation = annotations.get(i).annotation;
                if (annotation.onClickListener != null && annotation.contains(x, y, projection)) {
                    annotation.onClickListener.onClick(x, y, projection);
                    return;
                }
            }
        }
        onMapClick.onMapClick(x, y, projection);
    }
}
