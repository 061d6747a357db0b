package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$30$2 implements CommonCallbacks.CompletionCallback{
    final DjiApiWrapperCommon$30 operation;
    DjiApiWrapperCommon$30$2(DjiApiWrapperCommon$30 o){ operation = o; }
    @Override
    public void onResult(DJIError djiError) {
        // Routed through executeCallback2 so callback2Implementation reads it, not the upload
        // handler.
        operation.startingMissionResult = djiError;
        operation.executeCallback2();
    }
}
