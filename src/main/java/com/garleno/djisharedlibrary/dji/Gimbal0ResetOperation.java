/*
 * Issues a reset of gimbal 0 and converts the asynchronous result into an Operation outcome.
 * implementation finds the gimbal by index, starts the reset with a fresh Gimbal0ResetCallback,
 * stamps the shared lastTimeGimbalWasMoving and returns IN_PROGRESS. The callback stores the
 * DJIError, and callbackImplementation maps null to SUCCESS and anything else to FAILURE carrying
 * the error's description.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;

import java.util.ListIterator;

//Reset gimbal
//Callback: fails with the error description if something goes wrong, or succeeds if things go correctly
class Gimbal0ResetOperation extends Operation{
    final DjiApiWrapperCommon common;
    /**
     * Set by Gimbal0ResetCallback before it resumes the operation.
     */
    DJIError result = null;
    Gimbal0ResetOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    /**
     * Resets only the gimbal with index 0. If there is none, it succeeds at once and no callback
     * follows.
     */
    @Override ReturnValue implementation() {
        // The cast requires djiProduct to be an Aircraft, otherwise a ClassCastException is
        // thrown.
        for(ListIterator<Gimbal> it = ((Aircraft)common.djiProduct).getGimbals().listIterator(); it.hasNext(); ) {
            Gimbal g = it.next();
            if(g.getIndex() == 0){
                g.reset(new Gimbal0ResetCallback(this));
                // Stamped when the reset is issued, not when it completes.
                common.lastTimeGimbalWasMoving = System.currentTimeMillis();
                return ReturnValue.IN_PROGRESS;
            }
        }
        return ReturnValue.SUCCESS;
    }
    @Override ReturnValue callbackImplementation() {
        if(result==null)return ReturnValue.SUCCESS;
        else{
            setFailureDescription(result.getDescription());
            return ReturnValue.FAILURE;
        }
    }
}
