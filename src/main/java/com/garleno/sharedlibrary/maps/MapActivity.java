/*
 * Sets the layout, then creates a CanvasMap and places it under the other views in the container
 * with the id map. Taps the map does not use reach onMapClick, and the status and navigation bar
 * heights are read for subclasses. Subclasses override the empty hooks.
 */
package com.garleno.sharedlibrary.maps;

import android.os.Bundle;
import android.view.ViewGroup;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;

/**
 * A screen around a map: its layout (getLayoutId) holds a container with the id map, which the
 * map fills. Taps on the map that no annotation takes reach onMapClick.
 */
public abstract class MapActivity extends PeriodicRenderingActivity {
    protected CanvasMap map;
    protected int statusBarHeight, navigationBarHeight;
    protected boolean rightNavigationBar = false;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, which looks in this layout.
        setContentView(getLayoutId());
        // The map is added as child 0, so views declared in the layout draw above it.
        map = new CanvasMap(this, new CanvasMap.OnMapClick() {
            @Override
            public void onMapClick(float x, float y, MapCanvasProjection projection) {
                MapActivity.this.onMapClick(x, y, projection);
            }
        });
        ((ViewGroup) findViewById(R.id.map)).addView(map, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Looks up the platform's dimension by name; if the name is not found, the id is 0 and the
        // height stays 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The system bars show until the screen goes immersive
        onStatusBarRevealed();
    }

    /**
     * This class itself calls only onStatusBarRevealed, once, after creation.
     */
    protected void onStatusBarRevealed() {
    }

    protected void onStatusBarHidden() {
    }

    protected void onMapClick(float x, float y, MapCanvasProjection projection) {
    }
}
