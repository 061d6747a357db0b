/*
 * Receives the completion of a gimbal 0 reset, stores the SDK error on the owning
 * Gimbal0ResetOperation and then resumes it. The operation turns that error into its outcome.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Gimbal0ResetCallback implements CommonCallbacks.CompletionCallback{
    final Gimbal0ResetOperation operation;
    Gimbal0ResetCallback(Gimbal0ResetOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means the
        // reset succeeded.
        operation.result = djiError;
        operation.executeCallback();
    }
}
