/*
 * Recomputes the transect photo coverage only when one of its inputs has changed since the last
 * call. Each call reads the reference elevation, the waypoints trimmed to the part of the route
 * near the transect region, the spacing between photos and the camera field of view. It compares
 * each with the copy kept in this object's fields and overwrites the copies. If anything differed,
 * it passes the stored copies to app.transectPhotoCoverage.update. The fields are the only state
 * kept between calls, so change detection relies on reusing one instance.
 */
package com.garleno.djisharedlibrary;

import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.djisharedlibrary.dji.DjiApiWrapper;
import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.geometry2d.LatLngFunctions;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;

// This class is responsible for updating DjiStaticApp's transect photo coverage
// Basically, we need to do a bunch of tests to determine if anything has changed, and only then do we update the transect photo coverage
public class UpdateTransectPhotos {
    // Previous values
    private double[] previousWaypointLatLngAlt = new double[303]; // Lat-lng-alt triples
    /**
     * Number of leading triples in previousWaypointLatLngAlt that are current; entries past this
     * count keep whatever was stored earlier and are never cleared.
     */
    private int previousNumWaypoints = 0;
    private double previousReferenceElevation = 0.0;
    private double previousDistanceBetweenPhotoPoints = 0.0;
    private double previousCameraHFov = 0.0, previousCameraVFov = 0.0; // Update if the chosen camera parameter set changes to something else

    /**
     * Meter converter given to every distanceToRegion call; its centre is moved to the first
     * waypoint on each call that checks the region.
     */
    private LatLngToMeters lltm = new LatLngToMeters(0.0, 0.0);

