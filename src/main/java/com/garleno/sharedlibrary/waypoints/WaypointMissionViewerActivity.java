/*
 * Shows one stored waypoint mission read-only on a satellite Mapbox map. onCreate copies the
 * mission's waypoints into WaypointInfo entries, builds marker and trail displayers over that one
 * list, and draws them once. On the first render after the map is ready, the camera is fitted to
 * the waypoints. Click callbacks do nothing beyond returning.
 */
package com.garleno.sharedlibrary.waypoints;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.garleno.sharedlibrary.PeriodicRenderingActivity;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.maps.Map;
import com.garleno.sharedlibrary.maps.MapMapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;

public class WaypointMissionViewerActivity extends PeriodicRenderingActivity {

    /**
     * The launching screen must set this before starting the activity, because onCreate and render
     * dereference it.
     */
    public static WaypointMission waypointMission = null;

    private StaticApp app;
    private Map map;
    private WaypointMarkerDisplayer waypointMarkerDisplayer;
    private WaypointTrailDisplayer waypointTrailDisplayer;
    private ArrayList<WaypointInfo> waypoints = new ArrayList<WaypointInfo>();

    /**
     * render can be called many times, and this flag limits the camera fit to the first call once
     * the map is ready.
     */
    boolean moved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_viewer);

        app = StaticApp.getInstance();
        map = new MapMapbox(this, savedInstanceState, "mapbox://styles/mapbox/satellite-v9", R.id.map);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Turning off density scaling keeps the decoded icons at their resource pixel size, so the
        // number positions computed in pixels by the marker displayer land where intended.
        opts.inScaled = false;

        final Bitmap activatedWaypointIcon = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_marker_64, opts);
        final Bitmap unactivatedWaypointIcon = BitmapFactory.decodeResource(getResources(), R.drawable.blue_marker_64, opts);

        waypoints.clear();
        for(int i=0; i<waypointMission.waypoints.size(); i++) {
            // Each entry takes the waypoint's location, its previousSegmentActivated flag and its
            // position i, with null as the last argument.
            waypoints.add(new WaypointInfo(waypointMission.waypoints.get(i).location, waypointMission.waypoints.get(i).previousSegmentActivated, i, null));
        }

        waypointMarkerDisplayer = new WaypointMarkerDisplayer(waypoints, activatedWaypointIcon, unactivatedWaypointIcon, new OnWaypointClickCallback() {
            @Override
            boolean onWaypointClickCallback(WaypointInfo waypoint) {
                return true;
            }

        });

        waypointTrailDisplayer = new WaypointTrailDisplayer(waypoints, new OnWaypointConnectionClickCallback() {
            @Override
            public void onWaypointConnectionClickCallback(WaypointInfo bWaypoint) {

            }

        });

        // update builds the markers and trail from the list, and drawOnMap then attaches them to
        // the map.
        waypointMarkerDisplayer.update();
        waypointTrailDisplayer.update();
        waypointMarkerDisplayer.drawOnMap(map);
        waypointTrailDisplayer.drawOnMap(map);

    }

    @Override
    protected void render() {
        if (map.isMapReady() && !moved) {
            moved = true;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(int i = 0; i < waypointMission.waypoints.size(); i++) {
                builder.include(waypointMission.waypoints.get(i).location.toMapbox());
            }
            LatLngBounds bounds = builder.build();


            // moveCamera jumps without animation, leaving 20 pixels of padding around the
            // waypoints' bounding box.
            map.getMapboxMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
        }
    }
}
