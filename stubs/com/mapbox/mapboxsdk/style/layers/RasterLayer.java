/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a layer of images. */
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    public RasterLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
