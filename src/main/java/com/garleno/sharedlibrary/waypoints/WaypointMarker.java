/*
 * A map marker tied to a position in a shared waypoint list. A click passes the waypoint currently
 * at that position to the callback and returns the callback's result.
 */
package com.garleno.sharedlibrary.waypoints;

import com.garleno.sharedlibrary.maps.PersistentMarker;

import java.util.ArrayList;

class WaypointMarker extends PersistentMarker {
    ArrayList<WaypointInfo> waypoints;
    int index;

    OnWaypointClickCallback onWaypointClickCallback;

    public WaypointMarker(double latitude, double longitude, int index, ArrayList<WaypointInfo> waypoints, OnWaypointClickCallback onWaypointClickCallback) {
        super(latitude, longitude);
        this.onWaypointClickCallback = onWaypointClickCallback;
        this.waypoints = waypoints;
        this.index = index;
    }

    @Override
    public boolean onMarkerClick() {
        // The lookup happens at click time, so the marker reports whatever entry now sits at its
        // index.
        return onWaypointClickCallback.onWaypointClickCallback(waypoints.get(index));
    }
}
