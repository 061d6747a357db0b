package com.garleno.sharedlibrary.maps;

/**
 * Web Mercator projection of the map onto a canvas: the centre position sits in the middle of the
 * canvas, zoom z shows the world 256 * 2^z pixels wide, and the map is turned by bearing
 * (radians, clockwise from north at the top).
 */
public class MapCanvasProjection {
    public double centerLat = 0, centerLng = 0, zoom = 2, bearing = 0;
    public int width = 1, height = 1;

    static double mercatorY(double lat) {
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    /**
     * Writes the canvas x and y of a position at out[offset] and out[offset + 1]. The longitude is
     * taken within 180° of referenceLng, which in turn is taken within 180° of the centre, so that
     * shapes across the ±180° meridian stay whole.
     */
    public void latLngToXY(double lat, double lng, double referenceLng, float[] out, int offset) {
        double ref = referenceLng + 360 * Math.round((centerLng - referenceLng) / 360);
        lng = lng + 360 * Math.round((ref - lng) / 360);
        double dx = (lng - centerLng) / 360 * worldSize();
        double dy = (mercatorY(lat) - mercatorY(centerLat)) * worldSize();
        double cos = Math.cos(bearing), sin = Math.sin(bearing);
        out[offset] = (float) (width / 2.0 + dx * cos + dy * sin);
        out[offset + 1] = (float) (height / 2.0 - dx * sin + dy * cos);
    }
}
