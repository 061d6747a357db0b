/*
 * Rendering handle that PersistentPolygon calls to remove or recolour its shape.
 */
package com.garleno.sharedlibrary.maps;

abstract class PersistentPolygonDrawnInstance {
    abstract void remove();
    abstract void setColor(int color);
}
