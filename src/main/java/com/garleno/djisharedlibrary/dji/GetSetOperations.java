/*
 * Pairs a cached read with a write for one DJI value. Reads go through an inner GetOperation that
 * forwards to this class's getImplementation and onSuccessfulGet. Writes go through a separate
 * Operation that passes setInput to setImplementation, with setCallback completing it. A
 * successful write feeds setInput into the read cache; a failed one invalidates the cache so the
 * next get() reads again.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

abstract class GetSetOperations<VariableType> {
    private GetOperation<VariableType> getter;
    CommonCallbacks.CompletionCallbackWith<VariableType> getCallback;

    public Operation setter;
    private DJIError setResult;
    public VariableType setInput;
    CommonCallbacks.CompletionCallback setCallback = new CommonCallbacks.CompletionCallback() {
        @Override
        public void onResult(DJIError djiError) {
            setResult = djiError;
            setter.executeCallback();
        }
    };

    GetSetOperations(String description) {

        getter = new GetOperation<VariableType>(description) {
            @Override
            Operation.ReturnValue getImplementation() {
                return GetSetOperations.this.getImplementation();
            }

            @Override
            public void onSuccessfulGet() {
                GetSetOperations.this.onSuccessfulGet();
            }
        };
        // Refers to the inner getter's own callback object, so results passed to it update that
        // getter's cache.
        getCallback = getter.getCallback;

        setter = new Operation(StaticApp.getStr(R.string.dji_api_wrapper_set, description)) {

            @Override
            Operation.ReturnValue implementation() {
                return setImplementation(setInput);
            }

            @Override
            Operation.ReturnValue callbackImplementation() {
                // A null DJIError is the success signal here.
                if (setResult == null) {
                    //A successful set makes the set value the current value.
                    getter.getCallback.onSuccess(setInput);
                    return Operation.ReturnValue.SUCCESS;
                } else {
                    // Failure invalidates the cache, so the next get() reads again instead of
                    // returning the value held before the write.
                    getter.invalidate();
                    setFailureDescription(setResult.getDescription());
                    return Operation.ReturnValue.FAILURE;
                }
            }
        };
    }

    abstract Operation.ReturnValue getImplementation();

    abstract Operation.ReturnValue setImplementation(final VariableType setInput);

    void invalidate() {
        getter.invalidate();
    }

    void set(VariableType input) {
        // Stored before execute() because the setter's implementation reads this field, not a
        // parameter.
        setInput = input;
        setter.execute();
    }

    void callSetAgainIfNecessary() {
        if (setter.lastExecutionWasAlreadyInProgress() && !setter.inProgress()) {
            setter.execute();
        }
    }

    VariableType get() {
        return getter.get();
    }

    public void onSuccessfulGet() {

    }
}
