/*
 * Starts calibration of the aircraft's gimbal with index 0 and turns the asynchronous result into
 * an Operation outcome. implementation searches the product's gimbals, starts calibration with a
 * new Gimbal0CalibrationCallback and returns IN_PROGRESS. The callback stores the DJIError in
 * result before resuming, and callbackImplementation reads it to toast the outcome and report it.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.sharedlibrary.StaticApp;

import dji.common.error.DJIError;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;

import java.util.ListIterator;

//Starts a gimbal calibration
//Callback: fails with the error description if something goes wrong, or succeeds if things go correctly
class Gimbal0CalibrationOperation extends Operation{
    final DjiApiWrapperCommon common;
    /**
     * Written by the callback before it resumes the operation, and it stays null after a
     * successful calibration. Reusing the operation leaves the previous run's value here until the
     * next callback overwrites it.
     */
    DJIError result = null;
    Gimbal0CalibrationOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    /**
     * Calibrates gimbal index 0 only. Without it, it succeeds immediately with no toast and no
     * callback.
     */
    @Override ReturnValue implementation() {
        // Casting djiProduct to Aircraft throws ClassCastException for any other product type.
        for(ListIterator<Gimbal> it = ((Aircraft)common.djiProduct).getGimbals().listIterator(); it.hasNext(); ) {
            Gimbal g = it.next();
            if(g.getIndex() == 0){
                g.startCalibration(new Gimbal0CalibrationCallback(this));
                return ReturnValue.IN_PROGRESS;
            }
        }
        return ReturnValue.SUCCESS;
    }
    @Override ReturnValue callbackImplementation() {
        // The outcome is toasted either way, and on failure the same text also becomes the failure
        // description.
        if(result==null){
            StaticApp.toast("Gimbal successfully calibrated");
            return ReturnValue.SUCCESS;
        }
        else{
            StaticApp.toast("Gimbal calibration failed: " + result.getDescription());
            setFailureDescription(result.getDescription());
            return ReturnValue.FAILURE;
        }
    }
}
