/*
 * Completion listener for stopping a waypoint mission. It stores the SDK's error in stopResult
 * (null on success), then has the operation evaluate it through executeCallback.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class StopWaypointMissionCallback implements CommonCallbacks.CompletionCallback
{
    final StopWaypointMissionOperation operation;

    StopWaypointMissionCallback(StopWaypointMissionOperation operation)
    {
        this.operation = operation;
    }

    public void onResult(DJIError result)
    {
        operation.stopResult = result;
        operation.executeCallback();
    }
}
