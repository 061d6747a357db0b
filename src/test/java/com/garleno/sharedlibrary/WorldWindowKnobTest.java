/*
 * Checks WorldWindowKnob's fling on a 100 by 100 window over a 1000 by 1000 world. A drag leaves a
 * velocity that update() keeps applying, so it reports movement, while a touch with no movement
 * stops the fling.
 */
package com.garleno.sharedlibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The knob that moves and zooms the side view: a drag flings the world on, a touch stops it. */
@RunWith(RobolectricTestRunner.class)
public class WorldWindowKnobTest {
    /**
     * A pointer goes down at (50, 50), moves to (40, 50) 20 ms later on the system clock and is
     * lifted: 10 pixels in 20 ms.
     */
    private static void drag(WorldWindowKnob knob) {
        knob.addPointer(0, 50, 50);
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        knob.somePointersMoved(PointerHandler.fromEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 50, 0)));
        knob.removePointer(0);
    }

    @Test
    public void aDragFlingsTheWorldOnAndATouchStopsIt() {
        WorldWindowKnob knob = new WorldWindowKnob();
        knob.setWindowSize(100, 100);
        knob.setWorldSize(1000, 1000);
        drag(knob);
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        // update() returning true means the world is still being moved after the finger lifted.
        assertTrue(knob.update());

        drag(knob);
        // A tap without a move in between clears the fling, so the next update() reports no
        // movement.
        knob.addPointer(0, 50, 50);
        knob.removePointer(0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        assertFalse(knob.update());
    }
}
