/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): what an aircraft does after its mission. */
package dji.common.mission.waypoint;

/**
 * This enum has fewer values than the SDK's.
 */
public enum WaypointMissionFinishedAction {
    NO_ACTION, GO_HOME, AUTO_LAND
}
