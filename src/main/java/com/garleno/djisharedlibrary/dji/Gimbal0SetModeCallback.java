/*
 * Receives the completion of a gimbal 0 mode change, stores the SDK error on the owning
 * Gimbal0SetModeOperation and then resumes that operation so it can act on the stored error.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Gimbal0SetModeCallback implements CommonCallbacks.CompletionCallback{
    final Gimbal0SetModeOperation operation;
    Gimbal0SetModeCallback(Gimbal0SetModeOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means the mode
        // was applied.
        operation.result = djiError;
        operation.executeCallback();
    }
}
