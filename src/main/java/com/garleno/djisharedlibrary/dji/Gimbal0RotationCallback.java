/*
 * Receives the completion of a gimbal 0 rotation, stores the SDK error on the owning
 * Gimbal0RotationOperation and then resumes it. The operation maps that error to SUCCESS or
 * FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Gimbal0RotationCallback implements CommonCallbacks.CompletionCallback{
    final Gimbal0RotationOperation operation;
    Gimbal0RotationCallback(Gimbal0RotationOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means the
        // rotation succeeded.
        operation.result = djiError;
        operation.executeCallback();
    }
}
