package com.garleno.sharedlibrary.mavlink;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.csv_overlay.CsvOverlay;
import com.garleno.sharedlibrary.elevation_map.ElevationMapIconBuilder;
import com.garleno.sharedlibrary.elevation_map.ElevationMapLegendView;
import com.garleno.sharedlibrary.expandable_row_list.CheckboxRow;
import com.garleno.sharedlibrary.expandable_row_list.CheckboxRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRow;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.sharedlibrary.expandable_row_list.SliderRow;
import com.garleno.sharedlibrary.expandable_row_list.SliderRowCallbacks;
import com.garleno.sharedlibrary.hud.CameraView;
import com.garleno.sharedlibrary.kmz.Kmz;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.ProjectedBitmapAnnotation;
import com.garleno.sharedlibrary.maps.UserLocationAnnotation;
import com.garleno.sharedlibrary.pdf.GeoPdf;
import com.garleno.sharedlibrary.preferences.Preferences;
import com.garleno.sharedlibrary.units.UnitFormatter;
import com.garleno.sharedlibrary.waypoints.WaypointProfileView;
import java.util.ArrayList;
import java.util.Date;

/**
 * Map-based flight screen for a MAVLink drone. onCreate finds every status bar, sub-menu and
 * button. It fills the transect, waypoint and overlay setting lists from stored preferences and
 * adds the mission layers to the map. Slider callbacks write straight into app.preferences, and
 * each row reads its position back from the same preference.
 */
public class MavlinkFlyActivity extends MapActivity
{
    // Drone Status Bar
    FrameLayout statusBarBackground;
    LinearLayout detailedStatusSubMenu;
    TextView uasStatus;
    TextView detailedStatus;
    ImageView gpsSignalStrength;
    ImageView controllerSignalStrength;
    ImageView videoSignalStrength;
    ImageView uasBattery;
    TextView numGpsSatellites;
    TextView uasBatteryPercentage;

    // Files sub-menu
    LinearLayout filesSubMenu;
    LinearLayout missionsListLayout;
    ExpandableRowListView missionsList;

    // Transects sub-menu
    LinearLayout transectSubMenu;
    TextView undoTransectButton;
    TextView redoTransectButton;
    TextView clearTransectButton;
    ExpandableRowListView transectSettingsList;
    SliderRow transectHeading;
    SliderRow transectSpacing;
    SliderRow transectOvershootDistance;
    SliderRow transectAltitude;
    SliderRow transectCruiseSpeed;
    Row transectTimeAlongActivePath;
    Row transectHorizontalDistanceAlongActivePath;
    RadioButtonRow transectPurpose;
    SliderRow transectPhotoOverlap;
    Row transectEstimatedNumPhotos;
    SliderRow transectPhotoPeriod;
    RadioButtonRow transectSelectCamera;
    Row transectDjiCameraHorizontalFov;
    Row transectDjiCameraVerticalFov;
    SliderRow transectCustomCameraHorizontalFov;
    SliderRow transectCustomCameraVerticalFov;

    // Waypoint sub-menu
    TextView undoWaypointsButton;
    TextView redoWaypointsButton;
    TextView clearWaypointsButton;
    ExpandableRowListView waypointSettingsList;

    LinearLayout waypointSetupSubMenu;
    SliderRow cruiseSpeed;
    Row estimatedMissionDuration;
    Row estimatedNumIgnitionSpheres;
    Row averageIgnitionSpacing;
    SliderRow droppingPeriod;
    SliderRow dropSpacingRow;
    SliderRow snapAltitude;
    SliderRow turnRadius;
    String straightPath;
    String safePath;
    RadioButtonRow firstWaypointFlightPath;
    String towardsNextWaypoint;
    String rcControl;
    RadioButtonRow waypointHeading;
    String endMission;
    String continueMission;

    WaypointProfileView waypointProfileView;

    // GPS sub-menu
    LinearLayout gpsSubMenu;
    TextView gpsCorrectionButton;

    // Map recentering sub-menu
    LinearLayout mapRecenteringSubMenu;
    TextView recenterMapButton;
    TextView toggleOverlaysButton;
    private ExpandableRowListView overlaysList;
    private CheckboxRow elevationCheckboxRow;
    int grey;

    // GPS correction submenu
    LinearLayout gpsCorrectionSubMenu;
    TextView markActualHomeLocationButton;
    TextView useReportedHomeLocationButton;

    // Map recentering sub-menu
    TextView centerMapOnUasButton;
    TextView centerMapOnHomeButton;
    TextView centerMapOnUserButton;

    // Controller sub-menu
    LinearLayout controllerSubMenu;
    TextView autoTakeoffButton;
    TextView autoLandingButton;
    LinearLayout confirmLandingSubSubMenu;

    // Camera Sub-menu
    LinearLayout cameraSubMenu;
    TextView focusButton;
    TextView exposureButton;
    LinearLayout videoFeedSubMenu;
    TextView thermalButton;
    LinearLayout thermalDisplayModeSubMenu;
    TextView fovButton;
    LinearLayout fovSubMenu;
    TextView hfovValue;
    TextView vfovValue;
    TextView showPrimaryVideoFeedButton;
    TextView showSecondaryVideoFeedButton;
    ImageView autoExposureLockControlBar;
    Button startRecordingButton;
    Button stopRecordingButton;

    // Ignis Button
    RelativeLayout ignisButton;
    TextView ignisStartButton;
    TextView ignisBatteryVoltage, ignisStatus;
    ImageView ignisIcon;
    ImageView ignisBattery;
    TextView ignisDropCount;
    TextView ignisDropSpacing;
    SeekBar ignisDropSpacingSeekBar;
    TextView ignisTemperature;
    private int numIgnisNotifications;
    LinearLayout ignisEmergencyReleaseConfirmationMenu;
    LinearLayout ignisSubMenu;
    LinearLayout ignisDropSpacingMenu;
    LinearLayout ignisGeofencingMenu;
    TextView undoGeofenceButton;
    TextView redoGeofenceButton;

    // Camera Control Bar
    LinearLayout cameraControlBar;
    CameraView cameraView;
    Switch cameraModeSwitch;
    TextView cameraModeDetails;

    // Battery Sub-menu (RTH confirmation menu is under this too)
    LinearLayout batterySubMenu;
    LinearLayout lowBatteryRthWarningSubSubMenu;
    TextView lowBatteryRthTimer;

    // Navigation bar
    FrameLayout navigationBarBackground;
    FrameLayout rightNavigationBarBackground;
    FrameLayout mapScaleFrame;

    // Altitude Bar
    LinearLayout elevationSideBar;
    ElevationMapLegendView elevationLegend;

    // Lower Drone Status Bar
    LinearLayout lowerDroneStatusBar;
    TextView horizontalSpeed;
    TextView verticalSpeed;
    TextView distance;
    TextView altitude;

    // Low altitude warning display
    LinearLayout lowAltitudeWarning;

    Paint latLngMarkerDescriptionTextPaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from resources, so it is known before any layout pass. It later becomes the map's
        // upper padding.
        droneStatusBarHeight = (int) getResources().getDimension(R.dimen.drone_status_bar_height);

        // Drone Status Bar
        statusBarBackground = (FrameLayout) findViewById(R.id.status_bar_background);
        uasStatus = (TextView) findViewById(R.id.uas_status);
        gpsSignalStrength = (ImageView) findViewById(R.id.gps_signal_strength);
        controllerSignalStrength = (ImageView) findViewById(R.id.controller_signal_strength);
        videoSignalStrength = (ImageView) findViewById(R.id.camera_signal_strength);
        uasBattery = (ImageView) findViewById(R.id.uas_battery);
        numGpsSatellites = (TextView) findViewById(R.id.num_gps_satellites);
        uasBatteryPercentage = (TextView) findViewById(R.id.uas_battery_percentage);
        detailedStatusSubMenu = (LinearLayout) findViewById(R.id.detailed_status_sub_menu);
        detailedStatus = (TextView) findViewById(R.id.detailed_status);

        // Files sub-menu and missions list
        filesSubMenu = (LinearLayout) findViewById(R.id.files_sub_menu);
        TextView showMissionsButton = (TextView) findViewById(R.id.show_missions);
        indicateTextViewIsClickable(showMissionsButton);
        missionsListLayout = (LinearLayout) findViewById(R.id.missions_list_layout);
        missionsList = (ExpandableRowListView) findViewById(R.id.missions_list);
        refreshMissionList();

