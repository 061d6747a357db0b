/*
 * Holds an editable polygon fence, tests whether a position lies inside it and draws it on the
 * map. Each edit hands a whole corner list to UndoHistory, so undo and redo swap the live list for
 * a stored one instead of patching it. The inside test and the drawing both take longitudes
 * relative to the first corner.
 */
package com.garleno.sharedlibrary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapAnnotation;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import java.util.ArrayList;

/** The area the payload may work in while flying, a polygon of corners. */
public class Geofence extends MapAnnotation {
    public ArrayList<LatLng> areaBoundary = new ArrayList<>();
    private final UndoHistory<ArrayList<LatLng>> history = new UndoHistory<>();
    private boolean markersShown = false;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float[] xy = new float[2];

    public Geofence() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.rgb(255, 140, 0));
        cornerPaint.setColor(Color.rgb(255, 140, 0));
    }

    /** True inside the polygon; with fewer than three corners there is no fence, so everywhere. */
    public boolean encloses(double lat, double lng) {
        int n = areaBoundary.size();
        if (n < 3) {
            return true;
        }
        boolean inside = false;
        double referenceLng = areaBoundary.get(0).longitude;
        // Even-odd ray casting: j trails i, so each pass looks at edge j→i, and every edge that
        // straddles the point's latitude and crosses east of it flips inside. Example: square
        // corners (0,0),(0,1),(1,1),(1,0) and point (0.5,0.5) cross only the edge at longitude 1,
        // so one flip gives true.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double latI = areaBoundary.get(i).latitude, lngI = wrap(areaBoundary.get(i).longitude, referenceLng);
            double latJ = areaBoundary.get(j).latitude, lngJ = wrap(areaBoundary.get(j).longitude, referenceLng);
            // The strict > on both ends counts a corner exactly at the point's latitude for only
            // one of its two edges, and it ensures latJ differs from latI, so the division is
            // never by zero.
            if ((latI > lat) != (latJ > lat)
                    && wrap(lng, referenceLng) < (lngJ - lngI) * (lat - latI) / (latJ - latI) + lngI) {
                inside = !inside;
            }
        }
        return inside;
    }

    // The longitude within 180 degrees of the reference, so fences across ±180° stay whole.
    private static double wrap(double lng, double referenceLng) {
        // Example: lng -179 with reference 179 gives round(358/360) = 1, so -179 + 360 = 181, two
        // degrees from the reference instead of 358.
        return lng + 360 * Math.round((referenceLng - lng) / 360);
    }

    public void addCorner(double lat, double lng) {
        // A copy is stored because the add below changes the current list in place.
        history.changing(new ArrayList<>(areaBoundary));
        areaBoundary.add(new LatLng(lat, lng));
    }

    public void clear() {
        if (!areaBoundary.isEmpty()) {
            // The old list itself can be stored because the field then points at a fresh list; an
            // empty fence adds no undo step.
            history.changing(areaBoundary);
            areaBoundary = new ArrayList<>();
        }
    }

    public void undo() {
        if (history.undoAvailable()) areaBoundary = history.undo(areaBoundary);
    }

    public void redo() {
        if (history.redoAvailable()) areaBoundary = history.redo(areaBoundary);
    }

    public boolean undoAvailable() { return history.undoAvailable(); }
    public boolean redoAvailable() { return history.redoAvailable(); }
    public String formatUndoText() { return history.formatUndoText(); }
    public String formatRedoText() { return history.formatRedoText(); }

    /** The corners are marked while the fence is being edited. */
    public void showMarkers() { markersShown = true; }
    public void hideMarkers() { markersShown = false; }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        if (areaBoundary.isEmpty()) return;
        path.reset();
        double referenceLng = areaBoundary.get(0).longitude;
        for (int i = 0; i < areaBoundary.size(); i++) {
            // The first corner's longitude goes to the projection as the reference, the same
            // reference that encloses uses.
            projection.latLngToXY(areaBoundary.get(i).latitude, areaBoundary.get(i).longitude, referenceLng, xy, 0);
            if (i == 0) path.moveTo(xy[0], xy[1]); else path.lineTo(xy[0], xy[1]);
            if (markersShown) canvas.drawCircle(xy[0], xy[1], 12, cornerPaint);
        }
        path.close();
        canvas.drawPath(path, linePaint);
    }
}
