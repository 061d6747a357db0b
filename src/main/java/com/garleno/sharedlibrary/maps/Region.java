/*
 * Plain holder for four edge values in degrees (north, east, south and west) with public fields.
 */
package com.garleno.sharedlibrary.maps;

/** The part of the world the map shows, by its edges in degrees. */
public class Region {
    public double north, east, south, west;

    public Region(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }
}
