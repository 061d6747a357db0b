/*
 * Keeps one map marker per entry of a shared waypoint list. Numbered icons are prebuilt once in
 * the constructor. update() brings the markers in line with the list: it drops extras from the
 * end, then moves and restyles existing markers and creates any missing ones. drawOnMap attaches
 * all markers to a map, and removeDrawing detaches them. currentMap links the two, so markers
 * created by a later update() appear on the map already shown. Marker i uses the activated icon
 * only when waypoint i+1 is activated, meaning the segment leading away from it is active.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.garleno.sharedlibrary.maps.Map;

import java.util.ArrayList;

class WaypointMarkerDisplayer {

    /**
     * Slot i holds the icon labelled i+1, so both lists are indexed by waypoint position.
     */
    ArrayList<Bitmap> activatedWaypointIcons = new ArrayList<Bitmap>();
    ArrayList<Bitmap> unactivatedWaypointIcons = new ArrayList<Bitmap>();

    private OnWaypointClickCallback onWaypointClickCallback;
    private ArrayList<WaypointMarker> waypointMarkers = new ArrayList<WaypointMarker>();
    private ArrayList<WaypointInfo> waypointList;

    /**
     * This is set by drawOnMap and cleared by removeDrawing, and it is null while nothing is
     * drawn.
     */
    private Map currentMap = null;

    WaypointMarkerDisplayer(ArrayList<WaypointInfo> waypointList, Bitmap activatedIcon, Bitmap unactivatedIcon, OnWaypointClickCallback onWaypointClickCallback) {
        // Draw numbers onto all the icons in advance
        // This helps efficiency
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(24);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Rect bounds = new Rect();
        // Numbers 1 to 99, or to the number of waypoints if there are more, are prebuilt, and list
        // slot i holds number i+1.
        for(int i=1; i<Math.max(100, waypointList.size()+1); i++)
        {
            String indexAsString = Integer.toString(i);
            textPaint.getTextBounds(indexAsString, 0, indexAsString.length(), bounds);
            // The text is centred on x 32 and, on the next line, on y 19, correcting for the glyph
            // offsets. With a width of 14, left of 1, height of 17 and bottom of 0, the text is
            // drawn at x 24, y 27 (integer halves).
            float xNumber = 32 - bounds.width() / 2 - bounds.left;
            float yNumber = 24 - 5 + bounds.height() / 2 - bounds.bottom;

            // The copy must be mutable for Canvas to draw into it, and it leaves the caller's icon
            // unchanged.
            Bitmap newWaypointImage = activatedIcon.copy(activatedIcon.getConfig(), true);
            Canvas canvas = new Canvas(newWaypointImage);
            canvas.drawText(indexAsString, xNumber, yNumber, textPaint);
            activatedWaypointIcons.add(newWaypointImage);

            newWaypointImage = unactivatedIcon.copy(unactivatedIcon.getConfig(), true);
            canvas = new Canvas(newWaypointImage);
            canvas.drawText(indexAsString, xNumber, yNumber, textPaint);
            unactivatedWaypointIcons.add(newWaypointImage);
        }

        this.onWaypointClickCallback = onWaypointClickCallback;
        this.waypointList = waypointList;
    }

    void drawOnMap(Map map) {
        // Calling again with the same map is a no-op, so markers are not drawn twice.
        if(currentMap != map) {
            currentMap = map;

            for (int i = 0; i < waypointMarkers.size(); i++) {
                currentMap.drawMarker(waypointMarkers.get(i));
            }
        }
    }

    void removeDrawing() {
        for(int i=0; i<waypointMarkers.size(); i++) {
            waypointMarkers.get(i).remove();
        }
        // Clearing this lets the next drawOnMap redraw on any map, even the same one.
        currentMap = null;
    }

    void update() {
        //Remove unnecessary markers
        for(int i=waypointMarkers.size()-1; i>=waypointList.size(); i--) {
            WaypointMarker marker = waypointMarkers.get(i);
            marker.remove();
            waypointMarkers.remove(i);
        }

        // Create/update markers
        for(int i=0; i<waypointList.size(); i++) {
            WaypointInfo waypoint = waypointList.get(i);

            boolean displayAsActivated = false;
            // The last waypoint has no following segment, so it always gets the unactivated icon.
            if(i+1 < waypointList.size()) {
                displayAsActivated = waypointList.get(i + 1).activated;
            }

            if(i < waypointMarkers.size()) {
                // Need to update an existing marker
                WaypointMarker waypointMarker = waypointMarkers.get(i);
                // Existing markers are reused by position. Their stored index stays i, so only the
                // location and style change.
                waypointMarker.moveTo(waypoint.position.latitude, waypoint.position.longitude);

                if (displayAsActivated) {
                    // This relies on the icon lists having at least i+1 entries, which the
                    // constructor guarantees up to max(99, the list size at construction).
                    waypointMarker.setIcon(activatedWaypointIcons.get(i));
                } else {
                    waypointMarker.setIcon(unactivatedWaypointIcons.get(i));
                }

                // A selected waypoint is drawn at 0.75 scale instead of 0.5.
                if (waypoint.selected) {
                    waypointMarker.setIconScale(0.75f);
                } else {
                    waypointMarker.setIconScale(0.5f);
                }
            } else {
                // Create a new object
                WaypointMarker waypointMarker = new WaypointMarker(waypoint.position.latitude, waypoint.position.longitude, i, waypointList, onWaypointClickCallback);
                // Each later waypoint gets a slightly lower z value: index 0 gets 3.1 and index 10
                // gets 3.099.
                waypointMarker.zIndex(3.1 - i*0.0001);
                waypointMarkers.add(waypointMarker);

                if (displayAsActivated) {
                    waypointMarker.setIcon(activatedWaypointIcons.get(i));
                } else {
                    waypointMarker.setIcon(unactivatedWaypointIcons.get(i));
                }

                if (waypoint.selected) {
                    waypointMarker.setIconScale(0.75f);
                } else {
                    waypointMarker.setIconScale(0.5f);
                }

                // With no map attached yet, the marker waits for the next drawOnMap, which draws
                // every marker.
                if(currentMap != null) {
                    currentMap.drawMarker(waypointMarker);
                }
            }
        }
    }
}
