package com.garleno.sharedlibrary.mavlink;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.Drone;
import com.garleno.sharedlibrary.DroneMapAnnotation;
import com.garleno.sharedlibrary.KnobListener;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRow;
import com.garleno.sharedlibrary.expandable_row_list.SliderRow;
import com.garleno.sharedlibrary.hud.CameraView;
import com.garleno.sharedlibrary.hud.OnClickListener;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.waypoints.WaypointProfileView;

/**
 * Flight screen for a MAVLink drone: video feed and camera controls, chase mode, transects,
 * waypoints and Ignis controls, each reached through submenus over the map.
 */
public class MavlinkFlyActivity extends MapActivity {

    StaticApp app = StaticApp.getInstance();
    DroneMapAnnotation uas;

    // Menus
    LinearLayout videoFeedSubMenu;
    LinearLayout fovSubMenu;
    LinearLayout thermalDisplayModeSubMenu;
    LinearLayout waypointSubMenu;
    LinearLayout waypointSetupSubMenu;
    LinearLayout ignisSubMenu;
    LinearLayout ignisEmergencyReleaseConfirmationMenu;
    /**
     * Time in milliseconds when Confirm or Cancel was last tapped, or zero when no answer is
     * waiting to close the confirmation menu.
     */
    private long timeUserAnsweredIgnisEmergengencyReleaseConfirmation;
    LinearLayout ignisDropSpacingMenu;
    SeekBar ignisDropSpacingSeekBar;
    LinearLayout ignisGeofencingMenu;

    // Waypoints
    WaypointProfileView waypointProfileView;
    ExpandableRowListView waypointSettingsList;
    SliderRow transectCruiseSpeed;
    SliderRow cruiseSpeed;
    SliderRow droppingPeriod;
    SliderRow dropSpacingRow;
    SliderRow turnRadius;
    RadioButtonRow waypointHeading;
    RadioButtonRow wpMissionOnLostLinkBehavior;
    RadioButtonRow firstWaypointFlightPath;

    // Transects
    ExpandableRowListView transectSettingsList;

    int cameraVideoFeed;

    CameraView cameraView;

    public void onClickVideoFeedButton(View v) {
        showSubMenus(videoFeedSubMenu, null);
    }

    public void onClickNoVideoFeed(View v) {
        changeVideoFeedNone();
        hideAllMenus();
    }

    public void onClickPrimaryVideoFeed(View v) {
        changeVideoFeedPrimary();
        hideAllMenus();
    }

    public void onClickSecondaryVideoFeed(View v) {
        changeVideoFeedSecondary();
        hideAllMenus();
    }

    private void changeVideoFeedPrimary() {
        if (app.mavlinkDrone != null && cameraView.cameraViewSurfaceTexture != null) {
            // Both displays are removed first so only one feed draws into the shared surface
            // texture.
            app.mavlinkDrone.removePrimaryVideoDisplay();
            app.mavlinkDrone.removeSecondaryVideoDisplay();
            app.mavlinkDrone.initializePrimaryVideoDisplay(this, cameraView.cameraViewSurfaceTexture, cameraView.surfaceTextureWidth, cameraView.surfaceTextureHeight);
        }
        // The view is shown and the choice recorded even when no drone or surface texture exists
        // yet.
        cameraView.setVisibility(View.VISIBLE);
        // 1 marks the primary feed, 2 the secondary.
        cameraVideoFeed = 1;
    }

    private void changeVideoFeedSecondary() {
        if (app.mavlinkDrone != null && cameraView.cameraViewSurfaceTexture != null) {
            app.mavlinkDrone.removePrimaryVideoDisplay();
            app.mavlinkDrone.removeSecondaryVideoDisplay();
            app.mavlinkDrone.initializeSecondaryVideoDisplay(this, cameraView.cameraViewSurfaceTexture, cameraView.surfaceTextureWidth, cameraView.surfaceTextureHeight);
        }
        cameraView.setVisibility(View.VISIBLE);
        cameraVideoFeed = 2;
    }

    public void onClickFocusButton(View v) {
        // Focus only applies while the camera view is showing.
        if (cameraView.getVisibility() == View.VISIBLE) {
            showSubMenus(null, null);
            maximizeCamera();
            Toast.makeText(this, StaticApp.getStr(R.string.camera_focus_instructions), Toast.LENGTH_SHORT).show();
            // Later taps on the camera view go to the focus listener instead of the usual
            // handling.
            cameraView.customOnClickListener = onFocusClickListener;
        }
    }
    private OnClickListener onFocusClickListener;