        // Transect setup menu

        transectSubMenu = (LinearLayout) findViewById(R.id.transects_sub_menu);
        undoTransectButton = (TextView) findViewById(R.id.undo_transect_region);
        indicateTextViewIsClickable(undoTransectButton);
        redoTransectButton = (TextView) findViewById(R.id.redo_transect_region);
        indicateTextViewIsClickable(redoTransectButton);
        clearTransectButton = (TextView) findViewById(R.id.clear_transect_region);
        indicateTextViewIsClickable(clearTransectButton);

        TextView transectSettingsButton = (TextView) findViewById(R.id.transect_region_settings);
        indicateTextViewIsClickable(transectSettingsButton);

        TextView transectGenerateWaypointsButton = (TextView) findViewById(R.id.transect_generate_waypoints);
        indicateTextViewIsClickable(transectGenerateWaypointsButton);

        transectSettingsList = (ExpandableRowListView) findViewById(R.id.transect_settings_list);
        transectHeading = transectSettingsList.addSliderRow("Zig-zag Heading", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // Each heading change is stored and the transects are regenerated at once, before
                // the description is refreshed.
                app.preferences.setTransectZigZagHeading(seekBarProgress);
                app.transectRegion.generateTransects();
                transectHeading.setDescription(seekBarProgress + "\u00B0");
            }

            @Override
            public int getCurrentProgress() {
                return app.preferences.getTransectZigZagHeading();
            }

