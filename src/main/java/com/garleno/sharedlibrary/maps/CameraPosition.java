/*
 * Holds a camera pose as five public doubles; Map keeps one as its pending camera until the map is
 * ready.
 */
package com.garleno.sharedlibrary.maps;

/** Where the map looks: the centre, zoom, bearing and tilt in degrees. */
public class CameraPosition {
    public double latitude, longitude, zoom, bearing, tilt;

    public CameraPosition(double latitude, double longitude, double zoom, double bearing, double tilt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.bearing = bearing;
        this.tilt = tilt;
    }
}
