package com.garleno.sharedlibrary.maps;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Polygon with one outer ring and any number of holes. Only color has a setter that reaches an
 * attached drawn instance.
 */
public class PersistentPolygon {

    protected ArrayList<LatLng> outerVertices;
    /**
     * Each inner list is one hole. Lists are stored by reference, not copied.
     */
    protected ArrayList<ArrayList<LatLng>> innerVertices = new ArrayList<ArrayList<LatLng>>();
    int color = Color.BLACK; //default color if none is set


    protected double zIndex = 0;
    protected boolean clickable = true;

    Map mapDrawnOn = null;
    private PersistentPolygonDrawnInstance drawnInstance = null;

    public PersistentPolygon(ArrayList<LatLng> outerVertices) {
        this.outerVertices = outerVertices;
    }

    public PersistentPolygon addInnerVertices(ArrayList<LatLng> innerVertices) { //adds holes in the polygon, which is represented by an arraylist
        this.innerVertices.add(innerVertices);
        return this;
    }

    public void onPolygonClick() {
    }

    //when polygon is deleted
    public void remove() {
        if (drawnInstance != null) {
            drawnInstance.remove();
            drawnInstance = null; //delete reference to polygon if polygon isnt null
        }
        if (mapDrawnOn != null) { //if an instance of map exists
            mapDrawnOn.drawnPolygons.remove(this); //remove reference to polygon from current data set
            mapDrawnOn = null; //delete reference to object
        }
    }

    public boolean removed() {
        // Also true for a polygon that was never drawn.
        return drawnInstance == null;
    }

    protected void setDrawnInstance(PersistentPolygonDrawnInstance drawnInstance) {
        // remove() also clears mapDrawnOn, so set mapDrawnOn after this call.
        if (this.drawnInstance != null) {
            remove();
        }
        this.drawnInstance = drawnInstance;
    }

    public void setColor(int color) {
        this.color = color;
        if (drawnInstance != null) {
            drawnInstance.setColor(color);
        }
    }

    /**
     * Stores the value only; after drawing, use setColor so the instance is updated.
     */
    public PersistentPolygon color(int color) {
        this.color = color;
        return this;
    }
    public PersistentPolygon zIndex(double zIndex) {
        this.zIndex = zIndex;
        return this;
    }
    public PersistentPolygon notClickable() {
        clickable = false;
        return this;
    }

}
