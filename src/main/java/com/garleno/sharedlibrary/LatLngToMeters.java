/*
 * Converts between latitude/longitude and local east/north metres around a movable centre, and
 * measures distances either in that flat plane or along the sphere. Moving the centre must go
 * through updateCenter, because it also recomputes the per-degree scales that the four conversion
 * methods use.
 */
package com.garleno.sharedlibrary;

import com.garleno.sharedlibrary.geometry2d.Point;
import com.garleno.sharedlibrary.maps.LatLng;

/**
 * A local flat projection around a centre: x metres east and y metres north of it, with the
 * lengths of a degree taken at the centre's latitude.
 */
public class LatLngToMeters {
    private static final double EARTH_RADIUS = 6371000.0;
    private double centerLat, centerLng, metersPerDegreeLat, metersPerDegreeLng;

    public LatLngToMeters(double centerLat, double centerLng) {
        updateCenter(centerLat, centerLng);
    }

    public void updateCenter(double lat, double lng) {
        centerLat = lat;
        centerLng = lng;
        metersPerDegreeLat = latLength(lat);
        metersPerDegreeLng = lngLength(lat);
    }

    /** Metres per degree of latitude at the given latitude (WGS84). */
    public static double latLength(double lat) {
        double phi = Math.toRadians(lat);
        // Example: at the equator this gives 111132.92 - 559.82 + 1.175 - 0.0023 ≈ 110574 metres.
        return 111132.92 - 559.82 * Math.cos(2 * phi) + 1.175 * Math.cos(4 * phi) - 0.0023 * Math.cos(6 * phi);
    }

    /** Metres per degree of longitude at the given latitude (WGS84). */
    public static double lngLength(double lat) {
        double phi = Math.toRadians(lat);
        // At latitude 60° cos(3φ) = -1 and cos(5φ) = 0.5, giving 55706.42 + 93.5 + 0.06 ≈ 55800
        // metres, about half the value at the equator.
        return 111412.84 * Math.cos(phi) - 93.5 * Math.cos(3 * phi) + 0.118 * Math.cos(5 * phi);
    }

    public double x(double lng) { return (lng - centerLng) * metersPerDegreeLng; }
    public double y(double lat) { return (lat - centerLat) * metersPerDegreeLat; }
    public double longitude(double x) { return centerLng + x / metersPerDegreeLng; }
    public double latitude(double y) { return centerLat + y / metersPerDegreeLat; }

    public Point xy(LatLng latLng) {
        return new Point(x(latLng.longitude), y(latLng.latitude));
    }

    /** Distance in metres in this projection. */
    public double distance(double lat1, double lng1, double lat2, double lng2) {
        return Math.hypot(x(lng2) - x(lng1), y(lat2) - y(lat1));
    }

    /** Great-circle distance in metres. */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula on a sphere of EARTH_RADIUS; min caps sqrt(a) at 1 because rounding
        // can push it just above, where asin would return NaN.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
