/*
 * Starts automatic landing through the shared flight controller and keeps common.landing true
 * while the request is outstanding. The answer comes back through StartLandingCallback into
 * callbackImplementation, which maps the stored djiError to FAILURE or SUCCESS.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;

class StartLandingOperation extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    StartLandingOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        // Set before startLanding so the flag is already true whenever the result arrives.
        common.landing = true;
        common.flightController.startLanding(new StartLandingCallback(this));
        // IN_PROGRESS turns further execute() calls into no-ops until the callback stores the
        // final state.
        return ReturnValue.IN_PROGRESS;
    }
    @Override ReturnValue callbackImplementation() { //Executes when the return value of the DJI function that is called above is received.
        // Cleared whatever the result, unlike CancelLandingOperation, which clears it only on success.
        common.landing = false;
        if (djiError != null) {
            setFailureDescription(djiError.toString());
            return ReturnValue.FAILURE;
        } else {
            return ReturnValue.SUCCESS;
        }
    }
}
