/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a style layer: its id, its source and the properties it is given. */
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;

public abstract class Layer {
    private final String id, sourceId;
    /**
     * Unlike the SDK, which hands properties to native code, this stub only keeps them in this
     * map.
     */
    public final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() { return id; }
    public String getSourceId() { return sourceId; }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value.value);
        }
    }
}
