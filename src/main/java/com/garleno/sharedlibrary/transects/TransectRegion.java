/*
 * Keeps the corners a user marks for an area, the zig-zag transect path derived from them and an
 * undo history of the corners, and draws both on the map. Every edit (addCorner, clear, undo,
 * redo) goes through setCorners, which closes the outline and calls generateTransects, so region,
 * regionLltm and transectPath always match the current corners. generateTransects works in metres
 * from the first corner, along and across the heading. It turns each pass back into latitude and
 * longitude for draw and for the waypoint code that reads the public arrays.
 */
package com.garleno.sharedlibrary.transects;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UndoHistory;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapAnnotation;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.preferences.Preferences;

import java.util.ArrayList;

/**
 * The region to cover with transects: its corners (the first repeated at the end once there are
 * three) and the zig-zag path across it at the heading, spacing and overshoot in the preferences.
 */
public class TransectRegion extends MapAnnotation {
    /**
     * Once there are three or more corners the first is repeated at the end, so a closed outline
     * holds at least four entries; with fewer corners it holds them as they are.
     */
    public ArrayList<LatLng> polygon = new ArrayList<>();
    public double[] transectPath = new double[0]; // lat, lng of each point of the path
    /**
     * Readers go by this count and regionNumVertices rather than array lengths, because the arrays
     * keep their old contents when generateTransects returns early.
     */
    public int numTransectPathValues = 0;
    public double[] region = new double[0]; // x, y metres of each corner from the first
    public int regionNumVertices = 0;
    public LatLngToMeters regionLltm = new LatLngToMeters(0, 0);
    private final UndoHistory<ArrayList<LatLng>> history = new UndoHistory<>();
    private boolean interactionEnabled = true;
    private final Paint fillPaint = new Paint(), linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Reused by draw for each projected point, so drawing allocates nothing per point.
     */
    private final float[] xy = new float[2];

    public TransectRegion() {
        fillPaint.setColor(Color.argb(40, 0, 200, 255));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(Color.rgb(0, 200, 255));
    }

    /**
     * Any list longer than three is taken as closed and loses its repeated first corner; shorter
     * lists are open and returned whole, always as a new list the caller may change.
     */
    private ArrayList<LatLng> corners() {
        ArrayList<LatLng> corners = new ArrayList<>(polygon);
        if (corners.size() > 3) corners.remove(corners.size() - 1);
        return corners;
    }

    private void setCorners(ArrayList<LatLng> corners) {
        polygon = corners;
        // The list handed in becomes the stored outline itself, so three corners become four
        // entries here.
        if (corners.size() >= 3) polygon.add(corners.get(0));
        generateTransects();
    }

    public void addCorner(double lat, double lng) {
        ArrayList<LatLng> corners = corners();
        // A second call to corners() gives the history its own list, separate from the one about
        // to receive the new corner.
        history.changing(corners());
        corners.add(new LatLng(lat, lng));
        setCorners(corners);
    }

    public void clear() {
        // Nothing is recorded when there is nothing to clear, so an empty region adds no undo
        // step.
        if (!polygon.isEmpty()) {
            history.changing(corners());
            setCorners(new ArrayList<LatLng>());
        }
    }

    public void undo() {
        // The history takes the current corners and hands back the ones to restore, which
        // setCorners closes again and turns into a new path.
        if (history.undoAvailable()) setCorners(history.undo(corners()));
    }

    public void redo() {
        if (history.redoAvailable()) setCorners(history.redo(corners()));
    }

    public boolean undoAvailable() { return history.undoAvailable(); }
    public boolean redoAvailable() { return history.redoAvailable(); }
    public String formatUndoText() { return history.formatUndoText(); }
    public String formatRedoText() { return history.formatRedoText(); }

    /** The corners are marked while the region is being edited. */
    public void setInteractionEnabled(boolean enabled) { interactionEnabled = enabled; }

