/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the compass of the stand-in aircraft. */
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

public class Compass {
    public boolean calibrating = false;

    /**
     * The stub only sets a flag, while the real compass waits for the aircraft to be rotated.
     */
    public void startCalibration(CommonCallbacks.CompletionCallback callback) {
        calibrating = true;
        BaseComponent.answer(callback, null);
    }

    public void stopCalibration(CommonCallbacks.CompletionCallback callback) {
        if (!calibrating) {
            BaseComponent.answer(callback, new DJIError("The compass is not calibrating."));
            return;
        }
        calibrating = false;
        BaseComponent.answer(callback, null);
    }
}