            @Override
            public int getCurrentMax() {
                // Whole degrees from 0 to 359; 360 would repeat 0.
                return 359;
            }
        });
        // Set once here because the callbacks refresh the description only when the slider moves.
        transectHeading.setDescription(app.preferences.getTransectZigZagHeading() + "\u00B0");
        transectSpacing = transectSettingsList.addSliderRow("Transect Spacing", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // Spacing is stored in whole metres from the slider, and every change regenerates
                // the transects immediately.
                app.preferences.setDistanceBetweenTransects(seekBarProgress);
                app.transectRegion.generateTransects();
                transectSpacing.setDescription(app.unitFormatter.formatDistance(app.preferences.getDistanceBetweenTransects()));
            }

            @Override
            public int getCurrentProgress() {
                // Rounded because the overlap slider stores fractional spacings; 34.6 m shows as
                // step 35.
                return (int) Math.round(app.preferences.getDistanceBetweenTransects());
            }

            @Override
            public int getCurrentMax() {
                return 500;
            }
        });
        transectSpacing.setDescription(app.unitFormatter.formatDistance(app.preferences.getDistanceBetweenTransects()));
        transectOvershootDistance = transectSettingsList.addSliderRow("Overshoot Distance", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // Overshoot is whole metres from 0 to 30. Transects are regenerated on every
                // change.
                app.preferences.setTransectOvershootDistance(seekBarProgress);
                app.transectRegion.generateTransects();
                transectOvershootDistance.setDescription(app.unitFormatter.formatDistance(app.preferences.getTransectOvershootDistance()));
            }

            @Override
            public int getCurrentProgress() {
                return (int) Math.round(app.preferences.getTransectOvershootDistance());
            }

            @Override
            public int getCurrentMax() {
                return 30;
            }
        });
        transectOvershootDistance.setDescription(app.unitFormatter.formatDistance(app.preferences.getTransectOvershootDistance()));

        // Transect usage
        ArrayList<String> transectPurposeDescriptions = new ArrayList<>();
        transectPurposeDescriptions.add(transectPurposeJustFlying);
        transectPurposeDescriptions.add(transectPurposeActivatePayload);
        transectPurposeDescriptions.add(transectPurposeMapping);
        transectPurpose = transectSettingsList.addRadioButtonRow("Usage", transectPurposeDescriptions, new RadioButtonRowCallbacks() {
            @Override
            public void onSelect(int selectedIndex, String description) {
                // These comparisons are by reference. A choice is recognised only when the row
                // passes back the very String objects placed in the list above. An unmatched
                // description leaves the stored purpose unchanged, but it still falls through to
                // the last branch below, which hides every row.
                if (description == transectPurposeJustFlying) {
                    app.preferences.setTransectPurpose(0);
                } else if (description == transectPurposeActivatePayload) {
                    app.preferences.setTransectPurpose(1);
                } else if (description == transectPurposeMapping) {
                    app.preferences.setTransectPurpose(2);
                }

                // This visibility block must stay in step with the start-up copy further down.
                // Mapping (2) shows the altitude, speed, photo and camera rows. Activating a
                // payload (1) shows altitude, speed and the active-path estimates. Anything else
                // hides every row below Usage.
                if (description == transectPurposeMapping) {
                    transectAltitude.setVisibility(View.VISIBLE);
                    transectCruiseSpeed.setVisibility(View.VISIBLE);
                    transectTimeAlongActivePath.setVisibility(View.GONE);
                    transectHorizontalDistanceAlongActivePath.setVisibility(View.GONE);
                    transectPhotoOverlap.setVisibility(View.VISIBLE);
                    transectEstimatedNumPhotos.setVisibility(View.VISIBLE);
                    transectPhotoPeriod.setVisibility(View.VISIBLE);
                    transectSelectCamera.setVisibility(View.VISIBLE);

                    // -1 selects the custom field-of-view sliders. Any other value is an index
                    // passed to the drone's getCameraSpecs. Only one pair of field-of-view rows is
                    // ever shown at a time.
                    if (app.preferences.getCameraParametersSetForMapping() == -1) {
                        transectCustomCameraVerticalFov.setVisibility(View.VISIBLE);
                        transectCustomCameraHorizontalFov.setVisibility(View.VISIBLE);
                        transectDjiCameraVerticalFov.setVisibility(View.GONE);
                        transectDjiCameraHorizontalFov.setVisibility(View.GONE);
                    } else {
                        transectDjiCameraVerticalFov.setVisibility(View.VISIBLE);
                        transectDjiCameraHorizontalFov.setVisibility(View.VISIBLE);
                        transectCustomCameraVerticalFov.setVisibility(View.GONE);
                        transectCustomCameraHorizontalFov.setVisibility(View.GONE);
                    }
                } else if (description == transectPurposeActivatePayload) {
                    transectAltitude.setVisibility(View.VISIBLE);
                    transectCruiseSpeed.setVisibility(View.VISIBLE);
                    transectTimeAlongActivePath.setVisibility(View.VISIBLE);
                    transectHorizontalDistanceAlongActivePath.setVisibility(View.VISIBLE);
                    transectPhotoOverlap.setVisibility(View.GONE);
                    transectEstimatedNumPhotos.setVisibility(View.GONE);
                    transectPhotoPeriod.setVisibility(View.GONE);
                    transectSelectCamera.setVisibility(View.GONE);
                    transectDjiCameraHorizontalFov.setVisibility(View.GONE);
                    transectDjiCameraVerticalFov.setVisibility(View.GONE);
                    transectCustomCameraHorizontalFov.setVisibility(View.GONE);
                    transectCustomCameraVerticalFov.setVisibility(View.GONE);
                } else {
                    transectAltitude.setVisibility(View.GONE);
                    transectCruiseSpeed.setVisibility(View.GONE);
                    transectTimeAlongActivePath.setVisibility(View.GONE);
                    transectHorizontalDistanceAlongActivePath.setVisibility(View.GONE);
                    transectPhotoOverlap.setVisibility(View.GONE);
                    transectEstimatedNumPhotos.setVisibility(View.GONE);
                    transectPhotoPeriod.setVisibility(View.GONE);
                    transectSelectCamera.setVisibility(View.GONE);
                    transectDjiCameraHorizontalFov.setVisibility(View.GONE);
                    transectDjiCameraVerticalFov.setVisibility(View.GONE);
                    transectCustomCameraHorizontalFov.setVisibility(View.GONE);
                    transectCustomCameraVerticalFov.setVisibility(View.GONE);
                }
                transectPurpose.updateDescription();
            }

            @Override
            public String getCurrentValue(ArrayList<String> additionalDescriptions) {
                // Values 0, 1 and 2 map to the three usage strings. Any other stored value returns
                // null.
                int transectPurposeValue = app.preferences.getTransectPurpose();
                if (transectPurposeValue == 0)
                    return transectPurposeJustFlying;
                else if (transectPurposeValue == 1)
                    return transectPurposeActivatePayload;
                else if (transectPurposeValue == 2)
                    return transectPurposeMapping;
                else
                    return null;
            }

        });
        // Shows the stored purpose before any selection is made.
        transectPurpose.updateDescription();

        transectAltitude = transectSettingsList.addSliderRow("Altitude Above Ground Level", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // The old altitude must be read before the new one is stored, because the sweep is
                // given both the previous and the new value.
                double cruiseSpeedPreference = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
                app.preferences.setSnapAltitudeAboveGroundLevelPreference(seekBarProgress);
                app.waypointsManager.sweepSnapAltitudeAgl(cruiseSpeedPreference, (double) seekBarProgress);
                transectAltitude.setDescription(app.unitFormatter.formatDistance(app.preferences.getSnapAltitudeAboveGroundLevelPreference()));
            }

            @Override
            public int getCurrentProgress() {
                return app.preferences.getSnapAltitudeAboveGroundLevelPreference();
            }

            @Override
            public int getCurrentMax() {
                return 500;
            }
        });
        transectAltitude.setDescription(app.unitFormatter.formatDistance(app.preferences.getSnapAltitudeAboveGroundLevelPreference()));

        transectCruiseSpeed = transectSettingsList.addSliderRow(StaticApp.getStr(R.string.cruise_speed), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // Slider steps are tenths of a metre per second: 0..150 covers 0.0 to 15.0 m/s,
                // and 73 stores 7.3.
                app.preferences.setCruiseSpeedPreference(seekBarProgress / 10.0);
                updateCruiseSpeedPreference();
                updateTransectPhotoPeriodAndDistanceDescriptions();
            }

            @Override
            public int getCurrentProgress() {
                // Truncates rather than rounds. A speed written by the overlap slider, such as
                // 12.46 m/s, shows as step 124.
                return (int) (app.preferences.getCruiseSpeedPreference() * 10.0);
            }

            @Override
            public int getCurrentMax() {
                return 150;
            }
        });
        transectCruiseSpeed.setDescription(app.unitFormatter.formatSpeed(app.preferences.getCruiseSpeedPreference()));
        transectTimeAlongActivePath = transectSettingsList.addDisplayRow("Estimated time along active segments    (Generate waypoints to calculate value)");
        transectHorizontalDistanceAlongActivePath = transectSettingsList.addDisplayRow("Horizontal distance along active segments    (Generate waypoints to calculate value)");
        transectEstimatedNumPhotos = transectSettingsList.addDisplayRow("Estimated number of photos");
        transectPhotoPeriod = transectSettingsList.addSliderRow("Time between Photos", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // Slider steps are whole seconds offset by 2, so 0..58 covers 2 to 60 s. These are
                // the same limits the overlap calculation pins the period to.
                app.preferences.setTimeBetweenPhotosPreference(seekBarProgress + 2);
                updateTransectPhotoPeriodAndDistanceDescriptions();
            }

            @Override
            public int getCurrentProgress() {
                // The stored period is truncated before the offset is removed, so 5.9 s shows as
                // step 3.
                return (int) app.preferences.getTimeBetweenPhotosPreference() - 2;
            }

            @Override
            public int getCurrentMax() {
                return 58;
            }
        });
        transectPhotoOverlap = transectSettingsList.addSliderRow("Estimated Photo Overlap", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                double snapAltitudeAgl = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
                // Despite its name, this is the share of each footprint that is not covered by the
                // next one: 70 on the slider gives 1.0 - 0.70 = 0.30, so transects and photos end
                // up 30 % of a footprint apart.
                double percentOverlap = 1.0 - seekBarProgress / 100.0;
                double horizontalFovRadians;
                if (app.preferences.getCameraParametersSetForMapping() == -1) {
                    horizontalFovRadians = app.preferences.getCustomCameraHorizontalFovForMapping();
                } else {
                    CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(app.preferences.getCameraParametersSetForMapping());
                    // With CameraSpecs.default_CameraSpecs nothing has been written yet, so this
                    // slider move changes no preference and spacing, speed and period keep their
                    // old values. The vertical lookup further down runs only after this check has
                    // passed for the same index.
                    if (cameraSpecs == CameraSpecs.default_CameraSpecs)
                        return;
                    horizontalFovRadians = cameraSpecs.horizontalFov;
                }

                // Ground footprint across the flight line, from altitude and horizontal field of
                // view. At 100 m with a 60° field of view, 2 × 100 × tan(30°) ≈ 115.5 m, and at 70
                // % overlap the spacing stored below is 0.30 × 115.5 ≈ 34.6 m. The stored spacing
                // is fractional, which is why the spacing slider rounds it when reading it back.
                double horizontalFovWidthMeters = 2.0 * snapAltitudeAgl * Math.tan(horizontalFovRadians / 2.0);
                double desiredGapBetweenTransectsMeters = horizontalFovWidthMeters;
                double desiredDistanceBetweenTransectsMeters = percentOverlap * desiredGapBetweenTransectsMeters;
                app.preferences.setDistanceBetweenTransects(desiredDistanceBetweenTransectsMeters);

                double verticalFovRadians;
                if (app.preferences.getCameraParametersSetForMapping() == -1) {
                    verticalFovRadians = app.preferences.getCustomCameraVerticalFovForMapping();
                } else {
                    CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(app.preferences.getCameraParametersSetForMapping());
                    verticalFovRadians = cameraSpecs.verticalFov;
                }

                // Same footprint along the flight line. At 100 m with a 45° vertical field of
                // view, 2 × 100 × tan(22.5°) ≈ 82.8 m. At 70 % overlap photos are then 24.9 m
                // apart, and with 2 s between photos the speed needed is 12.4 m/s. That is under
                // the 14 m/s cap, so speed and period are stored as they are.
                double verticalFovWidthMeters = 2.0 * snapAltitudeAgl * Math.tan(verticalFovRadians / 2.0);
                double desiredGapBetweenPhotosMeters = verticalFovWidthMeters;
                double desiredDistanceBetweenPhotosMeters = percentOverlap * desiredGapBetweenPhotosMeters;
                double timeBetweenPhotosSeconds = app.preferences.getTimeBetweenPhotosPreference();
                double desiredSpeedMetersPerSecond = desiredDistanceBetweenPhotosMeters / timeBetweenPhotosSeconds;
                double maxSpeedMetersPerSecond = 14.0;
                // If we are going faster than top speed, slow down
                if (desiredSpeedMetersPerSecond > maxSpeedMetersPerSecond) {
                    timeBetweenPhotosSeconds = Math.round(desiredDistanceBetweenPhotosMeters / maxSpeedMetersPerSecond);
                    if (timeBetweenPhotosSeconds < 2.0) {
                        desiredSpeedMetersPerSecond = desiredDistanceBetweenPhotosMeters / 2.0;
                        timeBetweenPhotosSeconds = 2.0;
                    } else if (timeBetweenPhotosSeconds > 60.0) {
                        desiredSpeedMetersPerSecond = desiredDistanceBetweenPhotosMeters / 60.0;
                        timeBetweenPhotosSeconds = 60.0;
                    } else {
                        desiredSpeedMetersPerSecond = maxSpeedMetersPerSecond;
                    }
                }
                // Speed and period are stored together so that the distance flown between photos
                // matches the overlap. Transects are regenerated last, after the new spacing is in
                // place.
                app.preferences.setCruiseSpeedPreference(desiredSpeedMetersPerSecond);
                app.preferences.setTimeBetweenPhotosPreference(timeBetweenPhotosSeconds);

                app.transectRegion.generateTransects();
            }

            @Override
            public int getCurrentProgress() {
                return interTransectPhotoOverlapPercent();
            }

            @Override
            public int getCurrentMax() {
                return 100;
            }
        });

        updateTransectPhotoPeriodAndDistanceDescriptions();

        // The custom entry is appended after whatever the option list already holds at this point.
        transectSelectCameraOptions.add(transectSelectCustomCameraName);
        transectSelectCamera = transectSettingsList.addRadioButtonRow(StaticApp.getStr(R.string.camera), transectSelectCameraOptions, transectSelectCameraRadioButtonRowCallbacks);
        transectDjiCameraHorizontalFov = transectSettingsList.addDisplayRow("Horizontal Field of View");
        transectDjiCameraVerticalFov = transectSettingsList.addDisplayRow("Vertical Field of View");
        transectCustomCameraHorizontalFov = transectSettingsList.addSliderRow("Horizontal Field of View", new SliderRowCallbacks() {
            // The custom field of view is chosen in whole degrees from 20° to 100°. The slider
            // holds the offset from 20, so progress 40 stores 60°, about 1.047 rad.
            final int minDegrees = 20;
            final int maxDegrees = 100;

            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                double newValue = (minDegrees + seekBarProgress) * Math.PI / 180.0;
                app.preferences.setCustomCameraHorizontalFovForMapping(newValue);
                transectCustomCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(newValue));
            }

            @Override
            public int getCurrentProgress() {
                // Converted back to whole degrees. A stored value under 20° would give negative
                // progress.
                int currentValueDegrees = (int) Math.round(app.preferences.getCustomCameraHorizontalFovForMapping() * 180.0 / Math.PI);
                return currentValueDegrees - minDegrees;
            }

            @Override
            public int getCurrentMax() {
                return maxDegrees - minDegrees;
            }
        });
        transectCustomCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(app.preferences.getCustomCameraHorizontalFovForMapping()));
        transectCustomCameraVerticalFov = transectSettingsList.addSliderRow("Vertical Field of View", new SliderRowCallbacks() {
            final int minDegrees = 20;
            final int maxDegrees = 100;

            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // Same 20° to 100° range and offset as the horizontal slider, stored in radians.
                double newValue = (minDegrees + seekBarProgress) * Math.PI / 180.0;
                app.preferences.setCustomCameraVerticalFovForMapping(newValue);
                transectCustomCameraVerticalFov.setDescription(UnitFormatter.formatAngle(newValue));
            }

            @Override
            public int getCurrentProgress() {
                int currentValueDegrees = (int) Math.round(app.preferences.getCustomCameraVerticalFovForMapping() * 180.0 / Math.PI);
                return currentValueDegrees - minDegrees;
            }

            @Override
            public int getCurrentMax() {
                return maxDegrees - minDegrees;
            }
        });
        transectCustomCameraVerticalFov.setDescription(UnitFormatter.formatAngle(app.preferences.getCustomCameraVerticalFovForMapping()));
        int mappingCameraParametersIndex = app.preferences.getCameraParametersSetForMapping();
        if (mappingCameraParametersIndex == -1) {
            transectDjiCameraVerticalFov.setVisibility(View.GONE);
            transectDjiCameraHorizontalFov.setVisibility(View.GONE);
            transectSelectCamera.setDescription(transectSelectCustomCameraName);
        } else {
            transectCustomCameraVerticalFov.setVisibility(View.GONE);
            transectCustomCameraHorizontalFov.setVisibility(View.GONE);
            // The field-of-view readouts are filled only when a drone object exists.
            // CameraSpecs.default_CameraSpecs clears them to null.
            if (app.mavlinkDrone != null) {
                CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(mappingCameraParametersIndex);
                if (cameraSpecs != CameraSpecs.default_CameraSpecs) {
                    transectDjiCameraVerticalFov.setDescription(UnitFormatter.formatAngle(cameraSpecs.verticalFov));
                    transectDjiCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(cameraSpecs.horizontalFov));
                } else {
                    transectDjiCameraVerticalFov.setDescription(null);
                    transectDjiCameraHorizontalFov.setDescription(null);
                }
            }
        }
        updateTransectSelectCamera();

        // Set visibility of items below purpose based on current purpose
        int transectPurpose = app.preferences.getTransectPurpose();
        if (transectPurpose == 2) {
            transectAltitude.setVisibility(View.VISIBLE);
            transectCruiseSpeed.setVisibility(View.VISIBLE);
            transectTimeAlongActivePath.setVisibility(View.GONE);
            transectHorizontalDistanceAlongActivePath.setVisibility(View.GONE);
            transectPhotoOverlap.setVisibility(View.VISIBLE);
            transectEstimatedNumPhotos.setVisibility(View.VISIBLE);
            transectPhotoPeriod.setVisibility(View.VISIBLE);
            transectSelectCamera.setVisibility(View.VISIBLE);

            if (app.preferences.getCameraParametersSetForMapping() == -1) {
                transectCustomCameraVerticalFov.setVisibility(View.VISIBLE);
                transectCustomCameraHorizontalFov.setVisibility(View.VISIBLE);
                transectDjiCameraVerticalFov.setVisibility(View.GONE);
                transectDjiCameraHorizontalFov.setVisibility(View.GONE);
            } else {
                transectDjiCameraVerticalFov.setVisibility(View.VISIBLE);
                transectDjiCameraHorizontalFov.setVisibility(View.VISIBLE);
                transectCustomCameraVerticalFov.setVisibility(View.GONE);
                transectCustomCameraHorizontalFov.setVisibility(View.GONE);
            }
        }
        else if (transectPurpose == 1) {
            transectAltitude.setVisibility(View.VISIBLE);
            transectCruiseSpeed.setVisibility(View.VISIBLE);
            transectTimeAlongActivePath.setVisibility(View.VISIBLE);
            transectHorizontalDistanceAlongActivePath.setVisibility(View.VISIBLE);
            transectPhotoOverlap.setVisibility(View.GONE);
            transectEstimatedNumPhotos.setVisibility(View.GONE);
            transectPhotoPeriod.setVisibility(View.GONE);
            transectSelectCamera.setVisibility(View.GONE);
            transectDjiCameraHorizontalFov.setVisibility(View.GONE);
            transectDjiCameraVerticalFov.setVisibility(View.GONE);
            transectCustomCameraHorizontalFov.setVisibility(View.GONE);
            transectCustomCameraVerticalFov.setVisibility(View.GONE);
        }
        else {
            transectAltitude.setVisibility(View.GONE);
            transectCruiseSpeed.setVisibility(View.GONE);
            transectTimeAlongActivePath.setVisibility(View.GONE);
            transectHorizontalDistanceAlongActivePath.setVisibility(View.GONE);
            transectPhotoOverlap.setVisibility(View.GONE);
            transectEstimatedNumPhotos.setVisibility(View.GONE);
            transectPhotoPeriod.setVisibility(View.GONE);
            transectSelectCamera.setVisibility(View.GONE);
            transectDjiCameraHorizontalFov.setVisibility(View.GONE);
            transectDjiCameraVerticalFov.setVisibility(View.GONE);
            transectCustomCameraHorizontalFov.setVisibility(View.GONE);
            transectCustomCameraVerticalFov.setVisibility(View.GONE);
        }

        // Waypoint sub-menu behavior
        waypointSubMenu = (LinearLayout) findViewById(R.id.waypoint_sub_menu);
        undoWaypointsButton = (TextView) findViewById(R.id.undo_waypoints);
        indicateTextViewIsClickable(undoWaypointsButton);
        redoWaypointsButton = (TextView) findViewById(R.id.redo_waypoints);
        indicateTextViewIsClickable(redoWaypointsButton);
        clearWaypointsButton = (TextView) findViewById(R.id.clear_waypoints);
        indicateTextViewIsClickable(clearWaypointsButton);
        TextView setupWaypointsButton = (TextView) findViewById(R.id.setup_waypoints);
        indicateTextViewIsClickable(setupWaypointsButton);
        TextView stopPosition2Button = (TextView) findViewById(R.id.stop_waypoints);
        indicateTextViewIsClickable(stopPosition2Button);
        waypointSetupSubMenu = (LinearLayout) findViewById(R.id.waypoint_setup_sub_menu);
        TextView backFromWaypointSetupButton = (TextView) findViewById(R.id.waypoints_back);
        indicateTextViewIsClickable(backFromWaypointSetupButton);
        TextView waypointSettingsButton = (TextView) findViewById(R.id.waypoints_settings);
        indicateTextViewIsClickable(waypointSettingsButton);
        TextView startPositionButton = (TextView) findViewById(R.id.start_waypoints);
        indicateTextViewIsClickable(startPositionButton);
        TextView stopPositionButton = (TextView) findViewById(R.id.stop_waypoints_2);
        indicateTextViewIsClickable(stopPositionButton);

        waypointSettingsList = (ExpandableRowListView) findViewById(R.id.waypoint_settings_list);

        // Mission Duration
        estimatedMissionDuration = waypointSettingsList.addDisplayRow(StaticApp.getStr(R.string.estimated_mission_duration));
        estimatedNumIgnitionSpheres = waypointSettingsList.addDisplayRow(StaticApp.getStr(R.string.estimated_number_of_ignition_spheres));
        averageIgnitionSpacing = waypointSettingsList.addDisplayRow(StaticApp.getStr(R.string.average_ignition_spacing));

        // Snap altitude slider (meters)
        snapAltitude = waypointSettingsList.addSliderRow(StaticApp.getStr(R.string.snap_alt_agl), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // The sweep runs before the store so that it still receives the previous altitude
                // as its first argument. Swapping these two lines would pass the new value twice.
                app.waypointsManager.sweepSnapAltitudeAgl(app.preferences.getSnapAltitudeAboveGroundLevelPreference(), (double) seekBarProgress);
                app.preferences.setSnapAltitudeAboveGroundLevelPreference(seekBarProgress);
                updateTransectPhotoPeriodAndDistanceDescriptions();
                snapAltitude.setDescription(app.unitFormatter.formatDistance((double) seekBarProgress));
            }

            @Override
            public int getCurrentProgress() {
                return app.preferences.getSnapAltitudeAboveGroundLevelPreference();
            }

            @Override
            public int getCurrentMax() {
                return 200;
            }
        });
        snapAltitude.addText("Double-check your mission in the side view after adjusting this");

        // Cruise Speed (meters per second)
        cruiseSpeed = waypointSettingsList.addSliderRow(StaticApp.getStr(R.string.cruise_speed), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                app.preferences.setCruiseSpeedPreference(seekBarProgress / 10.0);
                updateTransectPhotoPeriodAndDistanceDescriptions();
                updateCruiseSpeedPreference();
            }

            @Override
            public int getCurrentProgress() {
                return (int) (app.preferences.getCruiseSpeedPreference() * 10.0);
            }

            @Override
            public int getCurrentMax() {
                return 150;
            }
        });

        // Dropping Period (tenths of a second, slider starts at 2.4 s)
        droppingPeriod = waypointSettingsList.addSliderRow(StaticApp.getStr(R.string.dropping_period), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax)
            {
                // Dropping period is kept in tenths of a second, with 2.4 s as the floor. Progress
                // 0 stores 24, and progress 10 stores 34, i.e. 3.4 s.
                app.preferences.setIgnisDroppingPeriodPreference(seekBarProgress + 24);
                updateDroppingPeriodPreference();
            }

            @Override
            public int getCurrentMax()
            {
                // The slider ends at the stored maximum period. A maximum of 70 tenths gives
                // progress 0..46.
                return app.preferences.getIgnisMaxDroppingPeriodPreference() - 24;
            }

            @Override
            public int getCurrentProgress()
            {
                return app.preferences.getIgnisDroppingPeriodPreference() - 24;
            }
        });

        droppingPeriod.addText("For Ignis with main board firmware version < 570, dropping period is always 2.4 s");

        // Drop Spacing (meters)
        dropSpacingRow = waypointSettingsList.addSliderRow(StaticApp.getStr(R.string.drop_spacing), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax)
            {
                app.preferences.setIgnis2DropSpacingPreference(seekBarProgress);
                updateDropSpacingPreference();
            }

            @Override
            public int getCurrentMax()
            {
                double cruiseSpeed = app.preferences.getCruiseSpeedPreference();
                double maxDroppingPeriod = app.preferences.getIgnisMaxDroppingPeriodPreference();
                // Longest spacing reachable at the current speed: speed × longest period. The
                // period is in tenths of a second, hence the division by 10. At 5 m/s and a
                // maximum of 70 tenths this is 35 m, and the int cast drops any fraction.
                return (int) (cruiseSpeed * maxDroppingPeriod / 10.0);
            }

            @Override
            public int getCurrentProgress()
            {
                // Truncated to whole metres.
                return (int) app.preferences.getIgnis2DropSpacingPreference();
            }
        });
        dropSpacingRow.addText("Ignis will drop one sphere every 7 seconds at its slowest rate. Increase cruise speed to allow for larger drop spacing.");

        if (app.isIgnisEnabled()) {
            estimatedNumIgnitionSpheres.setVisibility(View.VISIBLE);
            averageIgnitionSpacing.setVisibility(View.VISIBLE);
            // Control interface 1 uses a timed dropping period; any other value uses a distance
            // between drops. Exactly one of the two rows is shown. With Ignis disabled, all four
            // Ignis rows are hidden.
            if (app.preferences.getIgnisControlInterface() == 1) {
                droppingPeriod.setVisibility(View.VISIBLE);
                dropSpacingRow.setVisibility(View.GONE);
            } else {
                droppingPeriod.setVisibility(View.GONE);
                dropSpacingRow.setVisibility(View.VISIBLE);
            }
        } else {
            estimatedNumIgnitionSpheres.setVisibility(View.GONE);
            averageIgnitionSpacing.setVisibility(View.GONE);
            droppingPeriod.setVisibility(View.GONE);
            dropSpacingRow.setVisibility(View.GONE);
        }

        // Turn radius (meters)
        turnRadius = waypointSettingsList.addSliderRow(StaticApp.getStr(R.string.turn_radius), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // Turn radius moves in 0.2 m steps: 0..50 covers 0 to 10 m, and 13 stores 2.6 m.
                // Reading back multiplies by 5 and rounds, so fractional stored values snap to the
                // nearest step.
                app.preferences.setTurnRangePreference(seekBarProgress / 5.0);
                updateTurnRadiusPreference();
            }

            @Override
            public int getCurrentProgress() {
                return (int) Math.round(5.0 * app.preferences.getTurnRangePreference());
            }

            @Override
            public int getCurrentMax() {
                return 50;
            }
        });
        turnRadius.addText(StaticApp.getStr(R.string.turn_radius_note));

        // Straight or safe path to first waypoint?
        straightPath = StaticApp.getStr(R.string.straight_flight_path);
        safePath = StaticApp.getStr(R.string.safe_flight_path);
        ArrayList<String> flightPathToFirstWaypoint = new ArrayList<>();
        flightPathToFirstWaypoint.add(straightPath);
        flightPathToFirstWaypoint.add(safePath);
        firstWaypointFlightPath = waypointSettingsList.addRadioButtonRow(StaticApp.getStr(R.string.flight_path_to_first_waypoint), flightPathToFirstWaypoint,
                new RadioButtonRowCallbacks() {
                    @Override
                    public void onSelect(int selectedIndex, String description) {
                        // Reference comparison again. If neither string matches, the stored mode
                        // stays as it was.
                        if (description == straightPath)
                            app.preferences.setGotoFirstWaypointModePreference(Preferences.STRAIGHT);
                        else if (description == safePath)
                            app.preferences.setGotoFirstWaypointModePreference(Preferences.SAFELY);
                        firstWaypointFlightPath.updateDescription();
                    }

                    @Override
                    public String getCurrentValue(ArrayList<String> descriptions) {
                        if (app.preferences.getGotoFirstWaypointModePreference() == Preferences.STRAIGHT) {
                            return straightPath;
                        } else if (app.preferences.getGotoFirstWaypointModePreference() == Preferences.SAFELY) {
                            return safePath;
                        } else {
                            return null;
                        }
                    }
                }
        );

        // Towards next waypoint or RC control?
        towardsNextWaypoint = StaticApp.getStr(R.string.waypoint_heading_towards_next_waypoint);
        rcControl = StaticApp.getStr(R.string.waypoint_heading_rc_control);
        ArrayList<String> waypointHeadingDescriptions = new ArrayList<>();
        waypointHeadingDescriptions.add(towardsNextWaypoint);
        waypointHeadingDescriptions.add(rcControl);
        waypointHeading = waypointSettingsList.addRadioButtonRow(StaticApp.getStr(R.string.waypoint_heading), waypointHeadingDescriptions,
                new RadioButtonRowCallbacks() {
                    @Override
                    public void onSelect(int selectedIndex, String description) {
                        // Heading is stored as 0 for towards the next waypoint and 1 for RC
                        // control. An unmatched string changes nothing.
                        if (description == towardsNextWaypoint)
                            app.preferences.setWaypointHeadingPreference(0);
                        else if (description == rcControl)
                            app.preferences.setWaypointHeadingPreference(1);
                        waypointHeading.updateDescription();
                    }

                    @Override
                    public String getCurrentValue(ArrayList<String> descriptions) {
                        if (app.preferences.getWaypointHeadingPreference() == 0) {
                            return towardsNextWaypoint;
                        } else if (app.preferences.getWaypointHeadingPreference() == 1) {
                            return rcControl;
                        } else {
                            return null;
                        }
                    }
                }
        );


        endMission = StaticApp.getStr(R.string.end_mission);
        continueMission = StaticApp.getStr(R.string.continue_mission);
        ArrayList<String> behaviorString = new ArrayList<>();
        behaviorString.add(endMission);
        behaviorString.add(continueMission);
        wpMissionOnLostLinkBehavior = waypointSettingsList.addRadioButtonRow(
                StaticApp.getStr(R.string.waypoint_mission_lost_link_procedure),
                behaviorString, new RadioButtonRowCallbacks() {
                    @Override
                    public void onSelect(int selectedIndex, String description) {
                        // Anything other than the end-mission string, including an unmatched one,
                        // stores false, so the mission continues.
                        if (description == endMission)
                            app.preferences.setEndWpMissionOnLostLinkPreference(true);
                        else
                            app.preferences.setEndWpMissionOnLostLinkPreference(false);

                        wpMissionOnLostLinkBehavior.updateDescription();
                    }

                    @Override
                    public String getCurrentValue(ArrayList<String> descriptions) {
                        if (app.preferences.getEndWpMissionOnLostLinkPreference()) {
                            return endMission;
                        } else {
                            return continueMission;
                        }
                    }
                }
        );

        waypointProfileView = (WaypointProfileView) findViewById(R.id.waypoint_side_view);

        // GPS sub-menu behavior
        gpsSubMenu = (LinearLayout) findViewById(R.id.gps_sub_menu);
        gpsCorrectionButton = (TextView) findViewById(R.id.gps_correction_button);
        indicateTextViewIsClickable(gpsCorrectionButton);
        if (app.isDevelopmentTablet) {
            // GPS correction is only shown on development tablets
            gpsCorrectionButton.setVisibility(View.VISIBLE);
        }
        recenterMapButton = (TextView) findViewById(R.id.recenter_map_button);
        indicateTextViewIsClickable(recenterMapButton);
        toggleOverlaysButton = (TextView) findViewById(R.id.toggle_overlays_button);
        indicateTextViewIsClickable(toggleOverlaysButton);

        // Start with existing overlays
        pdfOverlays.addAll(app.geoPdfCache.cachedGeoPdfs);
        kmzOverlays.addAll(app.kmzCache.cachedKmzs);
        csvOverlays.addAll(app.csvCache.cachedCsvs);

        overlaysList = (ExpandableRowListView) findViewById(R.id.overlays_list);

        elevationCheckboxRow = overlaysList.addCheckboxRow(StaticApp.getStr(R.string.elevation_map_overlay), new CheckboxRowCallbacks() {
            // Each checkbox keeps its state only in its own callback, and that state starts false.
            // No overlay is on the map when the activity is created, whatever was shown before.
            boolean currentValue = false;

            @Override
            public boolean getCurrentValue() {
                return currentValue;
            }

            @Override
            public void onCheckedChanged(boolean value) {
                currentValue = value;
                if (currentValue) {
                    // The elevation map sits at z -10000. That is below every CSV and KMZ layer (0
                    // and down) and above every GeoPDF (-10001 and down).
                    map.embed(StaticApp.getInstance().elevationMapManager, -10000.0);
                } else {
                    map.remove(StaticApp.getInstance().elevationMapManager);
                }
            }
        });
        elevationCheckboxRow.setIcon(ElevationMapIconBuilder.getIcon(app.colorScale));

        if (app.isDevelopmentTablet) {
            videoOverlayCheckboxRow = overlaysList.addCheckboxRow(StaticApp.getStr(R.string.video_feed_map_overlay), new CheckboxRowCallbacks() {

                boolean currentValue = false;

                @Override
                public boolean getCurrentValue() {
                    return currentValue;
                }

                @Override
                public void onCheckedChanged(boolean value) {
                    currentValue = value;
                }
            });
            videoOverlayCheckboxRow.setIcon(noVideoFeedOverlayCheckboxRowIcon);
            videoOverlayCheckboxRow.setDescription("This is an experimental feature");
        }

        for (int i = 0; i < csvOverlays.size(); ++i) {
            CsvOverlay csvOverlay = csvOverlays.get(i);
            // CSV z indices run 0, -1, -2 … in list order, so earlier files in the cache get the
            // higher index.
            CheckboxRow csvOverlayCheckboxRow = overlaysList.addCheckboxRow(csvOverlay.getFileName(), new CheckboxRowCallbacks() {
                boolean currentValue = false;
                CsvOverlay csvOverlay;
                double zIndex;

                @Override
                public boolean getCurrentValue() {
                    return currentValue;
                }

                @Override
                public void onCheckedChanged(boolean value) {
                    currentValue = value;
                    if (currentValue) {
                        map.embed(csvOverlay, zIndex);
                    } else {
                        map.remove(csvOverlay);
                    }
                }

                // Anonymous classes cannot declare constructors. This method stores the per-row
                // overlay and z index and returns the callback itself, so it can be passed
                // straight to addCheckboxRow.
                CheckboxRowCallbacks initialize(CsvOverlay csv, double z) {
                    zIndex = z;
                    csvOverlay = csv;
                    return this;
                }

            }.initialize(csvOverlay, -i));
            Date lastModifiedDate = new Date(csvOverlay.getLastModifiedTime());
            csvOverlayCheckboxRow.setDescription(dateFormat.format(lastModifiedDate));
            csvOverlayCheckboxRow.setIcon(csvOverlay.icon);
        }

        for (int i = 0; i < kmzOverlays.size(); ++i) {
            Kmz kmz = kmzOverlays.get(i);
            // KMZ z indices continue where the CSVs stop. With 2 CSVs the first KMZ gets -2 and
            // the next -3. They stay above the elevation map only while CSVs plus KMZs number
            // fewer than 10001.
            CheckboxRow kmzCheckboxRow = overlaysList.addCheckboxRow(kmz.getFileName(), new CheckboxRowCallbacks() {
                boolean currentValue = false;
                Kmz kmz;
                double zIndex;

                @Override
                public boolean getCurrentValue() {
                    return currentValue;
                }

                @Override
                public void onCheckedChanged(boolean value) {
                    currentValue = value;
                    if (currentValue) {
                        map.embed(kmz, zIndex);
                    } else {
                        map.remove(kmz);
                    }
                }

                CheckboxRowCallbacks initialize(Kmz k, double z) {
                    kmz = k;
                    zIndex = z;
                    return this;
                }

            }.initialize(kmz, -csvOverlays.size() - i));
            Date lastModifiedDate = new Date(kmz.getLastModifiedTime());
            kmzCheckboxRow.setDescription(dateFormat.format(lastModifiedDate));
            kmzCheckboxRow.setIcon(kmz.icon);
        }

        for (int i = 0; i < pdfOverlays.size(); ++i) {
            GeoPdf geoPdf = pdfOverlays.get(i);
            // GeoPDFs start at -10001 and count down, which keeps every one of them under the
            // elevation map layer.
            CheckboxRow geoPdfCheckboxRow = overlaysList.addCheckboxRow(geoPdf.getFileName(), new CheckboxRowCallbacks() {
                boolean currentValue = false;
                GeoPdf geoPdf;
                double zIndex;

                @Override
                public boolean getCurrentValue() {
                    return currentValue;
                }

                @Override
                public void onCheckedChanged(boolean value) {
                    currentValue = value;
                    if (currentValue) {
                        map.embed(geoPdf, zIndex);
                    } else {
                        map.remove(geoPdf);
                    }
                }

                CheckboxRowCallbacks initialize(GeoPdf geoPdf, double z) {
                    zIndex = z;
                    this.geoPdf = geoPdf;
                    return this;
                }

            }.initialize(geoPdf, -10001 - i));
            Date lastModifiedDate = new Date(geoPdf.getLastModifiedTime());
            geoPdfCheckboxRow.setDescription(dateFormat.format(lastModifiedDate));
            geoPdfCheckboxRow.setIcon(geoPdf.thumbnail);
        }

        for (int i = 0; i < app.projectedVideoOverlays.size(); ++i) {
            ProjectedBitmapAnnotation projectedVideoOverlay = app.projectedVideoOverlays.get(i);
            // Rows are named from the capture timestamp plus ".bin", and the same timestamp
            // supplies the date shown.
            CheckboxRow projctedBitmapAnnotationCheckbox = overlaysList.addCheckboxRow(projectedVideoOverlay.lastSetParameters.timestamp + ".bin", new CheckboxRowCallbacks() {
                boolean currentValue = false;
                ProjectedBitmapAnnotation pba;

                @Override
                public boolean getCurrentValue() {
                    return currentValue;
                }

                @Override
                public void onCheckedChanged(boolean value) {
                    currentValue = value;
                    if (currentValue) {
                        map.addProjectedBitmapAnnotation(pba);
                        // Checking also feeds the annotation into the fire map. Unchecking only
                        // removes it from the map and leaves that update in place.
                        app.fireMap.updateWith(pba);
                    } else {
                        map.removeProjectedBitmapAnnotation(pba);
                    }
                }

                CheckboxRowCallbacks initialize(ProjectedBitmapAnnotation annotation) {
                    pba = annotation;
                    return this;
                }

            }.initialize(projectedVideoOverlay));
            Date lastModifiedDate = new Date(projectedVideoOverlay.lastSetParameters.timestamp);
            projctedBitmapAnnotationCheckbox.setDescription(dateFormat.format(lastModifiedDate));
            projctedBitmapAnnotationCheckbox.setIcon(projectedVideoOverlay.getBitmap());
        }

        gpsCorrectionSubMenu = (LinearLayout) findViewById(R.id.gps_correction_sub_menu);
        markActualHomeLocationButton = (TextView) findViewById(R.id.mark_actual_home_location_button);
        useReportedHomeLocationButton = (TextView) findViewById(R.id.use_reported_home_location_button);
        indicateTextViewIsClickable(markActualHomeLocationButton);
        indicateTextViewIsClickable(useReportedHomeLocationButton);

        mapRecenteringSubMenu = (LinearLayout) findViewById(R.id.map_recentering_sub_menu);
        centerMapOnUasButton = (TextView) findViewById(R.id.center_map_on_uas_button);
        indicateTextViewIsClickable(centerMapOnUasButton);
        centerMapOnHomeButton = (TextView) findViewById(R.id.center_map_on_home_button);
        indicateTextViewIsClickable(centerMapOnHomeButton);
        centerMapOnUserButton = (TextView) findViewById(R.id.center_map_on_user_button);
        indicateTextViewIsClickable(centerMapOnUserButton);

        controllerSubMenu = (LinearLayout) findViewById(R.id.controller_sub_menu);
        autoTakeoffButton = (TextView) findViewById(R.id.auto_takeoff);
        indicateTextViewIsClickable(autoTakeoffButton);
        autoLandingButton = (TextView) findViewById(R.id.auto_landing);
        indicateTextViewIsClickable(autoLandingButton);
        // Both auto takeoff and auto landing start disabled.
        setAutoTakeoffEnabled(false);
        setAutoLandingEnabled(false);
        TextView stopAutoTakeoffLandingButton = (TextView) findViewById(R.id.stop_auto_takeoff_landing);
        indicateTextViewIsClickable(stopAutoTakeoffLandingButton);
        confirmLandingSubSubMenu = (LinearLayout) findViewById(R.id.confirm_auto_landing_sub_sub_menu);
        TextView confirmAutoLandingButton = (TextView) findViewById(R.id.confirm_landing);
        indicateTextViewIsClickable(confirmAutoLandingButton);

        // Camera sub-menu behavior
        cameraSubMenu = (LinearLayout) findViewById(R.id.camera_sub_menu);
        TextView showVideoFeedButton = (TextView) findViewById(R.id.video_feed_button);
        indicateTextViewIsClickable(showVideoFeedButton);
        thermalButton = (TextView) findViewById(R.id.thermal_button);
        indicateTextViewIsClickable(thermalButton);
        exposureButton = (TextView) findViewById(R.id.exposure_button);
        indicateTextViewIsClickable(exposureButton);
        focusButton = (TextView) findViewById(R.id.touch_focus_button);
        indicateTextViewIsClickable(focusButton);
        fovButton = (TextView) findViewById(R.id.fov_button);
        indicateTextViewIsClickable(fovButton);
        if (app.isDevelopmentTablet) {
            fovButton.setVisibility(View.VISIBLE);
        }

        videoFeedSubMenu = (LinearLayout) findViewById(R.id.video_feed_sub_menu);
        TextView noVideoFeedButton = (TextView) findViewById(R.id.no_video_feed_button);
        indicateTextViewIsClickable(noVideoFeedButton);
        showPrimaryVideoFeedButton = (TextView) findViewById(R.id.primary_video_feed_button);
        indicateTextViewIsClickable(showPrimaryVideoFeedButton);
        showSecondaryVideoFeedButton = (TextView) findViewById(R.id.secondary_video_feed_button);
        indicateTextViewIsClickable(showSecondaryVideoFeedButton);

        thermalDisplayModeSubMenu = (LinearLayout) findViewById(R.id.thermal_camera_display_sub_menu);
        TextView visibleDisplayButton = (TextView) findViewById(R.id.visible_display_button);
        indicateTextViewIsClickable(visibleDisplayButton);
        TextView irDisplayButton = (TextView) findViewById(R.id.ir_display_button);
        indicateTextViewIsClickable(irDisplayButton);
        TextView pipDisplayButton = (TextView) findViewById(R.id.pip_button);
        indicateTextViewIsClickable(pipDisplayButton);
        TextView msxDisplayButton = (TextView) findViewById(R.id.msx_button);
        indicateTextViewIsClickable(msxDisplayButton);

        cameraControlBar = (LinearLayout) findViewById(R.id.camera_controls_bar);
        cameraModeSwitch = (Switch) findViewById(R.id.camera_mode_switch);
        cameraModeDetails = (TextView) findViewById(R.id.camera_mode_details);
        startRecordingButton = (Button) findViewById(R.id.start_recording_button);
        stopRecordingButton = (Button) findViewById(R.id.stop_recording_button);
        autoExposureLockControlBar = (ImageView) findViewById(R.id.auto_exposure_lock_control_bar);

        // Battery sub-menu behavior
        batterySubMenu = (LinearLayout) findViewById(R.id.uas_battery_sub_menu);
        lowBatteryRthWarningSubSubMenu = (LinearLayout) findViewById(R.id.low_battery_go_home_confirmation_sub_sub_menu);
        lowBatteryRthTimer = (TextView) findViewById(R.id.low_battery_go_home_timer);
        TextView rthNow = (TextView) findViewById(R.id.low_battery_go_home_now);
        indicateTextViewIsClickable(rthNow);
        TextView rthCancel = (TextView) findViewById(R.id.low_battery_go_home_cancel);
        indicateTextViewIsClickable(rthCancel);

        // Find the ignis sub-menu
        ignisSubMenu = (LinearLayout) findViewById(R.id.ignis_sub_menu);

        navigationBarBackground = (FrameLayout) findViewById(R.id.navigation_bar_background);
        rightNavigationBarBackground = (FrameLayout) findViewById(R.id.right_navigation_bar_background);
        mapScaleFrame = (FrameLayout) findViewById(R.id.map_scale_frame);
        cameraView = (CameraView) findViewById(R.id.camera_view);
        cameraView.userSurfaceTextureListener = surfaceTextureListener;
        // These casts require app.mavlinkDrone to be a MavlinkDrone here. Any other type throws
        // ClassCastException, and null throws NullPointerException on the field access.
        cameraView.pipPosition = ((MavlinkDrone) app.mavlinkDrone).pictureInPicturePosition;
        cameraView.hudInfo = ((MavlinkDrone) app.mavlinkDrone).hudInfo;
        cameraView.visualCameraProjection = ((MavlinkDrone) app.mavlinkDrone).camera0Projection;
        cameraView.thermalCameraProjection = ((MavlinkDrone) app.mavlinkDrone).camera1Projection;
        cameraView.lltm = ((MavlinkDrone) app.mavlinkDrone).cameraProjectionUpdateLltm;
        changeVideoFeedNone();
        fovSubMenu = (LinearLayout) findViewById(R.id.fov_sub_menu);
        hfovValue = (TextView) findViewById(R.id.hfov_value);
        vfovValue = (TextView) findViewById(R.id.vfov_value);
        // The status bar height read at the start of onCreate becomes the map's top padding.
        upperDroneStatusBarPaddingRequired = droneStatusBarHeight;

        // Ignis
        ignisButton = (RelativeLayout) findViewById(R.id.ignis_button);
        // The Ignis button is shown only when Ignis is enabled.
        if(!app.isIgnisEnabled()) {
            ignisButton.setVisibility(View.GONE);
        }else {
            ignisButton.setVisibility(View.VISIBLE);
        }
        ignisIcon =  (ImageView) findViewById(R.id.ignis_icon);
        ignisStartButton = (TextView) findViewById(R.id.ignis_start);
        indicateTextViewIsClickable(ignisStartButton);
        indicateTextViewIsClickable((TextView) findViewById(R.id.ignis_stop));
        indicateTextViewIsClickable((TextView) findViewById(R.id.ignis_emergency_release));
        ignisBattery = (ImageView) findViewById(R.id.ignis_battery_icon);
        ignisDropCount = (TextView) findViewById(R.id.ignis_drop_count);
        ignisBatteryVoltage = (TextView) findViewById(R.id.ignis_battery_voltage);
        ignisStatus = (TextView) findViewById(R.id.ignis_status);
        ignisDropSpacing = (TextView) findViewById(R.id.ignis_drop_spacing);
        indicateTextViewIsClickable(ignisDropSpacing);
        ignisDropSpacingSeekBar = (SeekBar) findViewById(R.id.ignis_drop_spacing_sub_sub_menu_slider);
        // Integer arithmetic. With a maximum period of 70 tenths this gives 70 × 15 / 10 = 105.
        // That equals the drop-spacing row's maximum at 15 m/s, the top of the cruise-speed
        // slider.
        ignisDropSpacingSeekBar.setMax((app.preferences.getIgnisMaxDroppingPeriodPreference() * 15) / 10);
        ignisDropSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                app.preferences.setIgnis2DropSpacingPreference(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        ignisTemperature = (TextView) findViewById(R.id.ignis_temperature);
        numIgnisNotifications = app.ignis.getNumNotifications();

        ignisEmergencyReleaseConfirmationMenu = (LinearLayout) findViewById(R.id.ignis_emergency_release_sub_sub_menu);
        TextView ignisEmergencyReleaseYes = (TextView) findViewById(R.id.ignis_emergency_release_yes);
        indicateTextViewIsClickable(ignisEmergencyReleaseYes);
        TextView ignisEmergencyReleaseNo = (TextView) findViewById(R.id.ignis_emergency_release_cancel);
        indicateTextViewIsClickable(ignisEmergencyReleaseNo);

        ignisDropSpacingMenu = (LinearLayout) findViewById(R.id.ignis_drop_spacing_sub_sub_menu);

        ignisGeofencingMenu = (LinearLayout) findViewById(R.id.ignis_geofencing_sub_sub_menu);
        undoGeofenceButton = (TextView) findViewById(R.id.undo_geofencing);
        indicateTextViewIsClickable(undoGeofenceButton);
        redoGeofenceButton = (TextView) findViewById(R.id.redo_geofencing);
        indicateTextViewIsClickable(redoGeofenceButton);
        TextView clearGeofenceButton = (TextView) findViewById(R.id.clear_geofence);
        indicateTextViewIsClickable(clearGeofenceButton);

        // Waypoint status menu
        waypointStatusMenu = (LinearLayout) findViewById(R.id.waypoint_status_menu);
        waypointStatusDisplay = (TextView) findViewById(R.id.waypoint_status_display);

        waypointStatusMenu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getVisibility() == View.VISIBLE) {
                    // Padding is updated only when the height actually changes, so repeated
                    // layouts at the same size do not call updateMapPadding again.
                    if (waypointStatusDisplayPaddingRequired != v.getHeight()) {
                        waypointStatusDisplayPaddingRequired = v.getHeight();
                        updateMapPadding();
                    }
                } else if (waypointStatusDisplayPaddingRequired != 0) {
                    // While the menu is not visible, the stored padding takes the view's current
                    // height. Once it is 0, nothing further happens.
                    waypointStatusDisplayPaddingRequired = v.getHeight();
                    updateMapPadding();
                }
            }
        });

        // Low altitude warning display
        lowAltitudeWarning = (LinearLayout) findViewById(R.id.low_altitude_warning);
        lowAltitudeWarning.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getVisibility() == View.VISIBLE) {
                    // Same rule as the waypoint status menu: refresh the map padding only when the
                    // warning's height contribution changes.
                    if (lowAltitudeWarningPaddingRequired != v.getHeight()) {
                        lowAltitudeWarningPaddingRequired = v.getHeight();
                        updateMapPadding();
                    }
                } else if (lowAltitudeWarningPaddingRequired != 0) {
                    lowAltitudeWarningPaddingRequired = v.getHeight();
                    updateMapPadding();
                }
            }
        });

        // Altitude Bar
        elevationSideBar = (LinearLayout) findViewById(R.id.elevation_bar_background);
        elevationLegend = (ElevationMapLegendView) findViewById(R.id.elevation_legend);

        // Lower Drone Status Bar
        lowerDroneStatusBar = (LinearLayout) findViewById(R.id.lower_drone_status_bar);
        // Deferred with post so the height is read after the bar has been laid out. At this point
        // in onCreate it is still 0.
        lowerDroneStatusBar.post(new Runnable() {

            @Override
            public void run() {
                lowerDroneStatusBarHeight = lowerDroneStatusBar.getHeight();
                lowerDroneStatusBarPaddingRequired = lowerDroneStatusBarHeight;
                updateMapPadding();
            }
        });

        horizontalSpeed = (TextView) findViewById(R.id.horizontal_speed);
        verticalSpeed = (TextView) findViewById(R.id.vertical_speed);
        distance = (TextView) findViewById(R.id.distance);
        altitude = (TextView) findViewById(R.id.altitude);

        grey = StaticApp.getContext().getResources().getColor(R.color.grey);
        white = StaticApp.getContext().getResources().getColor(R.color.white);

        // Add fire map (for projected camera view) to the map
        map.addProjectedBitmapAnnotation(app.fireMap);

        // Add Ignis to the map
        map.add(app.ignis, 3.0);

        // Mark where user is
        map.add(new UserLocationAnnotation(), 4.0);

        // Map layers by z index: Ignis 3.0, user location 4.0, transect region 4.5, geofence 5.0,
        // with waypoints on top at 6.0. The fire map is added separately as a projected bitmap.
        map.add(app.transectRegion, 4.5);
        map.add(app.geofence, 5.0);
        map.add(app.waypointsManager, 6.0);
        // Waypoint interaction starts disabled.
        app.waypointsManager.setInteractionEnabled(false);

        // Tapping the compass stops chase mode and turns the map back to north up
        map.setOnCompassClickListener(new com.garleno.sharedlibrary.maps.OnClickListener() {
            @Override
            public void onClick(float x, float y, MapCanvasProjection projection) {
                stopChaseMode();
                // Keeps the current centre and zoom and sets only the bearing to 0.
                map.moveCamera(map.projection.centerLat(), map.projection.centerLng(), map.projection.zoom(), 0.0);
            }
        });

        // Anti-aliased, centred text at the minor text size, used for lat/lng marker descriptions.
        latLngMarkerDescriptionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        latLngMarkerDescriptionTextPaint.setTextSize(getResources().getDimension(R.dimen.minor_text_size));
        latLngMarkerDescriptionTextPaint.setTextAlign(Paint.Align.CENTER);
    }

}
