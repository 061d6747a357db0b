/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): an execution event of the mission operator. */
package dji.common.mission.waypoint;

public final class WaypointMissionExecutionEvent {
    private final WaypointExecutionProgress progress;

    public WaypointMissionExecutionEvent(WaypointExecutionProgress progress) {
        this.progress = progress;
    }

    public WaypointExecutionProgress getProgress() {
        return progress;
    }
}
