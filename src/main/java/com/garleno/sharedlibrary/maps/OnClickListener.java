/*
 * Receives a tap's position in canvas pixels together with the current map projection.
 */
package com.garleno.sharedlibrary.maps;

/** A tap on a map annotation, in canvas pixels. */
public interface OnClickListener {
    void onClick(float x, float y, MapCanvasProjection projection);
}
