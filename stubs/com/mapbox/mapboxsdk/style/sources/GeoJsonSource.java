/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a source of GeoJSON features, which the map queries. */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        setGeoJson(feature);
    }

    public GeoJsonSource(String id, FeatureCollection collection) {
        super(id);
        setGeoJson(collection);
    }

    public void setGeoJson(Feature feature) {
        List<Feature> one = new ArrayList<>();
        one.add(feature);
        features = one;
    }

    public void setGeoJson(FeatureCollection collection) {
        features = new ArrayList<>(collection.getFeatures());
    }

    /**
     * The SDK's source has no such getter; this stub returns its own list so that its features can
     * be read directly.
     */
    public List<Feature> getFeatures() { return features; }
}
