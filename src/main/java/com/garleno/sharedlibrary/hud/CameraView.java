/*
 * Shows video on a TextureView that switches between filling its parent and a small inset, and
 * turns touches into taps, a virtual joystick and a pinch zoom. Gestures only set public fields
 * such as virtualJoystickDx and zoomDiameter, which are read by whoever polls them. A tap goes to
 * customOnClickListener with both pixel and fractional coordinates. Surface events are stored in
 * public fields and then forwarded to userSurfaceTextureListener when one is set. maximize,
 * minimize and setMinimizedPadding all end in place(), which rewrites the layout params.
 */
package com.garleno.sharedlibrary.hud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;

import com.garleno.sharedlibrary.LatLngToMeters;

/**
 * The drone's video, shown small in a corner or maximized over the map. A tap goes to
 * customOnClickListener; on the maximized view a drag is a virtual joystick and a pinch a zoom
 * circle, which the screen reads each frame.
 */
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Set while the surface exists and null after it is destroyed; the width and height follow the
     * latest size callback.
     */
    public SurfaceTexture cameraViewSurfaceTexture = null;
    public int surfaceTextureWidth, surfaceTextureHeight;
    /**
     * Receives every surface event after this view has recorded it.
     */
    public SurfaceTextureListener userSurfaceTextureListener = null;
    public com.garleno.sharedlibrary.hud.OnClickListener customOnClickListener = null;
    public PictureInPicturePosition pipPosition;
    public HudInfo hudInfo;
    public CameraProjection visualCameraProjection, thermalCameraProjection;
    public LatLngToMeters lltm;
    public boolean drawPitchSphere = false, maximized = false;
    public boolean virtualJoystickActive = false, zoomCircleActive = false;
    /**
     * The joystick offsets are fractions of the view's size. The zoom values are pixel distances
     * between two fingers, the initial one taken when the second finger lands, so their ratio
     * gives the pinch scale.
     */
    public float virtualJoystickDx, virtualJoystickDy, zoomDiameter, zoomInitialDiameter;
    /**
     * Left, top, right and bottom, in that order; place() applies only the right and bottom.
     */
    private final int[] minimizedPadding = new int[4];
    /**
     * The start of the current touch, and whether it has become a drag or a pinch, so that release
     * is not taken for a tap.
     */
    private float downX, downY;
    private boolean moved;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void maximize() {
        maximized = true;
        place();
    }

    public void minimize() {
        maximized = false;
        place();
    }

    /** Room kept clear by the screen's bars when minimized: left, top, right, bottom. */
    public void setMinimizedPadding(int left, int top, int right, int bottom) {
        minimizedPadding[0] = left;
        minimizedPadding[1] = top;
        minimizedPadding[2] = right;
        minimizedPadding[3] = bottom;
        place();
    }

    // Maximized it fills its parent; minimized it takes a third of the width in the lower right
    private void place() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Only margin-type params can be positioned; with other params, the view stays as it is.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        int parentWidth = getParent() instanceof ViewGroup ? ((ViewGroup) getParent()).getWidth() : 0;
        // Before the parent has a width, or when the parent is not a ViewGroup, the view fills its
        // parent.
        if (maximized || parentWidth == 0) {
            margins.width = ViewGroup.LayoutParams.MATCH_PARENT;
            margins.height = ViewGroup.LayoutParams.MATCH_PARENT;
            margins.setMargins(0, 0, 0, 0);
        } else {
            // Integer sizes: a 1080 px parent gives a 360 by 202 inset, close to 16:9.
            margins.width = parentWidth / 3;
            margins.height = parentWidth / 3 * 9 / 16;
            margins.setMargins(0, 0, minimizedPadding[2], minimizedPadding[3]);
        }
        setLayoutParams(margins);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Consuming DOWN is what lets the later events of the gesture reach this view.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means the touch is no longer a tap. The pinch only counts when
                // maximized, and it starts from the current finger spread.
                moved = true;
                zoomCircleActive = maximized;
                zoomInitialDiameter = zoomDiameter = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // While pinching, moves only update the spread; span is called only after two
                // pointers have been checked for.
                if (zoomCircleActive && event.getPointerCount() >= 2) {
                    zoomDiameter = span(event);
                } else if (maximized && Math.hypot(event.getX() - downX, event.getY() - downY) > 10) {
                    moved = true;
                    virtualJoystickActive = true;
                    // Offsets as fractions: 200 px right on a 1000 px wide view gives 0.2.
                    virtualJoystickDx = (event.getX() - downX) / getWidth();
                    virtualJoystickDy = (event.getY() - downY) / getHeight();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch without movement is a tap: the custom listener gets pixels and
                // fractions, and otherwise the standard click runs.
                if (!moved && customOnClickListener != null) {
                    customOnClickListener.onClick(event.getX(), event.getY(), event.getX() / getWidth(), event.getY() / getHeight());
                } else if (!moved) {
                    performClick();
                }
                // Ending any gesture stops both the joystick and the zoom; their last values stay
                // in the fields.
                virtualJoystickActive = false;
                zoomCircleActive = false;
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        // Distance between the first two pointers; both callers run it only when at least two
        // pointers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        cameraViewSurfaceTexture = surface;
        surfaceTextureWidth = width;
        surfaceTextureHeight = height;
        if (userSurfaceTextureListener != null) userSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceTextureWidth = width;
        surfaceTextureHeight = height;
        if (userSurfaceTextureListener != null) userSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraViewSurfaceTexture = null;
        // With no listener, returning true lets the view release the texture itself; otherwise the
        // listener decides.
        return userSurfaceTextureListener == null || userSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (userSurfaceTextureListener != null) userSurfaceTextureListener.onSurfaceTextureUpdated(surface);
    }
}
