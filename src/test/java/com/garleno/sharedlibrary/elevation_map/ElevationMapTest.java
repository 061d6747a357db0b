/*
 * Writes zipped elevation tiles into the app's ElevationMaps folder, asks ElevationMapManager for
 * the area around a point and polls until heights are loaded in the background. Covers BIL tiles
 * with a header, including a broken header that leaves its tile out, and a headerless big-endian
 * height tile with a void sample. The last test checks the static helpers that give tile corners
 * and file names.
 */
package com.garleno.sharedlibrary.elevation_map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;

import com.garleno.ignis.UnifiedApplication;
import com.garleno.ignis.UnifiedApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Elevation maps: zipped BIL tiles from the app's folder, read around a point, give heights. */
@RunWith(RobolectricTestRunner.class)
public class ElevationMapTest {
    /**
     * A 301 x 301 tile whose sample at row r, column c is 10 r + c metres; its header has a blank
     * line and a decimal corner, as real ones may, unless a broken header is asked for.
     */
    public static void writeTile(int swLat, int swLng, boolean brokenHeader) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Ignis/ElevationMaps");
        folder.mkdirs();
        // Row-major and little-endian: sample i lies at row i / 301 and column i % 301, so row
        // 150, column 294 holds 1794.
        ByteBuffer samples = ByteBuffer.allocate(301 * 301 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 301 * 301; i++) samples.putShort((short) (10 * (i / 301) + i % 301));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, ElevationMapManager.getBilZipFileName(swLat, swLng))))) {
            zip.putNextEntry(new ZipEntry("tile.hdr"));
            // The upper-left corner is the north-west one, hence the latitude swLat + 1; the
            // broken header has no number for NROWS and no NCOLS at all.
            String header = brokenHeader ? "NROWS three hundred\n" : "NROWS 301\nNCOLS 301\n\nULXMAP " + swLng + ".0\nULYMAP " + (swLat + 1) + ".0\n";
            // A step of 1/300 degree makes 301 samples span exactly one degree, edges included.
            zip.write((header + "XDIM 0.00333333333333\nYDIM 0.00333333333333\n").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("tile.bil"));
            zip.write(samples.array());
        }
    }

    /**
     * Loading runs on another thread in real time, so this polls every 20 ms for up to 10 s while
     * the height is NaN; on timeout it returns quietly and the caller's assert fails.
     */
    private static void waitForHeight(ElevationMapManager manager, double lat, double lng) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (Double.isNaN(manager.getHeight(lat, lng)) && System.currentTimeMillis() < deadline) Thread.sleep(20);
    }

    @Test
    public void tilesAroundAPointGiveHeightsRangeAndCoverage() throws Exception {
        UnifiedApplication app = UnifiedApplicationTest.startBehindTheGates();
        ElevationMapManager manager = app.elevationMapManager;
        assertEquals("No elevation data", manager.getDescription());
        writeTile(45, -123, false);
        writeTile(45, -122, true);

        // 3 km around a point near the tile's east edge also touches the tile east of it, whose
        // broken header leaves it out
        manager.requestElevationsAround(45.5, -122.02, 3000);
        waitForHeight(manager, 45.5, -122.02);
        // 45.5 is half a degree below the north edge at 46, which is row 150; -122.02 is 0.98
        // degree east of -123, which is column 294, so the height is 1794.
        assertEquals(10 * 150 + 294, manager.getHeight(45.5, -122.02), 1e-6);
        // 45.49 gives row 0.51 x 300 = 153 and -122.03 gives column 0.97 x 300 = 291.
        assertEquals(10 * 153 + 291, manager.getHeight(45.49, -122.03), 1e-6);
        // This point lies in the tile with the broken header, so no height is known there.
        assertTrue(Double.isNaN(manager.getHeight(45.5, -121.99)));
        double[] minAndMax = manager.getMinAndMaxElevation();
        // The range spans only the samples read around the point, not the whole tile.
        assertTrue(minAndMax[0] > 1000 && minAndMax[0] <= 1794 && minAndMax[1] >= 1821);
        assertEquals("Partial elevation data", manager.getDescription());

        // an area inside the one read is not read again
        writeTile(45, -122, false);
        manager.requestElevationsAround(45.5, -122.02, 1000);
        Thread.sleep(300);
        assertTrue(Double.isNaN(manager.getHeight(45.5, -121.99)));
    }

    @Test
    public void aHeightTileWithoutHeaderIsReadBigEndianAndItsVoidsLeftOutOfTheRange() throws Exception {
        UnifiedApplication app = UnifiedApplicationTest.startBehindTheGates();
        File folder = new File(Environment.getExternalStorageDirectory(), "Ignis/ElevationMaps");
        folder.mkdirs();
        // 3601 x 3601 samples, row r and column c at r + c metres, one of them void
        ByteBuffer samples = ByteBuffer.allocate(3601 * 3601 * 2).order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < 3601 * 3601; i++) samples.putShort((short) (i / 3601 + i % 3601));
        // The byte offset is twice the sample index of row 1790, column 1790.
        samples.putShort((1790 * 3601 + 1790) * 2, (short) -32767);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, ElevationMapManager.getBilZipFileName(45, -123))))) {
            // The .hgt entry comes with no .hdr entry, which is why it is read big-endian.
            zip.putNextEntry(new ZipEntry("N45W123.hgt"));
            zip.write(samples.array());
        }

        ElevationMapManager manager = app.elevationMapManager;
        manager.requestElevationsAround(45.5, -122.5, 1000);
        waitForHeight(manager, 45.5, -122.5);
        // 45.5 is row 0.5 x 3600 = 1800 and -122.5 is column 1800, so the height is 3600.
        assertEquals(1800 + 1800, manager.getHeight(45.5, -122.5), 1e-6);
        // The void sample lies within the 1000 m read; were it counted, the minimum would be
        // -32767 instead of staying above 3000.
        assertTrue(manager.getMinAndMaxElevation()[0] > 3000);
    }

    @Test
    public void tileCornersAndNamesFollowTheHemispheresAndCrossTheAntimeridian() {
        // A box across the equator and the antimeridian touches four tiles, with latitudes -1 and
        // 0 and longitudes 179 and -180, listed by latitude and then longitude.
        assertArrayEquals(new int[][]{{-1, 179}, {-1, -180}, {0, 179}, {0, -180}},
                ElevationMapManager.getSrtmElevationMapSwCornerLatLngs(0.5, -179.5, -0.5, 179.5));
        // Hemisphere letters are lower case, with the absolute degrees padded to two digits for
        // latitude and three for longitude.
        assertEquals("s01_e179_1arc_v3_bil.zip", ElevationMapManager.getBilZipFileName(-1, 179));
        assertEquals("n45_w123_1arc_v3_bil.zip", ElevationMapManager.getBilZipFileName(45, -123));
        assertEquals(0, ElevationMapCoverage.coverageType(60, 10));
    }
}
