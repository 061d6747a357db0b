package com.garleno.sharedlibrary.maps;

import android.graphics.Bitmap;

import java.util.List;

//used to display several icons bearing the same metadata that alter live without changing their metadata
public class PersistentMarkerGroup {
    /**
     * The list is kept by reference, not copied, so later edits to it change what this group
     * holds. Only updateLocations forwards a list to the drawn instance.
     */
    protected List<LatLng> locations; //locations to draw icon at
    
    //These are used to create the PersistentMarkerGroupDrawnInstance. To update the drawn marker group after it is drawn, use the setter methods below
    protected Bitmap icon = null;
    protected float iconScale = 1;
    protected double bearing = 0;
    protected boolean flat = false;
    protected double zIndex = 0;
    protected boolean clickable = true;
    protected boolean anchorCenter = false;
    protected String title = null;
    protected String snippet = null;
    protected boolean allowOverlap = false;
    
    Map mapDrawnOn = null;
    private PersistentMarkerGroupDrawnInstance drawnInstance = null;

    public PersistentMarkerGroup(List<LatLng> locations) {
        this.locations = locations;
    }

    /* These methods automatically send updates to the PersistentMarkerGroupDrawnInstance, if one is attached. */

    //To move or add markers to the group, you must specify a list of new locations.
    public void updateLocations(List<LatLng> locations) {
        // The whole list is replaced; there is no call to add or move a single location.
        this.locations = locations;
        if (drawnInstance != null) {
            drawnInstance.updateLocations(locations);
        }
    }

    //Does two things:
    //  Removes the marker group from the map, if it exists (by calling PersistentMarkerGroupDrawnInstance.remove())
    //  Removes this marker group from the current data set, by deleting its reference (mapDrawnOn)
    public void remove() {
        if (drawnInstance != null) {
            drawnInstance.remove();
        }
        if (mapDrawnOn != null) {
            mapDrawnOn.drawnMarkerGroups.remove(this); //remove reference to this object from map
        }
        mapDrawnOn = null;
        drawnInstance = null;
    }

    //This method attaches a PersistentMarkerGroupDrawnInstance - for PersistentMarkerGroup and PersistentMarkerGroupDrawnInstance manufacturers only
    protected void setDrawnInstance(PersistentMarkerGroupDrawnInstance drawnInstance) {
        // Replacing an instance removes the old one first, which also clears mapDrawnOn, so set
        // mapDrawnOn after this call.
        if (this.drawnInstance != null) {
            remove();
        }
        this.drawnInstance = drawnInstance;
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
    
    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
        if (drawnInstance != null) {
            drawnInstance.setIconScale(iconScale);
        }
    }
    
    //Set bearing here if bearing is used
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

    /* These methods do nothing. Please override them. */

    public boolean onMarkerClick(int ord) {
        return false;
    }
    public boolean onInfoWindowClick(int ord) {
        return false;
    }

    /* These methods serve as shortcuts to construct the marker group. */
    
    public PersistentMarkerGroup bearing(double bearing) {
        this.bearing = bearing;
        return this;
    }
    public PersistentMarkerGroup icon(Bitmap bmp) {
        icon = bmp;
        return this;
    }
    public PersistentMarkerGroup flat() {
        flat = true;
        return this;
    }
    /**
     * zIndex, clickable, anchorCenter, title, snippet and allowOverlap have no setter that reaches
     * an attached instance, so set them before the group is drawn.
     */
    public PersistentMarkerGroup zIndex(double zIndex) {
        this.zIndex = zIndex;
        return this;
    }
    public PersistentMarkerGroup notClickable() {
        clickable = false;
        return this;
    }
    public PersistentMarkerGroup anchorCenter() {
        anchorCenter = true;
        return this;
    }
    public PersistentMarkerGroup snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
    public PersistentMarkerGroup title(String title) {
        this.title = title;
        return this;
    }
    public PersistentMarkerGroup iconScale(float iconScale) {
        this.iconScale = iconScale;
        return this;
    }
    public PersistentMarkerGroup allowOverlap() {
        allowOverlap = true;
        return this;
    }
    
    /*other methods*/
    
    public boolean removed() {
        // Also true for a group that was never drawn.
        return drawnInstance == null;
    }

}
