/*
 * Keeps one map polyline for each pair of consecutive waypoints in the list it shares with its
 * owner, trimming, reusing or creating them on update and drawing them on whichever map drawOnMap
 * last received.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Color;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.maps.PersistentPolyline;

import java.util.ArrayList;

/**
 * Draws the trail between waypoints, a line a segment: yellow where the segment is activated,
 * blue where it is not. A tap on a segment reports the waypoint it leads to.
 */
class WaypointTrailDisplayer {
    private static final int ACTIVATED_COLOR = Color.YELLOW, UNACTIVATED_COLOR = Color.BLUE;

    private final ArrayList<WaypointInfo> waypointList;
    private final OnWaypointConnectionClickCallback callback;
    private final ArrayList<PersistentPolyline> segments = new ArrayList<>();
    private Map currentMap = null;

    WaypointTrailDisplayer(ArrayList<WaypointInfo> waypointList, OnWaypointConnectionClickCallback callback) {
        this.waypointList = waypointList;
        this.callback = callback;
    }

    void update() {
        // n waypoints need n - 1 segments; an empty list needs none rather than -1.
        int needed = Math.max(0, waypointList.size() - 1);
        // Surplus segments are removed from the end, from both the map and the list.
        for (int i = segments.size() - 1; i >= needed; i--) {
            segments.get(i).remove();
            segments.remove(i);
        }
        for (int i = 0; i < needed; i++) {
            final WaypointInfo to = waypointList.get(i + 1);
            ArrayList<LatLng> points = new ArrayList<>();
            points.add(waypointList.get(i).position);
            points.add(to.position);
            if (i >= segments.size()) {
                // A new segment captures its end waypoint for the click report and is drawn at
                // once if a map is already known.
                PersistentPolyline segment = new PersistentPolyline(points) {
                    @Override
                    public void onPolylineClick() {
                        callback.onWaypointConnectionClickCallback(to);
                    }
                };
                segment.setWidth(4);
                segments.add(segment);
                if (currentMap != null) currentMap.drawPolyline(segment);
            } else {
                segments.get(i).setPoints(points);
            }
            segments.get(i).setColor(to.activated ? ACTIVATED_COLOR : UNACTIVATED_COLOR);
        }
    }

    void drawOnMap(Map map) {
        // Segments are drawn only when the map changes, so repeated calls do not draw them twice;
        // segments made later are drawn by update.
        if (currentMap != map) {
            currentMap = map;
            for (PersistentPolyline segment : segments) {
                map.drawPolyline(segment);
            }
        }
    }
}
