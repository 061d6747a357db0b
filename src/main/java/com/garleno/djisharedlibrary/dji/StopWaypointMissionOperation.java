/*
 * Stops the running waypoint mission through the mission control that ConnectOperation stored in
 * the wrapper. The step waits as IN_PROGRESS until StopWaypointMissionCallback stores the SDK
 * error. On success, and also on the SDK's "not supported in current state" error, wrapper.wesm is
 * told that the mission stopped executing.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import dji.common.error.DJIError;

class StopWaypointMissionOperation extends Operation
{
    final DjiApiWrapperCommon wrapper;
    DJIError stopResult;

    StopWaypointMissionOperation(DjiApiWrapperCommon wrapper, String operationDescription)
    {
        super(operationDescription);
        this.wrapper = wrapper;
    }

    Operation.ReturnValue implementation()
    {
        wrapper.missionControl.getWaypointMissionOperator().stopMission(new StopWaypointMissionCallback(this));
        return Operation.ReturnValue.IN_PROGRESS;
    }

    Operation.ReturnValue callbackImplementation()
    {
        if (stopResult == null)
        {
            // The wesm notification happens only in the success branches, so after a FAILURE it
            // still treats the mission as executing.
            wrapper.wesm.waypointMissionStoppedExecuting();
            return Operation.ReturnValue.SUCCESS;
        }
        else if (stopResult.toString().equals("The command is not supported in current state.")) //Treated as the mission already being stopped
        {
            // The match is on the exact toString text, so any change in that wording falls through
            // to the failure branch below.
            wrapper.wesm.waypointMissionStoppedExecuting();
            return Operation.ReturnValue.SUCCESS;
        }
        else
        {
            // The failure text embeds the SDK error's toString output into the localized message.
            setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_error_stopping_mission, stopResult.toString()));
            return Operation.ReturnValue.FAILURE;
        }
    }
}
