/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): a source of one image at four corners. */
package com.mapbox.mapboxsdk.style.sources;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.geometry.LatLngQuad;

public class ImageSource extends Source {
    /**
     * These are public here; the SDK exposes no such fields.
     */
    public final LatLngQuad quad;
    public final Bitmap bitmap;

    public ImageSource(String id, LatLngQuad quad, Bitmap bitmap) {
        super(id);
        this.quad = quad;
        this.bitmap = bitmap;
    }
}
