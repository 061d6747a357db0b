/*
 * Holds one grid of heights with its bounds and range, and interpolates a height at any position
 * inside it; ElevationMapManager queries and draws these grids.
 */
package com.garleno.sharedlibrary.elevation_map;

/**
 * A grid of heights in metres: elevations[row][column], rows from north to south and columns from
 * west to east, the outer rows and columns lying on the bounds.
 */
public class RectangularElevationMap {
    /**
     * Marks a missing sample and is matched exactly with ==.
     */
    public double noData;
    public double elevationsNorthLatitude, elevationsSouthLatitude, elevationsWestLongitude, elevationsEastLongitude;
    public double[][] elevations;
    /**
     * The bounds of the grid's heights, which ElevationMapManager combines into the overlay's
     * colour range.
     */
    public double lowestElevation, highestElevation;

    /** Bilinear height at a position, NaN outside the grid or next to a missing sample. */
    double getHeight(double lat, double lng) {
        if (lat > elevationsNorthLatitude || lat < elevationsSouthLatitude || lng < elevationsWestLongitude || lng > elevationsEastLongitude) {
            return Double.NaN;
        }
        int rows = elevations.length, columns = elevations[0].length;
        // Fractional grid position: north maps to row 0 and south to rows - 1. With 3601 rows over
        // one degree, a point 0.25° south of the north edge falls on row 900.
        double row = (elevationsNorthLatitude - lat) / (elevationsNorthLatitude - elevationsSouthLatitude) * (rows - 1);
        double column = (lng - elevationsWestLongitude) / (elevationsEastLongitude - elevationsWestLongitude) * (columns - 1);
        // Clamping to the second-last row and column keeps r0 + 1 and c0 + 1 inside the grid. On
        // the south or east edge, the last cell is used with a fraction of 1. The grid needs at
        // least two rows and two columns.
        int r0 = Math.min((int) Math.floor(row), rows - 2), c0 = Math.min((int) Math.floor(column), columns - 2);
        double fr = row - r0, fc = column - c0;
        double nw = elevations[r0][c0], ne = elevations[r0][c0 + 1], sw = elevations[r0 + 1][c0], se = elevations[r0 + 1][c0 + 1];
        if (nw == noData || ne == noData || sw == noData || se == noData) {
            return Double.NaN;
        }
        // Blends across columns along the north and south rows, then between those rows by fr. nw
        // 100, ne 200, sw 300 and se 400 with fc 0.5 and fr 0.25 give 150 and 350, then 200.
        return (nw * (1 - fc) + ne * fc) * (1 - fr) + (sw * (1 - fc) + se * fc) * fr;
    }
}
