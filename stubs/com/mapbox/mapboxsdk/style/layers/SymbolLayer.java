/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a layer of icons. */
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
