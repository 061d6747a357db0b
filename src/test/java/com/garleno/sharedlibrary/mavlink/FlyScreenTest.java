package com.garleno.sharedlibrary.mavlink;

import static com.garleno.ignis.UnifiedApplicationTest.startBehindTheGates;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garleno.ignis.UnifiedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The fly screen. */
@RunWith(RobolectricTestRunner.class)
public class FlyScreenTest {
    @Test
    public void starts() {
        UnifiedApplication app = startBehindTheGates();
        MavlinkFlyActivity screen = Robolectric.buildActivity(MavlinkFlyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
