/*
 * Tests positions and segments against a region given as a list of corners. distanceToRegion works
 * in metres through a LatLngToMeters; in one pass it finds containment by ray casting and the gap
 * from the nearest point on each edge. doesLineSegmentIntersectRegion works in degrees, using
 * side() as its orientation test.
 */
package com.garleno.sharedlibrary.geometry2d;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.maps.LatLng;

import java.util.ArrayList;

/** Positions against a region given by its corners (closed or not). */
public class LatLngFunctions {
    /** Metres from a position to the region's edge, 0 inside it; lltm gives the metres. */
    public static double distanceToRegion(LatLng p, ArrayList<LatLng> polygon, LatLngToMeters lltm) {
        int n = polygon.size();
        double px = lltm.x(p.longitude), py = lltm.y(p.latitude);
        double distance = Double.POSITIVE_INFINITY;
        boolean inside = false;
        // j trails i, so the first pass takes the edge from the last corner back to the first and
        // the region closes itself; a repeated closing corner only adds a zero-length edge. An
        // empty list skips the loop and returns infinity.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double ax = lltm.x(polygon.get(j).longitude), ay = lltm.y(polygon.get(j).latitude);
            double bx = lltm.x(polygon.get(i).longitude), by = lltm.y(polygon.get(i).latitude);
            // Counts the edges crossed by a ray running east from p; an odd count means inside.
            // The first test needs ay and by on opposite sides of py, so the division never meets
            // by == ay.
            if ((ay > py) != (by > py) && px < (bx - ax) * (py - ay) / (by - ay) + ax) {
                inside = !inside;
            }
            double dx = bx - ax, dy = by - ay, lengthSquared = dx * dx + dy * dy;
            // t is p's projection along the edge, clamped to its ends. For the edge (0,0) to
            // (10,0) and p at (4,3), t is 0.4, the nearest point is (4,0) and the distance is 3.
            double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / lengthSquared));
            distance = Math.min(distance, Math.hypot(px - ax - t * dx, py - ay - t * dy));
        }
        return inside ? 0 : distance;
    }

    /** Whether the segment from a to b crosses an edge of the region. */
    public static boolean doesLineSegmentIntersectRegion(LatLng a, LatLng b, ArrayList<LatLng> polygon) {
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng c = polygon.get(j), d = polygon.get(i);
            // A crossing needs each segment's ends strictly on opposite sides of the other.
            // Touching a corner or running along an edge gives a zero side and does not count. A
            // segment wholly inside crosses no edge and gives false.
            if (side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0) {
                return true;
            }
        }
        return false;
    }

    // Which side of the line through a and b the point p lies on: the sign of the cross product.
    private static double side(LatLng a, LatLng b, LatLng p) {
        return Math.signum((b.longitude - a.longitude) * (p.latitude - a.latitude) - (b.latitude - a.latitude) * (p.longitude - a.longitude));
    }
}
