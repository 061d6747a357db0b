/*
 * Completion listener for a change to camera 0's shutter speed. It stores the SDK's error (null on
 * success) in the operation, then lets the operation finish through executeCallback.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Camera0ShutterCallback implements CommonCallbacks.CompletionCallback
{
    final Camera0ShutterOperation operation;

    Camera0ShutterCallback(Camera0ShutterOperation operation)
    {
        this.operation = operation;
    }

    public void onResult(DJIError result)
    {
        operation.result = result;
        operation.executeCallback();
    }
}
