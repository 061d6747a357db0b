/*
 * A do-nothing base: it draws nothing, is never hit and has no bounds. Subclasses override draw,
 * contains and getLatLngBounds, and embed puts just the annotation itself on the map by default.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Canvas;

/** Something the map draws over its background, in the canvas's pixels. */
public class MapAnnotation {
    /** Hears taps on the annotation, where it takes them. */
    public OnClickListener onClickListener = null;

    public void draw(Canvas canvas, MapCanvasProjection projection) {
    }

    /** Whether a tap at (x, y) falls on the annotation; only annotations with a listener are asked. */
    public boolean contains(float x, float y, MapCanvasProjection projection) {
        return false;
    }

    /** Puts the annotation on the map; the remover takes it off again. */
    public EmbeddedMapAnnotationRemover embed(final MapInterface mapInterface, double zIndex) {
        // mapInterface is captured, so the remover takes the annotation off the same map it was
        // embedded on.
        mapInterface.add(this, zIndex);
        return new EmbeddedMapAnnotationRemover() {
            @Override
            public void remove() {
                mapInterface.remove(MapAnnotation.this);
            }
        };
    }

    /** The area the annotation covers, or null when it has none. */
    public LatLngBounds getLatLngBounds() {
        return null;
    }
}
