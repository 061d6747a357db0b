/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): an upload event of the mission operator. */
package dji.common.mission.waypoint;

public final class WaypointMissionUploadEvent {
    private final WaypointUploadProgress progress;

    public WaypointMissionUploadEvent(WaypointUploadProgress progress) {
        this.progress = progress;
    }

    public WaypointUploadProgress getProgress() {
        return progress;
    }
}
