/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): the layer showing the user on the map: it keeps the mode and the last location it is given. */
package com.mapbox.mapboxsdk.plugins.locationlayer;

import android.arch.lifecycle.LifecycleObserver;
import android.location.Location;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.android.telemetry.location.LocationEngine;

public class LocationLayerPlugin implements LifecycleObserver {
    public int mode;
    public Location lastLocation;

    /**
     * The arguments are ignored and nothing is drawn, unlike the Mapbox plugin.
     */
    public LocationLayerPlugin(MapView mapView, MapboxMap mapboxMap, LocationEngine locationEngine) {
    }

    public void setLocationLayerEnabled(int mode) { this.mode = mode; }
    public void forceLocationUpdate(Location location) { lastLocation = location; }
}
