/*
 * Turns gimbal 0 by the pitch and yaw values held in common and reports the result as an Operation
 * outcome. implementation first requests YAW_FOLLOW mode if needed, then looks up gimbal 0, issues
 * a relative rotation with a new Gimbal0RotationCallback and returns IN_PROGRESS. The callback
 * stores the DJIError, and callbackImplementation maps it to an outcome. The shared state read or
 * written here is gimbal0Mode, gimbal0PitchSpeedToSet, gimbal0YawSpeedToSet and
 * lastTimeGimbalWasMoving.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;

import java.util.ListIterator;

//Moves the gimbal
//Callback: fails with the error description if something goes wrong, or succeeds if things go correctly
class Gimbal0RotationOperation extends Operation{
    final DjiApiWrapperCommon common;
    /**
     * Not initialised explicitly, but as a field it still starts null. The callback overwrites it
     * before each callbackImplementation.
     */
    DJIError result;
    Gimbal0RotationOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    @Override ReturnValue implementation() {
        // Puts gimbal 0 in YAW_FOLLOW first if needed, but does not wait for or check that change
        // before rotating.
        if(common.gimbal0Mode != GimbalMode.YAW_FOLLOW){
            common.setGimbal0ModeYawFollow();
        }
        // The cast throws ClassCastException when djiProduct is not an Aircraft, and by then the
        // mode change may already have been requested.
        for(ListIterator<Gimbal> it = ((Aircraft)common.djiProduct).getGimbals().listIterator(); it.hasNext(); ) {
            Gimbal g = it.next();
            if(g.getIndex() == 0){
                // RELATIVE_ANGLE with time 1: each speed value is applied as an offset from the
                // current angle over one second, e.g. pitch 5 turns pitch by 5 in one second. Roll
                // stays 0.
                g.rotate(new Rotation.Builder().mode(RotationMode.RELATIVE_ANGLE).pitch(common.gimbal0PitchSpeedToSet).roll(0f).yaw(common.gimbal0YawSpeedToSet).time(1d).build(), new Gimbal0RotationCallback(this));
                // Zero pitch and yaw speeds do not count as the gimbal moving.
                if(common.gimbal0PitchSpeedToSet != 0f || common.gimbal0YawSpeedToSet != 0f) common.lastTimeGimbalWasMoving = System.currentTimeMillis();
                return ReturnValue.IN_PROGRESS;
            }
        }
        // Unlike reset and calibration, a missing gimbal 0 is a failure here.
        setFailureDescription("No Gimbal 0");
        return ReturnValue.FAILURE;
    }
    @Override ReturnValue callbackImplementation() {
        if(result==null)return ReturnValue.SUCCESS;
        else {
            setFailureDescription(result.getDescription());
            return ReturnValue.FAILURE;
        }
    }
}
