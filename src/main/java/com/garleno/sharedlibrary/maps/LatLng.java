/*
 * A mutable latitude/longitude pair in degrees; toMapbox builds the Mapbox SDK equivalent with the
 * same two values.
 */
package com.garleno.sharedlibrary.maps;

/** A position in degrees. */
public class LatLng {
    public double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public com.mapbox.mapboxsdk.geometry.LatLng toMapbox() {
        return new com.mapbox.mapboxsdk.geometry.LatLng(latitude, longitude);
    }
}
