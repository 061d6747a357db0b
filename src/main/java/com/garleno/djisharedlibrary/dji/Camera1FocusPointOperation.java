/*
 * Asks the SDK to move camera 1's focus target as one Operation. implementation reads the
 * coordinates that setCameraFocusPoint stored on common, sends them with an inline completion
 * callback and returns IN_PROGRESS. When the SDK answers, the callback stores the error and calls
 * executeCallback, and callbackImplementation turns that error into SUCCESS or FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import android.graphics.PointF;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;

/**
 * Sets the focus target of camera 1 to the point held on common, then waits for the SDK's
 * completion callback.
 */
class Camera1FocusPointOperation extends Operation {
    final DjiApiWrapperCommon common;
    /**
     * Holds the SDK's answer. It is null both before the answer arrives and when the target was
     * accepted.
     */
    DJIError result;
    Camera1FocusPointOperation(DjiApiWrapperCommon common, String description) {
        super(description);
        this.common = common;
    }
    @Override
    Operation.ReturnValue implementation() {
        Camera camera = common.getCamera(1);
        // If camera 1 is absent, the operation reports success without sending anything.
        if (camera != null) {
            // The coordinates are read when the operation runs, so the values last written to
            // common are the ones sent.
            camera.setFocusTarget(
                    new PointF(common.camera1FocusPointToSetX, common.camera1FocusPointToSetY),
                    new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            result = djiError;
                            executeCallback();
                        }
                    });
            return Operation.ReturnValue.IN_PROGRESS;
        }
        return Operation.ReturnValue.SUCCESS;
    }
    @Override
    Operation.ReturnValue callbackImplementation() {
        // A null error means the SDK accepted the target. Otherwise its description becomes the
        // failure text.
        if (result == null) {
            return Operation.ReturnValue.SUCCESS;
        }
        else {
            setFailureDescription(result.getDescription());
            return Operation.ReturnValue.FAILURE;
        }
    }
}
