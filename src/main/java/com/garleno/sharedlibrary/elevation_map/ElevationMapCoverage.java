/*
 * Classifies a tile from the latitude of its south-west corner alone; the longitude is not used.
 */
package com.garleno.sharedlibrary.elevation_map;

/**
 * Which one-degree tiles the 1 arc-second SRTM data covers. Without a land table every tile
 * between 56°S and 60°N is expected on disk; a missing file is skipped by the reader.
 */
public class ElevationMapCoverage {
    /** 0 when the tile is not covered, 1 for ocean, 2 when a tile file is expected. */
    public static int coverageType(int swLat, int swLng) {
        // Example: swLat -57 or 60 gives 0, while -56 and 59 give 2.
        return swLat < -56 || swLat >= 60 ? 0 : 2;
    }
}
