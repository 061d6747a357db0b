package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$29 extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    DjiApiWrapperCommon$29(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        CommonCallbacks.CompletionCallback o = new DjiApiWrapperCommon$29$1(this);
        common.flightController.cancelTakeoff(o);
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
