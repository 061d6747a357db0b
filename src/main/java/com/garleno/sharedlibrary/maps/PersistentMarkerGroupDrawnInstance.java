/*
 * Handle for a marker group already drawn on one map and updated in place; each kind of map
 * supplies a subclass that applies these changes or removes the group.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Map-specific handle for a drawn marker group; PersistentMarkerGroup forwards its changes here.
 */
abstract class PersistentMarkerGroupDrawnInstance {
    abstract void updateLocations(List<LatLng> locations);
    abstract void setIcon(Bitmap bmp);
    abstract void setBearing(double bearing);
    abstract void setFlat(boolean flat);
    abstract void setIconScale(float iconScale);
    abstract void remove();
}
