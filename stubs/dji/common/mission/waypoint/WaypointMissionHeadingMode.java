/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): mission heading modes. */
package dji.common.mission.waypoint;

/**
 * This enum has fewer values than the SDK's.
 */
public enum WaypointMissionHeadingMode {
    AUTO, USING_INITIAL_DIRECTION, CONTROL_BY_REMOTE_CONTROLLER
}
