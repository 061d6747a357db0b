package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$26$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$26 operation;
    DjiApiWrapperCommon$26$1(DjiApiWrapperCommon$26 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means landing
        // succeeded.
        operation.djiError = djiError;
        operation.executeCallback();
    }
}
