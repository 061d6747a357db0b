/*
 * Keeps the latest elevation data read around the drone, answers heights from it and draws it on
 * the map as translucent coloured images. requestElevationsAround starts a background read, which
 * hands its result back through setElevationMap. The volatile elevationMap is then swapped whole,
 * so getHeight, draw and the other readers each see one complete set of tiles. draw rebuilds its
 * images only when that reference changes. getDescription compares the tiles read with those the
 * last requested box should hold.
 */
package com.garleno.sharedlibrary.elevation_map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import com.garleno.sharedlibrary.maps.MapAnnotation;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.ProjectedBitmapAnnotation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the elevation map of the area around the drone and answers heights from it; on the map it
 * shows the heights in the app's colour scale.
 */
public class ElevationMapManager extends MapAnnotation {
    /**
     * The reading thread replaces this whole and never changes it in place. Other threads read it,
     * hence volatile.
     */
    private volatile ElevationMap elevationMap = new ElevationMap();
    private double[] requestedArea; // north, east, south, west of the last area read
    /**
     * True from the start of a read until its thread ends. It is set under the lock and cleared by
     * the worker.
     */
    private volatile boolean parsing;
    /**
     * The map the cached images were built from; draw compares references against it to know when
     * to rebuild.
     */
    private ElevationMap drawnElevationMap;
    private final ArrayList<ProjectedBitmapAnnotation> images = new ArrayList<>();

    /** Called by the parsing thread when it has read the tiles of an area. */
    public void setElevationMap(ElevationMap elevationMap) {
        this.elevationMap = elevationMap;
    }

    /** Height above sea level in metres, NaN where there is no data. */
    public double getHeight(double lat, double lng) {
        // The first tile that holds the position with data around it wins, so where tiles overlap,
        // the earlier one in the list answers.
        for (RectangularElevationMap map : elevationMap.elevationMaps) {
            double height = map.getHeight(lat, lng);
            if (!Double.isNaN(height)) {
                return height;
            }
        }
        return Double.NaN;
    }

