/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a waypoint mission and its builder. */
package dji.common.mission.waypoint;

import java.util.ArrayList;
import java.util.List;

public final class WaypointMission {
    public final List<Waypoint> waypoints;
    public final float autoFlightSpeed, maxFlightSpeed;

    private WaypointMission(Builder builder) {
        waypoints = new ArrayList<>(builder.waypointList);
        autoFlightSpeed = builder.autoFlightSpeed;
        maxFlightSpeed = builder.maxFlightSpeed;
    }

    public static class Builder {
        protected List<Waypoint> waypointList = new ArrayList<>();
        protected float autoFlightSpeed, maxFlightSpeed;

        public Builder autoFlightSpeed(float speed) { autoFlightSpeed = speed; return this; }
        public Builder maxFlightSpeed(float speed) { maxFlightSpeed = speed; return this; }
        /**
         * These three setters drop their argument in this stub, while the SDK builder keeps the
         * finished action, heading and path mode in the mission.
         */
        public Builder finishedAction(WaypointMissionFinishedAction action) { return this; }
        public Builder headingMode(WaypointMissionHeadingMode mode) { return this; }
        public Builder flightPathMode(WaypointMissionFlightPathMode mode) { return this; }
        public Builder addWaypoint(Waypoint waypoint) { waypointList.add(waypoint); return this; }
        public WaypointMission build() { return new WaypointMission(this); }
    }
}
