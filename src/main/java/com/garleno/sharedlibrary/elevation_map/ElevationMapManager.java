package com.garleno.sharedlibrary.elevation_map;

/** Holds the elevation map of the area around the drone and answers heights from it. */
public class ElevationMapManager {
    private volatile ElevationMap elevationMap = new ElevationMap();

    /** Called by the parsing thread when it has read the tiles of an area. */
    public void setElevationMap(ElevationMap elevationMap) {
        this.elevationMap = elevationMap;
    }

    /** Height above sea level in metres, NaN where there is no data. */
    public double getHeight(double lat, double lng) {
        for (RectangularElevationMap map : elevationMap.elevationMaps) {
            double height = map.getHeight(lat, lng);
            if (!Double.isNaN(height)) {
                return height;
            }
        }
        return Double.NaN;
    }
}
