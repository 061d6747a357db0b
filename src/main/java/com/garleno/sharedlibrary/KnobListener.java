/*
 * A callback with one method, given the drag's current touch position and its offset from the
 * touch-down point.
 */
package com.garleno.sharedlibrary;

/**
 * Hears the map being dragged: the finger's position and how far it moved from where it went
 * down, in pixels.
 */
public abstract class KnobListener {
    public abstract void manipulatedVelocityUpdate(float knobX, float knobY, float displacementX, float displacementY);
}
