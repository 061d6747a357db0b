/*
 * Completion handler for startTakeoff: it passes the SDK's error to its StartTakeoffOperation and
 * then runs that operation's callback stage, which takes the operation's lock.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class StartTakeoffCallback implements CommonCallbacks.CompletionCallback{
    final StartTakeoffOperation operation;
    StartTakeoffCallback(StartTakeoffOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means takeoff
        // succeeded.
        operation.djiError = djiError;
        operation.executeCallback();
    }
}
