package com.garleno.sharedlibrary.waypoints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.StaticApp;

import java.util.ArrayList;

/**
 * The waypoints seen from the side: altitude above takeoff against distance flown from home, the
 * ground below from the elevation map, and the drone.
 */
public class WaypointProfileView extends View {
    private double droneLat = Double.NaN, droneLng, droneAltitude, homeLat = Double.NaN, homeLng;
    private int numWaypointsReached;
    private double metersShown = Double.NaN; // horizontal span; NaN shows the whole mission
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaypointProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void notifyWaypointsChanged() {
        invalidate();
    }

    public void updateDroneInfo(double lat, double lng, double altitudeAboveTakeoff, double homeLat, double homeLng, int numWaypointsReached) {
        droneLat = lat;
        droneLng = lng;
        droneAltitude = altitudeAboveTakeoff;
        this.homeLat = homeLat;
        this.homeLng = homeLng;
        this.numWaypointsReached = numWaypointsReached;
        invalidate();
    }

    public void zoomAllTheWayOut() {
        metersShown = Double.NaN;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        StaticApp app = StaticApp.getInstance();
        ArrayList<WaypointInfo> waypoints = app.waypointsManager.waypoints;
        if (waypoints.isEmpty()) return;
        double startLat = Double.isNaN(homeLat) ? waypoints.get(0).position.latitude : homeLat;
        double startLng = Double.isNaN(homeLat) ? waypoints.get(0).position.longitude : homeLng;
        LatLngToMeters lltm = new LatLngToMeters(startLat, startLng);
        double[] distances = new double[waypoints.size()];
        double previousX = 0, previousY = 0, total = 0, highest = 10;
        for (int i = 0; i < waypoints.size(); i++) {
            double x = lltm.x(waypoints.get(i).position.longitude), y = lltm.y(waypoints.get(i).position.latitude);
            total += Math.hypot(x - previousX, y - previousY);
            distances[i] = total;
            previousX = x;
            previousY = y;
            highest = Math.max(highest, waypoints.get(i).altitude);
        }
        double span = Double.isNaN(metersShown) ? Math.max(total, 1) : metersShown;
        float xScale = (float) (getWidth() / span), yScale = (float) (getHeight() / (highest * 1.2));
        double groundReference = app.elevationMapManager.getHeight(startLat, startLng);
        paint.setColor(Color.rgb(150, 100, 50));
        for (int i = 1; i < waypoints.size() && !Double.isNaN(groundReference); i++) {
            double ground0 = app.elevationMapManager.getHeight(waypoints.get(i - 1).position.latitude, waypoints.get(i - 1).position.longitude);
            double ground1 = app.elevationMapManager.getHeight(waypoints.get(i).position.latitude, waypoints.get(i).position.longitude);
            if (Double.isNaN(ground0) || Double.isNaN(ground1)) continue;
            canvas.drawLine((float) distances[i - 1] * xScale, getHeight() - (float) (ground0 - groundReference) * yScale,
                    (float) distances[i] * xScale, getHeight() - (float) (ground1 - groundReference) * yScale, paint);
        }
        for (int i = 0; i < waypoints.size(); i++) {
            WaypointInfo waypoint = waypoints.get(i);
            paint.setColor(i < numWaypointsReached ? Color.GRAY : waypoint.activated ? Color.YELLOW : Color.rgb(60, 140, 255));
            float x = (float) distances[i] * xScale, y = getHeight() - (float) waypoint.altitude * yScale;
            if (i > 0) canvas.drawLine((float) distances[i - 1] * xScale, getHeight() - (float) waypoints.get(i - 1).altitude * yScale, x, y, paint);
            canvas.drawCircle(x, y, 8, paint);
        }
        if (!Double.isNaN(droneLat)) {
            paint.setColor(Color.RED);
            canvas.drawCircle((float) Math.hypot(lltm.x(droneLng), lltm.y(droneLat)) * xScale, getHeight() - (float) droneAltitude * yScale, 10, paint);
        }
    }
}
