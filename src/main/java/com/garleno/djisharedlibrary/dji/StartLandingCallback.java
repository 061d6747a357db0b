/*
 * Completion handler for startLanding: it passes the SDK's error to its StartLandingOperation and
 * then runs that operation's callback stage, which takes the operation's lock.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class StartLandingCallback implements CommonCallbacks.CompletionCallback{
    final StartLandingOperation operation;
    StartLandingCallback(StartLandingOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means landing
        // succeeded.
        operation.djiError = djiError;
        operation.executeCallback();
    }
}
