/*
 * Returned by embed; CanvasMap runs it when the embedded annotation is removed.
 */
package com.garleno.sharedlibrary.maps;

/** Takes an embedded annotation, and what it added, off the map. */
public interface EmbeddedMapAnnotationRemover {
    void remove();
}
