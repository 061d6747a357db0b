/*
 * Cancels an automatic takeoff through the flight controller as one Operation. implementation
 * always waits for CancelTakeoffCallback, which stores the SDK's error and calls executeCallback.
 * On failure, the failure text comes from the error's toString.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;

class CancelTakeoffOperation extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    CancelTakeoffOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        // flightController must be non-null here, or this call throws a NullPointerException.
        common.flightController.cancelTakeoff(new CancelTakeoffCallback(this));
        return ReturnValue.IN_PROGRESS;
    }
    @Override ReturnValue callbackImplementation() {
        // takingOff is cleared only when the cancel succeeds, and a failed cancel leaves it as it
        // was.
        if (djiError != null) {
            setFailureDescription(djiError.toString());
            return ReturnValue.FAILURE;
        } else {
            common.takingOff = false;
            return ReturnValue.SUCCESS;
        }
    }
}