    public void onClickAutoExposureLockControlBar(View v) {
        if (app.mavlinkDrone != null) {
            // Starts true, so with no camera present the tap unlocks both. Absent cameras are
            // skipped in the check but still receive the set call below.
            boolean allLocked = true;
            for (int index = 0; index <= 1; ++index) {
                if (app.mavlinkDrone.hasCamera(index) && !app.mavlinkDrone.getCameraAutoExposureLock(index)) {
                    allLocked = false;
                    break;
                }
            }
            // Acts as a toggle: unlock only when every present camera is already locked, otherwise
            // lock all so they end up in the same state.
            if (allLocked) {
                app.mavlinkDrone.setCameraAutoExposureLock(0, false);
                app.mavlinkDrone.setCameraAutoExposureLock(1, false);
            } else {
                app.mavlinkDrone.setCameraAutoExposureLock(0, true);
                app.mavlinkDrone.setCameraAutoExposureLock(1, true);
            }
        }
    }

    public void onClickFovButton(View v) {
        toggleSubMenu(fovSubMenu);
    }

    public void onClickDecreaseHorizontalFov(View v) {
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        // 0.00174533 radians is 0.1 degree (pi / 1800), so each tap nudges the field of view of
        // camera 1 by a tenth of a degree.
        specs.updateFov(specs.horizontalFov - 0.00174533, specs.verticalFov);
    }

    public void onClickIncreaseHorizontalFov(View v) {
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        specs.updateFov(specs.horizontalFov + 0.00174533, specs.verticalFov);
    }

    public void onClickDecreaseVerticalFov(View v) {
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        specs.updateFov(specs.horizontalFov, specs.verticalFov - 0.00174533);
    }

    public void onClickIncreaseVerticalFov(View v) {
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        specs.updateFov(specs.horizontalFov, specs.verticalFov + 0.00174533);
    }

    public void onClickStartRecord(View v) {
        if (app.mavlinkDrone != null) {
            boolean allRecordVideo = true;
            for (int index = 0; index <= 1; ++index) {
                if (app.mavlinkDrone.hasCamera(index) && !app.mavlinkDrone.getCameraMode(index).equals(Drone.CameraMode.RECORD_VIDEO)) {
                    allRecordVideo = false;
                    break;
                }
            }
            boolean allShootPhoto = true;
            for (int index = 0; index <= 1; ++index) {
                if (app.mavlinkDrone.hasCamera(index) && !app.mavlinkDrone.getCameraMode(index).equals(Drone.CameraMode.SHOOT_PHOTO)) {
                    allShootPhoto = false;
                    break;
                }
            }
            // Cameras in mixed or undetermined modes: do nothing
            if (allRecordVideo == allShootPhoto) {
                return;
            }

            // Every present camera is in video mode, so both start recording. Otherwise every
            // present camera is in photo mode, so both take a photo.
            if (allRecordVideo)  {
                app.mavlinkDrone.startRecordingCamera(0);
                app.mavlinkDrone.startRecordingCamera(1);
            } else {
                app.mavlinkDrone.startPhotoCamera(0);
                app.mavlinkDrone.startPhotoCamera(1);
            }
        }
    }

    public void onClickStopRecord(View v) {
        if (app.mavlinkDrone != null) {
            // Both stops go to both cameras whatever their mode, so one tap ends recording and
            // photo capture alike.
            app.mavlinkDrone.stopRecordingCamera(0);
            app.mavlinkDrone.stopPhotoCamera(0);
            app.mavlinkDrone.stopRecordingCamera(1);
            app.mavlinkDrone.stopPhotoCamera(1);
        }
    }

    public void onClickThermalButton(View v) {
        showSubMenus(thermalDisplayModeSubMenu, null);
    }

