/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a gimbal of the stand-in aircraft: it takes the mode it is given and turns by the rotations it is sent. */
package dji.sdk.gimbal;

import dji.common.error.DJIError;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

public class Gimbal extends BaseComponent {
    public GimbalMode mode = GimbalMode.FREE;
    public float pitch, yaw;
    public boolean calibrated = false;

    public Gimbal(int index) {
        this.index = index;
    }

    public void reset(CommonCallbacks.CompletionCallback callback) {
        pitch = 0;
        yaw = 0;
        answer(callback, null);
    }

    public void startCalibration(CommonCallbacks.CompletionCallback callback) {
        calibrated = true;
        answer(callback, null);
    }

    public void setMode(GimbalMode mode, CommonCallbacks.CompletionCallback callback) {
        this.mode = mode;
        answer(callback, null);
    }

    public void rotate(Rotation rotation, CommonCallbacks.CompletionCallback callback) {
        // The real gimbal also takes absolute-angle and speed rotations, which fail in the stub,
        // and the stub applies each turn at once.
        if (rotation.mode != RotationMode.RELATIVE_ANGLE) {
            answer(callback, new DJIError("Only relative rotations are supported."));
            return;
        }
        pitch = Math.max(-90, Math.min(30, pitch + rotation.pitch));
        yaw += rotation.yaw;
        answer(callback, null);
    }
}
