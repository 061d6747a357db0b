/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the radio link of the stand-in aircraft. */
package dji.sdk.airlink;

import dji.common.airlink.SignalQualityCallback;
import dji.sdk.base.BaseComponent;

public class AirLink extends BaseComponent {
    public int uplinkPercent = 100, downlinkPercent = 100;

    public void setUplinkSignalQualityCallback(SignalQualityCallback callback) {
        // This stub calls back once, at once, while the SDK keeps sending updates.
        if (callback != null) callback.onUpdate(uplinkPercent);
    }

    public void setDownlinkSignalQualityCallback(SignalQualityCallback callback) {
        if (callback != null) callback.onUpdate(downlinkPercent);
    }
}
