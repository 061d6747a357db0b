package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$29$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$29 operation;
    DjiApiWrapperCommon$29$1(DjiApiWrapperCommon$29 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means cancel
        // succeeded.
        operation.djiError = djiError;
        operation.executeCallback();
    }
}
