/*
 * An abstract base for map backends, where subclasses implement the OnReadyMap hooks. Before
 * mapReady this class only records what is asked of it: markers and polylines go into the drawn
 * lists, and the camera into one pending position, where the last move wins. mapReady then applies
 * the camera and draws every recorded marker and polyline. destroy removes them and makes the map
 * not ready again, so a later mapReady replays whatever is still listed. The click methods pass
 * backend events on to each item's own handler.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;
import android.location.Location;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;

/**
 * A map that draws persistent items (markers, marker groups, polylines, polygons and image
 * overlays). Items and the camera may be given before the map is ready; they are kept and drawn
 * once mapReady() is called. Taps on items reach the items' own handlers.
 */
public abstract class Map {
    /**
     * Items given to this map; of these, only markers and polylines are replayed by mapReady and
     * removed by destroy.
     */
    ArrayList<PersistentMarker> drawnMarkers = new ArrayList<>();
    ArrayList<PersistentMarkerGroup> drawnMarkerGroups = new ArrayList<>();
    ArrayList<PersistentPolyline> drawnPolylines = new ArrayList<>();
    ArrayList<PersistentPolygon> drawnPolygons = new ArrayList<>();
    ArrayList<PersistentImageOverlay> drawnImageOverlays = new ArrayList<>();
    private boolean ready = false;
    /**
     * Holds only the latest move made before ready; earlier moves are overwritten.
     */
    private CameraPosition pendingCamera = null;

    public boolean isMapReady() {
        return ready;
    }

    /** Marks the map ready and draws what was given before. */
    void mapReady() {
        // Set first so the drawMarker and drawPolyline calls below actually draw rather than only
        // record.
        ready = true;
        if (pendingCamera != null) {
            // The camera is applied before any item is drawn.
            moveCameraOnReadyMap(pendingCamera);
            pendingCamera = null;
        }
        // Copies are iterated so the lists can change while items are drawn.
        for (PersistentMarker marker : new ArrayList<>(drawnMarkers)) drawMarker(marker);
        for (PersistentPolyline polyline : new ArrayList<>(drawnPolylines)) drawPolyline(polyline);
    }

    public void moveCamera(double lat, double lng, double zoom, double bearing, double tilt) {
        CameraPosition position = new CameraPosition(lat, lng, zoom, bearing, tilt);
        if (ready) {
            moveCameraOnReadyMap(position);
        } else {
            pendingCamera = position;
        }
    }

    /** Draws the marker now, or once the map is ready. */
    public void drawMarker(PersistentMarker marker) {
        // Listed once even if drawn repeatedly, with duplicates judged by equals.
        if (!drawnMarkers.contains(marker)) drawnMarkers.add(marker);
        if (ready) {
            // The backend's drawn instance is stored on the marker, and mapDrawnOn points back at
            // this map.
            marker.setDrawnInstance(drawPersistentMarkerOnReadyMap(marker));
            marker.mapDrawnOn = this;
            // Has an effect only if the marker was taken out of the list during the calls above.
            if (!drawnMarkers.contains(marker)) drawnMarkers.add(marker);
        }
    }

    /** Draws the polyline now, or once the map is ready. */
    public void drawPolyline(PersistentPolyline polyline) {
        if (!drawnPolylines.contains(polyline)) drawnPolylines.add(polyline);
        if (ready) {
            polyline.setDrawnInstance(drawPersistentPolylineOnReadyMap(polyline));
            polyline.mapDrawnOn = this;
            if (!drawnPolylines.contains(polyline)) drawnPolylines.add(polyline);
        }
    }

    public void destroy() {
        // Copies are iterated so the lists can change while each item is removed.
        for (PersistentMarker marker : new ArrayList<>(drawnMarkers)) marker.remove();
        for (PersistentPolyline polyline : new ArrayList<>(drawnPolylines)) polyline.remove();
        // Cleared after the removals; until the next mapReady, draw calls only record their items.
        ready = false;
    }

    /**
     * The marker's handler decides the result returned to the backend; group clicks pass the index
     * of the marker within the group.
     */
    boolean onMarkerClick(PersistentMarker marker) {
        return marker.onMarkerClick();
    }

    boolean onMarkerGroupClick(PersistentMarkerGroup group, int index) {
        return group.onMarkerClick(index);
    }

    void onPolylineClick(PersistentPolyline polyline) {
        polyline.onPolylineClick();
    }

    void onPolygonClick(PersistentPolygon polygon) {
        polygon.onPolygonClick();
    }

    boolean onInfoWindowClick(PersistentMarker marker) {
        return marker.onInfoWindowClick();
    }

    boolean onMarkerGroupInfoWindowClick(PersistentMarkerGroup group, int index) {
        return group.onInfoWindowClick(index);
    }

    /** A tap that no item took. */
    void onMapClick(LatLng latLng) {
    }

    /**
     * Of these hooks, this class calls the camera, marker and polyline ones only while ready.
     */
    abstract void cacheBitmapOnReadyMap(Bitmap bitmap);
    abstract void uncacheBitmapOnReadyMap(Bitmap bitmap);
    protected abstract PersistentMarkerDrawnInstance drawPersistentMarkerOnReadyMap(PersistentMarker persistentMarker);
    protected abstract PersistentMarkerGroupDrawnInstance drawPersistentMarkerGroupOnReadyMap(PersistentMarkerGroup persistentMarkerGroup);
    protected abstract PersistentPolylineDrawnInstance drawPersistentPolylineOnReadyMap(PersistentPolyline persistentPolyline);
    protected abstract PersistentImageOverlayDrawnInstance drawPersistentImageOverlayOnReadyMap(PersistentImageOverlay persistentImageOverlay);
    protected abstract PersistentPolygonDrawnInstance drawPersistentPolygonOnReadyMap(PersistentPolygon persistentPolygon);
    public abstract void setPaddingOnReadyMap(int left, int top, int right, int bottom);
    protected abstract void moveCameraOnReadyMap(CameraPosition newPosition);
    protected abstract CameraPosition getCameraPositionOnReadyMap();
    protected abstract Region getVisibleRegionOnReadyMap();
    public abstract void updateUserLocation(Location location);
    public abstract String getStyleUrl();
    public abstract MapboxMap getMapboxMap();
    protected abstract void setTiltGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setDoubleTapGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setRotateGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setScrollGestureEnabledOnReadyMap(boolean enabled);
    protected abstract void setZoomGestureEnabledOnReadyMap(boolean enabled);
}
