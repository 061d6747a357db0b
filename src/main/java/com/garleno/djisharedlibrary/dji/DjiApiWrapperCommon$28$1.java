package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$28$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$28 operation;
    DjiApiWrapperCommon$28$1(DjiApiWrapperCommon$28 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means takeoff
        // succeeded.
        operation.djiError = djiError;
        operation.executeCallback();
    }
}
