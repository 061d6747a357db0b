/*
 * Receives the completion of a gimbal 0 calibration, records the SDK error on the owning
 * Gimbal0CalibrationOperation and then resumes it. The operation decides between success and
 * failure from that stored error.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class Gimbal0CalibrationCallback implements CommonCallbacks.CompletionCallback{
    final Gimbal0CalibrationOperation operation;
    Gimbal0CalibrationCallback(Gimbal0CalibrationOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means
        // calibration succeeded.
        operation.result = djiError;
        operation.executeCallback();
    }
}
