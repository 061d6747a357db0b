package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$139$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$139 operation;
    DjiApiWrapperCommon$139$1(DjiApiWrapperCommon$139 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means the mode
        // was applied.
        operation.result = djiError;
        operation.executeCallback();
    }
}
