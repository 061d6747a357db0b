/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the fly zones near the aircraft, as the run sets them. */
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.util.CommonCallbacks;

import java.util.ArrayList;

public class FlyZoneManager {
    public final ArrayList<FlyZoneInformation> flyZones = new ArrayList<>();

    public void getFlyZonesInSurroundingArea(CommonCallbacks.CompletionCallbackWith<ArrayList<FlyZoneInformation>> callback) {
        callback.onSuccess(new ArrayList<>(flyZones));
    }
}
