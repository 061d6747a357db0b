/*
 * Receives the waypoint at the far end of a tapped trail segment.
 */
package com.garleno.sharedlibrary.waypoints;

/** What a tap on the segment leading to a waypoint does. */
public interface OnWaypointConnectionClickCallback {
    void onWaypointConnectionClickCallback(WaypointInfo bWaypoint);
}
