/*
 * Cancels an automatic landing through the flight controller as one Operation. implementation
 * always waits for CancelLandingCallback, which stores the SDK's error and calls executeCallback.
 * On failure, the failure text comes from the error's toString.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;

class CancelLandingOperation extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    CancelLandingOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        // flightController must be non-null here, or this call throws a NullPointerException.
        common.flightController.cancelLanding(new CancelLandingCallback(this));
        return ReturnValue.IN_PROGRESS;
    }
    /**
     * landing is cleared only when the cancel succeeds, and a failed cancel leaves it as it was.
     */
    @Override ReturnValue callbackImplementation() {
        if (djiError != null) {
            setFailureDescription(djiError.toString());
            return ReturnValue.FAILURE;
        } else {
            common.landing = false;
            return ReturnValue.SUCCESS;
        }
    }
}
