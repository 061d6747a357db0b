/*
 * Completion handler for startMission, the last stage of StartWaypointMissionOperation: it stores
 * the SDK's error in startingMissionResult and runs executeCallback2, which settles the operation
 * as SUCCESS or FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class StartWaypointMissionCallback implements CommonCallbacks.CompletionCallback{
    final StartWaypointMissionOperation operation;
    StartWaypointMissionCallback(StartWaypointMissionOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Routed through executeCallback2 so callback2Implementation reads it, not the upload
        // handler.
        operation.startingMissionResult = djiError;
        operation.executeCallback2();
    }
}
