/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the states of the waypoint mission operator. */
package dji.common.mission.waypoint;

public final class WaypointMissionState {
    /**
     * The SDK defines more states, such as uploading and paused.
     */
    public static final WaypointMissionState READY_TO_UPLOAD = new WaypointMissionState("READY_TO_UPLOAD");
    public static final WaypointMissionState READY_TO_EXECUTE = new WaypointMissionState("READY_TO_EXECUTE");
    public static final WaypointMissionState EXECUTING = new WaypointMissionState("EXECUTING");

    private final String name;

    private WaypointMissionState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
