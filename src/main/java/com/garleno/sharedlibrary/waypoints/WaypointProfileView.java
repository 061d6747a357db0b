/*
 * Draws a side view of the planned mission from WaypointsManager's list: each waypoint at its
 * cumulative horizontal distance from the start point and its altitude, the ground elevation under
 * the waypoints relative to the start, and the drone as a red dot. updateDroneInfo and
 * notifyWaypointsChanged only store state and invalidate. onDraw recomputes distances and the
 * world size every frame and hands them to the knob, whose window mapping x and y use. Touches go
 * to the knob, which pans and zooms.
 */
package com.garleno.sharedlibrary.waypoints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.PointerHandler;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.WorldWindowKnob;

import java.util.ArrayList;

/**
 * The waypoints seen from the side: altitude above takeoff against distance flown from home, the
 * ground below from the elevation map, and the drone. One or two fingers move and zoom it through
 * a WorldWindowKnob whose world is metres along by metres up.
 */
public class WaypointProfileView extends View {
    /**
     * NaN latitudes mean no drone or home is known yet; each longitude is only read when its
     * latitude is set.
     */
    private double droneLat = Double.NaN, droneLng, droneAltitude, homeLat = Double.NaN, homeLng;
    private int numWaypointsReached;
    private final WorldWindowKnob knob = new WorldWindowKnob();
    private float worldHeight;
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
        knob.zoomAllTheWayOut();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                knob.addPointer(event.getPointerId(index), event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                knob.somePointersMoved(PointerHandler.fromEvent(event));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                knob.removePointer(event.getPointerId(index));
                break;
        }
        // Every event redraws and is consumed, so the view keeps receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }

    // Window position of a point at a distance along and an altitude
    private float x(double distance) {
        return knob.windowX((float) distance, 0);
    }

    /**
     * worldHeight comes from the last onDraw; with a highest waypoint of 50 m it is 60, and
     * altitude 50 maps to world y -10.
     */
    private float y(double altitude) {
        return knob.windowY(0, (float) altitude - worldHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        StaticApp app = StaticApp.getInstance();
        ArrayList<WaypointInfo> waypoints = app.waypointsManager.waypoints;
        if (waypoints.isEmpty()) return;
        // The home point is the origin when known, else the first waypoint; both coordinates
        // follow homeLat so they come from the same point.
        double startLat = Double.isNaN(homeLat) ? waypoints.get(0).position.latitude : homeLat;
        double startLng = Double.isNaN(homeLat) ? waypoints.get(0).position.longitude : homeLng;
        LatLngToMeters lltm = new LatLngToMeters(startLat, startLng);
        double[] distances = new double[waypoints.size()];
        // previousX and previousY start at the origin, so the first distance is from the start
        // point to the first waypoint and is 0 without a home. Example: a waypoint 30 m east of
        // home, then one 40 m north of that, give distances 30 and 70. highest starts at 10, so
        // the world is at least 12 m tall.
        double previousX = 0, previousY = 0, total = 0, highest = 10;
        for (int i = 0; i < waypoints.size(); i++) {
            double x = lltm.x(waypoints.get(i).position.longitude), y = lltm.y(waypoints.get(i).position.latitude);
            total += Math.hypot(x - previousX, y - previousY);
            distances[i] = total;
            previousX = x;
            previousY = y;
            highest = Math.max(highest, waypoints.get(i).altitude);
        }
        worldHeight = (float) (highest * 1.2);
        knob.setWindowSize(getWidth(), getHeight());
        // At least 1 m wide, so a single waypoint at the start still gives a world with some
        // width.
        knob.setWorldSize((float) Math.max(total, 1), worldHeight);
        // When update reports true another frame is requested, so the knob keeps moving without
        // further input.
        if (knob.update()) postInvalidateOnAnimation();
        double groundReference = app.elevationMapManager.getHeight(startLat, startLng);
        paint.setColor(Color.rgb(150, 100, 50));
        // Ground is drawn relative to the start point's elevation, not at all when that is
        // unknown, and skipped for any segment with an end of unknown height; it is a straight
        // line between waypoints, not the terrain between them.
        for (int i = 1; i < waypoints.size() && !Double.isNaN(groundReference); i++) {
            double ground0 = app.elevationMapManager.getHeight(waypoints.get(i - 1).position.latitude, waypoints.get(i - 1).position.longitude);
            double ground1 = app.elevationMapManager.getHeight(waypoints.get(i).position.latitude, waypoints.get(i).position.longitude);
            if (Double.isNaN(ground0) || Double.isNaN(ground1)) continue;
            canvas.drawLine(x(distances[i - 1]), y(ground0 - groundReference), x(distances[i]), y(ground1 - groundReference), paint);
        }
        for (int i = 0; i < waypoints.size(); i++) {
            WaypointInfo waypoint = waypoints.get(i);
            // Reached waypoints are grey, then activated yellow, else blue; the line into waypoint
            // i takes i's colour, since activated belongs to the segment ending there.
            paint.setColor(i < numWaypointsReached ? Color.GRAY : waypoint.activated ? Color.YELLOW : Color.rgb(60, 140, 255));
            if (i > 0) canvas.drawLine(x(distances[i - 1]), y(waypoints.get(i - 1).altitude), x(distances[i]), y(waypoint.altitude), paint);
            canvas.drawCircle(x(distances[i]), y(waypoint.altitude), 8, paint);
        }
        if (!Double.isNaN(droneLat)) {
            paint.setColor(Color.RED);
            // The drone's distance is its straight-line horizontal distance from the start, not
            // distance along the path.
            canvas.drawCircle(x(Math.hypot(lltm.x(droneLng), lltm.y(droneLat))), y(droneAltitude), 10, paint);
        }
        knob.drawScrollBars(canvas, 6);
        knob.drawKnob(canvas);
    }
}
