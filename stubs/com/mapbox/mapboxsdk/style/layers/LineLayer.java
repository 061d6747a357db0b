/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a layer of lines. */
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
