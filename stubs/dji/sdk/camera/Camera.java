/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a camera of the stand-in aircraft: it keeps the settings it is given and records or shoots when asked. */
package dji.sdk.camera;

import android.graphics.PointF;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

public class Camera extends BaseComponent {
    public static final String DisplayNamePhantom3StandardCamera = "Phantom 3 Standard Camera";
    public static final String DisplayNamePhantom3AdvancedCamera = "Phantom 3 Advanced Camera";
    public static final String DisplayNamePhantom3ProfessionalCamera = "Phantom 3 Professional Camera";
    public static final String DisplayNamePhantom34KCamera = "Phantom 3 4K Camera";
    public static final String DisplayNamePhantom4Camera = "Phantom 4 Camera";
    public static final String DisplaynamePhantom4ProCamera = "Phantom 4 Pro Camera";
    public static final String DisplaynamePhantom4AdvancedCamera = "Phantom 4 Advanced Camera";
    public static final String DisplaynamePhantom4PV2Camera = "Phantom 4 Pro V2 Camera";
    public static final String DisplaynamePhantom4RTKCamera = "Phantom 4 RTK Camera";
    public static final String DisplayNameX3 = "Zenmuse X3";
    public static final String DisplayNameX5 = "Zenmuse X5";
    public static final String DisplayNameX5R = "Zenmuse X5R";
    public static final String DisplayNameXT = "Zenmuse XT";
    public static final String DisplayNameZ3 = "Zenmuse Z3";
    public static final String DisplayNameMavicProCamera = "Mavic Pro Camera";
    public static final String DisplayNameSparkCamera = "Spark Camera";
    public static final String DisplayNameZ30 = "Zenmuse Z30";
    public static final String DisplayNameX5S = "Zenmuse X5S";
    public static final String DisplayNameX4S = "Zenmuse X4S";
    public static final String DisplayNameX7 = "Zenmuse X7";
    public static final String DisplayNameMavicAirCamera = "Mavic Air Camera";
    public static final String DisplayNameMavic2ZoomCamera = "Mavic 2 Zoom Camera";
    public static final String DisplayNameMavic2ProCamera = "Mavic 2 Pro Camera";
    public static final String DisplayNameMavic2EnterpriseCamera = "Mavic 2 Enterprise Camera";
    public static final String DisplayNameXT2_VL = "Zenmuse XT2 Visual";
    public static final String DisplayNameXT2_IR = "Zenmuse XT2 Thermal";
    public static final String DisplayNameMavic2EnterpriseDual_VL = "Mavic 2 Enterprise Dual Visual";
    public static final String DisplayNameMavic2EnterpriseDual_IR = "Mavic 2 Enterprise Dual Thermal";
    public static final String DisplayNameXTS = "Zenmuse XTS";
    public static final String DisplayNameZenmuseH20 = "Zenmuse H20";
    public static final String DisplayNameZenmuseH20T = "Zenmuse H20T";
    public static final String DisplayNameP4MCamera = "P4 Multispectral Camera";
    public static final String DisplayNameMavicMiniCamera = "Mavic Mini Camera";

    private final String displayName;
    private final boolean adjustableAperture;
    /**
     * These are public in this stub so that settings can be read back directly, while the SDK
     * reads them through callbacks.
     */
    public SettingsDefinitions.ISO iso = SettingsDefinitions.ISO.AUTO;
    public SettingsDefinitions.ShutterSpeed shutterSpeed;
    public SettingsDefinitions.Aperture aperture;
    public PointF focusTarget;
    public boolean recording = false;
    public int photosTaken = 0;

    /** displayName is one of the DisplayName constants. */
    public Camera(int index, String displayName, boolean adjustableAperture) {
        this.index = index;
        this.displayName = displayName;
        this.adjustableAperture = adjustableAperture;
    }

    public String getDisplayName() { return displayName; }
    public boolean isAdjustableApertureSupported() { return adjustableAperture; }

    /**
     * This always succeeds in this stub, while the SDK can refuse it in some exposure modes.
     */
    public void setISO(SettingsDefinitions.ISO iso, CommonCallbacks.CompletionCallback callback) {
        this.iso = iso;
        answer(callback, null);
    }

    /**
     * This always succeeds in this stub, while the SDK can refuse it in some exposure modes.
     */
    public void setShutterSpeed(SettingsDefinitions.ShutterSpeed shutterSpeed, CommonCallbacks.CompletionCallback callback) {
        this.shutterSpeed = shutterSpeed;
        answer(callback, null);
    }

    public void setAperture(SettingsDefinitions.Aperture aperture, CommonCallbacks.CompletionCallback callback) {
        if (!adjustableAperture) {
            answer(callback, new DJIError("The aperture of this camera is fixed."));
            return;
        }
        this.aperture = aperture;
        answer(callback, null);
    }

    public void setFocusTarget(PointF target, CommonCallbacks.CompletionCallback callback) {
        if (target.x < 0 || target.x > 1 || target.y < 0 || target.y > 1) {
            answer(callback, new DJIError("The focus target is outside the picture."));
            return;
        }
        focusTarget = target;
        answer(callback, null);
    }

    public void startRecordVideo(CommonCallbacks.CompletionCallback callback) {
        answer(callback, recording ? new DJIError("The camera is already recording.") : null);
        recording = true;
    }

    public void stopRecordVideo(CommonCallbacks.CompletionCallback callback) {
        answer(callback, recording ? null : new DJIError("The camera is not recording."));
        recording = false;
    }

    public void startShootPhoto(CommonCallbacks.CompletionCallback callback) {
        // This always succeeds and only counts the shot in this stub, while the SDK can fail, for
        // instance when the camera is not in a photo mode.
        photosTaken++;
        answer(callback, null);
    }

    public void stopShootPhoto(CommonCallbacks.CompletionCallback callback) {
        // This only answers success; nothing is stopped in this stub.
        answer(callback, null);
    }
}
