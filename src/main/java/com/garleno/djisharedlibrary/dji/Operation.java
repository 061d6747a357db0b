/*
 * Base for the wrapper's SDK requests. A subclass supplies implementation() and
 * callbackImplementation(), and the synchronized execute, executeCallback and executeCallback2
 * store what those return as the state. While the state is IN_PROGRESS, another execute() starts
 * nothing and only sets lastExecutionWasAlreadyInProgress, so a request cannot be sent twice
 * before its answer. Every change of state or description goes through showStatus to the bound
 * TextView.
 */
package com.garleno.djisharedlibrary.dji;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import java.util.ArrayList;

/**
 * One SDK request and its answer. execute() runs implementation(); an IN_PROGRESS result waits for
 * the SDK's callback, which calls executeCallback() or executeCallback2(). Every operation lists
 * itself in allOperations for the debug screen, which shows its live status.
 */
abstract class Operation {
    enum ReturnValue { SUCCESS, FAILURE, IN_PROGRESS }

    /**
     * Grows by one with every operation constructed and is never shrunk here, so each operation
     * stays referenced for the life of the process.
     */
    static ArrayList<Operation> allOperations = new ArrayList<>();

    final String name;
    /**
     * Null until the first execute(); getStatus shows that as the not-run text.
     */
    private ReturnValue state = null;
    private boolean lastExecutionWasAlreadyInProgress = false;
    private String failureDescription = null;
    private String inProgressDescription = null;
    private TextView descriptionTextView = null;

    Operation(String description) {
        name = description;
        allOperations.add(this);
    }

    abstract ReturnValue implementation();

    abstract ReturnValue callbackImplementation();

    /**
     * An operation that does not override this keeps its current state on executeCallback2, which
     * then only refreshes the shown status.
     */
    ReturnValue callback2Implementation() {
        return state;
    }

    synchronized ReturnValue execute() {
        if (state == ReturnValue.IN_PROGRESS) {
            lastExecutionWasAlreadyInProgress = true;
            return state;
        }
        lastExecutionWasAlreadyInProgress = false;
        // Cleared before each new run so that text from an earlier attempt is not shown for this
        // one.
        failureDescription = null;
        inProgressDescription = null;
        // implementation() may set descriptions before it returns; they appear under the matching
        // state once its result is stored here.
        setState(implementation());
        return state;
    }

    synchronized void executeCallback() {
        setState(callbackImplementation());
    }

    synchronized void executeCallback2() {
        setState(callback2Implementation());
    }

    private void setState(ReturnValue newState) {
        state = newState;
        showStatus();
    }

    void setFailureDescription(String description) {
        failureDescription = description;
        showStatus();
    }

    void setInProgressStatusDescription(String description) {
        inProgressDescription = description;
        showStatus();
    }

    boolean successful() {
        return state == ReturnValue.SUCCESS;
    }

    boolean inProgress() {
        return state == ReturnValue.IN_PROGRESS;
    }

    boolean lastExecutionWasAlreadyInProgress() {
        return lastExecutionWasAlreadyInProgress;
    }

    /**
     * Example: a FAILURE with no description set gives the generic failed string, while
     * IN_PROGRESS prefers the latest in-progress description.
     */
    String getStatus() {
        if (state == null) return StaticApp.getStr(R.string.operation_not_run);
        switch (state) {
            case SUCCESS: return StaticApp.getStr(R.string.operation_succeeded);
            case IN_PROGRESS: return inProgressDescription != null ? inProgressDescription : StaticApp.getStr(R.string.operation_in_progress);
            default: return failureDescription != null ? failureDescription : StaticApp.getStr(R.string.operation_failed);
        }
    }

    /** The text view shows the status as it changes; null unbinds. */
    synchronized void bindDescriptionTextView(TextView textView) {
        descriptionTextView = textView;
        showStatus();
    }

    // The SDK answers on its own threads, so the text view is written on the UI thread.
    private void showStatus() {
        // The field is copied first, so a concurrent unbind cannot make it null between the check
        // and the post. The text is computed now, so the posted runnable shows the status as it
        // was at this change.
        final TextView textView = descriptionTextView;
        if (textView == null) return;
        final String status = getStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                textView.setText(status);
            }
        });
    }
}
