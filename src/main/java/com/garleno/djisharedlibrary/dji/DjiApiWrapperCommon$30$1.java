package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$30$1 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$30 operation;
    DjiApiWrapperCommon$30$1(DjiApiWrapperCommon$30 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // The upload result goes through the first callback, and the start result through
        // callback2 ($30$2).
        operation.uploadMissionResult = djiError;
        operation.executeCallback();
    }
}
