/*
 * Draws a filled circle at the location UserLocator last reported, reading it again on every draw
 * so the dot follows the tablet. Constructing the annotation starts the locator.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;

import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UserLocator;

/** The user (the tablet) on the map, a blue dot, once UserLocator knows where the tablet is. */
public class UserLocationAnnotation extends MapAnnotation {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] xy = new float[2];

    public UserLocationAnnotation() {
        paint.setColor(Color.rgb(33, 150, 243));
        UserLocator.start();
    }

    /** The user's position, or null while unknown. */
    public static LatLng getUserLatLng() {
        Location location = UserLocator.getLastLocation();
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        LatLng user = getUserLatLng();
        // Nothing is drawn until a first location exists.
        if (user == null) return;
        projection.latLngToXY(user.latitude, user.longitude, user.longitude, xy, 0);
        // The radius is 8 dp times pixelsPerDp, so the dot keeps its size across screen densities.
        canvas.drawCircle(xy[0], xy[1], 8 * StaticApp.getInstance().pixelsPerDp, paint);
    }
}
