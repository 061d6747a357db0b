/*
 * Caches one value read through the DJI key API and reads it again only after invalidation. get()
 * runs an Operation that calls the subclass's getImplementation. The read's result arrives at
 * getCallback, which either stores the value and completes the operation or records the DJIError
 * and ends the operation as FAILURE. Each instance joins a static list that invalidateAll walks.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import dji.common.error.DJIError;
import dji.keysdk.callback.GetCallback;

import java.util.ArrayList;

abstract class GetKeyOperation {
    /**
     * Instances are added in the constructor and never removed, so invalidateAll reaches every
     * instance ever built.
     */
    private static ArrayList<GetKeyOperation> allOperations = new ArrayList<>();
    private Object currentValue = null;
    /**
     * Set by a successful read, by a SUCCESS from getImplementation or by an unsupported-key
     * error; only invalidate() clears it.
     */
    private boolean valid;
    private DJIError getFailureResult;
    GetCallback getCallback = new GetCallback() {
        @Override
        public void onSuccess(Object o) {
            currentValue = o;
            valid = true;
            getter.executeCallback();
            onSuccessfulGet();
        }
        @Override
        public void onFailure(DJIError djiError) {
            // Kept in a field because callback2Implementation reads it later instead of receiving
            // it as an argument.
            getFailureResult = djiError;
            getter.executeCallback2();
        }
    };

    private Operation getter;

    GetKeyOperation(String dji_key) {
        getter = new Operation(StaticApp.getStr(R.string.dji_api_wrapper_get, dji_key)) {
            @Override
            Operation.ReturnValue implementation() {
                Operation.ReturnValue result = getImplementation();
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
                if (getFailureResult == null) {
                    getter.setFailureDescription(null);
                } else {
                    getter.setFailureDescription(getFailureResult.getDescription());
                    if (getFailureResult == DJIError.COMMON_UNSUPPORTED) {
                        //An unsupported key counts as read, so the current value is returned without retrying.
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

    public String getStatus() {
        return getter.getStatus();
    }

    void invalidate() {
        valid = false;
    }

    Object get() {
        // While valid, no read is started and the cached value is returned directly; that value
        // stays null until a read has succeeded.
        if (!valid) {
            getter.execute();
        }
        return currentValue;
    }

    public void onSuccessfulGet() {

    }
}
