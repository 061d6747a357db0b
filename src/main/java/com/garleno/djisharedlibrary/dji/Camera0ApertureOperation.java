/*
 * Sets camera 0's aperture to the wrapper's camera0ApertureToSet. It returns IN_PROGRESS until
 * Camera0ApertureCallback stores the SDK error, and callbackImplementation then turns that error
 * into SUCCESS or FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.sdk.camera.Camera;

class Camera0ApertureOperation extends Operation
{
    final DjiApiWrapperCommon wrapper;
    DJIError result;

    Camera0ApertureOperation(DjiApiWrapperCommon wrapper, String operationDescription)
    {
        super(operationDescription);
        this.wrapper = wrapper;
    }

    Operation.ReturnValue implementation()
    {
        // With no camera 0 the step reports SUCCESS and changes nothing, so a missing camera does
        // not fail the operation.
        Camera camera = wrapper.getCamera(0);
        if (camera != null) //If camera is available
        {
            camera.setAperture(wrapper.camera0ApertureToSet, new Camera0ApertureCallback(this));
            return Operation.ReturnValue.IN_PROGRESS;
        }
        else
            return Operation.ReturnValue.SUCCESS;
    }

    Operation.ReturnValue callbackImplementation()
    {
        // A null error means the SDK accepted the aperture; any other error's description becomes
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
