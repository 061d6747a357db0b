/*
 * Asks the gimbal whose index is 0 to switch to the mode held in the shared wrapper
 * (common.gimbal0ModeToSet), and hands the SDK a Gimbal0SetModeCallback built around this
 * operation. callbackImplementation then turns whatever error is stored in result into SUCCESS, or
 * into a FAILURE carrying the error's description.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;

import java.util.ListIterator;

//Sets a new GimbalMode
//Callback: fails with the error description if something goes wrong, or succeeds if things go correctly
class Gimbal0SetModeOperation extends Operation{
    final DjiApiWrapperCommon common;
    /**
     * Read by callbackImplementation, where null counts as success.
     */
    DJIError result;
    Gimbal0SetModeOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    /**
     * Returns SUCCESS right away, not IN_PROGRESS, both after issuing setMode and when there is no
     * gimbal 0.
     */
    @Override ReturnValue implementation() {
        for(ListIterator<Gimbal> it = ((Aircraft)common.djiProduct).getGimbals().listIterator(); it.hasNext(); ) {
            Gimbal g = it.next();
            // Only the first gimbal with index 0 gets the request, because the loop returns as
            // soon as it finds one.
            if(g.getIndex() == 0){
                g.setMode(common.gimbal0ModeToSet, new Gimbal0SetModeCallback(this));
                return ReturnValue.SUCCESS;
            }
        }
        return ReturnValue.SUCCESS;
    }
    /**
     * Runs when setMode reports back; a non-null error turns into the failure description.
     */
    @Override ReturnValue callbackImplementation() {
        if(result==null)return ReturnValue.SUCCESS;
        else {
            setFailureDescription(result.getDescription());
            return ReturnValue.FAILURE;
        }
    }
}
