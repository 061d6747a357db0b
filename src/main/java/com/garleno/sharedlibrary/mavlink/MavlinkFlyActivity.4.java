package com.garleno.sharedlibrary.mavlink;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.hud.CameraView;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.MapMarker;
import com.garleno.sharedlibrary.speech_bubble.SpeechBubbleGenerator;
import com.garleno.sharedlibrary.units.LatLngFormatter;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;
import com.garleno.sharedlibrary.waypoints.WaypointProfileView;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;
import java.util.ArrayList;

public class MavlinkFlyActivity extends MapActivity {
    LinearLayout ignisGeofencingMenu;

    LinearLayout transectSubMenu;

    FrameLayout navigationBarBackground;
    FrameLayout rightNavigationBarBackground;
    FrameLayout statusBarBackground;
    CameraView cameraView;
    WaypointProfileView waypointProfileView;

    StaticApp app = StaticApp.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fly_mavlink;
    }

    private int statusBarBackgroundPaddingRequired, upperDroneStatusBarPaddingRequired, submenuPaddingRequired, subsubmenuPaddingRequired,
            navigationBarBackgroundPaddingRequired, waypointStatusDisplayPaddingRequired, lowAltitudeWarningPaddingRequired, elevationLegendPaddingRequired,
            lowerDroneStatusBarPaddingRequired, rightNavigationBarBackgroundPaddingRequired, rightCameraToolbarPaddingRequired;
    private double[] latLng;
    private boolean markingActualHomeLocation;

    /**
     * The map and camera view receive the same per-side sums of the bars stacked on each edge.
     * Only the map gets an extra 2 px on every side.
     */
    private void updateMapPadding(){
        map.setUiPadding(elevationLegendPaddingRequired+2,
                statusBarBackgroundPaddingRequired+upperDroneStatusBarPaddingRequired+submenuPaddingRequired+subsubmenuPaddingRequired+2,
                rightCameraToolbarPaddingRequired+rightNavigationBarBackgroundPaddingRequired+2,
                navigationBarBackgroundPaddingRequired+lowerDroneStatusBarPaddingRequired+waypointStatusDisplayPaddingRequired+lowAltitudeWarningPaddingRequired+2);

        cameraView.setMinimizedPadding(elevationLegendPaddingRequired,statusBarBackgroundPaddingRequired+upperDroneStatusBarPaddingRequired+submenuPaddingRequired+subsubmenuPaddingRequired,
                rightNavigationBarBackgroundPaddingRequired+rightCameraToolbarPaddingRequired,navigationBarBackgroundPaddingRequired+lowerDroneStatusBarPaddingRequired+waypointStatusDisplayPaddingRequired+lowAltitudeWarningPaddingRequired);
    }
    @Override
    protected void onStatusBarRevealed() {
        //Pad the status bar background so that it will change color behind the status bar
        statusBarBackground.setPadding(0,statusBarHeight,0,0);
        // These fields are kept alongside the view padding so that updateMapPadding can add up
        // every bar on the same edge.
        statusBarBackgroundPaddingRequired = statusBarHeight;

        //Pad the navigation bar background so that it will change color behind the nav bar
        if(rightNavigationBar){
            rightNavigationBarBackgroundPaddingRequired = navigationBarHeight;
            rightNavigationBarBackground.setPadding(0,0,navigationBarHeight,0);
        }else{
            navigationBarBackgroundPaddingRequired = navigationBarHeight;
            navigationBarBackground.setPadding(0,navigationBarHeight,0,0);
        }

        //Set map padding
        updateMapPadding();
    }

    @Override
    protected void onStatusBarHidden() {
        //Set status bar background padding to be gone
        statusBarBackground.setPadding(0,0,0,0);
        //Set navbar background padding to be gone
        navigationBarBackground.setPadding(0,0,0,0);
        rightNavigationBarBackground.setPadding(0,0,0,0);

        statusBarBackgroundPaddingRequired = 0;
        navigationBarBackgroundPaddingRequired = 0;
        rightNavigationBarBackgroundPaddingRequired = 0;

        updateMapPadding();
    }

    //Map
    MapMarker latLngMarkerDescription = null;
    SpeechBubbleGenerator sbg = new SpeechBubbleGenerator();
    Paint latLngMarkerDescriptionTextPaint;

    /**
     * Looks for a reference ground height in this order: the home point, then the drone's last
     * position, then the first waypoint. Returns NaN if none of them has a known elevation.
     */
    private double getReferenceElevation(){
        double altitudeReference = Double.NaN;

        //Try using the home point of the drone
        double lat = app.mavlinkDrone.getHomeLatitude();
        double lng = app.mavlinkDrone.getHomeLongitude();
        if(!Double.isNaN(lat) && !Double.isNaN(lng)){
            altitudeReference = app.elevationMapManager.getHeight(lat,lng);
        }

        //Try using the last known location of the drone
        if(Double.isNaN(altitudeReference)){
            lat = app.mavlinkDrone.getDroneLatitude();
            lng = app.mavlinkDrone.getDroneLongitude();
            if(!Double.isNaN(lat) && !Double.isNaN(lng)) {
                altitudeReference = app.elevationMapManager.getHeight(lat, lng);
            }
        }

        //Try using the first waypoint of the drone
        if(Double.isNaN(altitudeReference)){
            WaypointsManager waypointsManager = app.waypointsManager;
            // Unlike the earlier steps, the first waypoint's position is not checked for NaN
            // before the lookup.
            if(waypointsManager.waypoints.size()>0){
                WaypointInfo waypoint = waypointsManager.waypoints.get(0);
                altitudeReference = app.elevationMapManager.getHeight(waypoint.position.latitude,waypoint.position.longitude);
            }
        }

        return altitudeReference;
    }
    @Override
    protected void onMapClick(float x, float y, MapCanvasProjection projection) {
        //Convert the clicked position to latitude and longitude
        projection.xyToLatLng(x,y,latLng);

        if(transectSubMenu.getVisibility()==View.VISIBLE){
            app.transectRegion.addCorner(latLng[0],latLng[1]);
        }else if(app.waypointsManager.getInteractionEnabled()){
            double altitudeReference = getReferenceElevation();

            int preference = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
            double elevation = app.elevationMapManager.getHeight(latLng[0],latLng[1]);
            // If either elevation is unknown, the preference is used unchanged as the altitude.
            double snappedAltitudeAboveGroundLevel = preference;
            if(!Double.isNaN(altitudeReference) && !Double.isNaN(elevation)){
                // This makes the waypoint sit the preferred height above the ground at the clicked
                // point, measured relative to the reference. For example, ground at 120 m,
                // reference at 100 m and a preference of 30 gives 50.
                snappedAltitudeAboveGroundLevel = elevation-altitudeReference + preference;
            }

            //Update waypoint
            app.waypointsManager.onMapClick(latLng[0],latLng[1],snappedAltitudeAboveGroundLevel);

            //Update waypoint profile view
            waypointProfileView.notifyWaypointsChanged();
        }else if(ignisGeofencingMenu.getVisibility()==View.VISIBLE){
            app.geofence.addCorner(latLng[0],latLng[1]);
        }else{
            if(markingActualHomeLocation){
                // The flag is cleared on the first click even when no home position is known. In
                // that case the click falls through and shows the point description instead.
                markingActualHomeLocation = false;
                if(!Double.isNaN(app.mavlinkDrone.getHomeLatitude()) && !Double.isNaN(app.mavlinkDrone.getHomeLongitude())){
                    app.mavlinkDrone.calculateLatitudeLongitudeCorrectionFromActualHomePosition(latLng[0],latLng[1]);
                    // The return skips the description bubble so that this click is used only for
                    // the home correction.
                    return;
                }
            }

            ArrayList<String> latLngDescriptionList = new ArrayList<>();
            latLngDescriptionList.add(LatLngFormatter.formatLat(latLng[0]));
            latLngDescriptionList.add(LatLngFormatter.formatLng(latLng[1]));

            // Both elevation lines are shown only when this point's elevation is known. The
            // relative line also needs a reference elevation.
            double elevation = app.elevationMapManager.getHeight(latLng[0],latLng[1]);
            if(!Double.isNaN(elevation)){
                double altitudeReference = getReferenceElevation();

                //Add elevation above/below reference point
                if(!Double.isNaN(altitudeReference)){
                    latLngDescriptionList.add(StaticApp.getStr(R.string.format_altitude,app.unitFormatter.formatDistance(elevation-altitudeReference)));
                }

                //Add elevation description
                latLngDescriptionList.add(StaticApp.getStr(R.string.format_elevation_msl,app.unitFormatter.formatDistance(elevation)));
            }

            if(!Double.isNaN(app.mavlinkDrone.getHomeLatitude()) && !Double.isNaN(app.mavlinkDrone.getHomeLongitude())){
                double distanceFromHome = LatLngToMeters.distanceBetween(latLng[0],latLng[1],app.mavlinkDrone.getHomeLatitude(),app.mavlinkDrone.getHomeLongitude());
                latLngDescriptionList.add(StaticApp.getStr(R.string.format_distance_from_home,app.unitFormatter.formatDistance(distanceFromHome)));
            }

            // This is one density-independent pixel in screen pixels. It scales the bubble's 4 dp
            // and 6 dp sizes.
            float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics());

            // A single marker is reused. Its click listener only removes it from the map, so a
            // later map click will move it and add it again.
            if(latLngMarkerDescription==null) {
                Bitmap bitmap = sbg.newSpeechBubble(latLngDescriptionList, latLngMarkerDescriptionTextPaint, Color.WHITE, Color.BLACK, 4 * dp, 1.0f, 6*dp);
                latLngMarkerDescription = new MapMarker(latLng[0], latLng[1]).icon(bitmap);
                latLngMarkerDescription.onClickListener = new com.garleno.sharedlibrary.maps.OnClickListener() {
                    @Override
                    public void onClick(float x, float y, MapCanvasProjection projection) {
                        map.remove(latLngMarkerDescription);
                    }
                };
                map.add(latLngMarkerDescription, 7.0);
            }else{
                // The marker is removed before its icon and position change, then added back.
                map.remove(latLngMarkerDescription);
                Bitmap bitmap = sbg.newSpeechBubble(latLngDescriptionList, latLngMarkerDescriptionTextPaint, Color.WHITE, Color.BLACK, 4 * dp, 1.0f, 6*dp);
                latLngMarkerDescription.setIcon(bitmap);
                latLngMarkerDescription.moveTo(latLng[0], latLng[1]);
                map.add(latLngMarkerDescription, 7.0);
            }

            hideAllMenus();
        }
    }

}
