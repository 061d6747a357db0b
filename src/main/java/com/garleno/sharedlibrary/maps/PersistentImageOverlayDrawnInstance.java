/*
 * Rendering handle that PersistentImageOverlay tells to remove itself on detach.
 */
package com.garleno.sharedlibrary.maps;

abstract class PersistentImageOverlayDrawnInstance {
    abstract void remove();
}
