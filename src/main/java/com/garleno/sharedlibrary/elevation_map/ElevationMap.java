/*
 * A plain holder for a mutable list of rectangular elevation tiles.
 */
package com.garleno.sharedlibrary.elevation_map;

import java.util.ArrayList;

/** The heights known for an area: the tiles read for it. */
public class ElevationMap {
    public ArrayList<RectangularElevationMap> elevationMaps = new ArrayList<>();
}
