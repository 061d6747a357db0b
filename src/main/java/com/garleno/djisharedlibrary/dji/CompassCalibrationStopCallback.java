/*
 * Completion listener for stopping compass calibration. It stores the SDK's error (null on
 * success) in the operation, then has the operation evaluate it through executeCallback.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class CompassCalibrationStopCallback implements CommonCallbacks.CompletionCallback
{
    final CompassCalibrationStopOperation operation;

    CompassCalibrationStopCallback(CompassCalibrationStopOperation operation)
    {
        this.operation = operation;
    }

    public void onResult(DJIError result)
    {
        operation.result = result;
        operation.executeCallback();
    }
}
