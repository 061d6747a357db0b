/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the remote controller of the stand-in aircraft. */
package dji.sdk.remotecontroller;

import dji.common.error.DJIError;
import dji.common.remotecontroller.GPSData;
import dji.common.remotecontroller.GimbalAxis;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

public class RemoteController extends BaseComponent {
    /**
     * Name, dial axis and speed coefficient live in these public fields with fixed starting
     * values, where the DJI SDK reads and writes them on the connected remote controller.
     */
    public String name = "";
    public GimbalAxis leftDialGimbalControlAxis = GimbalAxis.PITCH;
    public int leftDialGimbalControlSpeedCoefficient = 50;
    public HardwareState.HardwareStateCallback hardwareStateCallback;
    public GPSData.Callback gpsDataCallback;

    public void setHardwareStateCallback(HardwareState.HardwareStateCallback callback) { hardwareStateCallback = callback; }
    public void setGPSDataCallback(GPSData.Callback callback) { gpsDataCallback = callback; }

    public void getName(CommonCallbacks.CompletionCallbackWith<String> callback) {
        answerWith(callback, name);
    }

    public void getLeftDialGimbalControlAxis(CommonCallbacks.CompletionCallbackWith<GimbalAxis> callback) {
        answerWith(callback, leftDialGimbalControlAxis);
    }

    public void setLeftDialGimbalControlAxis(GimbalAxis axis, CommonCallbacks.CompletionCallback callback) {
        leftDialGimbalControlAxis = axis;
        answer(callback, null);
    }

    public void getLeftDialGimbalControlSpeedCoefficient(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answerWith(callback, leftDialGimbalControlSpeedCoefficient);
    }

    public void setLeftDialGimbalControlSpeedCoefficient(int coefficient, CommonCallbacks.CompletionCallback callback) {
        if (coefficient < 1 || coefficient > 100) {
            answer(callback, new DJIError("The coefficient is out of range."));
            return;
        }
        leftDialGimbalControlSpeedCoefficient = coefficient;
        answer(callback, null);
    }
}
