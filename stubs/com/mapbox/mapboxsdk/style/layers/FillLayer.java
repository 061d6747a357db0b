/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a layer of filled areas. */
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {
    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
