/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the progress of a mission. */
package dji.common.mission.waypoint;

public class WaypointExecutionProgress {
    public int targetWaypointIndex;
    public boolean isWaypointReached;
    public int totalWaypointCount;
}
