/* Stand-in for the Mapbox Android SDK (its map, layers and sources call native code that cannot load on a JVM): the gesture and margin settings of the map. */
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    public boolean tiltGesturesEnabled = true, doubleTapGesturesEnabled = true, rotateGesturesEnabled = true,
            scrollGesturesEnabled = true, zoomGesturesEnabled = true;
    public int[] compassMargins = new int[4], attributionMargins = new int[4], logoMargins = new int[4];

    /**
     * Settings are only stored for tests to read; nothing handles gestures or draws a compass,
     * attribution or logo.
     */
    public void setCompassMargins(int left, int top, int right, int bottom) { compassMargins = new int[]{left, top, right, bottom}; }
    public void setAttributionMargins(int left, int top, int right, int bottom) { attributionMargins = new int[]{left, top, right, bottom}; }
    public void setLogoMargins(int left, int top, int right, int bottom) { logoMargins = new int[]{left, top, right, bottom}; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }
    public void setDoubleTapGesturesEnabled(boolean enabled) { doubleTapGesturesEnabled = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }
}
