package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$27 extends Operation{
    final DjiApiWrapperCommon common;
    DJIError djiError;
    DjiApiWrapperCommon$27(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        CommonCallbacks.CompletionCallback o = new DjiApiWrapperCommon$27$1(this);
        common.flightController.cancelLanding(o);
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
