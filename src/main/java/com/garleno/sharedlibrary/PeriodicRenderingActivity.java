/*
 * Drives render() with a main-looper Handler loop that reposts itself every FRAME_MILLIS. It
 * starts in onResume and is removed in onPause, so no frames run while the screen is paused.
 */
package com.garleno.sharedlibrary;

import android.os.Handler;
import android.os.Looper;

import com.garleno.sharedlibrary.backwards_compatibility.BackwardsCompatibilityActivity;

/** A screen whose render() runs on the UI thread once a frame while it is shown and laid out. */
public abstract class PeriodicRenderingActivity extends BackwardsCompatibilityActivity {
    private static final long FRAME_MILLIS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Frames before layout are skipped, but the loop is still reposted, so rendering
            // begins once layout is done.
            if (getWindow().getDecorView().isLaidOut()) render();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    protected abstract void render();

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(frame);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(frame);
        super.onPause();
    }
}
