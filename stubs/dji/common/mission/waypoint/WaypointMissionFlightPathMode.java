/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): mission path modes. */
package dji.common.mission.waypoint;

public enum WaypointMissionFlightPathMode {
    NORMAL, CURVED
}
