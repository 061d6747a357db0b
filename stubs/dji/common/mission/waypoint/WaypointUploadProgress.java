/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the progress of an upload. */
package dji.common.mission.waypoint;

public class WaypointUploadProgress {
    public int uploadedWaypointIndex;
    public int totalWaypointCount;
}
