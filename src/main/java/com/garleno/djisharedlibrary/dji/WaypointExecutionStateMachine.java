/*
 * Holds the waypoint list from setWaypoints onward and tells each Waypoint how the mission stands.
 * Waypoints are marked starting after setWaypoints, executing or no longer starting after the
 * start result, not executing after a stop, and reached as progress reports come in.
 * buildWaypointMission turns the list into a DJI mission, and the started, failed and stopped
 * calls update the non-private flags and statusTimeMillis. Every method locks the object, so
 * updates arriving from different threads do not interleave.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.sharedlibrary.waypoints.Waypoint;

import java.util.ArrayList;

import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionFinishedAction;
import dji.common.mission.waypoint.WaypointMissionFlightPathMode;
import dji.common.mission.waypoint.WaypointMissionHeadingMode;

/**
 * The waypoints handed to the aircraft and where their mission stands: built into a DJI mission,
 * starting, executing (with the waypoints reached) or stopped.
 */
class WaypointExecutionStateMachine {
    // The aircraft's speed limit for missions, m/s
    static final float MAX_FLIGHT_SPEED = 15f;

    /**
     * Replaced by setWaypoints with the caller's list as given.
     */
    private ArrayList<Waypoint> waypoints = new ArrayList<>();
    boolean executing = false;
    boolean failedToStart = false;
    /**
     * Count of leading waypoints already told notifyReached; only setWaypoints ever lowers it.
     */
    int numWaypointsReached = 0;
    /**
     * Set from System.currentTimeMillis() on every start, failure and stop report.
     */
    long statusTimeMillis = 0;

    synchronized void setWaypoints(ArrayList<Waypoint> waypoints) {
        this.waypoints = waypoints;
        // A new list clears the old run's failure and progress, but leaves executing as it is.
        failedToStart = false;
        numWaypointsReached = 0;
        for (Waypoint waypoint : waypoints) {
            waypoint.notifyStarting();
        }
    }

    /**
     * The mission for the aircraft, its positions shifted by the GPS correction; null when there
     * are no waypoints. The aircraft's own position is not a waypoint: it flies from there.
     */
    synchronized WaypointMission buildWaypointMission(double droneLatitude, double droneLongitude, double latitudeCorrection, double longitudeCorrection, float cruiseSpeed) {
        if (waypoints.isEmpty()) {
            return null;
        }
        // The cruise speed is capped at MAX_FLIGHT_SPEED, so 20 becomes 15 and 8 stays 8. The
        // mission takes no action when it finishes.
        WaypointMission.Builder builder = new WaypointMission.Builder()
                .autoFlightSpeed(Math.min(cruiseSpeed, MAX_FLIGHT_SPEED))
                .maxFlightSpeed(MAX_FLIGHT_SPEED)
                .finishedAction(WaypointMissionFinishedAction.NO_ACTION)
                .headingMode(WaypointMissionHeadingMode.AUTO)
                .flightPathMode(WaypointMissionFlightPathMode.NORMAL);
        for (Waypoint waypoint : waypoints) {
            // Each position gets the correction added; for example, latitude 47.0 with a
            // correction of 0.0001 becomes 47.0001. The altitude is narrowed to float.
            builder.addWaypoint(new dji.common.mission.waypoint.Waypoint(
                    waypoint.position.latitude + latitudeCorrection,
                    waypoint.position.longitude + longitudeCorrection,
                    (float) waypoint.altitude));
        }
        return builder.build();
    }

    synchronized void waypointMissionSuccessfullyStarted() {
        executing = true;
        statusTimeMillis = System.currentTimeMillis();
        for (Waypoint waypoint : waypoints) {
            // The starting mark is cleared before the waypoint is marked executing.
            waypoint.notifyNotStarting();
            waypoint.notifyExecuting();
        }
    }

    synchronized void waypointMissionFailedToStart() {
        failedToStart = true;
        statusTimeMillis = System.currentTimeMillis();
        for (Waypoint waypoint : waypoints) {
            waypoint.notifyNotStarting();
        }
    }

    synchronized void waypointMissionStoppedExecuting() {
        executing = false;
        statusTimeMillis = System.currentTimeMillis();
        for (Waypoint waypoint : waypoints) {
            waypoint.notifyNotStarting();
            waypoint.notifyNotExecuting();
        }
    }

    /** The aircraft flies towards waypoint targetIndex, having reached it when reached is set. */
    synchronized void waypointProgress(int targetIndex, boolean reached) {
        // Example with 5 waypoints and none reached: target 2 not yet reached gives count 2, so
        // waypoints 0 and 1 are notified. A later report of target 2 reached gives count 3, and
        // only waypoint 2 is notified, because the loop starts at numWaypointsReached. The min
        // keeps a target past the end from indexing out of range.
        int count = Math.min(waypoints.size(), reached ? targetIndex + 1 : targetIndex);
        for (int i = numWaypointsReached; i < count; i++) {
            waypoints.get(i).notifyReached();
        }
        // Never lowered here, so a repeated or earlier report notifies no waypoint twice.
        numWaypointsReached = Math.max(numWaypointsReached, count);
    }
}
