/*
 * A one-method callback that reports each tap in both pixel and relative coordinates.
 */
package com.garleno.sharedlibrary.hud;

/** A tap on the camera view: in pixels and relative to the view (0 to 1). */
public interface OnClickListener {
    void onClick(float x, float y, float relativeX, float relativeY);
}
