/*
 * Starts automatic takeoff through the shared flight controller and keeps common.takingOff true
 * while the request is outstanding. StartTakeoffCallback brings the answer into
 * callbackImplementation, which maps djiError to FAILURE or SUCCESS.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;

class StartTakeoffOperation extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    StartTakeoffOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        // Set before startTakeoff so the flag is already true whenever the result arrives.
        common.takingOff = true;
        common.flightController.startTakeoff(new StartTakeoffCallback(this));
        // IN_PROGRESS turns further execute() calls into no-ops until the callback stores the
        // final state.
        return ReturnValue.IN_PROGRESS;
    }
    @Override ReturnValue callbackImplementation() {
        // Cleared whatever the result, unlike CancelTakeoffOperation, which clears it only on success.
        common.takingOff = false;
        if (djiError != null) {
            setFailureDescription(djiError.toString());
            return ReturnValue.FAILURE;
        } else {
            return ReturnValue.SUCCESS;
        }
    }
}
