/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a part of the aircraft, with its index, serial number and firmware version. */
package dji.sdk.base;

import android.os.Handler;
import android.os.Looper;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

public abstract class BaseComponent {
    protected int index;
    public String serialNumber = "", firmwareVersion = "";

    public int getIndex() {
        return index;
    }

    public boolean isConnected() {
        // This is always true in this stub, while the SDK reports whether the part is really
        // linked.
        return true;
    }

    public void getSerialNumber(CommonCallbacks.CompletionCallbackWith<String> callback) {
        answerWith(callback, serialNumber);
    }

    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        answerWith(callback, firmwareVersion);
    }

    /** Answers a request later, as the aircraft does: success (null) or the error given. */
    public static void answer(final CommonCallbacks.CompletionCallback callback, final DJIError error) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(error);
                }
            });
        }
    }

    /** Answers a request for a value later, as the aircraft does. */
    public static <T> void answerWith(final CommonCallbacks.CompletionCallbackWith<T> callback, final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This stub never calls onFailure, so value requests always succeed, unlike in the
                // SDK.
                callback.onSuccess(value);
            }
        });
    }
}
