package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$137$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$137 operation;
    DjiApiWrapperCommon$137$1(DjiApiWrapperCommon$137 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means
        // calibration succeeded.
        operation.result = djiError;
        operation.executeCallback();
    }
}
