/*
 * Sets camera 1's ISO to the wrapper's camera1IsoToSet. It returns IN_PROGRESS until
 * Camera1IsoCallback stores the SDK error, and callbackImplementation then maps that error to
 * SUCCESS or FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.sdk.camera.Camera;

class Camera1IsoOperation extends Operation
{
    final DjiApiWrapperCommon wrapper;
    DJIError result;

    Camera1IsoOperation(DjiApiWrapperCommon wrapper, String operationDescription)
    {
        super(operationDescription);
        this.wrapper = wrapper;
    }

    Operation.ReturnValue implementation()
    {
        // If camera 1 is absent the step reports SUCCESS and changes nothing, so a missing camera
        // does not fail the operation.
        Camera camera = wrapper.getCamera(1);
        if (camera != null) //If camera is available
        {
            camera.setISO(wrapper.camera1IsoToSet, new Camera1IsoCallback(this));
            return Operation.ReturnValue.IN_PROGRESS;
        }
        else
            return Operation.ReturnValue.SUCCESS;
    }

    Operation.ReturnValue callbackImplementation()
    {
        // A null error means the ISO was accepted; otherwise the error's description is kept as
        // the failure text.
        if (result == null)
            return Operation.ReturnValue.SUCCESS;
        else
        {
            setFailureDescription(result.getDescription());
            return Operation.ReturnValue.FAILURE;
        }
    }
}
