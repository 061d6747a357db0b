/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the compass of the stand-in aircraft. */
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

public class Compass {
    public boolean calibrating = false;

    public void startCalibration(CommonCallbacks.CompletionCallback callback) {
        calibrating = true;
        if (callback != null) callback.onResult(null);
    }

    public void stopCalibration(CommonCallbacks.CompletionCallback callback) {
        if (!calibrating) {
            if (callback != null) callback.onResult(new DJIError("The compass is not calibrating."));
            return;
        }
        calibrating = false;
        if (callback != null) callback.onResult(null);
    }
}
