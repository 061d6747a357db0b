/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a download event of the mission operator. */
package dji.common.mission.waypoint;

public class WaypointMissionDownloadEvent {
}
