/*
 * Starts IMU calibration on the flight controller that ConnectOperation stored in the wrapper. The
 * step waits as IN_PROGRESS until ImuCalibrationCallback stores the SDK error.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;

class ImuCalibrationOperation extends Operation
{
    final DjiApiWrapperCommon wrapper;
    DJIError result;

    ImuCalibrationOperation(DjiApiWrapperCommon wrapper, String operationDescription)
    {
        super(operationDescription);
        this.wrapper = wrapper;
    }

    Operation.ReturnValue implementation()
    {
        // The step is always IN_PROGRESS here; it finishes only when the callback fires.
        wrapper.flightController.startIMUCalibration(new ImuCalibrationCallback(this));
        return Operation.ReturnValue.IN_PROGRESS;
    }

    Operation.ReturnValue callbackImplementation()
    {
        // A null error means calibration started; otherwise the SDK's description becomes the
        // failure text.
        if (result == null)
            return Operation.ReturnValue.SUCCESS;
        else
        {
            setFailureDescription(result.getDescription());
            return Operation.ReturnValue.FAILURE;
        }
    }
}
