/*
 * Implements the generic map abstraction on top of the Mapbox SDK. It creates a
 * SupportMapFragment, or finds the one restored under the same tag, and waits for the map
 * asynchronously. It then draws markers, marker groups, polylines, polygons and image overlays,
 * each as a GeoJSON or image source paired with one style layer. Sources, layers, features and
 * images all get hex ids from one shared generator, and feature ids are recorded in per-kind hash
 * maps so the click listener can map a tapped feature back to its object, checking clickable
 * layers from the highest z-index down. Bitmaps are reference-counted in an image cache, and a
 * single shared symbol layer shows at most one prerendered info window at a time.
 */
package com.garleno.sharedlibrary.maps;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UserLocator;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.SupportMapFragment;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.FeatureCollection;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Mapbox-backed Map. The *OnReadyMap overrides and every drawn-instance constructor dereference
 * mapboxMap, which stays null until onMapReady assigns it.
 */
public class MapMapbox extends Map {
    private MapboxMap mapboxMap;
    /**
     * Maps a feature id to its drawn marker. The click handler looks up the id returned by
     * queryRenderedFeatures here. Entries are added in the marker constructor and dropped in
     * remove().
     */
    private HashMap<String, PersistentMarkerDrawnInstanceMapboxSymbolLayer> markerHash = new HashMap<>();
    /**
     * Maps the feature id of each point in a drawn group to a (group, index) pair, so a tap
     * resolves to one specific point of the group.
     */
    private HashMap<String, PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier> markerGroupHash = new HashMap<>();
    /**
     * Feature id to drawn polyline, filled at the end of the polyline constructor and emptied in
     * remove().
     */
    private HashMap<String, PersistentPolylineDrawnInstanceMapbox> polylineHash = new HashMap<>();
    /**
     * Feature id to drawn polygon, kept the same way as polylineHash.
     */
    private HashMap<String, PersistentPolygonDrawnInstanceMapbox> polygonHash = new HashMap<>();
    private ArrayList<String> layerIds = new ArrayList<>();
    private SymbolLayer infoWindowLayer = null;
    private String infoWindowLayerName = "map_infowin";
    private LocationLayerPlugin locationLayerPlugin;
    /**
     * Empty collection written into the info window source to hide the window.
     */
    private FeatureCollection noLocations = FeatureCollection.fromFeatures(new ArrayList<Feature>());
    /**
     * A single feature reused for every info window; only its geometry changes. Its id is set to
     * infoWindowLayerName in the constructor so a tap on it can be recognised.
     */
    private Feature infoWindowLocation = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(0.0, 0.0)));
    /**
     * At most one of this and markerGroupWithShownInfoWindow is non-null. Each showInfoWindow sets
     * one and clears the other, and hideInfoWindow clears both.
     */
    private PersistentMarker markerWithShownInfoWindow;
    private PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier markerGroupWithShownInfoWindow;
    private GeoJsonSource infoWindowSource;
    private SourceIdGenerator  sourceIdGenerator;
    private ImageCache imageCache;
    /**
     * Every layer added through addLayerAtZIndex, in ascending zIndex order. Among equal values,
     * later additions come after earlier ones.
     */
    private LinkedList<LayerWrapper> layerWrappers;
    /**
     * Subset of layerWrappers that react to taps, kept in the same ascending order and walked in
     * reverse on a click.
     */
    private LinkedList<LayerWrapper> clickableLayerWrappers;
    private AppCompatActivity activity;
    private String style;
    private SupportMapFragment mapFragment;
    private Lifecycle activityLifecycle;

    /**
     * Order matters here. The fragment is obtained first, then lifecycle observation is set up,
     * then the asynchronous map request is made. Everything that touches mapboxMap happens inside
     * onMapReady.
     */
    public MapMapbox(@NonNull AppCompatActivity activity_, @Nullable Bundle savedInstanceState, @NonNull String style_, int containerViewId) {
        // Gives the shared info window feature a fixed id equal to its layer name. The click
        // handler compares a tapped feature's id with infoWindowLayerName to detect an info window
        // tap.
        infoWindowLocation.setId(infoWindowLayerName);
        markerWithShownInfoWindow = null;
        markerGroupWithShownInfoWindow = null;

        sourceIdGenerator = new SourceIdGenerator();
        imageCache = new ImageCache();

        layerWrappers = new LinkedList<>();
        clickableLayerWrappers = new LinkedList<>();
        activity = activity_;
        style = style_;

        // A fresh start adds a new fragment under the tag com.mapbox.map. After recreation the
        // fragment manager has already restored that fragment, so it is looked up by the same tag
        // instead of being added a second time.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = activity_.getSupportFragmentManager().beginTransaction();
            MapboxMapOptions options = new MapboxMapOptions();
            options.styleUrl(style);
            mapFragment = SupportMapFragment.newInstance(options);
            transaction.add(containerViewId, mapFragment, "com.mapbox.map");
            transaction.commit();
        } else {
            mapFragment = (SupportMapFragment) activity_.getSupportFragmentManager().findFragmentByTag("com.mapbox.map");
        }

        // Teardown is bound to the activity's ON_DESTROY event, so destroy() runs when the hosting
        // activity goes away.
        activityLifecycle = activity_.getLifecycle();
        activityLifecycle.addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                Log.d("MapMapbox", "onDestroy");
                destroy();
            }
        });

        moveCamera(0, 0, 0, 0, 0);

        // The callback runs later, once the map is ready. Until then mapboxMap is null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap_) {
                mapboxMap = mapboxMap_;

                // Resolves a tap to the topmost clickable feature and routes it to the matching
                // callback. A tap that nothing handles falls through to onMapClick.
                mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(@NonNull com.mapbox.mapboxsdk.geometry.LatLng point) {
                        PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);

                        // topmost clickable layers are checked first
                        Iterator<LayerWrapper> layerListIterator = clickableLayerWrappers.descendingIterator();

                        while (layerListIterator.hasNext()) {
                            LayerWrapper next = layerListIterator.next();

                            // The query is limited to this one layer, so any hit belongs to the
                            // layer being examined. Only the first returned feature is used.
                            List<Feature> features = mapboxMap.queryRenderedFeatures(screenPoint, next.layerName);
                            if (!features.isEmpty()) {
                                Feature selectedFeature = features.get(0);
                                String id = selectedFeature.getId();
                                PersistentMarkerDrawnInstanceMapboxSymbolLayer marker = markerHash.get(id);
                                PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier markerGroup = markerGroupHash
                                        .get(id);
                                PersistentPolylineDrawnInstanceMapbox polyline = polylineHash.get(id);
                                PersistentPolygonDrawnInstanceMapbox polygon = polygonHash.get(id);
                                // Marker hit: if onMarkerClick returns true, it consumes the
                                // click. Otherwise the marker's info window is shown, provided it
                                // has a title or snippet. Any marker hit ends the search, even
                                // when no window exists.
                                if (marker != null) {
                                    if (!onMarkerClick(marker.persistentMarker)) {
                                        if (marker.infoWindowImageName != null) {
                                            showInfoWindow(marker.infoWindowImageName, marker.persistentMarker);
                                        }
                                    }
                                    return;
                                } else if (markerGroup != null) {
                                    if (!onMarkerGroupClick(markerGroup.markerGroup.persistentMarkerGroup, markerGroup.index)) {
                                        if (markerGroup.markerGroup.infoWindowImageName != null) {
                                            showInfoWindow(markerGroup.markerGroup.infoWindowImageName, markerGroup);
                                        }
                                    }
                                    return;
                                } else if (polyline != null) {
                                    onPolylineClick(polyline.persistentPolyline);
                                    return;
                                } else if (polygon != null) {
                                    onPolygonClick(polygon.persistentPolygon);
                                    return;
                                } else if (id.equals(infoWindowLayerName)) {
                                    if (markerWithShownInfoWindow != null) {
                                        if (!onInfoWindowClick(markerWithShownInfoWindow)) {
                                            hideInfoWindow();
                                        }
                                    } else if (markerGroupWithShownInfoWindow == null) {
                                        hideInfoWindow();
                                        continue;
                                    } else if (!onMarkerGroupInfoWindowClick(markerGroupWithShownInfoWindow.markerGroup.persistentMarkerGroup,
                                            markerGroupWithShownInfoWindow.index)) {
                                        hideInfoWindow();
                                    }
                                    return;
                                }
                            }
                        }

                        // Reached when no clickable layer has a feature under the tap, or when the
                        // features found had ids in none of the tables. The point is converted to
                        // this library's LatLng.
                        MapMapbox.this.onMapClick(new LatLng(point.getLatitude(), point.getLongitude()));
                    }
                });

                // The user location layer is created only when the preference is on and coarse
                // location permission is granted at the moment the map becomes ready. Otherwise
                // locationLayerPlugin stays null and updateUserLocation ignores location fixes.
                boolean prefDisplayUserLocation = StaticApp.getInstance().preferences.getDisplayUserLocationPreference();
                if (prefDisplayUserLocation && ContextCompat.checkSelfPermission(StaticApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationLayerPlugin = new LocationLayerPlugin((MapView) mapFragment.getView(), mapboxMap, null);
                    locationLayerPlugin.setLocationLayerEnabled(4);
                    // Registered as a lifecycle observer so the plugin receives the activity's
                    // lifecycle events.
                    activityLifecycle.addObserver(locationLayerPlugin);
                    UserLocator.start();
                }

                // The info window source starts empty, so nothing is drawn until showInfoWindow
                // sets a location.
                infoWindowSource = new GeoJsonSource(infoWindowLayerName, noLocations);
                mapboxMap.addSource(infoWindowSource);
                infoWindowLayer = new SymbolLayer(infoWindowLayerName, infoWindowLayerName);
                // The window is anchored by its bottom-left corner and then shifted by (-20, -30)
                // in icon-offset units, which moves it left of and above the anchor point.
                infoWindowLayer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM_LEFT));
                infoWindowLayer.setProperties(PropertyFactory.iconOffset(new Float[]{-20f, -30f}));
                // A z-index of 1000000 puts the info window above any layer with a smaller zIndex.
                // Marking it clickable puts it first in the click search.
                addLayerAtZIndex(infoWindowLayer, infoWindowLayerName, 1000000, true);

                // Called last, after the info window source and layer exist.
                mapReady();
            }
        });
    }

    //Info Windows   Info Windows   Info Windows   Info Windows   Info Windows   Info Windows   Info Windows   Info Windows

    private void showInfoWindow(String image, PersistentMarker persistentMarker) {
        // Points the shared layer's icon at the prerendered window bitmap, then moves the shared
        // feature to the marker's position, longitude first as GeoJSON requires.
        if (infoWindowLayer != null) {
            infoWindowLayer.setProperties(PropertyFactory.iconImage(image));
        }
        infoWindowLocation.setGeometry(Point.fromCoordinates(Position.fromCoordinates(persistentMarker.latLng.longitude,
                persistentMarker.latLng.latitude)));
        // Writing the feature into the source replaces noLocations, which makes the window
        // visible.
        infoWindowSource.setGeoJson(infoWindowLocation);

        markerWithShownInfoWindow = persistentMarker;
        markerGroupWithShownInfoWindow = null;
    }

    private void showInfoWindow(String image,
                                PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier persistentMarkerGroupIdentifier) {
        if (infoWindowLayer != null) {
            infoWindowLayer.setProperties(PropertyFactory.iconImage(image));
        }
        // The index stored with the tapped point selects its location from the group's list. The
        // index only stays meaningful until updateLocations rebuilds the ids, which is why that
        // method closes the window.
        LatLng position = persistentMarkerGroupIdentifier.markerGroup.persistentMarkerGroup.locations.get(persistentMarkerGroupIdentifier.index);
        infoWindowLocation.setGeometry(Point.fromCoordinates(Position.fromCoordinates(position.longitude,
                position.latitude)));
        infoWindowSource.setGeoJson(infoWindowLocation);

        markerWithShownInfoWindow = null;
        markerGroupWithShownInfoWindow = persistentMarkerGroupIdentifier;
    }

    private void hideInfoWindow() {
        // Clears both the icon name and the source contents. Resetting both owner fields makes a
        // later tap on the window take the "neither set" branch in the click handler.
        infoWindowLayer.setProperties(PropertyFactory.iconImage(""));
        infoWindowSource.setGeoJson(noLocations);

        markerWithShownInfoWindow = null;
        markerGroupWithShownInfoWindow = null;
    }

    //Image Cache   Image Cache   Image Cache   Image Cache   Image Cache   Image Cache   Image Cache   Image Cache

    private class ImageCache {
        private int imageIdGenerator = 0;
        /**
         * Holds cached images that no layer uses anymore, oldest first. LinkedHashMap calls
         * removeEldestEntry after each put. Once more than 500 are held, the oldest is removed
         * from the map style and forgotten by imagesAndUsers, so a later use must add it again.
         */
        private LinkedHashMap<Bitmap, IdAndRefCount> unusedImages = new LinkedHashMap<Bitmap, IdAndRefCount>() {
            private static final int MAX_ENTRIES = 500;
            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<Bitmap, IdAndRefCount> eldest) {
                boolean result;
                if (size() > MAX_ENTRIES) {
                    mapboxMap.removeImage(eldest.getValue().id);
                    imagesAndUsers.remove(eldest.getKey());
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        };
        /**
         * Every bitmap currently registered with the map style, whether in use or parked as
         * unused, together with its image id and user count.
         */
        private HashMap<Bitmap, IdAndRefCount> imagesAndUsers = new HashMap<>();

        /**
         * Returns the style image id for bmp. The first use adds the bitmap to the map with a
         * fresh id and a count of 1. Later uses raise the count, and a bitmap revived from count 0
         * is taken out of unusedImages so it can't be evicted while in use. Example: add, add,
         * remove, remove leaves count 0 with the bitmap parked in unusedImages and still on the
         * map.
         */
        String addUserOfBitmap(Bitmap bmp) {
            IdAndRefCount value = imagesAndUsers.get(bmp);
            if (value == null) {
                value = new IdAndRefCount();
                mapboxMap.addImage(value.id, bmp);
                imagesAndUsers.put(bmp, value);
            } else {
                if (value.referenceCount == 0) {
                    unusedImages.remove(bmp);
                }
                value.referenceCount++;
            }
            return value.id;
        }

        /**
         * A bitmap not in the cache, including null, does nothing, so callers may pass a marker's
         * null currentIcon. At count 0 the image is parked rather than removed, keeping it ready
         * for reuse.
         */
        void removeUserOfBitmap(Bitmap bmp) {
            IdAndRefCount value = imagesAndUsers.get(bmp);
            if (value != null) {
                value.referenceCount--;
                if (value.referenceCount == 0) {
                    unusedImages.put(bmp, value);
                }
            }
        }

        /**
         * Removes and re-adds the image under the same id so every layer using that id shows the
         * bitmap's current pixels. Bitmaps not in the cache are ignored.
         */
        void redraw(Bitmap bmp) {
            IdAndRefCount value = imagesAndUsers.get(bmp);
            if (value != null) {
                mapboxMap.removeImage(value.id);
                mapboxMap.addImage(value.id, bmp);
            }
        }

        /**
         * The id comes from the shared generator, so image ids never collide with source or layer
         * ids. The count starts at 1 because an entry is only created on a first use.
         */
        private class IdAndRefCount {
            String id = sourceIdGenerator.generateNewId();
            int referenceCount = 1;
        }
    }

    /**
     * Hands out ids 0, 1, …, 9, a, b, … as lowercase hex of an increasing counter. It is
     * synchronized so two callers never receive the same value.
     */
    private class SourceIdGenerator {
        private long idGenerator = 0;
        synchronized String generateNewId() {
            return Long.toHexString(idGenerator++);
        }
    }

    @Override
    void cacheBitmapOnReadyMap(Bitmap bitmap) {
        imageCache.addUserOfBitmap(bitmap);
    }

    @Override
    void uncacheBitmapOnReadyMap(Bitmap bitmap) {
        imageCache.removeUserOfBitmap(bitmap);
    }

    //Layers   Layers   Layers   Layers   Layers   Layers   Layers   Layers   Layers   Layers   Layers   Layers   Layers

    private class LayerWrapper {
        /**
         * zIndex is the sort key. layerName is the style id passed to addLayerBelow when a new
         * layer has to go beneath this one.
         */
        double zIndex;
        Layer mapboxLayer;
        String layerName;

        LayerWrapper(Layer mapboxLayer, String layerName, double zIndex) {
            this.zIndex = zIndex;
            this.mapboxLayer = mapboxLayer;
            this.layerName = layerName;
        }
    }

    /**
     * Keeps both wrapper lists sorted by ascending zIndex and places the layer in the map style to
     * match. The new layer goes before the first wrapper with a strictly greater zIndex, so among
     * equal values the newest ends up on top. Example: with zIndex 0, 5, 5 and 10 present, adding
     * 5 lands before 10 and is added below the 10 layer; adding 20 is appended and added on top.
     */
    private void addLayerAtZIndex(Layer layer, String layerName, double zIndex, boolean clickable) {
        LayerWrapper newLayerWrapper = new LayerWrapper(layer, layerName, zIndex);

        //insert into clickableLayers
        if (clickable) {
            ListIterator<LayerWrapper> layerIterator = clickableLayerWrappers.listIterator();
            while (layerIterator.hasNext()) {
                LayerWrapper next = layerIterator.next();
                if (next.zIndex > zIndex) {
                    // Steps back over the greater element so add() inserts in front of it. The
                    // cursor then sits before that element, so hasNext() below is true and the
                    // layer isn't appended a second time.
                    layerIterator.previous();
                    layerIterator.add(newLayerWrapper);
                    break;
                }
            }
            // With no greater zIndex it goes on top of the clickable layers too.
            if (!layerIterator.hasNext()) {
                layerIterator.add(newLayerWrapper);
            }
        }

        //insert into layers
        ListIterator<LayerWrapper> layerIterator = layerWrappers.listIterator();
        while (layerIterator.hasNext()) {
            LayerWrapper next = layerIterator.next();
            if (next.zIndex > zIndex) {
                String nextLayerName = next.layerName;
                layerIterator.previous();
                layerIterator.add(newLayerWrapper);
                // Stacks the style layer directly beneath its successor in the list, mirroring the
                // list order in the map.
                mapboxMap.addLayerBelow(layer, nextLayerName);
                return;
            }
        }
        layerWrappers.add(newLayerWrapper);
        // No existing layer has a greater zIndex, so this one goes above all the others.
        mapboxMap.addLayer(layer);
    }

    /**
     * Matches wrappers by reference to the Layer object. Each list drops at most one wrapper.
     */
    private void removeLayer(Layer layer) {
        mapboxMap.removeLayer(layer);
        ListIterator<LayerWrapper> layerIterator = layerWrappers.listIterator();
        while (layerIterator.hasNext()) {
            LayerWrapper next = layerIterator.next();
            if (next.mapboxLayer == layer) {
                layerIterator.remove();
                break;
            }
        }
        layerIterator = clickableLayerWrappers.listIterator();
        while (layerIterator.hasNext()) {
            LayerWrapper next = layerIterator.next();
            if (next.mapboxLayer == layer) {
                layerIterator.remove();
                break;
            }
        }
    }

    //Markers   Markers   Markers   Markers   Markers   Markers   Markers   Markers   Markers   Markers   Markers

    class PersistentMarkerDrawnInstanceMapboxSymbolLayer extends PersistentMarkerDrawnInstance {
        PersistentMarker persistentMarker;
        /**
         * layerIdString names both the source and the symbol layer. featureIdString is the key in
         * markerHash and the id that queryRenderedFeatures reports.
         */
        String layerIdString;
        String featureIdString;
        Feature markerCoordinates;
        GeoJsonSource geoJsonSource;
        SymbolLayer layer;
        /**
         * The bitmap whose cache reference this marker holds. It is null when the marker was
         * created without an icon.
         */
        Bitmap currentIcon;
        Bitmap infoWindow = null;
        /**
         * Style image id of the prerendered info window, or null when the marker has neither title
         * nor snippet. The click handler shows a window only when this is set.
         */
        String infoWindowImageName = null;

        /**
         * Builds a one-point source and a symbol layer that share one id, registers the feature id
         * for clicks, then stacks the layer by zIndex. The source is added before the layer that
         * reads from it by id.
         */
        PersistentMarkerDrawnInstanceMapboxSymbolLayer(PersistentMarker persistentMarker) {
            this.persistentMarker = persistentMarker;
            LatLng markerPosition = persistentMarker.latLng;
            layerIdString = sourceIdGenerator.generateNewId();
            featureIdString = sourceIdGenerator.generateNewId();
            markerCoordinates = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(markerPosition
                    .longitude, markerPosition.latitude)));
            markerCoordinates.setId(featureIdString);
            markerHash.put(featureIdString, this);
            geoJsonSource = new GeoJsonSource(layerIdString, markerCoordinates);
            mapboxMap.addSource(geoJsonSource);
            layer = new SymbolLayer(layerIdString, layerIdString);
            layerIds.add(layerIdString);
            // Image, rotation, alignment and anchor are set only when there is an icon. Anchor
            // precedence is center, then left, then bottom.
            if (persistentMarker.icon != null) {
                layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(persistentMarker.icon)));
                currentIcon = persistentMarker.icon;
                if (persistentMarker.flat) layer.setProperties(PropertyFactory.iconRotationAlignment(Property
                        .ICON_ROTATION_ALIGNMENT_MAP));
                layer.setProperties(PropertyFactory.iconRotate((float) persistentMarker.bearing));
                if (persistentMarker.anchorCenter) {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER));
                } else if (persistentMarker.anchorLeft) {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_LEFT));
                } else {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM));
                }
            }
            // The scale is applied even when there is no icon.
            setIconScale(persistentMarker.iconScale);
            addLayerAtZIndex(layer, layerIdString, persistentMarker.zIndex, persistentMarker.clickable);
            if ((persistentMarker.title != null) || (persistentMarker.snippet != null)) {
                // render the info window layout into a bitmap for the symbol layer
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.layout_mapbox_info_window, null);
                TextView titleView = view.findViewById(R.id.title);
                if (persistentMarker.title != null) {
                    titleView.setText(persistentMarker.title);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                TextView snippetView = view.findViewById(R.id.snippet);
                if (persistentMarker.snippet != null) {
                    snippetView.setText(persistentMarker.snippet);
                    snippetView.setVisibility(View.VISIBLE);
                } else {
                    snippetView.setVisibility(View.GONE);
                }
                // UNSPECIFIED with size 0 lets the layout take its natural size. The view has no
                // parent, so measure and layout have to be done by hand before draw.
                int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                        .UNSPECIFIED);
                view.measure(measureSpec, measureSpec);
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();
                view.layout(0, 0, measuredWidth, measuredHeight);
                // A transparent ARGB bitmap keeps areas outside the layout's own drawing
                // see-through. It is registered in the image cache here and released in remove().
                infoWindow = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                infoWindow.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(infoWindow);
                view.draw(canvas);
                infoWindowImageName = imageCache.addUserOfBitmap(infoWindow);
            }
        }

        @Override
        LatLng getLatLng() {
            return null;
        }

        @Override
        void moveTo(double latitude, double longitude) {
            // Only the marker's own feature moves. An open info window would stay at the old
            // position, so it is hidden instead.
            markerCoordinates.setGeometry(Point.fromCoordinates(Position.fromCoordinates(longitude, latitude)));
            geoJsonSource.setGeoJson(markerCoordinates);
            if (markerWithShownInfoWindow == persistentMarker) {
                hideInfoWindow();
            }
        }

        @Override
        void remove() {
            // The hash entry is dropped first so later taps no longer resolve to this marker. The
            // layer is removed before the source it reads from.
            markerHash.remove(featureIdString);
            if (markerWithShownInfoWindow == persistentMarker) {
                hideInfoWindow();
            }
            // Releases the icon and info window references. A null icon is ignored by the cache.
            imageCache.removeUserOfBitmap(currentIcon);
            if (infoWindow != null) {
                imageCache.removeUserOfBitmap(infoWindow);
            }
            removeLayer(layer);
            mapboxMap.removeSource(geoJsonSource);
        }

        @Override
        void setIcon(Bitmap bmp) {
            // The new bitmap's reference is taken before the old one is released. That way,
            // setting the same bitmap again never lets its count reach 0.
            layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(bmp)));
            imageCache.removeUserOfBitmap(currentIcon);
            currentIcon = bmp;
        }

        @Override
        void redrawIcon() {
            // Re-uploads the current icon so changes to the same Bitmap object's pixels become
            // visible. Every layer sharing that bitmap's image id is affected.
            imageCache.redraw(currentIcon);
        }

        @Override
        void setBearing(double bearing) {
            layer.setProperties(PropertyFactory.iconRotate((float) bearing));
        }

        @Override
        void setFlat(boolean flat) {
            // MAP alignment ties the icon's rotation to the map, so the icon turns with the map.
            // VIEWPORT keeps it relative to the screen.
            if (flat) {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP));
            } else {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_VIEWPORT));
            }
        }

        @Override
        void setIconScale(float iconScale) {
            // iconScale multiplies the image's natural size; 1 means unscaled.
            layer.setProperties(PropertyFactory.iconSize(iconScale));
        }
    }

    /**
     * Draws many points with one icon as a single source holding a FeatureCollection plus one
     * symbol layer. Each point gets its own feature id, so a tap can be traced back to its index.
     */
    class PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer extends PersistentMarkerGroupDrawnInstance {
        PersistentMarkerGroup persistentMarkerGroup;
        String layerIdString;
        /**
         * markerFeatures and featureIdStrings run parallel to the group's locations list: entry i
         * corresponds to location i.
         */
        LinkedList<Feature> markerFeatures = new LinkedList<>();
        LinkedList<String> featureIdStrings = new LinkedList<>();
        FeatureCollection markerCoordinates;
        GeoJsonSource geoJsonSource;
        SymbolLayer layer;
        Bitmap currentIcon;
        Bitmap infoWindow = null;
        String infoWindowImageName = null;

        PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer(PersistentMarkerGroup persistentMarkerGroup) {
            this.persistentMarkerGroup = persistentMarkerGroup;
            layerIdString = sourceIdGenerator.generateNewId();
            // Index i is stored with each feature id and later used to look up the tapped point's
            // location, so it must follow the order of persistentMarkerGroup.locations.
            ListIterator<LatLng> locationIterator = persistentMarkerGroup.locations.listIterator();
            int i = 0;
            while (locationIterator.hasNext()) {
                String featureIdString = sourceIdGenerator.generateNewId();
                LatLng location = locationIterator.next();
                Feature newFeature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(location
                        .longitude, location.latitude)));
                newFeature.setId(featureIdString);
                markerFeatures.add(newFeature);
                markerGroupHash.put(featureIdString, new PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier
                        (this, i));
                featureIdStrings.add(featureIdString);
                i++;
            }
            markerCoordinates = FeatureCollection.fromFeatures(markerFeatures);
            geoJsonSource = new GeoJsonSource(layerIdString, markerCoordinates);
            mapboxMap.addSource(geoJsonSource);
            layer = new SymbolLayer(layerIdString, layerIdString);
            layerIds.add(layerIdString);
            if (persistentMarkerGroup.icon != null) {
                layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(persistentMarkerGroup.icon)));
                currentIcon = persistentMarkerGroup.icon;
                if (persistentMarkerGroup.flat) layer.setProperties(PropertyFactory.iconRotationAlignment(Property
                        .ICON_ROTATION_ALIGNMENT_MAP));
                layer.setProperties(PropertyFactory.iconRotate((float) persistentMarkerGroup.bearing));
                // Groups offer only center or bottom anchors.
                if (persistentMarkerGroup.anchorCenter) {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER));
                } else {
                    layer.setProperties(PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM));
                }
                // Allow-overlap keeps every point drawn even when icons collide, instead of
                // letting Mapbox drop overlapping symbols.
                if (persistentMarkerGroup.allowOverlap) {
                    layer.setProperties(PropertyFactory.iconAllowOverlap(true));
                    layer.setProperties(PropertyFactory.textAllowOverlap(true));
                }
            }
            setIconScale(persistentMarkerGroup.iconScale);
            addLayerAtZIndex(layer, layerIdString, persistentMarkerGroup.zIndex, persistentMarkerGroup.clickable);
            if ((persistentMarkerGroup.title != null) || (persistentMarkerGroup.snippet != null)) {
                // render the info window layout into a bitmap for the symbol layer
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.layout_mapbox_info_window, null);
                TextView titleView = view.findViewById(R.id.title);
                if (persistentMarkerGroup.title != null) {
                    titleView.setText(persistentMarkerGroup.title);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                TextView snippetView = view.findViewById(R.id.snippet);
                if (persistentMarkerGroup.snippet != null) {
                    snippetView.setText(persistentMarkerGroup.snippet);
                    snippetView.setVisibility(View.VISIBLE);
                } else {
                    snippetView.setVisibility(View.GONE);
                }
                int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                        .UNSPECIFIED);
                view.measure(measureSpec, measureSpec);
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();
                view.layout(0, 0, measuredWidth, measuredHeight);
                infoWindow = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                infoWindow.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(infoWindow);
                view.draw(canvas);
                infoWindowImageName = imageCache.addUserOfBitmap(infoWindow);
            }
        }

        @Override
        void updateLocations(List<LatLng> locations) {
            // Old feature ids are removed from markerGroupHash before new ones are created, so a
            // tap on a stale feature finds nothing. Fresh ids are generated rather than reused.
            ListIterator<String> li = featureIdStrings.listIterator();
            while (li.hasNext()) {
                markerGroupHash.remove(li.next());
            }
            featureIdStrings.clear();
            markerFeatures.clear();

            // An open window for this group refers to an index that may no longer exist, so it is
            // closed.
            if ((markerGroupWithShownInfoWindow != null) && (markerGroupWithShownInfoWindow.markerGroup == this)) {
                hideInfoWindow();
            }
            // Rebuilds the features from the group's own locations list, then swaps the whole
            // collection into the existing source. The layer and images are left untouched.
            ListIterator<LatLng> locationIterator = persistentMarkerGroup.locations.listIterator();
            int i = 0;
            while (locationIterator.hasNext()) {
                String featureIdString = sourceIdGenerator.generateNewId();
                LatLng location = locationIterator.next();
                Feature newFeature = Feature.fromGeometry(Point.fromCoordinates(Position.fromCoordinates(location
                        .longitude, location.latitude)));
                newFeature.setId(featureIdString);
                markerFeatures.add(newFeature);
                markerGroupHash.put(featureIdString, new PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier
                        (this, i));
                featureIdStrings.add(featureIdString);
                i++;
            }
            markerCoordinates = FeatureCollection.fromFeatures(markerFeatures);
            geoJsonSource.setGeoJson(markerCoordinates);
        }

        @Override
        void remove() {
            // Clears the click entries and any open window for this group first, then releases the
            // images, then removes the layer, and finally removes its source.
            ListIterator<String> li = featureIdStrings.listIterator();
            while (li.hasNext()) {
                markerGroupHash.remove(li.next());
            }
            featureIdStrings.clear();
            if ((markerGroupWithShownInfoWindow != null) && (markerGroupWithShownInfoWindow.markerGroup == this)) {
                hideInfoWindow();
            }
            imageCache.removeUserOfBitmap(currentIcon);
            if (infoWindow != null) {
                imageCache.removeUserOfBitmap(infoWindow);
            }
            removeLayer(layer);
            mapboxMap.removeSource(geoJsonSource);
        }

        @Override
        void setIcon(Bitmap bmp) {
            // As with single markers, the new bitmap's reference is taken before the old one is
            // released.
            layer.setProperties(PropertyFactory.iconImage(imageCache.addUserOfBitmap(bmp)));
            imageCache.removeUserOfBitmap(currentIcon);
            currentIcon = bmp;
        }

        @Override
        void setBearing(double bearing) {
            layer.setProperties(PropertyFactory.iconRotate((float) bearing));
        }

        @Override
        void setFlat(boolean flat) {
            if (flat) {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_MAP));
            } else {
                layer.setProperties(PropertyFactory.iconRotationAlignment(Property.ICON_ROTATION_ALIGNMENT_VIEWPORT));
            }
        }

        @Override
        void setIconScale(float iconScale) {
            layer.setProperties(PropertyFactory.iconSize(iconScale));
        }
    }

    /**
     * Pairs a drawn group with the index of one of its points. It is stored per feature id in
     * markerGroupHash and also serves as the owner of an open group info window.
     */
    class PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier {
        PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer markerGroup;
        int index;

        PersistentMarkerGroupDrawnInstanceMapboxSymbolLayerIdentifier(PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer
                                                                          markerGroup, int index) {
            this.markerGroup = markerGroup;
            this.index = index;
        }
    }

    @Override
    protected PersistentMarkerDrawnInstance drawPersistentMarkerOnReadyMap(PersistentMarker persistentMarker) {
        // Drawn instances register themselves in this map's tables and style inside their
        // constructors, so constructing one is all that is needed.
        return new PersistentMarkerDrawnInstanceMapboxSymbolLayer(persistentMarker);
    }

    @Override
    protected PersistentMarkerGroupDrawnInstance drawPersistentMarkerGroupOnReadyMap(PersistentMarkerGroup
                                                                                             persistentMarkerGroup) {
        return new PersistentMarkerGroupDrawnInstanceMapboxSymbolLayer(persistentMarkerGroup);
    }

    //Polylines   Polylines   Polylines   Polylines   Polylines   Polylines   Polylines   Polylines   Polylines

    class PersistentPolylineDrawnInstanceMapbox extends PersistentPolylineDrawnInstance {
        PersistentPolyline persistentPolyline;
        String layerIdString;
        String featureIdString;
        FeatureCollection featureCollection;
        GeoJsonSource geoJsonSource;
        LineLayer lineLayer;

        /**
         * Builds a one-feature LineString source with its feature id embedded in the GeoJSON,
         * applies the polyline's style, stacks the layer by zIndex, then registers the feature id
         * for clicks.
         */
        PersistentPolylineDrawnInstanceMapbox(PersistentPolyline persistentPolyline) {
            this.persistentPolyline = persistentPolyline;
            layerIdString = sourceIdGenerator.generateNewId();
            featureIdString = sourceIdGenerator.generateNewId();
            featureCollection = getFeatureCollectionLineString(persistentPolyline.vertices, featureIdString);
            geoJsonSource = new GeoJsonSource(layerIdString, featureCollection);
            mapboxMap.addSource(geoJsonSource);
            lineLayer = new LineLayer(layerIdString, layerIdString);
            setRoundEnd(persistentPolyline.roundEnd);
            setColor(persistentPolyline.color);
            setWidth(persistentPolyline.width);
            setDashed(persistentPolyline.dashed);
            addLayerAtZIndex(lineLayer, layerIdString, persistentPolyline.zIndex, persistentPolyline.clickable);
            polylineHash.put(featureIdString, this);
        }

        @Override
        void remove() {
            removeLayer(lineLayer);
            mapboxMap.removeSource(geoJsonSource);
            polylineHash.remove(featureIdString);
        }

        @Override
        void setRoundEnd(boolean round) {
            // Round line ends use a round cap and round join; square ends use a butt cap with a
            // bevel join.
            if (round) {
                lineLayer.setProperties(PropertyFactory.lineCap(Property.LINE_CAP_ROUND), PropertyFactory.lineJoin
                        (Property.LINE_JOIN_ROUND));
            } else {
                lineLayer.setProperties(PropertyFactory.lineCap(Property.LINE_CAP_BUTT), PropertyFactory.lineJoin
                        (Property.LINE_JOIN_BEVEL));
            }
        }

        @Override
        void setPoints(ArrayList<LatLng> points) {
            // Reuses featureIdString, so the polylineHash entry stays valid after the points
            // change.
            featureCollection = getFeatureCollectionLineString(points, featureIdString);
            geoJsonSource.setGeoJson(featureCollection);
        }

        @Override
        void setColor(int color) {
            // The int is ARGB. The RGB part is forced opaque and the alpha byte becomes
            // lineOpacity; the mask is needed because >> keeps the sign. Example: 0x80FF0000 gives
            // the color 0xFFFF0000 and alpha 0x80 = 128, so opacity is 128/255 ≈ 0.502.
            lineLayer.setProperties(PropertyFactory.lineColor(color | 0xFF000000));
            int alpha = (color >> 24) & 0x000000FF;
            lineLayer.setProperties(PropertyFactory.lineOpacity((float) alpha / 255f));
        }

        @Override
        void setWidth(float width) {
            lineLayer.setProperties(PropertyFactory.lineWidth(width));
        }

        @Override
        void setDashed(boolean dashed) {
            if (dashed) {
                // dash lengths are given in multiples of the line width
                float mbDashLength = 5f / persistentPolyline.width;
                lineLayer.setProperties(PropertyFactory.lineDasharray(new Float[]{mbDashLength, 15f / persistentPolyline
                        .width - mbDashLength}));
            } else {
                // [a; b] : a = line length; b = gap length
                lineLayer.setProperties(PropertyFactory.lineDasharray(new Float[]{1f}));
            }
        }
    }

    @Override
    protected PersistentPolylineDrawnInstance drawPersistentPolylineOnReadyMap(PersistentPolyline persistentPolyline) {
        return new PersistentPolylineDrawnInstanceMapbox(persistentPolyline);
    }

    //Image Overlays   Image Overlays   Image Overlays   Image Overlays   Image Overlays   Image Overlays

    class PersistentImageOverlayDrawnInstanceMapbox extends PersistentImageOverlayDrawnInstance {
        /**
         * Both ids come from the shared generator during field initialisation, before the
         * constructor body runs.
         */
        String layerIdString = sourceIdGenerator.generateNewId();
        String imageSourceIdString = sourceIdGenerator.generateNewId();
        RasterLayer rasterLayer;
        ImageSource imageSource;

        PersistentImageOverlayDrawnInstanceMapbox(PersistentImageOverlay imageOverlay) {
            // Corners are passed to LatLngQuad in the order upper-left, upper-right, lower-right,
            // lower-left, each converted with toMapbox().
            imageSource = new ImageSource(imageSourceIdString, new LatLngQuad(imageOverlay.ul.toMapbox(),
                    imageOverlay.ur.toMapbox(), imageOverlay.lr.toMapbox(), imageOverlay.ll.toMapbox()), imageOverlay.image);
            mapboxMap.addSource(imageSource);
            rasterLayer = new RasterLayer(layerIdString, imageSourceIdString);
            // Image overlays are never clickable and have no hash entry, so taps pass through them
            // to lower layers.
            addLayerAtZIndex(rasterLayer, layerIdString, imageOverlay.zIndex, false);
        }

        @Override
        void remove() {
            // The layer is removed before the image source it reads from.
            removeLayer(rasterLayer);
            mapboxMap.removeSource(imageSource);
        }
    }

    @Override
    protected PersistentImageOverlayDrawnInstance drawPersistentImageOverlayOnReadyMap(PersistentImageOverlay persistentImageOverlay) {
        return new PersistentImageOverlayDrawnInstanceMapbox(persistentImageOverlay);
    }

    //Polygons   Polygons   Polygons   Polygons   Polygons   Polygons   Polygons   Polygons   Polygons   Polygons

    class PersistentPolygonDrawnInstanceMapbox extends PersistentPolygonDrawnInstance {
        PersistentPolygon persistentPolygon;
        String layerIdString;
        String featureIdString;
        FeatureCollection featureCollection;
        GeoJsonSource geoJsonSource;
        FillLayer fillLayer;

        /**
         * Follows the polyline pattern: a one-feature polygon source, a fill layer, zIndex
         * stacking, then registration for clicks.
         */
        PersistentPolygonDrawnInstanceMapbox(PersistentPolygon persistentPolygon) {
            this.persistentPolygon = persistentPolygon;
            layerIdString = sourceIdGenerator.generateNewId();
            featureIdString = sourceIdGenerator.generateNewId();
            featureCollection = getFeatureCollectionPolygon(persistentPolygon.outerVertices, persistentPolygon.innerVertices,
                    featureIdString);
            geoJsonSource = new GeoJsonSource(layerIdString, featureCollection);
            mapboxMap.addSource(geoJsonSource);
            fillLayer = new FillLayer(layerIdString, layerIdString);
            setColor(persistentPolygon.color);
            addLayerAtZIndex(fillLayer, layerIdString, persistentPolygon.zIndex, persistentPolygon.clickable);
            polygonHash.put(featureIdString, this);
        }

        @Override
        void remove() {
            removeLayer(fillLayer);
            mapboxMap.removeSource(geoJsonSource);
            polygonHash.remove(featureIdString);
        }

        @Override
        void setColor(int color) {
            // Uses the same ARGB split as polylines: RGB is made opaque and the alpha byte becomes
            // fillOpacity.
            fillLayer.setProperties(PropertyFactory.fillColor(color | 0xFF000000));
            int alpha = (color >> 24) & 0x000000FF;
            fillLayer.setProperties(PropertyFactory.fillOpacity((float) alpha / 255f));
        }
    }

    @Override
    protected PersistentPolygonDrawnInstance drawPersistentPolygonOnReadyMap
            (PersistentPolygon persistentPolygon) {
        return new PersistentPolygonDrawnInstanceMapbox(persistentPolygon);
    }

    //GeoJSON   GeoJSON   GeoJSON   GeoJSON   GeoJSON   GeoJSON   GeoJSON   GeoJSON   GeoJSON   GeoJSON   GeoJSON

    private static FeatureCollection getFeatureCollectionLineString(List<LatLng> positions, String id) {
        // Builds the GeoJSON text by hand and parses it, writing coordinates longitude first.
        // Example: points (lat 1, lon 2) and (lat 3, lon 4) give coordinates
        // [[2.0,1.0],[4.0,3.0]], and an empty list gives []. The id is inserted as is; ids from
        // SourceIdGenerator contain only hex digits.
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[");
        ListIterator<LatLng> listIterator = positions.listIterator();
        while (listIterator.hasNext()) {
            LatLng position = listIterator.next();
            jsonBuilder.append('[');
            jsonBuilder.append(position.longitude);
            jsonBuilder.append(',');
            jsonBuilder.append(position.latitude);
            jsonBuilder.append(']');
            // A comma goes only between pairs, never after the last one.
            if (listIterator.hasNext()) {
                jsonBuilder.append(',');
            }
        }
        // The id is placed on the feature itself so queryRenderedFeatures reports it.
        jsonBuilder.append("]},\"properties\":{},\"id\":\"");
        jsonBuilder.append(id);
        jsonBuilder.append("\"}]}");
        return FeatureCollection.fromJson(jsonBuilder.toString());
    }

    private static FeatureCollection getFeatureCollectionPolygon(List<LatLng> outerVertices, ArrayList<ArrayList<LatLng>>
            innerVertices, String id) {
        // Builds one Polygon feature in which the first ring is the outer boundary and each
        // following ring is a hole. Example: outer A,B,C,A with one hole D,E,F,D gives coordinates
        // [[A,B,C,A],[D,E,F,D]]. Rings are written exactly as given.
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\"type\":\"Feature\",\"properties\":{},\"id\":\"");
        jsonBuilder.append(id);
        jsonBuilder.append("\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[");
        jsonBuilder.append('[');
        ListIterator<LatLng> outerVertexIterator = outerVertices.listIterator();
        while (outerVertexIterator.hasNext()) {
            LatLng position = outerVertexIterator.next();
            jsonBuilder.append('[');
            jsonBuilder.append(position.longitude);
            jsonBuilder.append(',');
            jsonBuilder.append(position.latitude);
            jsonBuilder.append(']');
            if (outerVertexIterator.hasNext()) {
                jsonBuilder.append(',');
            }
        }
        jsonBuilder.append(']');
        // Each inner ring is preceded by a comma, since the outer ring is always written first.
        ListIterator<ArrayList<LatLng>> innerRingsIterator = innerVertices.listIterator();
        while (innerRingsIterator.hasNext()) {
            jsonBuilder.append(",[");
            ListIterator<LatLng> innerVertexIterator = innerRingsIterator.next().listIterator();
            while (innerVertexIterator.hasNext()) {
                LatLng position = innerVertexIterator.next();
                jsonBuilder.append('[');
                jsonBuilder.append(position.longitude);
                jsonBuilder.append(',');
                jsonBuilder.append(position.latitude);
                jsonBuilder.append(']');
                if (innerVertexIterator.hasNext()) {
                    jsonBuilder.append(',');
                }
            }
            jsonBuilder.append(']');
        }
        // Closes the coordinates array, the geometry object and the feature object.
        jsonBuilder.append("]}}");
        Feature polygonFeature = Feature.fromJson(jsonBuilder.toString());
        // The single feature is wrapped in a collection to match the line builder's return type.
        return FeatureCollection.fromFeatures(new Feature[]{polygonFeature});
    }

    //Other   Other   Other   Other   Other   Other   Other   Other   Other   Other   Other   Other   Other   Other

    @Override
    public void setPaddingOnReadyMap(int left, int top, int right, int bottom) {
        // The same margins are applied to the compass, the attribution and the logo; only these
        // three UI elements are moved.
        UiSettings uiSettings = mapboxMap.getUiSettings();
        uiSettings.setCompassMargins(left, top, right, bottom);
        uiSettings.setAttributionMargins(left, top, right, bottom);
        uiSettings.setLogoMargins(left, top, right, bottom);
    }

    @Override
    protected void moveCameraOnReadyMap(CameraPosition newPosition) {
        // Copies this library's camera position field by field into the Mapbox builder.
        mapboxMap.setCameraPosition(new com.mapbox.mapboxsdk.camera.CameraPosition.Builder()
                .target(new com.mapbox.mapboxsdk.geometry.LatLng(newPosition.latitude, newPosition.longitude))
                .zoom(newPosition.zoom)
                .bearing(newPosition.bearing)
                .tilt(newPosition.tilt)
                .build());
    }

    @Override
    protected CameraPosition getCameraPositionOnReadyMap() {
        CameraPosition result;
        com.mapbox.mapboxsdk.camera.CameraPosition currentPosition = mapboxMap.getCameraPosition();
        // Copies the Mapbox camera back into this library's type in the order latitude, longitude,
        // zoom, bearing, tilt.
        result = new CameraPosition(currentPosition.target.getLatitude(), currentPosition.target.getLongitude(),
                currentPosition.zoom, currentPosition.bearing, currentPosition.tilt);
        return result;
    }

    @Override
    protected Region getVisibleRegionOnReadyMap() {
        Region region;
        try {
            // Region takes north, east, south and west, in that order.
            LatLngBounds llb = mapboxMap.getProjection().getVisibleRegion().latLngBounds;
            region = new Region(llb.getLatNorth(), llb.getLonEast(), llb.getLatSouth(), llb.getLonWest());
        } catch (Exception e) {
            // On any exception, a box spanning −0.5 to 0.5 in both latitude and longitude around
            // (0, 0) is returned instead of failing.
            region = new Region(0.5, 0.5, -0.5, -0.5);
        }
        return region;
    }

    @Override
    public void updateUserLocation(Location location) {
        // Null when the location layer was not enabled at map-ready time; location fixes are then
        // ignored.
        if (locationLayerPlugin != null) {
            locationLayerPlugin.forceLocationUpdate(location);
        }
    }

    //Getters   Getters   Getters   Getters   Getters   Getters   Getters   Getters   Getters   Getters   Getters

    @Override
    public String getStyleUrl() {
        // The style URL given at construction. It is stored before the map loads, so it is
        // available even before onMapReady.
        return style;
    }

    @Override
    public MapboxMap getMapboxMap() {
        // Null until onMapReady has run.
        return mapboxMap;
    }

    //Simple Gestures   Simple Gestures   Simple Gestures   Simple Gestures   Simple Gestures   Simple Gestures

    @Override
    protected void setTiltGestureEnabledOnReadyMap(boolean tiltGestureEnabled) {
        // Each gesture setter goes through mapboxMap.getUiSettings(), so all of them need the
        // ready map.
        mapboxMap.getUiSettings().setTiltGesturesEnabled(tiltGestureEnabled);
    }

    @Override
    protected void setDoubleTapGestureEnabledOnReadyMap(boolean doubleTapGestureEnabled) {
        mapboxMap.getUiSettings().setDoubleTapGesturesEnabled(doubleTapGestureEnabled);
    }

    @Override
    protected void setRotateGestureEnabledOnReadyMap(boolean rotateGestureEnabled) {
        mapboxMap.getUiSettings().setRotateGesturesEnabled(rotateGestureEnabled);
    }

    @Override
    protected void setScrollGestureEnabledOnReadyMap(boolean scrollGestureEnabled) {
        mapboxMap.getUiSettings().setScrollGesturesEnabled(scrollGestureEnabled);
    }

    @Override
    protected void setZoomGestureEnabledOnReadyMap(boolean zoomGestureEnabled) {
        mapboxMap.getUiSettings().setZoomGesturesEnabled(zoomGestureEnabled);
    }
}
