/*
 * CanvasMap changes the fields directly: its width and height on each frame, and its centre and
 * zoom from gestures. latLngToXY and xyToLatLng are inverses of each other, and both rotate by the
 * same bearing. A projection's Mercator y runs from 0 at the top of the world to 1 at the bottom,
 * scaled by worldSize.
 */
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
        // The latitude is clamped to ±85.05112878, where the square Web Mercator world ends, so
        // the poles do not give infinities; latitude 0 maps to 0.5.
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    // The width of the map's window, for zoomForMetersPerWindowWidthAtLatitude
    static int windowWidthPixels = 1080;

    public double centerLat() { return centerLat; }
    public double centerLng() { return centerLng; }
    public double zoom() { return zoom; }

    /** The zoom at which the window's width spans the given metres at the latitude. */
    public static double zoomForMetersPerWindowWidthAtLatitude(double meters, double lat) {
        // The equatorial circumference in metres over 256 px, shrunk by cos(lat); at the equator
        // 1000 m across 1080 px gives log2(1080 * 156543 / 1000), which is about 17.37.
        double metersPerPixelAtZoom0 = 40075016.686 * Math.cos(Math.toRadians(lat)) / 256;
        return Math.log(windowWidthPixels * metersPerPixelAtZoom0 / meters) / Math.log(2);
    }

    /** The position under canvas point (x, y) into out[0] (latitude) and out[1] (longitude). */
    public void xyToLatLng(float x, float y, double[] out) {
        double cos = Math.cos(bearing), sin = Math.sin(bearing);
        double u = x - width / 2.0, v = y - height / 2.0;
        // Rotates the offset from the canvas centre back into a north-up map offset.
        double dx = u * cos - v * sin, dy = u * sin + v * cos;
        // Longitude is linear in x and is not wrapped, so it can pass ±180.
        out[1] = centerLng + dx / worldSize() * 360;
        double mercator = mercatorY(centerLat) + dy / worldSize();
        // The inverse Mercator formula turns the map y back into a latitude.
        out[0] = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercator))));
    }

    /** The visible area: out[0] north, out[1] east, out[2] south, out[3] west. */
    public void visibleRegion(double[] out) {
        double[] corner = new double[2];
        // The bounds start inverted so the first corner sets them and later corners widen them.
        out[0] = -90; out[1] = -Double.MAX_VALUE; out[2] = 90; out[3] = Double.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            // i runs over the corners (0,0), (width,0), (0,height) and (width,height).
            xyToLatLng(i % 2 == 0 ? 0 : width, i < 2 ? 0 : height, corner);
            out[0] = Math.max(out[0], corner[0]);
            out[2] = Math.min(out[2], corner[0]);
            out[1] = Math.max(out[1], corner[1]);
            out[3] = Math.min(out[3], corner[1]);
        }
    }

    double worldSize() {
        // 256 px at zoom 0 and 1024 px at the default zoom of 2.
        return 256 * Math.pow(2, zoom);
    }

    /**
     * Writes the canvas x and y of a position at out[offset] and out[offset + 1]. The longitude is
     * taken within 180° of referenceLng, which in turn is taken within 180° of the centre, so that
     * shapes across the ±180° meridian stay whole.
     */
    public void latLngToXY(double lat, double lng, double referenceLng, float[] out, int offset) {
        // With the centre at 170 and a reference of -175, the reference becomes 185; a longitude
        // of -179 then becomes 181, so it lands 11° east of the centre.
        double ref = referenceLng + 360 * Math.round((centerLng - referenceLng) / 360);
        lng = lng + 360 * Math.round((ref - lng) / 360);
        double dx = (lng - centerLng) / 360 * worldSize();
        double dy = (mercatorY(lat) - mercatorY(centerLat)) * worldSize();
        double cos = Math.cos(bearing), sin = Math.sin(bearing);
        // The forward rotation of the one in xyToLatLng, so a point round-trips between the two.
        out[offset] = (float) (width / 2.0 + dx * cos + dy * sin);
        out[offset + 1] = (float) (height / 2.0 - dx * sin + dy * cos);
    }
}
