package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.maps.MapAnnotation;

import java.util.ArrayList;

/** The planned waypoints, and the drone's progress along them. */
public class WaypointsManager extends MapAnnotation {
    public ArrayList<WaypointInfo> waypoints = new ArrayList<>();

    private double uasLatitude = Double.NaN, uasLongitude = Double.NaN, uasAltitudeAboveReference = Double.NaN;
    private double referenceLatitude = Double.NaN, referenceLongitude = Double.NaN;
    private double maxFlightAltitude = Double.NaN;
    private double velocityNorth, velocityEast, velocityDown, yaw;
    private boolean uasFollowingWaypoints = false;
    private int uasNumWaypointsReached = 0;

    /** The drone's state, handed on every tick by the monitor. */
    public void notifyUasState(double lat, double lng, double altitudeAboveReference, double referenceLat, double referenceLng,
                               double maxFlightAltitude, double velocityNorth, double velocityEast, double velocityDown, double yaw,
                               boolean followingWaypoints, int numWaypointsReached) {
        uasLatitude = lat;
        uasLongitude = lng;
        uasAltitudeAboveReference = altitudeAboveReference;
        referenceLatitude = referenceLat;
        referenceLongitude = referenceLng;
        this.maxFlightAltitude = maxFlightAltitude;
        this.velocityNorth = velocityNorth;
        this.velocityEast = velocityEast;
        this.velocityDown = velocityDown;
        this.yaw = yaw;
        uasFollowingWaypoints = followingWaypoints;
        uasNumWaypointsReached = numWaypointsReached;
    }

    /** True while the drone flies its waypoints along a segment that is activated. */
    public boolean isUasActivated() {
        int target = uasNumWaypointsReached;
        return uasFollowingWaypoints && target >= 1 && target < waypoints.size() && waypoints.get(target).activated;
    }
}
