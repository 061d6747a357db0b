/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the completion callbacks of the SDK. */
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {
    public interface CompletionCallback<T extends DJIError> {
        void onResult(T error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }
}
