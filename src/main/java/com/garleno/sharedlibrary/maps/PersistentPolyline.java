/*
 * Keeps a map polyline's vertices and style, and mirrors each set* change to an attached drawn
 * instance when one exists. The fluent methods return this, so they can be chained before drawing.
 * mapDrawnOn is package-visible, and the drawn instance arrives through setDrawnInstance; remove()
 * clears both.
 */
package com.garleno.sharedlibrary.maps;

import android.graphics.Color;

import java.util.ArrayList;

public class PersistentPolyline {

    protected ArrayList<LatLng> vertices;
    protected boolean dashed = false;

    int color = Color.BLACK;
    float width = 1;
    boolean roundEnd = true;
    protected double zIndex = 0;
    protected boolean clickable = true;

    Map mapDrawnOn = null;
    private PersistentPolylineDrawnInstance drawnInstance = null;

    public PersistentPolyline(ArrayList<LatLng> vertices) {
        this.vertices = vertices;
    }

    /**
     * Returns the stored list itself. Editing it changes this polyline's vertices without
     * notifying a drawn instance; setPoints does notify it.
     */
    public ArrayList<LatLng> getPoints() {
        return vertices;
    }

    public void setPoints(ArrayList<LatLng> vertices) {
        this.vertices = vertices;
        if (drawnInstance != null) {
            drawnInstance.setPoints(vertices);
        }
    }

    public void onPolylineClick() {
    }

    /**
     * Each reference is cleared only after its own cleanup, so a second call does nothing.
     */
    public void remove() {
        if (drawnInstance != null) {
            drawnInstance.remove();
            drawnInstance = null;
        }
        if (mapDrawnOn != null) {
            mapDrawnOn.drawnPolylines.remove(this);
            mapDrawnOn = null;
        }
    }

    public boolean removed() {
        return drawnInstance == null;
    }

    /**
     * Replacing an attached instance goes through remove(), which also nulls mapDrawnOn and takes
     * this polyline out of that map's drawnPolylines.
     */
    protected void setDrawnInstance(PersistentPolylineDrawnInstance drawnInstance) {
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

    public void setWidth(float width) {
        this.width = width;
        if (drawnInstance != null) {
            drawnInstance.setWidth(width);
        }
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
        if (drawnInstance != null) {
            drawnInstance.setDashed(dashed);
        }
    }

    public void setRoundEnd(boolean roundEnd) {
        this.roundEnd = roundEnd;
        if (drawnInstance != null) {
            drawnInstance.setRoundEnd(roundEnd);
        }
    }

    /**
     * color and width route through their setters, so they also update a drawn line. zIndex,
     * squareEnd, notClickable and dashed only set fields, so they take effect only for an instance
     * attached afterwards.
     */
    public PersistentPolyline color(int color) {
        setColor(color);
        return this;
    }
    public PersistentPolyline width(float width) {
        setWidth(width);
        return this;
    }
    public PersistentPolyline zIndex(double zIndex) {
        this.zIndex = zIndex;
        return this;
    }
    public PersistentPolyline squareEnd() {
        roundEnd = false;
        return this;
    }
    public PersistentPolyline notClickable() {
        clickable = false;
        return this;
    }
    public PersistentPolyline dashed() {
        dashed = true;
        return this;
    }

}