    /**
     * Reads the tiles of the square around a point on a worker thread, unless the last area read
     * already holds it or a read is still running.
     */
    public synchronized void requestElevationsAround(double lat, double lng, double radiusMeters) {
        // Degrees spanned by the radius at this latitude: 1000 m over about 111 km per degree of
        // latitude is about 0.009°.
        double dLat = radiusMeters / LatLngToMeters.latLength(lat);
        double dLng = radiusMeters / LatLngToMeters.lngLength(lat);
        double[] area = {lat + dLat, lng + dLng, lat - dLat, lng - dLng};
        // Skipped while a read is running, or when the new box lies wholly within the last one
        // requested: its north and east are no greater and its south and west no smaller.
        if (parsing || (requestedArea != null && area[0] <= requestedArea[0] && area[1] <= requestedArea[1]
                && area[2] >= requestedArea[2] && area[3] >= requestedArea[3])) {
            return;
        }
        // Recorded before the read starts, so the next call compares against this box.
        requestedArea = area;
        parsing = true;
        // The runnable takes the bounds as north, west, south, east, hence the reordering of area.
        final ParseElevationMapRunnable parse = new ParseElevationMapRunnable(area[0], area[3], area[2], area[1]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The finally clears parsing even when the read throws, so later requests are not
                // shut out.
                try {
                    parse.run();
                } finally {
                    parsing = false;
                }
            }
        }).start();
    }

    @Override
    public void draw(Canvas canvas, MapCanvasProjection projection) {
        ElevationMap map = elevationMap;
        // Reference comparison: a new map from setElevationMap triggers the rebuild, while every
        // other frame only redraws the cached images.
        if (map != drawnElevationMap) {
            drawnElevationMap = map;
            images.clear();
            // One range over all tiles, so neighbouring tiles are shaded alike.
            double[] minAndMax = getMinAndMaxElevation();
            int[] colorScale = StaticApp.getInstance().colorScale;
            for (RectangularElevationMap part : map.elevationMaps) {
                Bitmap bitmap = Bitmap.createBitmap(part.elevations[0].length, part.elevations.length, Bitmap.Config.ARGB_8888);
                for (int row = 0; row < part.elevations.length; row++) {
                    for (int column = 0; column < part.elevations[0].length; column++) {
                        double height = part.elevations[row][column];
                        // Missing samples become fully transparent pixels. The mask keeps the
                        // colour's RGB and ANDs its alpha with 0xA0, so an opaque colour is drawn
                        // at 160 of 255.
                        bitmap.setPixel(column, row, height == part.noData ? 0 : ElevationMapIconBuilder.color(colorScale, height, minAndMax[0], minAndMax[1]) & 0xA0FFFFFF);
                    }
                }
                ProjectedBitmapAnnotation image = new ProjectedBitmapAnnotation();
                // Corners are given as lat, lng pairs, clockwise from north-west: north-west,
                // north-east, south-east, south-west.
                image.setParameters(bitmap, new double[]{part.elevationsNorthLatitude, part.elevationsWestLongitude, part.elevationsNorthLatitude, part.elevationsEastLongitude,
                        part.elevationsSouthLatitude, part.elevationsEastLongitude, part.elevationsSouthLatitude, part.elevationsWestLongitude}, 0);
                images.add(image);
            }
        }
        for (ProjectedBitmapAnnotation image : images) image.draw(canvas, projection);
    }

    /** The lowest and highest heights read, or NaNs when nothing has been read. */
    public double[] getMinAndMaxElevation() {
        double[] minAndMax = {Double.NaN, Double.NaN};
        for (RectangularElevationMap map : elevationMap.elevationMaps) {
            // Written as !(x >= current) so that a NaN current, as at the start, is always
            // replaced: lows of 120 and then 95 leave 95.
            if (!(map.lowestElevation >= minAndMax[0])) minAndMax[0] = map.lowestElevation;
            if (!(map.highestElevation <= minAndMax[1])) minAndMax[1] = map.highestElevation;
        }
        return minAndMax;
    }

    /** Whether the tiles expected for the last area requested were all read, some or none. */
    public synchronized String getDescription() {
        int numRead = elevationMap.elevationMaps.size();
        // No box requested yet, or no tile read, reports no data.
        if (requestedArea == null || numRead == 0) {
            return StaticApp.getStr(R.string.no_elevation_data);
        }
        int numExpected = 0;
        for (int[] corner : getSrtmElevationMapSwCornerLatLngs(requestedArea[0], requestedArea[1], requestedArea[2], requestedArea[3])) {
            // Only tiles whose coverage type is above 1 count as expected. A box over 4 tiles of
            // which 3 qualify, with 2 read, reports partial data.
            if (ElevationMapCoverage.coverageType(corner[0], corner[1]) > 1) {
                numExpected++;
            }
        }
        return StaticApp.getStr(numRead < numExpected ? R.string.partial_elevation_data : R.string.full_elevation_data);
    }

    /** South-west corners {lat, lng} of the one-degree tiles touching the box, west to east across the antimeridian. */
    public static int[][] getSrtmElevationMapSwCornerLatLngs(double north, double east, double south, double west) {
        // Tile corners are the floors of the bounds: south 44.9 and north 45.1 give latitudes 44
        // and 45.
        int firstLat = (int) Math.floor(south), lastLat = (int) Math.floor(north);
        int firstLng = (int) Math.floor(west), lastLng = (int) Math.floor(east);
        // An east floor below the west one means the box crosses the antimeridian. West 179.5 and
        // east -179.5 give 179 to 180, and 180 is written back as -180 below.
        if (lastLng < firstLng) {
            lastLng += 360;
        }
        // One corner for every latitude row times every longitude column.
        int[][] corners = new int[(lastLat - firstLat + 1) * (lastLng - firstLng + 1)][];
        int i = 0;
        for (int lat = firstLat; lat <= lastLat; lat++) {
            for (int lng = firstLng; lng <= lastLng; lng++) {
                corners[i++] = new int[]{lat, lng >= 180 ? lng - 360 : lng};
            }
        }
        return corners;
    }

    /** Name of the zipped tile whose south-west corner is given, e.g. n45_w123_1arc_v3_bil.zip. */
    public static String getBilZipFileName(int swLat, int swLng) {
        // Locale.US keeps ASCII digits. The latitude gets two digits and the longitude three, so
        // -3, 37 gives s03_e037_1arc_v3_bil.zip.
        return String.format(Locale.US, "%s%02d_%s%03d_1arc_v3_bil.zip", swLat < 0 ? "s" : "n", Math.abs(swLat), swLng < 0 ? "w" : "e", Math.abs(swLng));
    }
}
