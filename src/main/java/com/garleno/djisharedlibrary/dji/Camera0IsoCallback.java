/*
 * Completion listener for a change to camera 0's ISO. It stores the SDK's error (null on success)
 * in the operation, then lets the operation finish through executeCallback.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Camera0IsoCallback implements CommonCallbacks.CompletionCallback
{
    final Camera0IsoOperation operation;

    Camera0IsoCallback(Camera0IsoOperation operation)
    {
        this.operation = operation;
    }

    public void onResult(DJIError result)
    {
        operation.result = result;
        operation.executeCallback();
    }
}
