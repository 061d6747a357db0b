/*
 * Lets an annotation add its own annotations to the map at a z-order and remove them.
 */
package com.garleno.sharedlibrary.maps;

/** The map as an embedded annotation sees it: it can add and remove annotations of its own. */
public interface MapInterface {
    void add(MapAnnotation annotation, double zIndex);

    void remove(Object annotation);
}
