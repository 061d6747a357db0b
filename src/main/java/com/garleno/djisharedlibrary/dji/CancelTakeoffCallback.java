/*
 * Passes the SDK's reply to a cancel-takeoff request on to its CancelTakeoffOperation, which then
 * decides whether the cancel worked and whether to clear the takingOff flag.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class CancelTakeoffCallback implements CommonCallbacks.CompletionCallback{
    final CancelTakeoffOperation operation;
    CancelTakeoffCallback(CancelTakeoffOperation operation){ this.operation = operation; }
    @Override
    public void onResult(DJIError djiError) {
        // Stored before executeCallback so callbackImplementation can read it; null means cancel
        // succeeded.
        operation.djiError = djiError;
        operation.executeCallback();
    }
}
