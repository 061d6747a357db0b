package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

/**
 * Keeps a marker's settings and position beyond any one drawn instance. Setters store the value
 * and forward it to the attached instance, if any.
 */
public class PersistentMarker {
    protected LatLng latLng; //normally represents the initial position, but in case a PersistentMarkerDrawnInstance is attached, representes live position. Use getLatLng().
    
    //These are used to create the PersistentMarkerDrawnInstance. To update the drawn marker after it is drawn, use the setter methods below
    protected Bitmap icon = null;
    protected float iconScale = 1;
    protected double bearing = 0;
    protected boolean flat = false;
    protected double zIndex = 0;
    protected boolean clickable = true;
    protected boolean anchorCenter = false;
    protected boolean anchorLeft = false;
    protected String title = null;
    protected String snippet = null;
    
    Map mapDrawnOn = null;
    private PersistentMarkerDrawnInstance drawnInstance = null;

    public PersistentMarker(double lat, double lng) {
        latLng = new LatLng(lat, lng);
    }
    
    /* These methods automatically send updates to the PersistentMarkerDrawnInstance, if one is attached. */
    
    //Get the live position of this PersistentMarker
    public LatLng getLatLng() {
        if (drawnInstance != null) {
            // A null position from the instance leaves the cached latLng as it was.
            LatLng latlng = drawnInstance.getLatLng();
            if (latlng != null) {
                // latLng is updated in place, so a reference returned earlier also sees the live
                // position.
                latLng.latitude = latlng.latitude;
                latLng.longitude = latlng.longitude;
            }
        }
        return latLng;
    }
    
    //Move the drawn marker to (lat, lng). Values of lng above 180 or below -180 are translated to [-180, 180).
    public void moveTo(double lat, double lng) {
        if (lng > 180 || lng < -180) {
            // Java's % keeps the sign, hence the extra +360. 190 gives 370 % 360 = 10, then 10 -
            // 180 = -170. -190 gives -10 + 360 = 350, then 350 - 180 = 170. Exactly 180 and -180
            // skip the wrap. Latitude is neither wrapped nor clamped.
            lng = ((lng + 180) % 360 + 360) % 360 - 180;
        }
        if (drawnInstance != null) {
            drawnInstance.moveTo(lat, lng);
        }
        latLng.latitude = lat;
        latLng.longitude = lng;
    }

    /**
     * The stored value also seeds any drawn instance created later.
     */
    public void setIcon(Bitmap bmp) {
        icon = bmp;
        if (drawnInstance != null) {
            drawnInstance.setIcon(bmp);
        }
    }
    
    public void redrawIcon() {
        if (drawnInstance != null) {
            drawnInstance.redrawIcon();
        }
    }
    
    public void setBearing(double bearing) {
        this.bearing = bearing;
        if (drawnInstance != null) {
            drawnInstance.setBearing(bearing);
        }
    }
    
    public void setFlat(boolean flat) {
        this.flat = flat;
        if (drawnInstance != null) {
            drawnInstance.setFlat(flat);
        }
    }
    
    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
        if (drawnInstance != null) {
            drawnInstance.setIconScale(iconScale);
        }
    }
    
    //Does two things:
    //  Removes the marker from the map, if it exists (by calling PersistentMarkerDrawnInstance.remove())
    //  Removes this marker from the current data set, by deleting its reference (mapDrawnOn)
    public void remove() {
        if (drawnInstance != null) {
            getLatLng(); //update latLng to most recent instance position
            drawnInstance.remove();
        }
        if (mapDrawnOn != null) {
            mapDrawnOn.drawnMarkers.remove(this); //remove reference to this object from map
        }
        mapDrawnOn = null;
        drawnInstance = null;
    }
    
    //Returns true if the PersistentMarker is deleted from the screen
    public boolean removed() {
        // Also true for a marker that was never drawn.
        return drawnInstance == null;
    }
    
    //This method attaches a PersistentMarkerDrawnInstance - for PersistentMarker and PersistentMarkerDrawnInstance manufacturers only
    protected void setDrawnInstance(PersistentMarkerDrawnInstance drawnInstance) {
        // Replacing an instance removes the old one first, which also clears mapDrawnOn, so set
        // mapDrawnOn after this call.
        if (this.drawnInstance != null) {
            remove();
        }
        this.drawnInstance = drawnInstance;
    }
    
    
    /* These methods do nothing. Please override them. */
    
    public boolean onMarkerClick() {
        return false;
    }
    public boolean onInfoWindowClick() {
        return false;
    }
    
    
    /* These methods serve as shortcuts to construct the marker. */
    
    public PersistentMarker icon(Bitmap bmp) {
        icon = bmp;
        return this;
    }
    public PersistentMarker iconScale(float iconScale) {
        this.iconScale = iconScale;
        return this;
    }
    public PersistentMarker snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
    public PersistentMarker title(String title) {
        this.title = title;
        return this;
    }
    public PersistentMarker flat() {
        flat = true;
        return this;
    }
    public PersistentMarker notClickable() {
        clickable = false;
        return this;
    }
    public PersistentMarker anchorCenter() {
        anchorCenter = true;
        return this;
    }
    public PersistentMarker anchorLeft() {
        anchorLeft = true;
        return this;
    }
    public PersistentMarker bearing(double bearing) {
        this.bearing = bearing;
        return this;
    }
    /**
     * title, snippet, anchors, zIndex and clickable have no setter that reaches an attached
     * instance, so set them before the marker is drawn.
     */
    public PersistentMarker zIndex(double zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
