/*
 * Sets camera 1's shutter speed to the wrapper's camera1ShutterToSet. It returns IN_PROGRESS until
 * Camera1ShutterCallback stores the SDK error, and callbackImplementation then turns that error
 * into SUCCESS or FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.sdk.camera.Camera;

class Camera1ShutterOperation extends Operation
{
    final DjiApiWrapperCommon wrapper;
    DJIError result;

    Camera1ShutterOperation(DjiApiWrapperCommon wrapper, String operationDescription)
    {
        super(operationDescription);
        this.wrapper = wrapper;
    }

    Operation.ReturnValue implementation()
    {
        // With no camera 1 the step reports SUCCESS and changes nothing, so a missing camera does
        // not fail the operation.
        Camera camera = wrapper.getCamera(1);
        if (camera != null) //If camera is available
        {
            camera.setShutterSpeed(wrapper.camera1ShutterToSet, new Camera1ShutterCallback(this));
            return Operation.ReturnValue.IN_PROGRESS;
        }
        else
            return Operation.ReturnValue.SUCCESS;
    }

    Operation.ReturnValue callbackImplementation()
    {
        // A null error means the shutter speed was accepted; otherwise the error's description
        // becomes the failure text.
        if (result == null)
            return Operation.ReturnValue.SUCCESS;
        else
        {
            setFailureDescription(result.getDescription());
            return Operation.ReturnValue.FAILURE;
        }
    }
}
