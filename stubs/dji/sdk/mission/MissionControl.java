/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the mission control of the stand-in aircraft. */
package dji.sdk.mission;

import dji.sdk.mission.waypoint.WaypointMissionOperator;

public class MissionControl {
    private final WaypointMissionOperator waypointMissionOperator = new WaypointMissionOperator();

    public WaypointMissionOperator getWaypointMissionOperator() {
        return waypointMissionOperator;
    }
}
