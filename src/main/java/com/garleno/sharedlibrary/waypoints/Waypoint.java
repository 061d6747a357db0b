/*
 * One waypoint as handed to the drone, made by WaypointsManager.getWaypointsToStartExecution, with
 * flags the notify methods set as the drone reports progress; reached is set here but never
 * cleared.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.maps.LatLng;

/**
 * A waypoint handed to a drone to fly, with the progress the drone reports for it: starting
 * (being uploaded), executing (part of the running mission) and reached.
 */
public class Waypoint {
    public LatLng position;
    public double altitude; // metres above the takeoff location
    public boolean starting, executing, reached;

    public Waypoint(LatLng position, double altitude) {
        this.position = position;
        this.altitude = altitude;
    }

    public void notifyStarting() { starting = true; }
    public void notifyNotStarting() { starting = false; }
    public void notifyExecuting() { executing = true; }
    public void notifyNotExecuting() { executing = false; }
    public void notifyReached() { reached = true; }
}