    public void updateTransectPhotos() {
        DjiStaticApp app = DjiStaticApp.getInstance();
        WaypointsManager wm = app.waypointsManager;
        // First, determine if an update is really necessary
        boolean needsUpdate = false;

        // Reference elevation
        double referenceElevation = wm.getReferenceElevation();
        // NaN is mapped to 0 because NaN != NaN is always true, which would otherwise mark every
        // call as changed.
        if (Double.isNaN(referenceElevation))
            referenceElevation = 0.0;
        if (referenceElevation != previousReferenceElevation) {
            needsUpdate = true;
            previousReferenceElevation = referenceElevation;
        }
        
        // Get a list of waypoint positions (just lat-lng-alt)
        // Check if purpose is photos, and there is a transect region
        if (wm.waypoints.size() > 0 && app.transectRegion.polygon.size() > 3 && app.preferences.getTransectPurpose() == 2) {
            lltm.updateCenter(wm.waypoints.get(0).position.latitude, wm.waypoints.get(0).position.longitude);
            // Determine whether first and last photo points are inside the transect region, and cut out points which are not
            double closenessThresholdMeters = 3.0;
            // These defaults make the count below negative when no waypoint qualifies, e.g. 5
            // waypoints give 5 and -1, so the count is -5 and is clamped to 0.
            int firstWaypointInTransectRegion = wm.waypoints.size();
            int lastWaypointInTransectRegion = -1;
            if (LatLngFunctions.distanceToRegion(wm.waypoints.get(0).position, app.transectRegion.polygon, lltm) < closenessThresholdMeters) {
                firstWaypointInTransectRegion = 0;
            } else {
                // Scanning forward, index i is taken when the leg arriving at it crosses the
                // region or the point lies within the threshold; with waypoints 0 and 1 far
                // outside and leg 1-2 crossing, the first kept index is 2.
                for (int i = 1; i < wm.waypoints.size(); i++) {
                    if (LatLngFunctions.doesLineSegmentIntersectRegion(wm.waypoints.get(i-1).position, wm.waypoints.get(i).position, app.transectRegion.polygon) ||
                        LatLngFunctions.distanceToRegion(wm.waypoints.get(i).position, app.transectRegion.polygon, lltm) < closenessThresholdMeters)
                    {
                        firstWaypointInTransectRegion = i;
                        break;
                    }
                }
            }
            if (LatLngFunctions.distanceToRegion(wm.waypoints.get(wm.waypoints.size()-1).position, app.transectRegion.polygon, lltm) < closenessThresholdMeters) {
                lastWaypointInTransectRegion = wm.waypoints.size()-1;
            } else {
                // Mirror of the forward scan: index i is taken when the leg leaving it crosses the
                // region or the point lies close, so the kept range ends at the start of the last
                // crossing leg.
                for (int i = wm.waypoints.size()-2; i >= 0; i--) {
                    if (LatLngFunctions.doesLineSegmentIntersectRegion(wm.waypoints.get(i).position, wm.waypoints.get(i+1).position, app.transectRegion.polygon) ||
                        LatLngFunctions.distanceToRegion(wm.waypoints.get(i).position, app.transectRegion.polygon, lltm) < closenessThresholdMeters)
                    {
                        lastWaypointInTransectRegion = i;
                        break;
                    }
                }
            }

            // Number of waypoints
            int numWaypoints = lastWaypointInTransectRegion - firstWaypointInTransectRegion + 1;
            // Cap the number of waypoints
            if (numWaypoints < 0) numWaypoints = 0;
            // Clamps to the array's capacity of 303 / 3 = 101 triples; e.g. first 1 and last 3
            // give 3 waypoints, while first 3 and last 1 give -1, which was raised to 0 above.
            if (numWaypoints > previousWaypointLatLngAlt.length / 3) numWaypoints = previousWaypointLatLngAlt.length / 3;
            if (numWaypoints != previousNumWaypoints) {
                needsUpdate = true;
                previousNumWaypoints = numWaypoints;
            }
            // Store the waypoints
            for (int i = 0; i < numWaypoints; i++) {
                // Copies the kept range into slot 0 onward, comparing each value exactly, so a
                // change to any single coordinate triggers an update.
                WaypointInfo wpi = wm.waypoints.get(i+firstWaypointInTransectRegion);
                double latitude = wpi.position.latitude;
                double longitude = wpi.position.longitude;
                double altitude = wpi.altitude;
                int latLngAltArrayIndex = i*3;
                if (previousWaypointLatLngAlt[latLngAltArrayIndex] != latitude) {
                    needsUpdate = true;
                    previousWaypointLatLngAlt[latLngAltArrayIndex] = latitude;
                }
                if (previousWaypointLatLngAlt[latLngAltArrayIndex+1] != longitude) {
                    needsUpdate = true;
                    previousWaypointLatLngAlt[latLngAltArrayIndex+1] = longitude;
                }
                if (previousWaypointLatLngAlt[latLngAltArrayIndex+2] != altitude) {
                    needsUpdate = true;
                    previousWaypointLatLngAlt[latLngAltArrayIndex+2] = altitude;
                }
            }
        } else {
            // Outside photo mode or without a large enough region, only the count is reset; the
            // stored triples are left as they are.
            if (previousNumWaypoints != 0) {
                needsUpdate = true;
                previousNumWaypoints = 0;
            }
        }

        // Distance between photo points
        double distanceBetweenPhotos;
        if (app.preferences.getUsingDistanceBetweenPhotosPreference()) {
            distanceBetweenPhotos = app.preferences.getTimeOrDistanceBetweenPhotosPreference();
        } else {
            // In time mode the spacing is the time between photos times the cruise speed, e.g. 2
            // and 5 give 10.
            distanceBetweenPhotos = app.preferences.getTimeOrDistanceBetweenPhotosPreference()*app.preferences.getCruiseSpeedPreference();
        }
        if (distanceBetweenPhotos != previousDistanceBetweenPhotoPoints) {
            needsUpdate = true;
            previousDistanceBetweenPhotoPoints = distanceBetweenPhotos;
        }

        // Camera field of view
        double cameraHFov, cameraVFov;
        int cameraParameterSet = app.preferences.getCameraParametersSetForMapping();
        // -1 selects the custom field-of-view preferences instead of a camera looked up by index.
        if (cameraParameterSet == -1) {
            cameraHFov = app.preferences.getCustomCameraHorizontalFovForMapping();
            cameraVFov = app.preferences.getCustomCameraVerticalFovForMapping();
        } else {
            CameraSpecs cameraSpecs = app.djiApi.getCameraSpecs(cameraParameterSet);
            // Compared by identity: when the lookup returns the shared default instance, both FOVs
            // become 0 instead of that instance's values.
            if (cameraSpecs != CameraSpecs.default_CameraSpecs) {
                cameraHFov = cameraSpecs.horizontalFov;
                cameraVFov = cameraSpecs.verticalFov;
            } else {
                cameraHFov = 0.0;
                cameraVFov = 0.0;
            }
        }
        if (cameraHFov != previousCameraHFov) {
            needsUpdate = true;
            previousCameraHFov = cameraHFov;
        }
        if (cameraVFov != previousCameraVFov) {
            needsUpdate = true;
            previousCameraVFov = cameraVFov;
        }

        // By now every previous field holds this call's value, so update receives the current
        // inputs; the waypoint array is passed whole, together with the count of valid triples.
        if (needsUpdate) {
            // Run the update
            app.transectPhotoCoverage.update(previousWaypointLatLngAlt, previousReferenceElevation, previousNumWaypoints, previousDistanceBetweenPhotoPoints, previousCameraHFov, previousCameraVFov);
        }
    }
}
