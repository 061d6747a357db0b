/*
 * Handle for a polyline already drawn on one map; a subclass for each kind of map applies new
 * points, colour, width, dashing and end style, or removes the line.
 */
package com.garleno.sharedlibrary.maps;

import java.util.ArrayList;

/**
 * Map-specific handle for a drawn polyline; PersistentPolyline forwards its changes here.
 */
abstract class PersistentPolylineDrawnInstance {
    abstract void remove();
    abstract void setRoundEnd(boolean round);
    abstract void setPoints(ArrayList<LatLng> points);
    abstract void setColor(int color);
    abstract void setWidth(float width);
    abstract void setDashed(boolean dashed);
}
