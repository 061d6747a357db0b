/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the fly zones near the aircraft, as the run sets them. */
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

import java.util.ArrayList;

public class FlyZoneManager {
    public final ArrayList<FlyZoneInformation> flyZones = new ArrayList<>();

    public void getFlyZonesInSurroundingArea(CommonCallbacks.CompletionCallbackWith<ArrayList<FlyZoneInformation>> callback) {
        BaseComponent.answerWith(callback, new ArrayList<>(flyZones));
    }
}
