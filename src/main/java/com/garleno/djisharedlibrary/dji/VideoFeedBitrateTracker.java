/*
 * Both feeds share one time window. Each byte report first closes the window if at least a second
 * has passed, turning both byte counts into bit rates, and then adds its own bytes to the new
 * window.
 */
package com.garleno.djisharedlibrary.dji;

/** Counts the bytes each video feed delivers and gives the rate over the last second. */
class VideoFeedBitrateTracker {
    private long primaryBytes, secondaryBytes, windowStart = System.currentTimeMillis();
    int primaryBitsPerSecond, secondaryBitsPerSecond;

    synchronized void noteReceptionOfNBytesOnPrimaryVideoFeed(int n) {
        roll();
        primaryBytes += n;
    }

    synchronized void noteReceptionOfNBytesOnSecondaryVideoFeed(int n) {
        roll();
        secondaryBytes += n;
    }

    private void roll() {
        long now = System.currentTimeMillis();
        if (now - windowStart >= 1000) {
            // Example: 250000 bytes over 1250 ms gives 250000 * 8000 / 1250 = 1600000 bits per
            // second. The rates change only here, so they keep their last value while no bytes
            // arrive.
            primaryBitsPerSecond = (int) (primaryBytes * 8000 / (now - windowStart));
            secondaryBitsPerSecond = (int) (secondaryBytes * 8000 / (now - windowStart));
            primaryBytes = secondaryBytes = 0;
            windowStart = now;
        }
    }
}