    public void onClickThermalCameraVisibleDisplay(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.setCameraThermalDisplayModeVisible(0);
            app.mavlinkDrone.setCameraThermalDisplayModeVisible(1);
        }
    }

    public void onClickThermalCameraIrDisplay(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.setCameraThermalDisplayModeIr(0);
            app.mavlinkDrone.setCameraThermalDisplayModeIr(1);
        }
    }

    public void onClickThermalCameraPipDisplay(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.setCameraThermalDisplayModePip(0);
            app.mavlinkDrone.setCameraThermalDisplayModePip(1);
        }
    }

    public void onClickThermalCameraMsxDisplay(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.setCameraThermalDisplayModeMsx(0);
            app.mavlinkDrone.setCameraThermalDisplayModeMsx(1);
        }
    }

    private boolean chaseMode;
    private KnobListener chaseModeKnobListener;
    private void startChaseMode() {
        if (uas != null) {
            chaseMode = true;
            // Panning and rotating by touch are disabled so the map stays on the drone. The knob
            // listener takes over map control.
            map.setScrollAndRotateGestureEnabled(false);
            map.setKnobListener(chaseModeKnobListener);
            // Yaw is in degrees and the map wants radians, e.g. 90 degrees becomes about 1.571.
            map.moveCamera(app.mavlinkDrone.getDroneLatitude(), app.mavlinkDrone.getDroneLongitude(), map.projection.zoom(), app.mavlinkDrone.getYaw() * Math.PI / 180);
        }
    }
    private void stopChaseMode() {
        map.setKnobListener(null);
        map.setScrollAndRotateGestureEnabled(true);
        chaseMode = false;
    }

    public void onClickUndoTransect(View v) {
        app.transectRegion.undo();
    }

    public void onClickRedoTransect(View v) {
        app.transectRegion.redo();
    }

    public void onClickClearTransect(View v) {
        app.transectRegion.clear();
    }

    public void onClickTransectSettings(View v) {
        if (transectSettingsList.getVisibility() == View.VISIBLE) transectSettingsList.setVisibility(View.GONE);
        else transectSettingsList.setVisibility(View.VISIBLE);
    }

    public void onClickTransectGenerateWaypoints(View v) {
        // Purpose 1 selects a spiral and also fills its center. Any other value gives straight
        // transects with no fill.
        boolean spiral = (app.preferences.getTransectPurpose() == 1);
        boolean fillSpiralCenter = (app.preferences.getTransectPurpose() == 1);
        app.waypointsManager.addTransects(app.transectRegion.polygon, app.transectRegion.transectPath, app.transectRegion.numTransectPathValues, spiral, fillSpiralCenter);
    }

    public void onClickUndoWaypoints(View v) {
        app.waypointsManager.undo();
        // The profile view keeps its own picture of the waypoints and must be told after every
        // undo, redo or clear.
        waypointProfileView.notifyWaypointsChanged();
    }

    public void onClickRedoWaypoints(View v) {
        app.waypointsManager.redo();
        waypointProfileView.notifyWaypointsChanged();
    }

    public void onClickClearWaypoints(View v) {
        app.waypointsManager.clear();
        waypointProfileView.notifyWaypointsChanged();
    }

    public void onClickWaypointsBack(View v) {
        // The settings list and the profile view are never shown together. Map annotations are
        // drawn only while the settings list is open.
        if (waypointSettingsList.getVisibility() == View.VISIBLE) {
            waypointSettingsList.setVisibility(View.GONE);
            waypointProfileView.setVisibility(View.VISIBLE);
            map.drawAnnotations = false;
            waypointProfileView.invalidate();
        }
        else showSubMenus(waypointSubMenu, null);
    }

    public void onClickWaypointsSettings(View v) {
        if (waypointSettingsList.getVisibility() == View.VISIBLE) {
            waypointSettingsList.setVisibility(View.GONE);
            waypointProfileView.setVisibility(View.VISIBLE);
            map.drawAnnotations = false;
            waypointProfileView.invalidate();
        }
        else {
            waypointSettingsList.setVisibility(View.VISIBLE);
            waypointProfileView.setVisibility(View.GONE);
            map.drawAnnotations = true;
            // Descriptions are refreshed on each opening so they match the current preferences.
            updateCruiseSpeedPreference();
            updateDroppingPeriodPreference();
            updateDropSpacingPreference();
            updateTurnRadiusPreference();
            firstWaypointFlightPath.updateDescription();
            waypointHeading.updateDescription();
            wpMissionOnLostLinkBehavior.updateDescription();
        }
    }

    private void updateCruiseSpeedPreference() {
        transectCruiseSpeed.setDescription(app.unitFormatter.formatSpeed(app.preferences.getCruiseSpeedPreference()));
        cruiseSpeed.setDescription(app.unitFormatter.formatSpeed(app.preferences.getCruiseSpeedPreference()));
    }

    private void updateDroppingPeriodPreference() {
        // The stored value is divided by 10 before formatting, e.g. 25 shows as 2.5.
        droppingPeriod.setDescription(app.unitFormatter.formatSmallTime(app.preferences.getIgnisDroppingPeriodPreference() / 10.0));
    }

    private void updateDropSpacingPreference() {
        dropSpacingRow.setDescription(app.unitFormatter.formatDistance(app.preferences.getIgnis2DropSpacingPreference()));
    }

    private void updateTurnRadiusPreference() {
        turnRadius.setDescription(app.unitFormatter.formatDistance(app.preferences.getTurnRangePreference()));
    }

    public void onClickWaypointsSideView(View v) {
        waypointProfileView.notifyWaypointsChanged();
        showSubMenus(waypointSetupSubMenu, null);
    }

    public void onClickStartWaypoints(View v) {
        if (app.mavlinkDrone != null) {
            // The cruise speed preference is narrowed to float for the drone call.
            app.mavlinkDrone.startWaypoints(app.waypointsManager.getWaypointsToStartExecution(), (float)app.preferences.getCruiseSpeedPreference());
            showSubMenus(waypointSubMenu, null);
        }
    }
    public void onClickStopWaypoints(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.stopWaypoints();
        }
    }

    public void onClickEmergencyRelease(View v) {
        // Tapping again while the confirmation is open closes it, leaving only the Ignis menu.
        if (ignisEmergencyReleaseConfirmationMenu.getVisibility() == View.GONE) {
            showSubMenus(ignisSubMenu, ignisEmergencyReleaseConfirmationMenu);
        } else {
            showSubMenus(ignisSubMenu, null);
        }
        // Map padding is recomputed because the menus on screen have changed.
        updateMapPadding();
    }

    private void checkIgnisEmergencyReleaseConfirmationMenu() {
        // Closes the confirmation menu once more than 500 ms have passed since Confirm or Cancel
        // was tapped, so the tap is briefly visible. Zero means no answer is pending, and
        // resetting it to zero makes the menu close only once per answer.
        if (timeUserAnsweredIgnisEmergengencyReleaseConfirmation != 0 && System.currentTimeMillis() - timeUserAnsweredIgnisEmergengencyReleaseConfirmation > 500) {
            timeUserAnsweredIgnisEmergengencyReleaseConfirmation = 0;
            showSubMenus(ignisSubMenu, null);
        }
    }

    public void onClickEmergencyReleaseConfirm(View v) {
        if (app.ignis != null) app.ignis.emergencyRelease();
        // Only records the time. The menu closes later through the timed check.
        timeUserAnsweredIgnisEmergengencyReleaseConfirmation = System.currentTimeMillis();
    }

    public void onClickEmergencyReleaseCancel(View v) {
        timeUserAnsweredIgnisEmergengencyReleaseConfirmation = System.currentTimeMillis();
    }

    public void onClickStartDropping(View v) {
        if (app.ignis != null) app.ignis.dropGroup(10000, false);
    }
    public void onClickStopDropping(View v) {
        if (app.ignis != null) app.ignis.stopDropping();
    }

    public void onClickArmIgnis(View v) {
        if (app.ignis != null) app.ignis.arm();
    }
    public void onClickDisarmIgnis(View v) {
        if (app.ignis != null) app.ignis.disarm();
    }

    public void onClickDropSpacing(View v) {
        if (ignisDropSpacingMenu.getVisibility() == View.GONE) {
            // The seek bar takes whole numbers, so the spacing is rounded, e.g. 7.6 shows as 8.
            ignisDropSpacingSeekBar.setProgress((int)Math.round(app.preferences.getIgnis2DropSpacingPreference()));
            showSubMenus(ignisSubMenu, ignisDropSpacingMenu);
        } else {
            showSubMenus(ignisSubMenu, null);
        }
    }

    public void onClickGeofencing(View v) {
        if (ignisGeofencingMenu.getVisibility() == View.GONE) {
            showSubMenus(ignisSubMenu, ignisGeofencingMenu);
        } else {
            showSubMenus(ignisSubMenu, null);
        }
    }

    public void onClickUndoGeofencing(View v) {
        app.geofence.undo();
    }

    public void onClickRedoGeofencing(View v) {
        app.geofence.redo();
    }

    public void onClickClearGeofencing(View v) {
        app.geofence.clear();
    }
}
