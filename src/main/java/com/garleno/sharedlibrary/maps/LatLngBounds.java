/*
 * Widens four edges with each position: the first position sets all four, and later ones extend
 * them by min and max.
 */
package com.garleno.sharedlibrary.maps;

/** The smallest box holding every position given to it; empty (NaN) until the first one. */
public class LatLngBounds {
    public double north = Double.NaN, south = Double.NaN, east = Double.NaN, west = Double.NaN;

    public void updateWithLatLng(double lat, double lng) {
        if (Double.isNaN(north)) {
            north = south = lat;
            east = west = lng;
            return;
        }
        north = Math.max(north, lat);
        south = Math.min(south, lat);
        // Longitudes are compared as plain numbers, so 179 and -179 give west -179 and east 179
        // unless the callers roll them first.
        east = Math.max(east, lng);
        west = Math.min(west, lng);
    }

    public void updateWithLatLng(LatLng latLng) {
        updateWithLatLng(latLng.latitude, latLng.longitude);
    }
}
