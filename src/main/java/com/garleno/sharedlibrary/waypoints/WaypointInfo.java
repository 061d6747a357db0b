/*
 * One planned waypoint in WaypointsManager's list; index is the list size when it was added, and
 * waypoint is null from WaypointsManager's add and copy until getWaypointsToStartExecution fills
 * it.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.maps.LatLng;

/** A planned waypoint: activated means the payload works on the segment that ends here. */
public class WaypointInfo {
    public LatLng position;
    public double altitude; // metres above the reference (takeoff) location
    public boolean activated;
    public boolean selected = false;
    public int index;
    public Waypoint waypoint; // the waypoint handed to the drone for it, if any

    public WaypointInfo(LatLng position, boolean activated, int index, Waypoint waypoint) {
        this.position = position;
        this.activated = activated;
        this.index = index;
        this.waypoint = waypoint;
    }
}
