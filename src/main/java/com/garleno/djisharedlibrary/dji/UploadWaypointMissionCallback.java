/*
 * Completion handler for uploadMission: it stores the SDK's error in the operation's
 * uploadMissionResult and runs executeCallback, so callbackImplementation can either go on to
 * start the mission or fail.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class UploadWaypointMissionCallback implements CommonCallbacks.CompletionCallback{
    final StartWaypointMissionOperation operation;
    UploadWaypointMissionCallback(StartWaypointMissionOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // The upload result goes through the first callback, and the start result through
        // callback2 (StartWaypointMissionCallback).
        operation.uploadMissionResult = djiError;
        operation.executeCallback();
    }
}
