/*
 * Creates the payload link from the sphere image, exposes that one object under two field types
 * and forwards the per-tick packet exchange to it.
 */
package com.garleno.sharedlibrary;

import android.graphics.Bitmap;

import com.garleno.sharedlibrary.ignis.Ignis;
import com.garleno.sharedlibrary.ignis.IgnisThroughDrone;

/** The payload the drone carries: the Ignis, reached through the drone's data link. */
public class Payload {
    public IgnisThroughDrone ignisThroughDrone;
    public Ignis ignis;

    public Payload(Bitmap ignitionSphereImage) {
        ignisThroughDrone = new IgnisThroughDrone(ignitionSphereImage);
        ignis = ignisThroughDrone;
    }

    /** Exchanges packets with the Ignis through the drone; called every tick. */
    public void checkForPackets(Drone drone) {
        ignisThroughDrone.checkForPackets(drone);
    }
}
