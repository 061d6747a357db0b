/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the mission operator of the stand-in aircraft: it takes a mission of 2 to 99 waypoints, and flies it a waypoint a second, moving the aircraft and reporting each waypoint reached. */
package dji.sdk.mission.waypoint;

import android.os.Handler;
import android.os.Looper;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointExecutionProgress;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionExecutionEvent;
import dji.common.mission.waypoint.WaypointMissionState;
import dji.common.mission.waypoint.WaypointMissionUploadEvent;
import dji.common.mission.waypoint.WaypointUploadProgress;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.List;

public class WaypointMissionOperator {
    private final List<WaypointMissionOperatorListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WaypointMissionState state = WaypointMissionState.READY_TO_UPLOAD;
    private WaypointMission loadedMission;
    public WaypointMission uploadedMission;
    private int target;

    /**
     * The stub moves the aircraft straight onto the next waypoint once a second, whatever the
     * distance or mission speed, and reports only reached waypoints; the real operator flies the
     * route and sends progress along the way. The stub ignores waypoint actions and the mission's
     * finished action, so the aircraft stays flying at the last waypoint.
     */
    private final Runnable fly = new Runnable() {
        @Override
        public void run() {
            Waypoint waypoint = uploadedMission.waypoints.get(target);
            FlightControllerState aircraftState = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController().getState();
            aircraftState.setAircraftLocation(new LocationCoordinate3D(waypoint.latitude, waypoint.longitude, waypoint.altitude));
            WaypointExecutionProgress progress = new WaypointExecutionProgress();
            progress.targetWaypointIndex = target;
            progress.isWaypointReached = true;
            progress.totalWaypointCount = uploadedMission.waypoints.size();
            for (WaypointMissionOperatorListener listener : listeners) {
                listener.onExecutionUpdate(new WaypointMissionExecutionEvent(progress));
            }
            target++;
            if (target < uploadedMission.waypoints.size()) {
                handler.postDelayed(this, 1000);
            } else {
                finish(null);
            }
        }
    };

    public void addListener(WaypointMissionOperatorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public WaypointMissionState getCurrentState() {
        return state;
    }

    public DJIError loadMission(WaypointMission mission) {
        if (mission.waypoints.size() < 2 || mission.waypoints.size() > 99) {
            return new DJIError("A mission needs 2 to 99 waypoints.");
        }
        if (state == WaypointMissionState.EXECUTING) {
            return DJIError.COMMAND_NOT_SUPPORTED_IN_CURRENT_STATE;
        }
        loadedMission = mission;
        return null;
    }

    /**
     * Upload finishes at once with one event for the last waypoint, while the real operator passes
     * through an uploading state and reports each waypoint.
     */
    public void uploadMission(CommonCallbacks.CompletionCallback callback) {
        if (loadedMission == null || state == WaypointMissionState.EXECUTING) {
            BaseComponent.answer(callback, DJIError.COMMAND_NOT_SUPPORTED_IN_CURRENT_STATE);
            return;
        }
        uploadedMission = loadedMission;
        WaypointUploadProgress progress = new WaypointUploadProgress();
        progress.totalWaypointCount = uploadedMission.waypoints.size();
        progress.uploadedWaypointIndex = progress.totalWaypointCount - 1;
        for (WaypointMissionOperatorListener listener : listeners) {
            listener.onUploadUpdate(new WaypointMissionUploadEvent(progress));
        }
        state = WaypointMissionState.READY_TO_EXECUTE;
        BaseComponent.answer(callback, null);
    }

    public void startMission(CommonCallbacks.CompletionCallback callback) {
        if (state != WaypointMissionState.READY_TO_EXECUTE) {
            BaseComponent.answer(callback, DJIError.COMMAND_NOT_SUPPORTED_IN_CURRENT_STATE);
            return;
        }
        state = WaypointMissionState.EXECUTING;
        FlightControllerState aircraftState = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController().getState();
        aircraftState.setAreMotorsOn(true);
        aircraftState.setFlying(true);
        target = 0;
        BaseComponent.answer(callback, null);
        for (WaypointMissionOperatorListener listener : listeners) {
            listener.onExecutionStart();
        }
        handler.postDelayed(fly, 1000);
    }

    public void stopMission(CommonCallbacks.CompletionCallback callback) {
        if (state != WaypointMissionState.EXECUTING) {
            BaseComponent.answer(callback, DJIError.COMMAND_NOT_SUPPORTED_IN_CURRENT_STATE);
            return;
        }
        handler.removeCallbacks(fly);
        BaseComponent.answer(callback, null);
        finish(null);
    }

    private void finish(DJIError error) {
        state = WaypointMissionState.READY_TO_UPLOAD;
        for (WaypointMissionOperatorListener listener : listeners) {
            listener.onExecutionFinish(error);
        }
    }
}
