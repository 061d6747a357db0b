package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$28 extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    DjiApiWrapperCommon$28(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        CommonCallbacks.CompletionCallback o = new DjiApiWrapperCommon$28$1(this);
        // Set before startTakeoff so the flag is already true whenever the result arrives.
        common.takingOff = true;
        common.flightController.startTakeoff(o);
        return ReturnValue.IN_PROGRESS;
    }
    @Override ReturnValue callbackImplementation() {
        // Cleared whatever the result, unlike cancel ($29), which clears it only on success.
        common.takingOff = false;
        if (djiError != null) {
            setFailureDescription(djiError.toString());
            return ReturnValue.FAILURE;
        } else {
            return ReturnValue.SUCCESS;
        }
    }
}
