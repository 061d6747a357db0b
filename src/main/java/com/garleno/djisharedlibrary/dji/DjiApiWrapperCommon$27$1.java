package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$27$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$27 operation;
    DjiApiWrapperCommon$27$1(DjiApiWrapperCommon$27 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means cancel
        // succeeded.
        operation.djiError = djiError;
        operation.executeCallback();
    }
}
