/*
 * Handles a waypoint marker tap; only classes in this package can implement it.
 */
package com.garleno.sharedlibrary.waypoints;

/** What a tap on a waypoint's marker does; true when the tap is handled. */
public abstract class OnWaypointClickCallback {
    abstract boolean onWaypointClickCallback(WaypointInfo waypoint);
}
