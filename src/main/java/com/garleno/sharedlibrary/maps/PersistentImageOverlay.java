/*
 * Holds a bitmap pinned at four corner coordinates plus a z-index, and tracks the map it sits on
 * and the drawn instance that renders it. remove() detaches both, and removed() tests only whether
 * a drawn instance is attached.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

public class PersistentImageOverlay {
    protected Bitmap image;
    protected LatLng ll, ul, ur, lr; //ll = lower left, ul = upper left, ur = upper right, lr = lower right

    Map mapDrawnOn = null;
    protected double zIndex = 0;
    private PersistentImageOverlayDrawnInstance drawnInstance = null;

    public PersistentImageOverlay(Bitmap image, LatLng ll, LatLng ul, LatLng ur, LatLng lr) {
        this.image = image;
        this.ll = ll;
        this.ul = ul;
        this.ur = ur;
        this.lr = lr;
    }
    
    public PersistentImageOverlay zIndex(double zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /**
     * Attaching over an existing instance first calls remove(), which also clears mapDrawnOn and
     * drops this overlay from that map's drawnImageOverlays. A re-attach must therefore set
     * mapDrawnOn again.
     */
    protected void setDrawnInstance(PersistentImageOverlayDrawnInstance drawnInstance) {
        if (this.drawnInstance != null) {
            remove();
        }
        this.drawnInstance = drawnInstance;
    }

    public void remove() {
        if (drawnInstance != null) {
            drawnInstance.remove();
        }
        if (mapDrawnOn != null) {
            mapDrawnOn.drawnImageOverlays.remove(this);
        }
        mapDrawnOn = null;
        drawnInstance = null;
    }
    
    /**
     * This is also true for a freshly built overlay that has never been drawn.
     */
    public boolean removed() {
        return (drawnInstance == null);
    }
}
