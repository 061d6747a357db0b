/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): the view of the map; it draws nothing (no renderer) and gives its size to the map's projection. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public final MapboxMap map;

    public MapView(Context context) {
        super(context);
        // Unlike Mapbox, the map is made at once and exposed as a field, and nothing renders.
        map = new MapboxMap(this);
    }
}
