package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$26 extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    DjiApiWrapperCommon$26(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        CommonCallbacks.CompletionCallback o = new DjiApiWrapperCommon$26$1(this);
        // Set before startLanding so the flag is already true whenever the result arrives.
        common.landing = true;
        common.flightController.startLanding(o);
        return ReturnValue.IN_PROGRESS;
    }
    @Override ReturnValue callbackImplementation() { //Executes when the return value of the DJI function that is called above is received.
        // Cleared whatever the result, unlike cancel ($27), which clears it only on success.
        common.landing = false;
        if (djiError != null) {
            setFailureDescription(djiError.toString());
            return ReturnValue.FAILURE;
        } else {
            return ReturnValue.SUCCESS;
        }
    }
}
