/*
 * Decides whether anything that shapes the transect photo footprints has changed since the last
 * call and, only in that case, asks the app's transect photo coverage to rebuild. Each call reads
 * the reference elevation and picks the run of waypoints from the first to the last one that
 * crosses or comes closer than 3.0 to the transect region polygon. It copies up to 101 of those
 * waypoints into a flat lat/lng/alt cache and derives the photo spacing and camera fields of view
 * from preferences. The previous* fields hold what the last call saw, and they are the values
 * handed to update.
 */
package com.garleno.sharedlibrary;

import com.garleno.sharedlibrary.geometry2d.LatLngFunctions;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;

public class UpdateTransectPhotos {
    /**
     * Flat cache of [lat, lng, alt] triples: index i*3 is the latitude of the i-th selected
     * waypoint, counted from firstWptIndex. Slots past previousNumWaypoints keep stale values.
     */
    private double[] previousWaypointLatLngAlt = new double[303];
    private int previousNumWaypoints = 0;
    private double previousReferenceElevation = 0.0;
    private double previousDistanceBetweenPhotoPoints = 0.0;
    private double previousCameraHFov = 0.0;
    private double previousCameraVFov = 0.0;
    /**
     * Recentred on the first waypoint before the region tests, so distances to the polygon are
     * measured in a frame local to the route.
     */
    private LatLngToMeters lltm = new LatLngToMeters(0.0,0.0);
    public void updateTransectPhotos() {
        StaticApp app = StaticApp.getInstance();

        WaypointsManager waypointsManager = app.waypointsManager;
        boolean updateTransectPhotoCoverage = false;

        double referenceElevation;
        referenceElevation = waypointsManager.getReferenceElevation();
        // NaN never equals itself, so leaving it in place would force a rebuild on every call.
        if (Double.isNaN(referenceElevation)) {
            referenceElevation = 0.0;
        }
        if (referenceElevation != previousReferenceElevation) {
            previousReferenceElevation = referenceElevation;
            updateTransectPhotoCoverage = true;
        }

        // Compute the first and last waypoint indices falling within transect region
        int firstWptIndex = 0;
        int lastWptIndex = -1;
        // Selection runs only for a non-empty route, a polygon of more than three points and
        // transect purpose 2. Otherwise first 0 and last -1 select no waypoints.
        if (waypointsManager.waypoints.size() > 0 && app.transectRegion.polygon.size() > 3 && app.preferences.getTransectPurpose() == 2) {
            lltm.updateCenter(waypointsManager.waypoints.get(0).position.latitude, waypointsManager.waypoints.get(0).position.longitude);
            // Starts past the end, so if nothing reaches the region, first ends above any last
            // index and no waypoint is selected.
            firstWptIndex = waypointsManager.waypoints.size();
            if (LatLngFunctions.distanceToRegion(waypointsManager.waypoints.get(0).position, app.transectRegion.polygon, lltm) < 3.0) {
                firstWptIndex = 0;
            } else {
                // For a segment that crosses the region, its end waypoint i becomes the first one.
                // Otherwise the first waypoint closer than 3.0 is used.
                for (int i = 1; i < waypointsManager.waypoints.size(); i++) {
                    if (LatLngFunctions.doesLineSegmentIntersectRegion(waypointsManager.waypoints.get(i - 1).position, waypointsManager.waypoints.get(i).position, app.transectRegion.polygon)) {
                        firstWptIndex = i;
                        break;
                    }
                    if (LatLngFunctions.distanceToRegion(waypointsManager.waypoints.get(i).position, app.transectRegion.polygon, lltm) < 3.0) {
                        firstWptIndex = i;
                        break;
                    }
                }
            }
            lastWptIndex = -1;
            if (LatLngFunctions.distanceToRegion(waypointsManager.waypoints.get(waypointsManager.waypoints.size() - 1).position, app.transectRegion.polygon, lltm) < 3.0) {
                lastWptIndex = waypointsManager.waypoints.size() - 1;
            } else {
                // Mirror of the forward scan. A crossing segment selects its start waypoint i as
                // the last one.
                for (int i = waypointsManager.waypoints.size() - 2; i >= 0; i--) {
                    if (LatLngFunctions.doesLineSegmentIntersectRegion(waypointsManager.waypoints.get(i).position, waypointsManager.waypoints.get(i + 1).position, app.transectRegion.polygon)) {
                        lastWptIndex = i;
                        break;
                    }
                    if (LatLngFunctions.distanceToRegion(waypointsManager.waypoints.get(i).position, app.transectRegion.polygon, lltm) < 3.0) {
                        lastWptIndex = i;
                        break;
                    }
                }
            }
        }
        int newNumWaypoints = 0;
        // For example, first 2 and last 5 give 4 waypoints. Last below first gives 0.
        if (lastWptIndex >= firstWptIndex) {
            newNumWaypoints = lastWptIndex-firstWptIndex+1;
        }
        // The cache holds 101 waypoints; the coverage of the ones past it is not drawn.
        newNumWaypoints = Math.min(newNumWaypoints, previousWaypointLatLngAlt.length / 3);
        if (newNumWaypoints != previousNumWaypoints) {
            previousNumWaypoints = newNumWaypoints;
            updateTransectPhotoCoverage = true;
        }
        // Check if transect waypoints have changed
        for (int i = 0; i < newNumWaypoints; i++) {
            WaypointInfo wpt = waypointsManager.waypoints.get(i+firstWptIndex);
            double lat = wpt.position.latitude;
            double lng = wpt.position.longitude;
            double alt = wpt.altitude;
            if (previousWaypointLatLngAlt[i*3] != lat) {
                previousWaypointLatLngAlt[i * 3] = lat;
                updateTransectPhotoCoverage = true;
            }
            if (previousWaypointLatLngAlt[i*3+1] != lng) {
                previousWaypointLatLngAlt[i * 3+1] = lng;
                updateTransectPhotoCoverage = true;
            }
            if (previousWaypointLatLngAlt[i*3+2] != alt) {
                previousWaypointLatLngAlt[i * 3+2] = alt;
                updateTransectPhotoCoverage = true;
            }
        }
        double newDistanceBetweenPhotoPoints;
        // In time mode the spacing is time times cruise speed; for example, 2 between photos at
        // speed 5 gives 10.
        if (app.preferences.getUsingDistanceBetweenPhotosPreference()) {
            newDistanceBetweenPhotoPoints = app.preferences.getTimeOrDistanceBetweenPhotosPreference();
        } else {
            newDistanceBetweenPhotoPoints = app.preferences.getTimeOrDistanceBetweenPhotosPreference()*app.preferences.getCruiseSpeedPreference();
        }
        if (newDistanceBetweenPhotoPoints != previousDistanceBetweenPhotoPoints) {
            previousDistanceBetweenPhotoPoints = newDistanceBetweenPhotoPoints;
            updateTransectPhotoCoverage = true;
        }

        double newCameraHFov, newCameraVFov;
        // -1: custom camera parameters
        if (app.preferences.getCameraParametersSetForMapping() == -1) {
            newCameraHFov = app.preferences.getCustomCameraHorizontalFovForMapping();
            newCameraVFov = app.preferences.getCustomCameraVerticalFovForMapping();
        } else {
            // Zero fields of view make update clear the coverage, so only custom camera parameters
            // produce footprints.
            newCameraHFov = 0.0;
            newCameraVFov = 0.0;
        }
        if (newCameraHFov != previousCameraHFov) {
            previousCameraHFov = newCameraHFov;
            updateTransectPhotoCoverage = true;
        }
        if (newCameraVFov != previousCameraVFov) {
            previousCameraVFov = newCameraVFov;
            updateTransectPhotoCoverage = true;
        }
        // Rebuilding only on change keeps repeated calls from redoing the terrain lookups in
        // update.
        if (updateTransectPhotoCoverage) {
            app.transectPhotoCoverage.update(previousWaypointLatLngAlt, previousReferenceElevation, previousNumWaypoints,
                    previousDistanceBetweenPhotoPoints, previousCameraHFov, previousCameraVFov);
        }
    }
}
