/*
 * Completion callback that hands the SDK's answer to a Camera0FocusPointOperation. It stores the
 * error on the operation and then runs the operation's callback step, where a null error means
 * success.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Camera0FocusPointCallback implements CommonCallbacks.CompletionCallback
{
    final Camera0FocusPointOperation operation;
    Camera0FocusPointCallback(Camera0FocusPointOperation operation) { this.operation = operation; }

    /**
     * The error is stored before executeCallback so the operation's callback step can read it.
     */
    public void onResult(DJIError result)
    {
        this.operation.result = result;
        this.operation.executeCallback();
    }
}
