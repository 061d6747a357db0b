/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a part of the aircraft, with its index, serial number and firmware version. */
package dji.sdk.base;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

public abstract class BaseComponent {
    protected int index;
    public String serialNumber = "", firmwareVersion = "";

    public int getIndex() {
        return index;
    }

    public boolean isConnected() {
        return true;
    }

    public void getSerialNumber(CommonCallbacks.CompletionCallbackWith<String> callback) {
        callback.onSuccess(serialNumber);
    }

    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        callback.onSuccess(firmwareVersion);
    }

    /** Answers a request: no callback, success (null) or the error given. */
    protected static void answer(CommonCallbacks.CompletionCallback callback, DJIError error) {
        if (callback != null) {
            callback.onResult(error);
        }
    }
}
