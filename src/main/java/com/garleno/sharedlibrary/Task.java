/*
 * Repeats task() on the main looper with a Runnable that reposts itself. The period counts from
 * the end of one run, so a slow task() stretches the interval.
 */
package com.garleno.sharedlibrary;

import android.os.Handler;
import android.os.Looper;

/** Runs task() on the main thread every period milliseconds once started. */
public abstract class Task {
    private final int periodMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            task();
            handler.postDelayed(this, periodMillis);
        }
    };

    public Task(int periodMillis) {
        this.periodMillis = periodMillis;
    }

    public void start() {
        // Removing first makes a second start() restart the cycle instead of running two loops
        // side by side.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    protected abstract void task();
}
