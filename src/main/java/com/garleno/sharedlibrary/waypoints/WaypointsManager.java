/*
 * Holds the planned waypoint list and an undo history of whole lists: each edit first hands the
 * history a list it will not change afterwards, usually from copy(), and then changes waypoints.
 * The drone's latest state arrives through notifyUasState and feeds isUasActivated and
 * getReferenceElevation. addTransects turns a TransectRegion's path, or a spiral over its corners,
 * into waypoints at a snapped height above ground. getWaypointsToStartExecution makes the Waypoint
 * objects handed to the drone, and getMissionStats fills missionStats from the list and the
 * settings passed to it.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UndoHistory;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapAnnotation;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;

import java.util.ArrayList;

/** The planned waypoints, and the drone's progress along them. */
public class WaypointsManager extends MapAnnotation {
    /**
     * Replaced, not just changed, by clear, undo and redo, so anything holding this list keeps the
     * old one.
     */
    public ArrayList<WaypointInfo> waypoints = new ArrayList<>();

    /**
     * NaN until the first notifyUasState.
     */
    private double uasLatitude = Double.NaN, uasLongitude = Double.NaN, uasAltitudeAboveReference = Double.NaN;
    private double referenceLatitude = Double.NaN, referenceLongitude = Double.NaN;
    private double maxFlightAltitude = Double.NaN;
    private double velocityNorth, velocityEast, velocityDown, yaw;
    private boolean uasFollowingWaypoints = false;
    private int uasNumWaypointsReached = 0;
    private boolean interactionEnabled = true;
    private final UndoHistory<ArrayList<WaypointInfo>> history = new UndoHistory<>();
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG), inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Two points: [0],[1] the previous waypoint and [2],[3] the one just projected.
     */
    private final float[] xy = new float[4];

    /** What the last getMissionStats worked out; Integer.MAX_VALUE counts have no bound. */
    public static class MissionStats {
        public double estimatedDuration, averageIgnitionSpacing, horizontalLengthOfActiveSegments, timeAlongActiveSegments;
        public int numIgnitionSpheres, numPhotosTotal;
    }

    public MissionStats missionStats = new MissionStats();

    public WaypointsManager() {
        activePaint.setColor(Color.YELLOW);
        activePaint.setStrokeWidth(6);
        inactivePaint.setColor(Color.rgb(60, 140, 255));
        inactivePaint.setStrokeWidth(6);
    }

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
        // The reached count is the index of the waypoint being flown to, and activated marks the
        // segment ending there. Example: with 2 reached the drone flies from waypoint 1 to 2, and
        // this is true when waypoint 2 is activated; with 0 reached there is no segment yet.
        int target = uasNumWaypointsReached;
        return uasFollowingWaypoints && target >= 1 && target < waypoints.size() && waypoints.get(target).activated;
    }

    public boolean getInteractionEnabled() { return interactionEnabled; }
    public void setInteractionEnabled(boolean enabled) { interactionEnabled = enabled; }

    // A copy whose waypoints can change without changing the copied ones
    public ArrayList<WaypointInfo> copy() {
        ArrayList<WaypointInfo> copy = new ArrayList<>();
        for (WaypointInfo info : waypoints) {
            // New LatLng objects are made, and the link to a flown Waypoint is dropped.
            WaypointInfo infoCopy = new WaypointInfo(new LatLng(info.position.latitude, info.position.longitude), info.activated, info.index, null);
            infoCopy.altitude = info.altitude;
            copy.add(infoCopy);
        }
        return copy;
    }

    private WaypointInfo add(double lat, double lng, double altitude, boolean activated) {
        // index is the position the waypoint takes in the list.
        WaypointInfo info = new WaypointInfo(new LatLng(lat, lng), activated, waypoints.size(), null);
        info.altitude = altitude;
        waypoints.add(info);
        return info;
    }

    /** A tap on the map adds a waypoint there, at the given altitude above the reference. */
    public void onMapClick(double lat, double lng, double altitude) {
        // The history gets a copy so the append below does not change the saved state.
        history.changing(copy());
        add(lat, lng, altitude, false);
    }

    public void clear() {
        if (!waypoints.isEmpty()) {
            // Here the list itself is handed over and a new empty list takes its place, so the
            // saved one is left unchanged.
            history.changing(waypoints);
            waypoints = new ArrayList<>();
        }
    }

    public void undo() {
        // The history takes the current list and returns the one to use in its place.
        if (history.undoAvailable()) waypoints = history.undo(waypoints);
    }

    public void redo() {
        if (history.redoAvailable()) waypoints = history.redo(waypoints);
    }

    public boolean undoAvailable() { return history.undoAvailable(); }
    public boolean redoAvailable() { return history.redoAvailable(); }
    public String formatUndoText() { return history.formatUndoText(); }
    public String formatRedoText() { return history.formatRedoText(); }

    /** Waypoints placed at the old height above ground move to the new one. */
    public void sweepSnapAltitudeAgl(double oldAltitudeAgl, double newAltitudeAgl) {
        if (waypoints.isEmpty() || oldAltitudeAgl == newAltitudeAgl) return;
        // A copy is saved first because the altitudes below are changed in place.
        history.changing(copy());
        for (WaypointInfo info : waypoints) {
            // Every waypoint shifts by the difference, whatever its height; going from 30 to 40
            // adds 10 m to each.
            info.altitude += newAltitudeAgl - oldAltitudeAgl;
        }
    }

    /**
     * Ground height of the reference: the home point, else the drone's position, else the first
     * waypoint; NaN when none is known.
     */
    public double getReferenceElevation() {
        StaticApp app = StaticApp.getInstance();
        // referenceLongitude is only read when referenceLatitude is known; each later source is
        // tried only while the elevation is still NaN, whether the point is unknown or the map has
        // no height there.
        double elevation = Double.isNaN(referenceLatitude) ? Double.NaN : app.elevationMapManager.getHeight(referenceLatitude, referenceLongitude);
        if (Double.isNaN(elevation) && !Double.isNaN(uasLatitude)) {
            elevation = app.elevationMapManager.getHeight(uasLatitude, uasLongitude);
        }
        if (Double.isNaN(elevation) && !waypoints.isEmpty()) {
            elevation = app.elevationMapManager.getHeight(waypoints.get(0).position.latitude, waypoints.get(0).position.longitude);
        }
        return elevation;
    }

    // The snap height above the ground at a point, measured from the reference
    private double snappedAltitude(double lat, double lng, double referenceElevation) {
        double preference = StaticApp.getInstance().preferences.getSnapAltitudeAboveGroundLevelPreference();
        double elevation = StaticApp.getInstance().elevationMapManager.getHeight(lat, lng);
        // Example: ground at 120 m, reference at 100 m and a preference of 30 m give 50 m above
        // the reference; if either height is unknown, the preference is used alone.
        return Double.isNaN(referenceElevation) || Double.isNaN(elevation) ? preference : elevation - referenceElevation + preference;
    }

    /**
     * Appends waypoints covering a transect region: the zig-zag path, or a spiral running inwards
     * from the region's corners one transect spacing per lap, ending at its centre when filled.
     * The segments across the region are activated.
     */
    public void addTransects(ArrayList<LatLng> polygon, double[] transectPath, int numTransectPathValues, boolean spiral, boolean fillSpiralCenter) {
        ArrayList<double[]> points = new ArrayList<>();
        if (spiral) {
            // Same rule as a closed region outline: a list longer than three drops its repeated
            // first corner.
            int numCorners = polygon.size() > 3 ? polygon.size() - 1 : polygon.size();
            if (numCorners < 3) return;
            // The centre is the plain mean of the corners' coordinates, and radius is the farthest
            // corner's distance from it in metres.
            double centerLat = 0, centerLng = 0;
            for (int i = 0; i < numCorners; i++) {
                centerLat += polygon.get(i).latitude / numCorners;
                centerLng += polygon.get(i).longitude / numCorners;
            }
            LatLngToMeters lltm = new LatLngToMeters(centerLat, centerLng);
            double radius = 0;
            for (int i = 0; i < numCorners; i++) {
                radius = Math.max(radius, Math.hypot(lltm.x(polygon.get(i).longitude), lltm.y(polygon.get(i).latitude)));
            }
            double spacing = Math.max(1, StaticApp.getInstance().preferences.getDistanceBetweenTransects());
            // Each lap visits every corner pulled toward the centre by scale, which drops by
            // spacing/radius per lap, so the farthest corner moves in one spacing each time.
            // Example: radius 100 and spacing 30 give scales 1, 0.7, 0.4 and about 0.1, then the
            // loop stops.
            for (double scale = 1; scale > 0; scale -= spacing / radius) {
                for (int i = 0; i < numCorners; i++) {
                    points.add(new double[]{centerLat + (polygon.get(i).latitude - centerLat) * scale, centerLng + (polygon.get(i).longitude - centerLng) * scale});
                }
            }
            if (fillSpiralCenter) points.add(new double[]{centerLat, centerLng});
        } else {
            for (int i = 0; i + 1 < numTransectPathValues; i += 2) {
                points.add(new double[]{transectPath[i], transectPath[i + 1]});
            }
        }
        // Nothing is saved to the history when there is nothing to add.
        if (points.isEmpty()) return;
        history.changing(copy());
        // Computed once, so every new waypoint is measured from the same reference.
        double referenceElevation = getReferenceElevation();
        for (int i = 0; i < points.size(); i++) {
            // The first new waypoint is not activated, so the leg from any earlier waypoint into
            // the region is flown without the payload and every later leg with it.
            add(points.get(i)[0], points.get(i)[1], snappedAltitude(points.get(i)[0], points.get(i)[1], referenceElevation), i > 0);
        }
    }

    /** The waypoints handed to the drone, each waypoint remembering its own. */
    public ArrayList<Waypoint> getWaypointsToStartExecution() {
        ArrayList<Waypoint> toExecute = new ArrayList<>();
        for (WaypointInfo info : waypoints) {
            // Every call makes new Waypoint objects and replaces each waypoint's link to its old
            // one.
            info.waypoint = new Waypoint(new LatLng(info.position.latitude, info.position.longitude), info.altitude);
            toExecute.add(info.waypoint);
        }
        return toExecute;
    }

    /**
     * Works out the mission's duration at the cruise speed, its activated segments and the
     * ignitions along them (one per dropping period, or one per drop spacing with the period held
     * between its bounds), and the photos taken in the transect region.
     */
    public void getMissionStats(boolean dropBySpacing, double droppingPeriodSeconds, double dropSpacing,
                                double minDroppingPeriodSeconds, double maxDroppingPeriodSeconds,
                                double[] region, int regionNumVertices, LatLngToMeters regionLltm,
                                double photoPeriodSeconds, long lastTimePhotoTaken, double cameraFovHorizontalDegrees,
                                double cameraFovVerticalDegrees, double mapCenterLat, double mapCenterLng) {
        MissionStats stats = new MissionStats();
        // Speed is held to at least 0.1 m/s so the divisions below stay finite.
        double speed = Math.max(0.1, StaticApp.getInstance().preferences.getCruiseSpeedPreference());
        double timeInRegion = 0;
        for (int i = 1; i < waypoints.size(); i++) {
            WaypointInfo from = waypoints.get(i - 1), to = waypoints.get(i);
            double horizontal = LatLngToMeters.distanceBetween(from.position.latitude, from.position.longitude, to.position.latitude, to.position.longitude);
            // Segment time uses the length in three dimensions: 40 m across and 30 m up is 50 m,
            // or 10 s at 5 m/s.
            double time = Math.hypot(horizontal, to.altitude - from.altitude) / speed;
            stats.estimatedDuration += time;
            if (to.activated) {
                stats.horizontalLengthOfActiveSegments += horizontal;
                stats.timeAlongActiveSegments += time;
            }
            // A segment counts as in the region when its midpoint, averaged in degrees and
            // converted to the region's metres, lies inside; without a region of three or more
            // corners every segment counts.
            if (regionNumVertices < 3 || inside(region, regionNumVertices, regionLltm.x((from.position.longitude + to.position.longitude) / 2), regionLltm.y((from.position.latitude + to.position.latitude) / 2))) {
                timeInRegion += time;
            }
        }
        // By spacing, the period is spacing over speed, clamped: 20 m at 5 m/s gives 4 s, then
        // held between the minimum and maximum.
        double period = dropBySpacing ? Math.max(minDroppingPeriodSeconds, Math.min(maxDroppingPeriodSeconds, dropSpacing / speed)) : droppingPeriodSeconds;
        // A period of zero or less gives Integer.MAX_VALUE; otherwise only whole drops count, so
        // 39 s of activated flight at 4 s gives 9. Photos are counted the same way from time in
        // the region.
        stats.numIgnitionSpheres = period > 0 ? (int) Math.floor(stats.timeAlongActiveSegments / period) : Integer.MAX_VALUE;
        stats.averageIgnitionSpacing = stats.numIgnitionSpheres > 0 && period > 0 ? stats.horizontalLengthOfActiveSegments / stats.numIgnitionSpheres : 0;
        stats.numPhotosTotal = photoPeriodSeconds > 0 ? (int) Math.floor(timeInRegion / photoPeriodSeconds) : Integer.MAX_VALUE;
        // The new object replaces the old in one assignment, so readers never see a half-filled
        // one.
        missionStats = stats;
    }

    private static boolean inside(double[] region, int numVertices, double x, double y) {
        boolean inside = false;
        for (int i = 0, j = numVertices - 1; i < numVertices; j = i++) {
            // Even-odd test with a ray toward increasing x: an edge toggles inside when it spans
            // y, with exactly one end strictly above, and crosses the ray right of x. Example: in
            // a 100 m square from the origin, point (50, 50) crosses only the edge at x 100, so it
            // is inside.
            if ((region[2 * i + 1] > y) != (region[2 * j + 1] > y)
                    && x < (region[2 * j] - region[2 * i]) * (y - region[2 * i + 1]) / (region[2 * j + 1] - region[2 * i + 1]) + region[2 * i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        for (int i = 0; i < waypoints.size(); i++) {
            WaypointInfo info = waypoints.get(i);
            // Offset 2 puts the new point in [2],[3]; the first waypoint's longitude is the
            // reference for all.
            projection.latLngToXY(info.position.latitude, info.position.longitude, waypoints.get(0).position.longitude, xy, 2);
            // The line into each waypoint takes its colour from that waypoint's activated flag;
            // circles are larger while editing is enabled.
            if (i > 0) canvas.drawLine(xy[0], xy[1], xy[2], xy[3], info.activated ? activePaint : inactivePaint);
            canvas.drawCircle(xy[2], xy[3], interactionEnabled ? 14 : 8, info.activated ? activePaint : inactivePaint);
            // The current point becomes the previous one for the next waypoint.
            xy[0] = xy[2];
            xy[1] = xy[3];
        }
    }
}
