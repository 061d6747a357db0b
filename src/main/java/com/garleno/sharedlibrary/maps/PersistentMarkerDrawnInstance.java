package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

//The following methods are called by PersistentMarker
abstract class PersistentMarkerDrawnInstance {
    
    /**
     * Returning null makes PersistentMarker keep its cached position.
     */
    abstract LatLng getLatLng();
    /**
     * lng arrives already wrapped by PersistentMarker.moveTo if it lay beyond ±180.
     */
    abstract void moveTo(double lat, double lng); //moves the marker
    abstract void setIcon(Bitmap bmp);
    abstract void setBearing(double bearing);
    abstract void setFlat(boolean flat);
    abstract void setIconScale(float iconScale);
    abstract void remove();
    abstract void redrawIcon();

}
