/*
 * Draws a bitmap icon at one position, scaled and anchored at either its bottom centre or its
 * centre, and reports whether a canvas point falls on it. The fluent setters configure it after
 * construction, and moveTo or setIcon change it later. Both draw and contains project the position
 * again on every call, so they always follow the latest values.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/** An icon at a position; by default its bottom centre is on the position and it takes taps. */
public class MapMarker extends MapAnnotation {
    private double latitude, longitude;
    private Bitmap icon;
    private boolean anchoredAtCenter = false, clickable = true;
    private float iconScale = 1;
    /**
     * Scratch buffers reused by draw and contains, so neither allocates on each call.
     */
    private final float[] xy = new float[2];
    private final Matrix matrix = new Matrix();

    public MapMarker(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public MapMarker icon(Bitmap icon) { this.icon = icon; return this; }
    public MapMarker anchorCenter() { anchoredAtCenter = true; return this; }
    public MapMarker notClickable() { clickable = false; return this; }
    public MapMarker iconScale(float iconScale) { this.iconScale = iconScale; return this; }
    public void setIcon(Bitmap icon) { this.icon = icon; }

    public void moveTo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        if (icon == null) return;
        projection.latLngToXY(latitude, longitude, longitude, xy, 0);
        matrix.reset();
        // The steps run in this order: move the anchor to the origin, scale about it, then move it
        // to the screen point, so scaling never shifts the anchor. A 40 by 60 icon anchored at the
        // bottom is first offset by (-20, -60).
        matrix.postTranslate(-icon.getWidth() / 2f, anchoredAtCenter ? -icon.getHeight() / 2f : -icon.getHeight());
        matrix.postScale(iconScale, iconScale);
        matrix.postTranslate(xy[0], xy[1]);
        canvas.drawBitmap(icon, matrix, null);
    }

    @Override
    public boolean contains(float x, float y, MapCanvasProjection projection) {
        if (!clickable || icon == null) return false;
        projection.latLngToXY(latitude, longitude, longitude, xy, 0);
        float halfWidth = icon.getWidth() * iconScale / 2;
        // The hit box repeats the geometry that draw uses, in screen pixels: with scale 2 and
        // bottom anchoring, a 40 by 60 icon spans 80 by 120 pixels and ends at the point.
        float top = anchoredAtCenter ? xy[1] - icon.getHeight() * iconScale / 2 : xy[1] - icon.getHeight() * iconScale;
        return x >= xy[0] - halfWidth && x <= xy[0] + halfWidth && y >= top && y <= top + icon.getHeight() * iconScale;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        LatLngBounds bounds = new LatLngBounds();
        bounds.updateWithLatLng(latitude, longitude);
        return bounds;
    }
}
