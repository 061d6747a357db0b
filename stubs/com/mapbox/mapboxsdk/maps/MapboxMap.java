/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): the map without its renderer: it keeps the sources, layers and images it is given, its camera and gesture settings, projects with Web Mercator, answers feature queries from the features it holds, and hands taps (tap()) to its click listeners. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class MapboxMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private static final float TOUCH_RADIUS = 24f;

    private final MapView view;
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    public final LinkedHashMap<String, Source> sources = new LinkedHashMap<>();
    /** Bottom to top. */
    public final List<Layer> layers = new ArrayList<>();
    public final LinkedHashMap<String, Bitmap> images = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();

    MapboxMap(MapView view) {
        this.view = view;
    }

    /**
     * When the view has not been laid out yet (width or height 0), the stub assumes 1080 by 1920
     * pixels, where Mapbox would use the view's measured size; projection and bounds fitting both
     * depend on this.
     */
    int width() { return view.getWidth() > 0 ? view.getWidth() : 1080; }
    int height() { return view.getHeight() > 0 ? view.getHeight() : 1920; }

    public void addOnMapClickListener(OnMapClickListener listener) { clickListeners.add(listener); }
    public Projection getProjection() { return projection; }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }
    public void setCameraPosition(CameraPosition position) { camera = position; }
    public void moveCamera(CameraUpdate update) { camera = update.getCameraPosition(this); }

    public void addSource(Source source) { sources.put(source.getId(), source); }
    public Source removeSource(Source source) { return sources.remove(source.getId()); }
    public void addImage(String name, Bitmap bitmap) { images.put(name, bitmap); }
    public void removeImage(String name) { images.remove(name); }
    public void addLayer(Layer layer) { layers.add(layer); }

    public void addLayerBelow(Layer layer, String below) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(below)) {
                layers.add(i, layer);
                return;
            }
        }
        layers.add(layer);
    }

    public Layer removeLayer(Layer layer) { return layers.remove(layer) ? layer : null; }

    /** The camera that shows the bounds inside the padding (left, top, right, bottom pixels). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double width = width() - padding[0] - padding[2], height = height() - padding[1] - padding[3];
        double dx = (bounds.getLonEast() - bounds.getLonWest()) / 360;
        double dy = Math.abs(Projection.mercatorY(bounds.getLatNorth()) - Projection.mercatorY(bounds.getLatSouth()));
        double zoom = Math.min(Math.log(width / 512 / Math.max(dx, 1e-9)), Math.log(height / 512 / Math.max(dy, 1e-9))) / Math.log(2);
        return new CameraPosition.Builder().target(bounds.getCenter()).zoom(Math.max(0, Math.min(22, zoom))).build();
    }

    /** The features of the layers' sources drawn within a finger's reach of the point, top first. */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        // Only GeoJsonSource features are matched, by the distance to their projected geometry;
        // layer styling, filters and visibility are not considered, unlike Mapbox, which returns
        // what its renderer drew.
        List<Feature> found = new ArrayList<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!Arrays.asList(layerIds).contains(layer.getId())) continue;
            Source source = sources.get(layer.getSourceId());
            if (!(source instanceof GeoJsonSource)) continue;
            for (Feature feature : ((GeoJsonSource) source).getFeatures()) {
                if (projection.distance(feature.getGeometry(), point) <= TOUCH_RADIUS) found.add(feature);
            }
        }
        return found;
    }

    /** A tap on the screen at the position: the map's listeners hear it. */
    public void tap(LatLng position) {
        // Not a Mapbox method: a test hook that calls each click listener directly, iterating over
        // a copy so listeners may add or remove listeners.
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) listener.onMapClick(position);
    }
}
