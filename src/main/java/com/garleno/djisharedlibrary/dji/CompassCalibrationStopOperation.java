/*
 * Stops compass calibration on the compass that ConnectOperation stored in the wrapper. The step
 * waits as IN_PROGRESS until CompassCalibrationStopCallback stores the SDK error.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;

class CompassCalibrationStopOperation extends Operation
{
    final DjiApiWrapperCommon wrapper;
    DJIError result;

    CompassCalibrationStopOperation(DjiApiWrapperCommon wrapper, String operationDescription)
    {
        super(operationDescription);
        this.wrapper = wrapper;
    }

    Operation.ReturnValue implementation()
    {
        // The step is always IN_PROGRESS here; it finishes only when the callback fires.
        wrapper.compass.stopCalibration(new CompassCalibrationStopCallback(this));
        return Operation.ReturnValue.IN_PROGRESS;
    }

    Operation.ReturnValue callbackImplementation()
    {
        // A null error means calibration stopped; otherwise the SDK's description becomes the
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
