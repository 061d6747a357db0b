package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class DjiApiWrapperCommon$72$1 implements CommonCallbacks.CompletionCallback
{
    final DjiApiWrapperCommon$72 operation;
    DjiApiWrapperCommon$72$1(DjiApiWrapperCommon$72 operation) { this.operation = operation; }

    /**
     * The error is stored before executeCallback so the operation's callback step can read it.
     */
    public void onResult(DJIError result)
    {
        this.operation.result = result;
        this.operation.executeCallback();
    }
}