    /**
     * Passes across the region along the heading, one spacing apart and half a spacing in from its
     * edges, each run from edge to edge plus the overshoot and alternately forth and back.
     */
    public void generateTransects() {
        ArrayList<LatLng> corners = corners();
        regionNumVertices = corners.size();
        numTransectPathValues = 0;
        if (regionNumVertices < 3) {
            return;
        }
        // The first corner is the origin, so region[0] and region[1] are always 0.
        regionLltm = new LatLngToMeters(corners.get(0).latitude, corners.get(0).longitude);
        region = new double[regionNumVertices * 2];
        for (int i = 0; i < regionNumVertices; i++) {
            region[2 * i] = regionLltm.x(corners.get(i).longitude);
            region[2 * i + 1] = regionLltm.y(corners.get(i).latitude);
        }
        Preferences preferences = StaticApp.getInstance().preferences;
        double heading = Math.toRadians(preferences.getTransectZigZagHeading());
        // Spacing is held to at least 1 m so the pass loop always advances and ends.
        double spacing = Math.max(1, preferences.getDistanceBetweenTransects());
        double overshoot = preferences.getTransectOvershootDistance();
        // With x from longitude and y from latitude, heading 0 gives passes along y and 90° gives
        // passes along x; u and v are unit length and at right angles.
        double ux = Math.sin(heading), uy = Math.cos(heading); // along the passes
        double vx = Math.cos(heading), vy = -Math.sin(heading); // across them
        // The range of the corners' across-coordinates; passes lie at min + spacing/2, min +
        // 3·spacing/2 and so on while below max.
        double minAcross = Double.POSITIVE_INFINITY, maxAcross = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < regionNumVertices; i++) {
            double across = region[2 * i] * vx + region[2 * i + 1] * vy;
            minAcross = Math.min(minAcross, across);
            maxAcross = Math.max(maxAcross, across);
        }
        ArrayList<Double> values = new ArrayList<>();
        boolean forth = true;
        // Example: corners at x 0 and 100 with heading 0 and spacing 30 give passes at across 15,
        // 45 and 75; 105 is past the region and ends the loop. A region narrower than half a
        // spacing gets no pass and an empty path.
        for (double across = minAcross + spacing / 2; across < maxAcross; across += spacing) {
            double start = Double.POSITIVE_INFINITY, end = Double.NEGATIVE_INFINITY;
            // Walks each edge from corner j to corner i, j starting at the last corner so the
            // closing edge is included.
            for (int i = 0, j = regionNumVertices - 1; i < regionNumVertices; j = i++) {
                double aAcross = region[2 * j] * vx + region[2 * j + 1] * vy, bAcross = region[2 * i] * vx + region[2 * i + 1] * vy;
                // The strict comparison counts an edge only when its ends lie on different sides,
                // so a corner exactly on the pass is counted from one edge, not both, and edges
                // lying along the pass are skipped.
                if ((aAcross > across) != (bAcross > across)) {
                    // f runs from 0 at corner j to 1 at corner i; the crossing point it gives is
                    // then projected onto u.
                    double f = (across - aAcross) / (bAcross - aAcross);
                    double along = (region[2 * j] + f * (region[2 * i] - region[2 * j])) * ux + (region[2 * j + 1] + f * (region[2 * i + 1] - region[2 * j + 1])) * uy;
                    // Only the extreme crossings are kept, so a concave region is run from its
                    // first to its last crossing, across any gap between.
                    start = Math.min(start, along);
                    end = Math.max(end, along);
                }
            }
            // Forth passes run from start to end and back passes from end to start, so the path
            // alternates; the overshoot extends both ends. Example: crossings at 0 and 100 with
            // overshoot 5 give -5 to 105, then 105 to -5.
            double[] alongs = forth ? new double[]{start - overshoot, end + overshoot} : new double[]{end + overshoot, start - overshoot};
            for (double along : alongs) {
                // Rotates back: y = across·vy + along·uy and x = across·vx + along·ux.
                values.add(regionLltm.latitude(across * vy + along * uy));
                values.add(regionLltm.longitude(across * vx + along * ux));
            }
            forth = !forth;
        }
        transectPath = new double[values.size()];
        for (int i = 0; i < transectPath.length; i++) transectPath[i] = values.get(i);
        numTransectPathValues = transectPath.length;
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        // The first corner's longitude is the reference for every point below, outline and path
        // alike.
        if (polygon.isEmpty()) return;
        double referenceLng = polygon.get(0).longitude;
        path.reset();
        for (int i = 0; i < polygon.size(); i++) {
            projection.latLngToXY(polygon.get(i).latitude, polygon.get(i).longitude, referenceLng, xy, 0);
            // The closed outline ends on its first corner, so the path closes without closePath
            // and that corner gets its circle twice.
            if (i == 0) path.moveTo(xy[0], xy[1]); else path.lineTo(xy[0], xy[1]);
            if (interactionEnabled) canvas.drawCircle(xy[0], xy[1], 10, linePaint);
        }
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, linePaint);
        // The same Path is cleared and reused for the transect line, drawn with the stroke paint
        // only.
        path.reset();
        for (int i = 0; i + 1 < numTransectPathValues; i += 2) {
            projection.latLngToXY(transectPath[i], transectPath[i + 1], referenceLng, xy, 0);
            if (i == 0) path.moveTo(xy[0], xy[1]); else path.lineTo(xy[0], xy[1]);
        }
        canvas.drawPath(path, linePaint);
    }
}
