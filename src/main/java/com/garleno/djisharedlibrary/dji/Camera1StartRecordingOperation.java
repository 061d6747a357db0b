/*
 * Starts video recording on camera 1 as one Operation. implementation sends the request and
 * returns at once, the inline callback stores the SDK's error and calls executeCallback, and
 * callbackImplementation turns that error into SUCCESS or FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;

/**
 * Starts video recording on camera 1 and finishes when the SDK answers.
 */
class Camera1StartRecordingOperation extends Operation {
    final DjiApiWrapperCommon common;
    /**
     * The SDK's answer. The callback writes it before executeCallback, so callbackImplementation
     * always reads the answer to this request.
     */
    DJIError result = null;
    Camera1StartRecordingOperation(DjiApiWrapperCommon common, String description) {
        super(description);
        this.common = common;
    }
    @Override
    Operation.ReturnValue implementation() {
        Camera camera = common.getCamera(1);
        // A missing camera 1 counts as success, and nothing is sent.
        if (camera != null) {
            camera.startRecordVideo(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    result = djiError;
                    executeCallback();
                }
            });
            // The operation stays in progress until the SDK answers through the callback above.
            return Operation.ReturnValue.IN_PROGRESS;
        }
        return Operation.ReturnValue.SUCCESS;
    }
    @Override
    Operation.ReturnValue callbackImplementation() {
        // A null error means success. Any error gives FAILURE with no failure description set.
        if (result == null) {
            return Operation.ReturnValue.SUCCESS;
        }
        else {
            return Operation.ReturnValue.FAILURE;
        }
    }
}
