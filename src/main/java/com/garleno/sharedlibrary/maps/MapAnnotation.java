package com.garleno.sharedlibrary.maps;

import android.graphics.Canvas;

/** Something the map draws over its background, in the canvas's pixels. */
public class MapAnnotation {
    public void draw(Canvas canvas, MapCanvasProjection projection) {
    }

    /** The area the annotation covers, or null when it has none. */
    public LatLngBounds getLatLngBounds() {
        return null;
    }
}
