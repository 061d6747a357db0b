/*
 * Completion listener for a change to camera 0's aperture. It stores the SDK's error (null on
 * success) in the operation, then lets the operation finish through executeCallback.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Camera0ApertureCallback implements CommonCallbacks.CompletionCallback
{
    final Camera0ApertureOperation operation;

    Camera0ApertureCallback(Camera0ApertureOperation operation)
    {
        this.operation = operation;
    }

    public void onResult(DJIError result)
    {
        operation.result = result;
        operation.executeCallback();
    }
}
