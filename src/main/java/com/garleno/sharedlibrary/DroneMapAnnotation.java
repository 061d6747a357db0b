/*
 * Draws the drone image on the map canvas. setParameters stores the latest state, draw maps the
 * position to canvas coordinates through the MapCanvasProjection and transforms the bitmap, and
 * contains and getLatLngBounds let the map hit-test and frame it. Nothing is drawn until an image
 * and a position are set.
 */
package com.garleno.sharedlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.garleno.sharedlibrary.maps.LatLngBounds;
import com.garleno.sharedlibrary.maps.MapAnnotation;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

/** The drone on the map: its image at its position, turned to its heading. */
public class DroneMapAnnotation extends MapAnnotation {
    private Bitmap image;
    private double latitude = Double.NaN, longitude = Double.NaN, pitch, roll, yaw, scale = 1;
    /**
     * Reused on every call, so drawing allocates no array per frame.
     */
    private final float[] xy = new float[2];
    private final Matrix matrix = new Matrix();

    /** Angles in degrees, yaw clockwise from north. */
    public void setParameters(Bitmap image, double latitude, double longitude, double pitch, double roll, double yaw, double scale) {
        this.image = image;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.scale = scale;
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        if (image == null || Double.isNaN(latitude) || Double.isNaN(longitude)) return;
        projection.latLngToXY(latitude, longitude, longitude, xy, 0);
        matrix.reset();
        // The order matters: centre the image on the origin, scale it, rotate it about its centre
        // by the heading relative to the map's bearing, then move it to the drone's point. For
        // example, yaw 90 on a map at bearing 0 rotates the image a quarter turn clockwise.
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postScale((float) scale, (float) scale);
        matrix.postRotate((float) (yaw - Math.toDegrees(projection.bearing)));
        matrix.postTranslate(xy[0], xy[1]);
        canvas.drawBitmap(image, matrix, null);
    }

    @Override
    public boolean contains(float x, float y, MapCanvasProjection projection) {
        if (image == null || Double.isNaN(latitude)) return false;
        projection.latLngToXY(latitude, longitude, longitude, xy, 0);
        // The hit radius is half the image's larger side after scaling; a 64 by 48 image at scale
        // 1.5 gives 48 pixels.
        return Math.hypot(x - xy[0], y - xy[1]) <= Math.max(image.getWidth(), image.getHeight()) * scale / 2;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        LatLngBounds bounds = new LatLngBounds();
        // Left empty while the position is unknown.
        if (!Double.isNaN(latitude)) bounds.updateWithLatLng(latitude, longitude);
        return bounds;
    }
}
