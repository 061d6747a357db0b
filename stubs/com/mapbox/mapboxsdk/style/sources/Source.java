/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a data source of the map style, by id. */
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
