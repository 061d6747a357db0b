/*
 * Asks the SDK's fly zone manager for the zones around the aircraft and reports the outcome
 * through the Operation callback mechanism. implementation starts the query and leaves the
 * operation in progress. FlyZoneRefreshCallback then updates the shared overlay and resumes the
 * operation on one of its two callback paths, whose implementations map to SUCCESS and FAILURE.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.util.CommonCallbacks;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;

//Updates the flyzones displayed on the map
//Callback: nothing
class FlyZoneRefreshOperation extends Operation{
    /**
     * Shared wrapper state that the callback reads to reach the overlay and the current drone
     * position.
     */
    final DjiApiWrapperCommon common;
    FlyZoneRefreshOperation(DjiApiWrapperCommon common, String description){
        super(description);
        this.common = common;
    }
    /**
     * One callback object per operation, shared by every call to implementation().
     */
    CommonCallbacks.CompletionCallbackWith<ArrayList<FlyZoneInformation>> djiCallback = new FlyZoneRefreshCallback(this);
    @Override ReturnValue implementation() {
        // Always IN_PROGRESS. The result arrives through callback on success or callback2 on
        // failure.
        DJISDKManager.getInstance().getFlyZoneManager().getFlyZonesInSurroundingArea(djiCallback);
        return ReturnValue.IN_PROGRESS;
    }
    @Override ReturnValue callbackImplementation() {
        return ReturnValue.SUCCESS;
    }
    /**
     * Reached only from onFailure, and no failure description is set.
     */
    @Override ReturnValue callback2Implementation() { return ReturnValue.FAILURE; }
}
