package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$136$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$136 operation;
    DjiApiWrapperCommon$136$1 (DjiApiWrapperCommon$136 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means the
        // reset succeeded.
        operation.result = djiError;
        operation.executeCallback();
    }
}
