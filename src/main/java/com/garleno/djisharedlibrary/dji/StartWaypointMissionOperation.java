/*
 * Starts a waypoint mission in three stages, held together by the IN_PROGRESS state.
 * implementation() builds the mission from wesm, then loads and uploads it.
 * callbackImplementation() runs when the upload answers, waits for the operator to be ready and
 * starts the mission. callback2Implementation() runs when the start answers and ends the
 * operation. Every failure after the build, and the final success, is reported to wesm so the
 * waypoints' shown status follows the mission.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import dji.common.error.DJIError;
import dji.common.mission.waypoint.WaypointMission;
import dji.common.mission.waypoint.WaypointMissionState;

class StartWaypointMissionOperation extends Operation{
    final DjiApiWrapperCommon common;
    /**
     * Written by UploadWaypointMissionCallback just before executeCallback; null means the upload
     * went through.
     */
    DJIError uploadMissionResult;
    /**
     * Written by StartWaypointMissionCallback just before executeCallback2; null means the mission
     * started.
     */
    DJIError startingMissionResult;
    StartWaypointMissionOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        // Built from the current drone position, the correction offsets and the cruise speed. Null
        // means there are no waypoints.
        WaypointMission waypointMission = common.wesm.buildWaypointMission(common.getDroneLatitude(), common.getDroneLongitude(), common.latitudeCorrection, common.longitudeCorrection, common.cruiseSpeed);
        // This early failure does not call waypointMissionFailedToStart, although every later
        // failure does.
        if(waypointMission==null){ setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_no_waypoints_to_upload)); return ReturnValue.FAILURE; }

        //Upload mission
        common.uploadProgress = 0;
        // A load error is returned immediately, so the upload is never started.
        DJIError e = common.missionControl.getWaypointMissionOperator().loadMission(waypointMission);
        if (e != null) { setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_error_loading_mission, e.toString())); common.wesm.waypointMissionFailedToStart(); return ReturnValue.FAILURE; }
        // Shown once execute() stores the IN_PROGRESS returned below; until then getStatus still
        // reflects the previous state.
        setInProgressStatusDescription(StaticApp.getStr(R.string.dji_api_wrapper_uploading_mission));
        // Its answer arrives through UploadWaypointMissionCallback, which calls executeCallback.
        common.missionControl.getWaypointMissionOperator().uploadMission(new UploadWaypointMissionCallback(this));

        return ReturnValue.IN_PROGRESS;
    }
    @Override ReturnValue callbackImplementation() { //executes when the return value of the DJI function that is called in implementation() is received.
        if(uploadMissionResult==null){
            setInProgressStatusDescription(StaticApp.getStr(R.string.dji_api_wrapper_waiting_for_mission_to_ready));
            // counter counts milliseconds slept, not polls. This runs inside the synchronized
            // executeCallback, so the operation's lock stays held while the loop sleeps, and
            // execute(), bindDescriptionTextView and status updates from other threads wait until
            // it ends.
            int counter = 0; //Waits for mission to ready to execute
            // Polls every 500 ms for at most 20000 ms (40 polls), blocking the thread that runs
            // the callback. startMission is called even if READY_TO_EXECUTE never comes.
            while (common.missionControl.getWaypointMissionOperator().getCurrentState() != WaypointMissionState.READY_TO_EXECUTE && counter < 20000) {
                try{Thread.sleep(500);} catch(InterruptedException e){}
                counter += 500;
            }
            setInProgressStatusDescription(StaticApp.getStr(R.string.dji_api_wrapper_starting_mission));
            // The start result arrives in callback2Implementation, so this stage stays
            // IN_PROGRESS.
            common.missionControl.getWaypointMissionOperator().startMission(new StartWaypointMissionCallback(this));
            return ReturnValue.IN_PROGRESS;
        }else{
            // An upload error ends the operation here, and startMission is never called.
            setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_error_uploading_mission, uploadMissionResult.toString())); common.wesm.waypointMissionFailedToStart(); return ReturnValue.FAILURE;
        }
    }
    @Override ReturnValue callback2Implementation(){
        if(startingMissionResult==null){
            // Only a successful start reports waypointMissionSuccessfullyStarted.
            common.wesm.waypointMissionSuccessfullyStarted(); return ReturnValue.SUCCESS;
        }else{
            // Uses the error's description here, whereas the load and upload failures use
            // toString().
            setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_error_starting_mission, startingMissionResult.getDescription())); common.wesm.waypointMissionFailedToStart(); return ReturnValue.FAILURE;
        }
    }
}
