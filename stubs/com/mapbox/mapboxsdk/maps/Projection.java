/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): the Web Mercator projection of the map's camera onto its view. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.geojson.Polygon;
import com.mapbox.services.commons.models.Position;

import java.util.List;

public class Projection {
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    static double mercatorY(double lat) {
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    private double worldSize() {
        return 512 * Math.pow(2, map.getCameraPosition().zoom);
    }

    /**
     * Ignores the camera's bearing, tilt and padding, unlike Mapbox, whose projection follows the
     * whole camera, so the results differ for a rotated or tilted map.
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double x = (latLng.getLongitude() - camera.target.getLongitude()) / 360 * worldSize();
        double y = (mercatorY(latLng.getLatitude()) - mercatorY(camera.target.getLatitude())) * worldSize();
        return new PointF((float) (map.width() / 2.0 + x), (float) (map.height() / 2.0 + y));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double lng = camera.target.getLongitude() + (point.x - map.width() / 2.0) / worldSize() * 360;
        double y = mercatorY(camera.target.getLatitude()) + (point.y - map.height() / 2.0) / worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new PointF(0, 0));
        LatLng farRight = fromScreenLocation(new PointF(map.width(), 0));
        LatLng nearLeft = fromScreenLocation(new PointF(0, map.height()));
        LatLng nearRight = fromScreenLocation(new PointF(map.width(), map.height()));
        LatLngBounds bounds = new LatLngBounds.Builder().include(farLeft).include(farRight).include(nearLeft).include(nearRight).build();
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, bounds);
    }

    private PointF screen(Position position) {
        return toScreenLocation(new LatLng(position.getLatitude(), position.getLongitude()));
    }

    /** Pixels from the point to the geometry as drawn; 0 inside a polygon. */
    double distance(Geometry geometry, PointF p) {
        if (geometry instanceof Point) {
            PointF q = screen(((Point) geometry).getCoordinates());
            return Math.hypot(q.x - p.x, q.y - p.y);
        }
        List<Position> line = geometry instanceof LineString ? ((LineString) geometry).getCoordinates()
                : geometry instanceof Polygon ? ((Polygon) geometry).getCoordinates().get(0) : null;
        if (line == null || line.isEmpty()) return Double.MAX_VALUE;
        double best = Double.MAX_VALUE;
        boolean inside = false;
        for (int i = 0; i + 1 < line.size(); i++) {
            PointF a = screen(line.get(i)), b = screen(line.get(i + 1));
            double vx = b.x - a.x, vy = b.y - a.y, len = vx * vx + vy * vy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * vx + (p.y - a.y) * vy) / len));
            best = Math.min(best, Math.hypot(a.x + t * vx - p.x, a.y + t * vy - p.y));
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside;
        }
        return geometry instanceof Polygon && inside ? 0 : best;
    }
}
