package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$31$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$31 operation;
    DjiApiWrapperCommon$31$1(DjiApiWrapperCommon$31 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so the result is in place when the operation's callback
        // runs; null means no error.
        operation.stopResult = djiError;
        operation.executeCallback();
    }
}
