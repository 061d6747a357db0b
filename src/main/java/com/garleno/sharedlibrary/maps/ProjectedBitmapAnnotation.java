/*
 * Stretches a bitmap over four ground corners by mapping its pixel corners onto their projected
 * screen points with a perspective matrix. setParameters swaps in a fresh Parameters object, and
 * updateWith shares another annotation's object, so the bitmap always travels with its own
 * corners.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

/** An image laid on the ground at four corners, such as a video frame where the camera saw it. */
public class ProjectedBitmapAnnotation extends MapAnnotation {
    /** An image, its corners (latitude, longitude of top-left, top-right, bottom-right, bottom-left) and when it was taken. */
    public static class Parameters {
        public long timestamp;
        public Bitmap bmp;
        public double[] corners = new double[8];
    }

    /**
     * This class replaces the object whole and never edits it; it starts with no bitmap, so draw
     * does nothing until setParameters is called.
     */
    public Parameters lastSetParameters = new Parameters();
    private final Matrix matrix = new Matrix();
    private final float[] dst = new float[8];

    public void setParameters(Bitmap bmp, double[] corners, long timestamp) {
        Parameters parameters = new Parameters();
        parameters.bmp = bmp;
        // Cloned so that later changes to the caller's array don't move the drawn image.
        parameters.corners = corners.clone();
        parameters.timestamp = timestamp;
        lastSetParameters = parameters;
    }

    /** Takes the other's image and corners. */
    public void updateWith(ProjectedBitmapAnnotation other) {
        lastSetParameters = other.lastSetParameters;
    }

    public Bitmap getBitmap() {
        return lastSetParameters.bmp;
    }

    public ArrayList<LatLng> getLatLngs() {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < 8; i += 2) latLngs.add(new LatLng(lastSetParameters.corners[i], lastSetParameters.corners[i + 1]));
        return latLngs;
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        Bitmap bmp = lastSetParameters.bmp;
        if (bmp == null) return;
        double[] c = lastSetParameters.corners;
        // Each corner's screen x, y goes into dst at index 2*i, keeping the order top-left,
        // top-right, bottom-right, bottom-left.
        for (int i = 0; i < 4; i++) projection.latLngToXY(c[2 * i], c[2 * i + 1], c[1], dst, 2 * i);
        float w = bmp.getWidth(), h = bmp.getHeight();
        // Maps the bitmap corners (0,0), (w,0), (w,h), (0,h) onto those four points in the same
        // order; reordering either list would flip or twist the image.
        matrix.setPolyToPoly(new float[]{0, 0, w, 0, w, h, 0, h}, 0, dst, 0, 4);
        canvas.drawBitmap(bmp, matrix, null);
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        LatLngBounds bounds = new LatLngBounds();
        for (LatLng latLng : getLatLngs()) bounds.updateWithLatLng(latLng);
        return bounds;
    }
}
