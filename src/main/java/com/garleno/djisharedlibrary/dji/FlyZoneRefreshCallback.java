/*
 * Bridges the asynchronous query for fly zones around the aircraft back into its
 * FlyZoneRefreshOperation. A successful zone list goes to the overlay held in the operation's
 * common state, together with the drone's latitude and longitude, and then the operation's first
 * callback path runs. Any failure runs the second path instead. The callback holds nothing but the
 * operation reference.
 */
package com.garleno.djisharedlibrary.dji;

import dji.common.error.DJIError;
import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.util.CommonCallbacks;

import java.util.ArrayList;

class FlyZoneRefreshCallback implements CommonCallbacks.CompletionCallbackWith<ArrayList<FlyZoneInformation>>{
    final FlyZoneRefreshOperation operation;
    FlyZoneRefreshCallback(FlyZoneRefreshOperation operation){ this.operation = operation; }
    @Override
    public void onSuccess(ArrayList<FlyZoneInformation> result) {
        // The zones are passed with the drone position as read when the result arrives, not when
        // the request was made.
        operation.common.noFlyZonesOverlay.setNewFlyZoneInformation(result, operation.common.getDroneLatitude(), operation.common.getDroneLongitude());
        // Completion is signalled only after the overlay has been given the new zones.
        operation.executeCallback();
    }
    @Override
    public void onFailure(DJIError err) {
        // Failure goes through the second callback path, and the DJIError is not stored.
        operation.executeCallback2();
    }
}
