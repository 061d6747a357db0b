/*
 * Callback whose implementer receives the PersistentPolygon that was clicked.
 */
package com.garleno.sharedlibrary.maps;

public abstract class OnPolygonClickListener {
    public abstract void onPolygonClick(PersistentPolygon polygon);
}
