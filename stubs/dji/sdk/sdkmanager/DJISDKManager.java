/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the SDK manager: it connects to the stand-in aircraft the run puts in range. */
package dji.sdk.sdkmanager;

import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlyZoneManager;
import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;

public class DJISDKManager {
    public interface SDKManagerCallback {
    }

    private static final DJISDKManager instance = new DJISDKManager();
    /** The aircraft switched on within reach of the remote controller, if any. */
    public Aircraft aircraftInRange;
    private boolean connecting = false;
    private final MissionControl missionControl = new MissionControl();
    public final FlyZoneManager flyZoneManager = new FlyZoneManager();

    public static synchronized DJISDKManager getInstance() {
        return instance;
    }

    /** From now on the SDK connects to the aircraft in range whenever there is one. */
    public boolean startConnectionToProduct() {
        // The stub does not check registration, while the real SDK connects only once the app has
        // registered.
        connecting = true;
        return true;
    }

    public BaseProduct getProduct() {
        if (!connecting || aircraftInRange == null) {
            return null;
        }
        aircraftInRange.connected = true;
        return aircraftInRange;
    }

    public MissionControl getMissionControl() { return getProduct() == null ? null : missionControl; }
    public FlyZoneManager getFlyZoneManager() { return flyZoneManager; }
}
