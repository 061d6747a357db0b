package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$138$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$138 operation;
    DjiApiWrapperCommon$138$1(DjiApiWrapperCommon$138 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means the
        // rotation succeeded.
        operation.result = djiError;
        operation.executeCallback();
    }
}
