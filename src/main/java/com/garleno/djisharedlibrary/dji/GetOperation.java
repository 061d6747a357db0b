/*
 * Typed counterpart of the key-based getter: caches one value delivered through a DJI
 * CompletionCallbackWith and reads it again only when invalid. get() runs an Operation whose
 * implementation defers to the subclass's getImplementation. getCallback then either stores the
 * value and completes the operation or keeps the DJIError and ends it as FAILURE. Its static
 * registry is separate from GetKeyOperation's, so each class's invalidateAll clears only that
 * class's instances.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.util.ArrayList;

abstract class GetOperation<VariableType> {
    /**
     * Raw-typed, so instances with any VariableType share one list; entries are never removed.
     */
    private static ArrayList<GetOperation> allOperations = new ArrayList<>();
    private VariableType currentValue = null;
    private boolean valid;
    private DJIError getFailureResult;
    CommonCallbacks.CompletionCallbackWith<VariableType> getCallback = new CommonCallbacks.CompletionCallbackWith<VariableType>() {
        @Override
        public void onSuccess(final VariableType o) {
            currentValue = o;
            valid = true;
            getter.executeCallback();
            // Runs after executeCallback, so an overriding hook sees currentValue and valid
            // already updated.
            onSuccessfulGet();
        }

        @Override
        public void onFailure(DJIError e) {
            getFailureResult = e;
            getter.executeCallback2();
        }
    };

    private Operation getter;

    GetOperation(String description) {
        getter = new Operation(StaticApp.getStr(R.string.dji_api_wrapper_get, description)) {
            @Override
            Operation.ReturnValue implementation() {
                Operation.ReturnValue result = getImplementation();
                // SUCCESS here marks the cache valid, although currentValue changes only in
                // getCallback.
                if (result == Operation.ReturnValue.SUCCESS) {
                    valid = true;
                }
                return result;
            }

            @Override
            Operation.ReturnValue callbackImplementation() {
                return Operation.ReturnValue.SUCCESS;
            }

            @Override
            Operation.ReturnValue callback2Implementation() {
                // Without a recorded error the failure description is cleared, and the result is
                // still FAILURE.
                if (getFailureResult == null) {
                    getter.setFailureDescription(null);
                } else {
                    getter.setFailureDescription(getFailureResult.getDescription());
                    if (getFailureResult == DJIError.COMMON_UNSUPPORTED) {
                        //An unsupported value counts as read, so the current value is returned without retrying.
                        valid = true;
                    }
                }
                return Operation.ReturnValue.FAILURE;
            }
        };
        allOperations.add(this);
    }

    abstract Operation.ReturnValue getImplementation();

    public static void invalidateAll() {
        for (int i = 0; i < allOperations.size(); ++i) {
            allOperations.get(i).invalidate();
        }
    }

    void invalidate() {
        valid = false;
    }

    VariableType get() {
        if (!valid) {
            getter.execute();
        }
        return currentValue;
    }

    public void onSuccessfulGet() {

    }
}
