/*
 * Runs the main flight screen for a MAVLink drone on top of the MapActivity map. onCreate finds
 * the views, builds the transect, waypoint and overlay setting rows, and adds the mission layers
 * to the map. Each time render() runs, it reads app.mavlinkDrone, app.ignis, app.waypointsManager
 * and app.transectRegion and writes their state into text, icons, map annotations and
 * elevation-map requests. Taps arrive through the public onClick* handlers and the map click and
 * compass callbacks. Most of them go through showSubMenus, which keeps at most one submenu and one
 * sub-sub-menu open and turns map editing on or off to match. The slider and radio callbacks write
 * app.preferences, and render reads those values back, so every view shows the same value
 * whichever control changed it. Each bar that can appear records its size in a per-edge padding
 * field, and updateMapPadding sums those fields so the map and the minimized camera view stay
 * clear of whatever is showing.
 */
package com.garleno.sharedlibrary.mavlink;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.garleno.sharedlibrary.BatteryDisplayVoltage;
import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.DroneMapAnnotation;
import com.garleno.sharedlibrary.KnobListener;
import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.UpdateTransectPhotos;
import com.garleno.sharedlibrary.csv_overlay.CsvOverlay;
import com.garleno.sharedlibrary.elevation_map.ElevationMapLegendView;
import com.garleno.sharedlibrary.expandable_row_list.CheckboxRow;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRow;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.sharedlibrary.expandable_row_list.SliderRow;
import com.garleno.sharedlibrary.hud.CameraView;
import com.garleno.sharedlibrary.hud.OnClickListener;
import com.garleno.sharedlibrary.kmz.Kmz;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.maps.MapMarker;
import com.garleno.sharedlibrary.pdf.GeoPdf;
import com.garleno.sharedlibrary.speech_bubble.SpeechBubbleGenerator;
import com.garleno.sharedlibrary.units.UnitFormatter;
import com.garleno.sharedlibrary.waypoints.WaypointProfileView;
import java.text.DateFormat;
import java.util.ArrayList;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Bundle;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.elevation_map.ElevationMapIconBuilder;
import com.garleno.sharedlibrary.expandable_row_list.CheckboxRowCallbacks;
import com.garleno.sharedlibrary.expandable_row_list.SliderRowCallbacks;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.ProjectedBitmapAnnotation;
import com.garleno.sharedlibrary.maps.UserLocationAnnotation;
import com.garleno.sharedlibrary.preferences.Preferences;
import java.util.Date;
import android.graphics.Color;
import android.util.TypedValue;
import com.garleno.sharedlibrary.units.LatLngFormatter;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;
import com.garleno.sharedlibrary.expandable_row_list.MissionRow;
import com.garleno.sharedlibrary.maps.LatLng;
import android.content.res.Resources;
import android.view.ViewGroup;
import com.garleno.sharedlibrary.mission.Missions;
import android.widget.Toast;
import com.garleno.sharedlibrary.Drone;

/**
 * Gets the map, its projection, the system bar sizes (statusBarHeight, navigationBarHeight,
 * rightNavigationBar) and the render and onMapClick hooks from MapActivity. getLayoutId below
 * names the layout that every findViewById call reads.
 */
public class MavlinkFlyActivity extends MapActivity {


    /**
     * Pixel height of one bar row, read from R.dimen.drone_status_bar_height at the top of
     * onCreate before anything uses it. The upper status bar, an open submenu and an open
     * sub-sub-menu each reserve exactly this much top padding.
     */
    int droneStatusBarHeight = 0;
    /**
     * Real height of the lower status bar. It is known only after layout, so the Runnable posted
     * from onCreate fills it in, and it stays 0 until then.
     */
    int lowerDroneStatusBarHeight = 0;


    // Visual elements
    StaticApp app = StaticApp.getInstance();

    /**
     * Set as cameraView's user listener. Only texture destruction does anything here: both video
     * displays are detached from the drone, so neither keeps drawing into a texture that is going
     * away.
     */
    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if(app.mavlinkDrone != null) {
                app.mavlinkDrone.removePrimaryVideoDisplay();
                app.mavlinkDrone.removeSecondaryVideoDisplay();
            }
            // Under the SurfaceTextureListener contract, returning false means TextureView does
            // not release the SurfaceTexture after this callback.
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {}

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
    };
    /**
     * Drone marker. It stays null until render first sees a known drone position, then is added at
     * z 10.0 with a click listener that toggles chase mode; startChaseMode does nothing while it
     * is null.
     */
    DroneMapAnnotation uas;
    /**
     * Home marker. It is created on the first frame with a known home position, added at z 2.0,
     * and moved on later frames rather than recreated.
     */
    MapMarker homeLocation;
    /**
     * Single reusable info bubble for the last tapped map point, null until the first plain map
     * tap. Tapping the bubble removes it from the map, but the object is kept and reused on the
     * next tap.
     */
    MapMarker latLngMarkerDescription = null;
    /**
     * Turns the bubble's text lines into a bitmap each time a plain map tap rebuilds the info
     * bubble.
     */
    SpeechBubbleGenerator sbg = new SpeechBubbleGenerator();
    TextView uasStatus;
    TextView detailedStatus;
    ImageView uasBattery;
    TextView uasBatteryPercentage;
    TextView altitude;
    TextView horizontalSpeed;
    TextView verticalSpeed;
    ImageView ignisIcon;
    RelativeLayout ignisButton;
    ImageView ignisBattery;
    TextView ignisBatteryVoltage;
    TextView ignisTemperature;
    TextView ignisStatus;
    TextView ignisDropCount;
    TextView ignisDropSpacing;
    TextView ignisStartButton;
    /**
     * render shows the start button and hides the stop button on every frame in which the camera
     * control bar is visible.
     */
    Button startRecordingButton;
    Button stopRecordingButton;
    ImageView videoSignalStrength;
    ImageView controllerSignalStrength;
    ImageView gpsSignalStrength;
    TextView numGpsSatellites;
    TextView lowBatteryRthTimer;
    TextView cameraModeDetails;
    Switch cameraModeSwitch;
    ImageView autoExposureLockControlBar;
    /**
     * Video view that also carries the touch state render polls every frame: virtual joystick
     * deltas, zoom circle diameters, the maximized flag and a one-shot customOnClickListener used
     * for tap-to-focus.
     */
    CameraView cameraView;
    LinearLayout lowerDroneStatusBar;
    LinearLayout videoFeedSubMenu;
    LinearLayout fovSubMenu;
    TextView hfovValue;
    TextView vfovValue;
    LinearLayout cameraControlBar;

    // Static map overlays
    FrameLayout statusBarBackground;
    /**
     * Waypoint start status line. It is shown during the 5 second window after the drone's start
     * status time and contributes its height to the bottom padding.
     */
    LinearLayout waypointStatusMenu;
    TextView waypointStatusDisplay;
    /**
     * Elevation legend side bar. Its width becomes the left padding whenever render shows it.
     */
    LinearLayout elevationSideBar;
    ElevationMapLegendView elevationLegend;

    // Status bars
    LinearLayout confirmLandingSubSubMenu;

    // Main menu bar
    TextView showPrimaryVideoFeedButton;
    TextView showSecondaryVideoFeedButton;
    TextView centerMapOnUasButton;
    TextView centerMapOnHomeButton;
    TextView centerMapOnUserButton;
    TextView focusButton;
    TextView exposureButton;
    TextView fovButton;
    TextView thermalButton;
    TextView autoTakeoffButton;
    TextView autoLandingButton;
    TextView recenterMapButton;
    TextView gpsCorrectionButton;
    TextView toggleOverlaysButton;
    /**
     * Low altitude warning banner. render shows it only while flying below the low altitude
     * preference, and its height is added to the bottom padding.
     */
    LinearLayout lowAltitudeWarning;

    // Submenus
    LinearLayout batterySubMenu;
    LinearLayout gpsSubMenu;
    LinearLayout controllerSubMenu;
    LinearLayout cameraSubMenu;
    LinearLayout ignisSubMenu;
    LinearLayout waypointSubMenu;
    LinearLayout filesSubMenu;
    LinearLayout detailedStatusSubMenu;
    LinearLayout ignisGeofencingMenu;
    LinearLayout ignisEmergencyReleaseConfirmationMenu;
    LinearLayout ignisDropSpacingMenu;
    LinearLayout lowBatteryRthWarningSubSubMenu;
    LinearLayout thermalDisplayModeSubMenu;
    LinearLayout mapRecenteringSubMenu;

    /**
     * True while the map follows the drone's position and heading every frame. Scroll and rotate
     * gestures stay disabled for that time, and a knob listener watches for a long drag to leave
     * the mode.
     */
    private boolean chaseMode;

    // Remember previous button states to recognize when a button is pressed
    private boolean c1PreviouslyPressed;
    /**
     * Cleared together with c1PreviouslyPressed whenever render finds no drone object.
     */
    private boolean c2PreviouslyPressed;

    // Geofence submenu elements
    TextView undoGeofenceButton;
    TextView redoGeofenceButton;

    // Waypoint submenus
    LinearLayout waypointSetupSubMenu;
    ExpandableRowListView waypointSettingsList;
    TextView undoWaypointsButton;
    TextView redoWaypointsButton;
    /**
     * Radio row labels loaded from string resources in onCreate. The radio callbacks compare the
     * chosen description with these using ==, so a match holds only when the row hands back the
     * same String object that was put into its options list.
     */
    String continueMission;
    String straightPath;
    String safePath;
    RadioButtonRow firstWaypointFlightPath;
    RadioButtonRow wpMissionOnLostLinkBehavior;
    /**
     * Read-only rows whose descriptions render rewrites every frame from
     * app.waypointsManager.missionStats.
     */
    Row estimatedMissionDuration;
    Row estimatedNumIgnitionSpheres;
    Row averageIgnitionSpacing;
    /**
     * Shown instead of dropSpacingRow when the dropper is enabled and getIgnisControlInterface()
     * returns 1.
     */
    SliderRow droppingPeriod;
    SliderRow cruiseSpeed;
    SliderRow turnRadius;
    SliderRow snapAltitude;
    String towardsNextWaypoint;
    RadioButtonRow waypointHeading;
    /**
     * Shown when the dropper is enabled and the control interface is anything other than 1. Its
     * maximum depends on the current cruise speed.
     */
    SliderRow dropSpacingRow;
    String endMission;
    String rcControl;
    TextView clearWaypointsButton;
    /**
     * Drone-to-home distance text. It shows the unknown distance form whenever the drone or home
     * position is NaN.
     */
    TextView distance;
    /**
     * Side view of the mission. It must be told about waypoint edits through
     * notifyWaypointsChanged after each undo, redo, clear or map tap, and while it is showing the
     * map's annotations are turned off.
     */
    WaypointProfileView waypointProfileView;

    LinearLayout gpsCorrectionSubMenu;
    /**
     * Both home correction buttons turn grey in render while the drone reports no home position,
     * and white once it does.
     */
    TextView markActualHomeLocationButton;
    TextView useReportedHomeLocationButton;
    /**
     * Anti-aliased, centered paint with the minor text size. It is set up at the end of onCreate
     * and used for every info bubble.
     */
    Paint latLngMarkerDescriptionTextPaint;
    /**
     * Backgrounds behind the system navigation bar, on the right or at the bottom.
     * onStatusBarRevealed pads the one on the active side, and onStatusBarHidden clears both.
     */
    FrameLayout rightNavigationBarBackground;
    FrameLayout navigationBarBackground;
    FrameLayout mapScaleFrame;

    /**
     * Writes the drop spacing preference on every progress change. That includes setProgress calls
     * from onClickDropSpacing, because SeekBar reports programmatic changes to its listener with
     * fromUser false.
     */
    SeekBar ignisDropSpacingSeekBar;


    // Ignition variables
    private int numIgnisNotifications;


    // User settings menu
    ExpandableRowListView missionsList;
    /**
     * Panel holding missionsList. It opens only through onClickShowMissions, and showSubMenus
     * closes it and discards unsaved row edits.
     */
    LinearLayout missionsListLayout;
    /**
     * Local metres converter. render recentres it on the drone each frame before measuring the
     * drone-to-home distance, so its starting center of 0, 0 is replaced before its first use.
     */
    LatLngToMeters distanceCalculator = new LatLngToMeters(0.0, 0.0);


    // Colors for waypoint control buttons
    int grey;
    /**
     * Enabled and disabled text colours, loaded from R.color in onCreate. Many buttons switch
     * between the two every frame, and setAutoTakeoffEnabled and setAutoLandingEnabled rely on
     * them too.
     */
    int white;

    // Transect submenu
    LinearLayout transectSubMenu;
    /**
     * Transect settings list. It is opened and closed by onClickTransectSettings and hidden
     * whenever another submenu replaces the transect submenu.
     */
    ExpandableRowListView transectSettingsList;
    TextView clearTransectButton;
    TextView redoTransectButton;
    TextView undoTransectButton;
    /**
     * Radio row that stores 0, 1 or 2 as the transect purpose in app.preferences. The choice
     * decides which rows below it are visible.
     */
    RadioButtonRow transectPurpose;
    /**
     * Purpose labels. Their list order makes indices 0, 1 and 2 match the stored purpose values,
     * but the callbacks map by object identity, not by index.
     */
    String transectPurposeJustFlying = "Just flying";
    String transectPurposeActivatePayload = "Activate Payload";
    String transectPurposeMapping = "Mapping";
    /**
     * Camera choice row. updateTransectSelectCamera rebuilds its options from the camera names the
     * drone reports and always places the custom entry last.
     */
    RadioButtonRow transectSelectCamera;
    /**
     * Shared list handed to the radio row. onCreate seeds it with only the custom entry, and
     * updateTransectSelectCamera clears and refills it in place.
     */
    ArrayList<String> transectSelectCameraOptions = new ArrayList<>();
    /**
     * Last camera names seen for cameras 0 and 1, null while unknown. updateTransectSelectCamera
     * keeps them to rebuild the options only when a name changes.
     */
    String transectSelectCamera0Name = null;
    String transectSelectCamera1Name = null;
    String transectSelectCustomCameraName = "Custom Parameters";
    // Stores the chosen camera parameter set for mapping and shows the matching field of view rows
    RadioButtonRowCallbacks transectSelectCameraRadioButtonRowCallbacks = new RadioButtonRowCallbacks() {
        @Override
        public void onSelect(int index, String selection) {
            // Compared by reference with the names stored by updateTransectSelectCamera. The first
            // two names map to parameter sets 0 and 1, and the custom entry maps to -1.
            if (selection == transectSelectCamera0Name) {
                app.preferences.setCameraParametersSetForMapping(0);
                transectCustomCameraHorizontalFov.setVisibility(View.GONE);
                transectCustomCameraVerticalFov.setVisibility(View.GONE);
                transectDjiCameraHorizontalFov.setVisibility(View.VISIBLE);
                transectDjiCameraVerticalFov.setVisibility(View.VISIBLE);
                CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(0);
                // default_CameraSpecs stands for unknown specs, and in that case the display rows
                // get a null description instead of an angle.
                if (cameraSpecs != CameraSpecs.default_CameraSpecs) {
                    transectDjiCameraVerticalFov.setDescription(UnitFormatter.formatAngle(cameraSpecs.verticalFov));
                    transectDjiCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(cameraSpecs.horizontalFov));
                } else {
                    transectDjiCameraVerticalFov.setDescription(null);
                    transectDjiCameraHorizontalFov.setDescription(null);
                }
            } else if (selection == transectSelectCamera1Name) {
                app.preferences.setCameraParametersSetForMapping(1);
                transectCustomCameraHorizontalFov.setVisibility(View.GONE);
                transectCustomCameraVerticalFov.setVisibility(View.GONE);
                transectDjiCameraHorizontalFov.setVisibility(View.VISIBLE);
                transectDjiCameraVerticalFov.setVisibility(View.VISIBLE);
                CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(1);
                if (cameraSpecs != CameraSpecs.default_CameraSpecs) {
                    transectDjiCameraVerticalFov.setDescription(UnitFormatter.formatAngle(cameraSpecs.verticalFov));
                    transectDjiCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(cameraSpecs.horizontalFov));
                } else {
                    transectDjiCameraVerticalFov.setDescription(null);
                    transectDjiCameraHorizontalFov.setDescription(null);
                }
            } else if (selection == transectSelectCustomCameraName) {
                app.preferences.setCameraParametersSetForMapping(-1);
                transectCustomCameraHorizontalFov.setVisibility(View.VISIBLE);
                transectCustomCameraVerticalFov.setVisibility(View.VISIBLE);
                transectDjiCameraHorizontalFov.setVisibility(View.GONE);
                transectDjiCameraVerticalFov.setVisibility(View.GONE);
            }
            // Redraws the row's shown choice through getCurrentValue, which reads back the
            // preference just written above.
            transectSelectCamera.updateDescription();
        }
        @Override
        public String getCurrentValue(ArrayList<String> options) {
            int cameraParameterSet = app.preferences.getCameraParametersSetForMapping();
            if (cameraParameterSet == -1) {
                return transectSelectCustomCameraName;
            } else if (cameraParameterSet == 0) {
                return transectSelectCamera0Name;
            } else if (cameraParameterSet == 1) {
                return transectSelectCamera1Name;
            } else {
                return null;
            }
        }
    };

    SliderRow transectAltitude;
    SliderRow transectCruiseSpeed;
    SliderRow transectPhotoPeriod;
    SliderRow transectSpacing;
    SliderRow transectHeading;
    /**
     * Editable field of view sliders for the custom parameter set (-1). The values are stored in
     * radians.
     */
    SliderRow transectCustomCameraHorizontalFov;
    SliderRow transectCustomCameraVerticalFov;
    /**
     * Display-only field of view rows for parameter sets 0 and 1, filled from the drone's
     * CameraSpecs.
     */
    Row transectDjiCameraHorizontalFov;
    Row transectDjiCameraVerticalFov;
    /**
     * Shown only for the payload purpose (1). Their descriptions come from missionStats every
     * frame and stay as placeholders until waypoints are generated.
     */
    Row transectHorizontalDistanceAlongActivePath;
    Row transectTimeAlongActivePath;
    Row transectEstimatedNumPhotos;
    SliderRow transectOvershootDistance;
    SliderRow transectPhotoOverlap;

    /**
     * Created only on development tablets and null otherwise, so every use in render checks for
     * null first.
     */
    private CheckboxRow videoOverlayCheckboxRow = null;
    /**
     * 16x9 placeholder icon, filled black by the instance initializer below. It is shown whenever
     * no projected video bitmap is available.
     */
    private Bitmap noVideoFeedOverlayCheckboxRowIcon = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    private CheckboxRow elevationCheckboxRow;
    /**
     * Overlay checkbox list. It is opened by onClickToggleOverlays and hidden by every
     * showSubMenus call.
     */
    private ExpandableRowListView overlaysList;
    /**
     * Advanced once per render call.
     */
    private final UpdateTransectPhotos updateTransectPhotos = new UpdateTransectPhotos();
    /**
     * Copies of the app-wide caches taken in onCreate, with one checkbox row built per entry.
     */
    private ArrayList<GeoPdf> pdfOverlays = new ArrayList<>();
    private ArrayList<Kmz> kmzOverlays = new ArrayList<>();
    private ArrayList<CsvOverlay> csvOverlays = new ArrayList<>();
    /**
     * One display per drone battery. render adds and removes entries so the count matches
     * getNumBatteries.
     */
    ArrayList<BatteryDisplayVoltage> batteryDisplays = new ArrayList<>();
    /**
     * Short date format used for the last-modified text of each overlay row.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Per-edge space in pixels taken by each bar or panel. updateMapPadding sums them per edge, so
     * code that shows or hides one of these views must set its field and then call
     * updateMapPadding.
     */
    private int elevationLegendPaddingRequired;
    private int statusBarBackgroundPaddingRequired;
    private int upperDroneStatusBarPaddingRequired;
    private int submenuPaddingRequired;
    private int subsubmenuPaddingRequired;
    private int lowAltitudeWarningPaddingRequired;
    private int waypointStatusDisplayPaddingRequired;
    private int lowerDroneStatusBarPaddingRequired;
    private int navigationBarBackgroundPaddingRequired;
    private int rightNavigationBarBackgroundPaddingRequired;
    private int rightCameraToolbarPaddingRequired;
    /**
     * Scratch array filled by xyToLatLng on each map tap, with latitude at index 0 and longitude
     * at index 1.
     */
    private double[] latLng = new double[2];
    /**
     * Cleared together with oldLandingConfirmationNeeded whenever render finds no drone object.
     */
    private boolean oldSmartRthCountingDown;
    private boolean oldLandingConfirmationNeeded;
    /**
     * Set once the map has jumped to the drone or, failing that, to the user. After that neither
     * path in render recentres on its own.
     */
    protected boolean mapCentered;
    /**
     * Joystick state from the previous frame. It lets render send a single zero-speed gimbal
     * command on the frame the joystick is released.
     */
    private boolean wasMovingVirtualJoystick;
    /**
     * Zoom circle state from the previous frame. The first active frame samples initialZoom, and
     * later frames scale from that sample.
     */
    private boolean wasZooming;

    /**
     * Camera 0 digital zoom captured when a zoom gesture starts.
     */
    private float initialZoom;

    /**
     * One-shot flag set by onClickMarkActualHomeLocation and consumed by the next map tap.
     * showSubMenus clears it.
     */
    private boolean markingActualHomeLocation;

    /**
     * Current enabled state of the auto takeoff and landing buttons. The setters recolour a button
     * only on a change, and the click handlers ignore taps while the state is false.
     */
    boolean autoTakeoffEnabled;
    boolean autoLandEnabled;
    /**
     * Stream shown in the camera view: 1 primary, 2 secondary, 0 none. render uses it to choose
     * which video bitmap to request and which projected bitmap to put on top of the map.
     */
    int cameraVideoFeed;
    /**
     * Becomes true the first time render selects a feed automatically, so that automatic choice
     * happens once per activity.
     */
    boolean initializedVideoFeed;

    /**
     * One-shot tap handler installed on cameraView by onClickFocusButton. It sends the focus point
     * to both cameras and then removes itself.
     */
    private OnClickListener onFocusClickListener = new OnClickListener() {
        @Override
        public void onClick(float x, float y, float relativeX, float relativeY) {
            if(app.mavlinkDrone != null) {
                // Map the tapped point on the zoomed view back to the full sensor frame
                float zoom = app.mavlinkDrone.getCameraDigitalZoom(0);
                // Undoes the zoom around the frame center. With zoom 2, a tap at relativeX 0.9
                // gives (0.9 - 0.5) / 2 + 0.5 = 0.7; with zoom 1 the point passes through
                // unchanged.
                float focusX = (relativeX - 0.5f) / zoom + 0.5f;
                float focusY = (relativeY - 0.5f) / zoom + 0.5f;
                app.mavlinkDrone.setCameraFocusPoint(0, focusX, focusY);
                app.mavlinkDrone.setCameraFocusPoint(1, focusX, focusY);
            }
            // Cleared even when there is no drone, so each focus tap needs a new press of the
            // focus button.
            cameraView.customOnClickListener = null;
        }
    };

    /**
     * Checked sends record mode to both cameras and unchecked sends photo mode. render detaches
     * this listener while it forces the switch off, so that programmatic change sends no command.
     */
    CompoundButton.OnCheckedChangeListener onCameraModeSwitchChangeCallback = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                app.mavlinkDrone.setCameraModeRecord(0);
                app.mavlinkDrone.setCameraModeRecord(1);
            } else {
                app.mavlinkDrone.setCameraModePhoto(0);
                app.mavlinkDrone.setCameraModePhoto(1);
            }
        }
    };

    /**
     * Installed on the map only during chase mode, by startChaseMode, and removed by
     * stopChaseMode.
     */
    private KnobListener chaseModeKnobListener = new KnobListener() {
        @Override
        public void manipulatedVelocityUpdate(float knobX, float knobY, float displacementX, float displacementY) {
            // Leave chase mode once the knob is pushed more than 160 dp from its center
            float threshold = app.pixelsPerDp * 1.0f * 160.0f;
            // Compares squared lengths, so no square root is needed. At 2 pixels per dp the
            // threshold is 320 px, so a drag of (200, 260) gives 40000 + 67600 = 107600 > 102400
            // and ends chase mode.
            if(displacementX * displacementX + displacementY * displacementY > threshold * threshold) {
                stopChaseMode();
            }
        }
    };
    /**
     * Time in milliseconds of the last confirm or cancel on the emergency release prompt, or 0
     * when no answer is pending. checkIgnisEmergencyReleaseConfirmationMenu closes the prompt 500
     * ms later and resets this to 0.
     */
    private long timeUserAnsweredIgnisEmergengencyReleaseConfirmation;
    /**
     * Rewrites the photo period, estimated photo count and overlap descriptions of the transect
     * list. It is called from several sliders and on every frame while the mapping rows are
     * showing.
     */
    public void updateTransectPhotoPeriodAndDistanceDescriptions() {
        double photoPeriod = app.preferences.getTimeBetweenPhotosPreference();
        // While connected, a photo interval reported by camera 0 replaces the stored preference;
        // -1 means the camera reported none. intraTransectPhotoOverlap and render apply the same
        // rule.
        if(app.mavlinkDrone.isConnected()) {
            int periodFromCamera = app.mavlinkDrone.getCameraIntervalPhotoPeriod(0);
            if(periodFromCamera != -1) {
                photoPeriod = periodFromCamera;
            }
        }
        String photoPeriodStr = app.unitFormatter.formatTime(photoPeriod);
        transectPhotoPeriod.setDescription(photoPeriodStr);

        // missionStats marks an unbounded count with Integer.MAX_VALUE, which is shown as the
        // infinity sign.
        if(app.waypointsManager.missionStats.numPhotosTotal == Integer.MAX_VALUE) {
            transectEstimatedNumPhotos.setDescription("\u221E" + " photos");
        } else {
            transectEstimatedNumPhotos.setDescription((app.waypointsManager.missionStats.numPhotosTotal) + " photos");
        }

        int setNum = app.preferences.getCameraParametersSetForMapping();
        // Overlap needs a field of view. The custom set (-1) always has one, while sets 0 and 1
        // need specs other than default_CameraSpecs, otherwise the row says the FOV is unknown.
        if(setNum == -1 || app.mavlinkDrone.getCameraSpecs(setNum) != CameraSpecs.default_CameraSpecs) {
            transectPhotoOverlap.setDescription(interTransectPhotoOverlapPercent() + "% between lines, " + intraTransectPhotoOverlap() + "% along lines");
        } else {
            transectPhotoOverlap.setDescription("Unknown camera FOV");
        }
    }
    /**
     * Percent of each photo's ground width shared with the next line. Ground width is 2 * altitude
     * * tan(hfov / 2): at 100 m with an hfov of pi/2 radians the width is 200 m, and 50 m spacing
     * gives round(100 * (1 - 50/200)) = 75. Spacing wider than the footprint returns 0 instead of
     * a negative percent.
     */
    private int interTransectPhotoOverlapPercent() {
        double alt = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
        double fov;
        int cameraBeingUsedForMapping = app.preferences.getCameraParametersSetForMapping();
        if(cameraBeingUsedForMapping == -1) {
            fov = app.preferences.getCustomCameraHorizontalFovForMapping();
        } else {
            // For sets 0 and 1 the FOV is read straight from CameraSpecs, even when it is
            // default_CameraSpecs; callers that care check for that before calling.
            fov = app.mavlinkDrone.getCameraSpecs(cameraBeingUsedForMapping).horizontalFov;
        }
        double transectSep = app.preferences.getDistanceBetweenTransects();
        double footprintWidth = 2.0 * alt * Math.tan(fov / 2.0);
        if(transectSep > footprintWidth) {
            return 0;
        }
        return (int) Math.round(100.0 * (1.0 - transectSep / footprintWidth));
    }
    /**
     * Percent shared by consecutive photos along a line. The distance between shots is cruise
     * speed times photo period, compared with a ground height of 2 * altitude * tan(vfov / 2). At
     * 10 m/s every 4 s over a 200 m footprint this gives round(100 * (1 - 40/200)) = 80; shots
     * farther apart than the footprint return 0.
     */
    private int intraTransectPhotoOverlap() {
        double alt = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
        double fov;
        int cameraBeingUsedForMapping = app.preferences.getCameraParametersSetForMapping();
        if(cameraBeingUsedForMapping == -1) {
            fov = app.preferences.getCustomCameraVerticalFovForMapping();
        } else {
            fov = app.mavlinkDrone.getCameraSpecs(cameraBeingUsedForMapping).verticalFov;
        }
        double photoPeriod = app.preferences.getTimeBetweenPhotosPreference();
        if(app.mavlinkDrone.isConnected()) {
            int periodFromCamera = app.mavlinkDrone.getCameraIntervalPhotoPeriod(0);
            if(periodFromCamera != -1) {
                photoPeriod = periodFromCamera;
            }
        }
        double speed = app.preferences.getCruiseSpeedPreference();
        double distBetweenPhotos = speed * photoPeriod;
        double footprintHeight = 2.0 * alt * Math.tan(fov / 2.0);
        if(distBetweenPhotos > footprintHeight) {
            return 0;
        }
        return (int) Math.round(100.0 * (1.0 - distBetweenPhotos / footprintHeight));
    }

    /**
     * Keeps the camera choices in step with the names the drone reports. Names are compared
     * null-safely: two nulls count as equal, and a null against a name counts as different. Only
     * when either name changed are the stored names replaced and the options rebuilt, known names
     * first and the custom entry last, e.g. [name0, Custom Parameters] while camera 1 is unknown.
     */
    public void updateTransectSelectCamera() {
        String cameraZeroName = app.mavlinkDrone.getCameraNameOrNullIfUnknown(0);
        String cameraOneName = app.mavlinkDrone.getCameraNameOrNullIfUnknown(1);
        boolean differentCameras = (transectSelectCamera0Name != cameraZeroName) && ((transectSelectCamera0Name == null) || (cameraZeroName == null) || !transectSelectCamera0Name.equals(cameraZeroName));
        differentCameras = differentCameras || ((transectSelectCamera1Name != cameraOneName) && ((transectSelectCamera1Name == null) || (cameraOneName == null) || !transectSelectCamera1Name.equals(cameraOneName)));
        if(differentCameras) {
            transectSelectCamera0Name = cameraZeroName;
            transectSelectCamera1Name = cameraOneName;
            transectSelectCameraOptions.clear();
            if(transectSelectCamera0Name != null) {
                transectSelectCameraOptions.add(transectSelectCamera0Name);
            }
            if(transectSelectCamera1Name != null) {
                transectSelectCameraOptions.add(transectSelectCamera1Name);
            }
            transectSelectCameraOptions.add(transectSelectCustomCameraName);
            transectSelectCamera.updateOptions(transectSelectCameraOptions);
            transectSelectCamera.updateDescription();
        }
    }
    {
        // Fill the icon with opaque black
        new Canvas(noVideoFeedOverlayCheckboxRowIcon).drawColor(0xFF000000);
    }

    /**
     * Marks a text button as tappable by underlining and bolding it. The underline is set on the
     * view's own TextPaint.
     */
    private void indicateTextViewIsClickable(TextView textView) {
        textView.getPaint().setUnderlineText(true);
        textView.setTypeface(null, Typeface.BOLD);
    }
    /**
     * Reverses indicateTextViewIsClickable.
     */
    private void indicateTextViewIsNotClickable(TextView textView) {
        textView.getPaint().setUnderlineText(false);
        textView.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Builds every menu, settings row and overlay entry and registers the map layers. Each slider
     * or radio row gets callbacks that write app.preferences, plus a starting description, because
     * the callbacks write descriptions only after a change. Order matters:
     * updateTransectPhotoPeriodAndDistanceDescriptions runs only after the photo rows it writes
     * exist, and the purpose row's onSelect refers to rows created after it. app.mavlinkDrone must
     * already be set, since several reads here do not check it for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        droneStatusBarHeight = (int) getResources().getDimension(R.dimen.drone_status_bar_height);

        // Drone Status Bar
        statusBarBackground = findViewById(R.id.status_bar_background);
        uasStatus = findViewById(R.id.uas_status);
        gpsSignalStrength = findViewById(R.id.gps_signal_strength);
        controllerSignalStrength = findViewById(R.id.controller_signal_strength);
        videoSignalStrength = findViewById(R.id.camera_signal_strength);
        uasBattery = findViewById(R.id.uas_battery);
        numGpsSatellites = findViewById(R.id.num_gps_satellites);
        uasBatteryPercentage = findViewById(R.id.uas_battery_percentage);
        detailedStatusSubMenu = findViewById(R.id.detailed_status_sub_menu);
        detailedStatus = findViewById(R.id.detailed_status);

        // Files sub-menu and missions list
        filesSubMenu = findViewById(R.id.files_sub_menu);
        TextView showMissionsButton = findViewById(R.id.show_missions);
        indicateTextViewIsClickable(showMissionsButton);
        missionsListLayout = findViewById(R.id.missions_list_layout);
        missionsList = findViewById(R.id.missions_list);
        // missionsList has to be found before this call, because refreshMissionList reads and
        // refills its rows.
        refreshMissionList();

        // Transect setup menu

        transectSubMenu = findViewById(R.id.transects_sub_menu);
        undoTransectButton = findViewById(R.id.undo_transect_region);
        indicateTextViewIsClickable(undoTransectButton);
        redoTransectButton = findViewById(R.id.redo_transect_region);
        indicateTextViewIsClickable(redoTransectButton);
        clearTransectButton = findViewById(R.id.clear_transect_region);
        indicateTextViewIsClickable(clearTransectButton);

        TextView transectSettingsButton = findViewById(R.id.transect_region_settings);
        indicateTextViewIsClickable(transectSettingsButton);

        TextView transectGenerateWaypointsButton = findViewById(R.id.transect_generate_waypoints);
        indicateTextViewIsClickable(transectGenerateWaypointsButton);

        transectSettingsList = findViewById(R.id.transect_settings_list);
        // Heading slider from 0 to 359 degrees. Every move stores the heading and regenerates the
        // transect lines at once.
        transectHeading = transectSettingsList.addSliderRow("Zig-zag Heading", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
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
                return 359;
            }
        });
        transectHeading.setDescription(app.preferences.getTransectZigZagHeading() + "\u00B0");
        // Spacing in whole metres from 0 to 500. getCurrentProgress rounds the stored double, so a
        // value written elsewhere, such as by the overlap slider, shows at the nearest metre.
        transectSpacing = transectSettingsList.addSliderRow("Transect Spacing", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                app.preferences.setDistanceBetweenTransects(seekBarProgress);
                app.transectRegion.generateTransects();
                transectSpacing.setDescription(app.unitFormatter.formatDistance(app.preferences.getDistanceBetweenTransects()));
            }

            @Override
            public int getCurrentProgress() {
                return (int) Math.round(app.preferences.getDistanceBetweenTransects());
            }

            @Override
            public int getCurrentMax() {
                return 500;
            }
        });
        transectSpacing.setDescription(app.unitFormatter.formatDistance(app.preferences.getDistanceBetweenTransects()));
        // Overshoot from 0 to 30 m. Like the other line-shaping sliders, it regenerates the
        // transects on every move.
        transectOvershootDistance = transectSettingsList.addSliderRow("Overshoot Distance", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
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
                // Matches by reference against the label fields. A description that matches none
                // of them leaves the stored purpose unchanged but still takes the hide-all branch
                // below.
                if (description == transectPurposeJustFlying) {
                    app.preferences.setTransectPurpose(0);
                } else if (description == transectPurposeActivatePayload) {
                    app.preferences.setTransectPurpose(1);
                } else if (description == transectPurposeMapping) {
                    app.preferences.setTransectPurpose(2);
                }

                // Mapping (2) shows altitude, speed, photo and camera rows plus the one FOV pair
                // chosen by the parameter set. Payload (1) shows altitude, speed and the
                // active-segment estimates, and any other value hides all of them. The end of
                // onCreate and render apply the same table.
                if (description == transectPurposeMapping) {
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
                // Any stored value other than 0, 1 or 2 returns null.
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
        transectPurpose.updateDescription();

        // Shares the snap altitude preference with the waypoint snapAltitude slider, ranging 0 to
        // 500 here and 0 to 200 there.
        transectAltitude = transectSettingsList.addSliderRow("Altitude Above Ground Level", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // The old altitude is read before the new one is stored, so sweepSnapAltitudeAgl
                // receives the old and new values in that order.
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

        // Progress is in tenths of a metre per second, 0 to 150, so 85 stores 8.5 m/s. The
        // waypoint list's cruise slider writes the same preference.
        transectCruiseSpeed = transectSettingsList.addSliderRow(StaticApp.getStr(R.string.cruise_speed), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                app.preferences.setCruiseSpeedPreference(seekBarProgress / 10.0);
                // updateCruiseSpeedPreference refreshes both cruise speed rows, and then the
                // overlap text is recomputed because along-line overlap depends on speed.
                updateCruiseSpeedPreference();
                updateTransectPhotoPeriodAndDistanceDescriptions();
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
        transectCruiseSpeed.setDescription(app.unitFormatter.formatSpeed(app.preferences.getCruiseSpeedPreference()));
        // Placeholder labels that render overwrites with missionStats values on every frame.
        transectTimeAlongActivePath = transectSettingsList.addDisplayRow("Estimated time along active segments    (Generate waypoints to calculate value)");
        transectHorizontalDistanceAlongActivePath = transectSettingsList.addDisplayRow("Horizontal distance along active segments    (Generate waypoints to calculate value)");
        transectEstimatedNumPhotos = transectSettingsList.addDisplayRow("Estimated number of photos");
        // Stores progress + 2 whole seconds, so the 0 to 58 range covers 2 to 60 s. The overlap
        // slider clamps to the same bounds.
        transectPhotoPeriod = transectSettingsList.addSliderRow("Time between Photos", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                app.preferences.setTimeBetweenPhotosPreference(seekBarProgress + 2);
                updateTransectPhotoPeriodAndDistanceDescriptions();
            }

            @Override
            public int getCurrentProgress() {
                return (int) app.preferences.getTimeBetweenPhotosPreference() - 2;
            }

            @Override
            public int getCurrentMax() {
                return 58;
            }
        });
        // Works backwards from a chosen overlap: it rewrites transect spacing, cruise speed and
        // possibly photo period so both overlaps match the slider, then regenerates the lines. Its
        // position comes from interTransectPhotoOverlapPercent, so it reflects the spacing it last
        // wrote.
        transectPhotoOverlap = transectSettingsList.addSliderRow("Estimated Photo Overlap", new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                double snapAltitudeAgl = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
                // Holds the fraction not shared between photos. Progress 75 gives 0.25, so spacing
                // and photo gap become a quarter of each footprint.
                double percentOverlap = 1.0 - seekBarProgress / 100.0;
                double horizontalFovRadians;
                if (app.preferences.getCameraParametersSetForMapping() == -1) {
                    horizontalFovRadians = app.preferences.getCustomCameraHorizontalFovForMapping();
                } else {
                    CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(app.preferences.getCameraParametersSetForMapping());
                    // When the chosen set's specs are unknown, nothing is written and every
                    // preference keeps its value.
                    if (cameraSpecs == CameraSpecs.default_CameraSpecs)
                        return;
                    horizontalFovRadians = cameraSpecs.horizontalFov;
                }

                double horizontalFovWidthMeters = 2.0 * snapAltitudeAgl * Math.tan(horizontalFovRadians / 2.0);
                double desiredGapBetweenTransectsMeters = horizontalFovWidthMeters;
                // Example: at 100 m altitude with an hfov of pi/2, the width is 200 m, and 75 on
                // the slider gives a spacing of 50 m.
                double desiredDistanceBetweenTransectsMeters = percentOverlap * desiredGapBetweenTransectsMeters;
                app.preferences.setDistanceBetweenTransects(desiredDistanceBetweenTransectsMeters);

                double verticalFovRadians;
                if (app.preferences.getCameraParametersSetForMapping() == -1) {
                    verticalFovRadians = app.preferences.getCustomCameraVerticalFovForMapping();
                } else {
                    CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(app.preferences.getCameraParametersSetForMapping());
                    verticalFovRadians = cameraSpecs.verticalFov;
                }

                double verticalFovWidthMeters = 2.0 * snapAltitudeAgl * Math.tan(verticalFovRadians / 2.0);
                double desiredGapBetweenPhotosMeters = verticalFovWidthMeters;
                double desiredDistanceBetweenPhotosMeters = percentOverlap * desiredGapBetweenPhotosMeters;
                double timeBetweenPhotosSeconds = app.preferences.getTimeBetweenPhotosPreference();
                // Speed needed to fly the photo gap in the current period. For example, a 200 m
                // vertical footprint at 0.25 gives 50 m, which over 2 s would need 25 m/s.
                double desiredSpeedMetersPerSecond = desiredDistanceBetweenPhotosMeters / timeBetweenPhotosSeconds;
                double maxSpeedMetersPerSecond = 14.0;
                // If we are going faster than top speed, slow down: the period is rounded up to
                // whole seconds and the speed flies the desired distance in it
                if (desiredSpeedMetersPerSecond > maxSpeedMetersPerSecond) {
                    // Continuing the example: 25 > 14, so the period becomes ceil(50 / 14) = 4 s
                    // and the speed 50 / 4 = 12.5 m/s. A period below 2 s or above 60 s is clamped
                    // to that bound, and the speed is recomputed for it.
                    timeBetweenPhotosSeconds = Math.ceil(desiredDistanceBetweenPhotosMeters / maxSpeedMetersPerSecond);
                    if (timeBetweenPhotosSeconds < 2.0) {
                        desiredSpeedMetersPerSecond = desiredDistanceBetweenPhotosMeters / 2.0;
                        timeBetweenPhotosSeconds = 2.0;
                    } else if (timeBetweenPhotosSeconds > 60.0) {
                        desiredSpeedMetersPerSecond = desiredDistanceBetweenPhotosMeters / 60.0;
                        timeBetweenPhotosSeconds = 60.0;
                    } else {
                        desiredSpeedMetersPerSecond = desiredDistanceBetweenPhotosMeters / timeBetweenPhotosSeconds;
                    }
                }
                // Both values are always written, so cruise speed ends exactly at the rate that
                // keeps the chosen overlap. For example, 50 m every 5 s stays at 10 m/s with the 5
                // s period.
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

        // Runs at this point because every row it writes now exists.
        updateTransectPhotoPeriodAndDistanceDescriptions();

        // Seeds the options with only the custom entry. Camera names are added by the
        // updateTransectSelectCamera call below once the drone reports them.
        transectSelectCameraOptions.add(transectSelectCustomCameraName);
        transectSelectCamera = transectSettingsList.addRadioButtonRow(StaticApp.getStr(R.string.camera), transectSelectCameraOptions, transectSelectCameraRadioButtonRowCallbacks);
        transectDjiCameraHorizontalFov = transectSettingsList.addDisplayRow("Horizontal Field of View");
        transectDjiCameraVerticalFov = transectSettingsList.addDisplayRow("Vertical Field of View");
        // Maps 20 to 100 degrees onto progress 0 to 80 and stores the value in radians, so
        // progress 40 is 60 degrees, about 1.047 rad. getCurrentProgress converts back, rounding
        // to whole degrees.
        transectCustomCameraHorizontalFov = transectSettingsList.addSliderRow("Horizontal Field of View", new SliderRowCallbacks() {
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
                int currentValueDegrees = (int) Math.round(app.preferences.getCustomCameraHorizontalFovForMapping() * 180.0 / Math.PI);
                return currentValueDegrees - minDegrees;
            }

            @Override
            public int getCurrentMax() {
                return maxDegrees - minDegrees;
            }
        });
        transectCustomCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(app.preferences.getCustomCameraHorizontalFovForMapping()));
        // Same degree mapping and range as the horizontal slider, for the vertical field of view.
        transectCustomCameraVerticalFov = transectSettingsList.addSliderRow("Vertical Field of View", new SliderRowCallbacks() {
            final int minDegrees = 20;
            final int maxDegrees = 100;

            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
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
        // Starting FOV rows: the custom set shows the sliders and writes its own name as the
        // camera row's description. Sets 0 and 1 show the reported angles when the drone object
        // exists and the specs are known.
        int mappingCameraParametersIndex = app.preferences.getCameraParametersSetForMapping();
        if (mappingCameraParametersIndex == -1) {
            transectDjiCameraVerticalFov.setVisibility(View.GONE);
            transectDjiCameraHorizontalFov.setVisibility(View.GONE);
            transectSelectCamera.setDescription(transectSelectCustomCameraName);
        } else {
            transectCustomCameraVerticalFov.setVisibility(View.GONE);
            transectCustomCameraHorizontalFov.setVisibility(View.GONE);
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
        // Pulls in any camera names already reported, so the camera row lists them before the
        // first frame.
        updateTransectSelectCamera();

        // Set visibility of items below purpose based on current purpose
        int transectPurpose = app.preferences.getTransectPurpose();
        // The local int transectPurpose hides the transectPurpose row field for the rest of
        // onCreate.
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
        waypointSubMenu = findViewById(R.id.waypoint_sub_menu);
        undoWaypointsButton = findViewById(R.id.undo_waypoints);
        indicateTextViewIsClickable(undoWaypointsButton);
        redoWaypointsButton = findViewById(R.id.redo_waypoints);
        indicateTextViewIsClickable(redoWaypointsButton);
        clearWaypointsButton = findViewById(R.id.clear_waypoints);
        indicateTextViewIsClickable(clearWaypointsButton);
        TextView setupWaypointsButton = findViewById(R.id.setup_waypoints);
        indicateTextViewIsClickable(setupWaypointsButton);
        TextView stopWaypointsButton = findViewById(R.id.stop_waypoints);
        indicateTextViewIsClickable(stopWaypointsButton);
        waypointSetupSubMenu = findViewById(R.id.waypoint_setup_sub_menu);
        TextView backFromWaypointSetupButton = findViewById(R.id.waypoints_back);
        indicateTextViewIsClickable(backFromWaypointSetupButton);
        TextView waypointSettingsButton = findViewById(R.id.waypoints_settings);
        indicateTextViewIsClickable(waypointSettingsButton);
        TextView startWaypointsButton = findViewById(R.id.start_waypoints);
        indicateTextViewIsClickable(startWaypointsButton);
        TextView stopPositionButton = findViewById(R.id.stop_waypoints_2);
        indicateTextViewIsClickable(stopPositionButton);

        // Waypoint settings list, shown from the setup view by onClickWaypointsSettings.
        waypointSettingsList = findViewById(R.id.waypoint_settings_list);

        // Mission Duration
        estimatedMissionDuration = waypointSettingsList.addDisplayRow(StaticApp.getStr(R.string.estimated_mission_duration));
        estimatedNumIgnitionSpheres = waypointSettingsList.addDisplayRow(StaticApp.getStr(R.string.estimated_number_of_ignition_spheres));
        averageIgnitionSpacing = waypointSettingsList.addDisplayRow(StaticApp.getStr(R.string.average_ignition_spacing));

        // Snap altitude slider (meters)
        snapAltitude = waypointSettingsList.addSliderRow(StaticApp.getStr(R.string.snap_alt_agl), new SliderRowCallbacks() {
            @Override
            public void onProgressChanged(int seekBarProgress, int seekBarMax) {
                // sweepSnapAltitudeAgl runs before the preference is set, so it gets the old
                // altitude first and the new one second, within 0 to 200 m.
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
                // Same tenths scale and preference as transectCruiseSpeed, so the two cruise rows
                // always show the same speed.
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
                // Both conversions shift by 24, so the slider runs from 0 to the stored maximum
                // minus 24. With a maximum of 70, progress 46 stores 70, shown as 7.0 s.
                app.preferences.setIgnisDroppingPeriodPreference(seekBarProgress + 24);
                updateDroppingPeriodPreference();
            }

            @Override
            public int getCurrentMax()
            {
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
                // Largest spacing reachable at the current cruise speed with the longest period,
                // truncated to whole metres: 8 m/s with a 70-tenth maximum gives 56 m.
                double cruiseSpeed = app.preferences.getCruiseSpeedPreference();
                double maxDroppingPeriod = app.preferences.getIgnisMaxDroppingPeriodPreference();
                return (int) (cruiseSpeed * maxDroppingPeriod / 10.0);
            }

            @Override
            public int getCurrentProgress()
            {
                return (int) app.preferences.getIgnis2DropSpacingPreference();
            }
        });
        dropSpacingRow.addText("Ignis will drop one sphere every 7 seconds at its slowest rate. Increase cruise speed to allow for larger drop spacing.");

        // Dropping rows appear only while the dropper is enabled. Interface 1 uses the dropping
        // period row, and any other interface uses the spacing row.
        if (app.isIgnisEnabled()) {
            estimatedNumIgnitionSpheres.setVisibility(View.VISIBLE);
            averageIgnitionSpacing.setVisibility(View.VISIBLE);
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
                // Progress is in fifths of a metre, so 0 to 50 covers 0 to 10 m in 0.2 m steps.
                // getCurrentProgress rounds five times the stored value back to a step.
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
        // The labels are kept in fields because the callbacks match the chosen description against
        // these exact objects.
        safePath = StaticApp.getStr(R.string.safe_flight_path);
        ArrayList<String> flightPathToFirstWaypoint = new ArrayList<>();
        flightPathToFirstWaypoint.add(straightPath);
        flightPathToFirstWaypoint.add(safePath);
        // Stores Preferences.STRAIGHT or SAFELY. Any other stored value makes getCurrentValue
        // return null, so no option shows as chosen.
        firstWaypointFlightPath = waypointSettingsList.addRadioButtonRow(StaticApp.getStr(R.string.flight_path_to_first_waypoint), flightPathToFirstWaypoint,
                new RadioButtonRowCallbacks() {
                    @Override
                    public void onSelect(int selectedIndex, String description) {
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
        // Stores 0 for heading toward the next waypoint and 1 for RC control, and shows no choice
        // for any other stored value.
        waypointHeading = waypointSettingsList.addRadioButtonRow(StaticApp.getStr(R.string.waypoint_heading), waypointHeadingDescriptions,
                new RadioButtonRowCallbacks() {
                    @Override
                    public void onSelect(int selectedIndex, String description) {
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
        // Any description other than endMission stores false, so continueMission and anything
        // unexpected both mean the mission continues.
        wpMissionOnLostLinkBehavior = waypointSettingsList.addRadioButtonRow(
                StaticApp.getStr(R.string.waypoint_mission_lost_link_procedure),
                behaviorString, new RadioButtonRowCallbacks() {
                    @Override
                    public void onSelect(int selectedIndex, String description) {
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

        // Side view used by the waypoint setup submenu and refreshed through
        // notifyWaypointsChanged.
        waypointProfileView = findViewById(R.id.waypoint_side_view);

        // GPS sub-menu behavior
        gpsSubMenu = findViewById(R.id.gps_sub_menu);
        gpsCorrectionButton = findViewById(R.id.gps_correction_button);
        indicateTextViewIsClickable(gpsCorrectionButton);
        if (app.isDevelopmentTablet) {
            // GPS correction is only shown on development tablets
            gpsCorrectionButton.setVisibility(View.VISIBLE);
        }
        recenterMapButton = findViewById(R.id.recenter_map_button);
        indicateTextViewIsClickable(recenterMapButton);
        toggleOverlaysButton = findViewById(R.id.toggle_overlays_button);
        indicateTextViewIsClickable(toggleOverlaysButton);

        // Start with existing overlays
        pdfOverlays.addAll(app.geoPdfCache.cachedGeoPdfs);
        // The caches are copied once here, so overlays added to them later get no rows until the
        // activity is created again.
        kmzOverlays.addAll(app.kmzCache.cachedKmzs);
        csvOverlays.addAll(app.csvCache.cachedCsvs);

        overlaysList = findViewById(R.id.overlays_list);

        // The checked state lives in the callback object and starts unchecked. Checking embeds the
        // elevation map at z -10000 and unchecking removes it; render shows the legend only while
        // it is embedded.
        elevationCheckboxRow = overlaysList.addCheckboxRow(StaticApp.getStr(R.string.elevation_map_overlay), new CheckboxRowCallbacks() {
            boolean currentValue = false;

            @Override
            public boolean getCurrentValue() {
                return currentValue;
            }

            @Override
            public void onCheckedChanged(boolean value) {
                currentValue = value;
                if (currentValue) {
                    map.embed(StaticApp.getInstance().elevationMapManager, -10000.0);
                } else {
                    map.remove(StaticApp.getInstance().elevationMapManager);
                }
            }
        });
        elevationCheckboxRow.setIcon(ElevationMapIconBuilder.getIcon(app.colorScale));

        if (app.isDevelopmentTablet) {
            // Keeps only its own checked state. render reads it to choose the map's top projected
            // bitmap and to request video bitmaps.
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

        // Each anonymous callback receives its overlay and z through initialize, which returns the
        // callback itself so it can be passed inline. CSV rows get z values 0, -1, -2 and so on.
        for (int i = 0; i < csvOverlays.size(); ++i) {
            CsvOverlay csvOverlay = csvOverlays.get(i);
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

        // KMZ z values continue below the CSV ones: with 3 CSV overlays the first KMZ gets -3 and
        // the next -4.
        for (int i = 0; i < kmzOverlays.size(); ++i) {
            Kmz kmz = kmzOverlays.get(i);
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

        // PDF z values start at -10001 and go down, so each is below the elevation map's -10000,
        // and below every CSV or KMZ value while those number fewer than 10000.
        for (int i = 0; i < pdfOverlays.size(); ++i) {
            GeoPdf geoPdf = pdfOverlays.get(i);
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

        // Stored projected video frames are listed by timestamp. Checking one adds the annotation
        // and passes it to app.fireMap.updateWith, while unchecking only removes the annotation.
        for (int i = 0; i < app.projectedVideoOverlays.size(); ++i) {
            ProjectedBitmapAnnotation projectedVideoOverlay = app.projectedVideoOverlays.get(i);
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

        gpsCorrectionSubMenu = findViewById(R.id.gps_correction_sub_menu);
        markActualHomeLocationButton = findViewById(R.id.mark_actual_home_location_button);
        useReportedHomeLocationButton = findViewById(R.id.use_reported_home_location_button);
        indicateTextViewIsClickable(markActualHomeLocationButton);
        indicateTextViewIsClickable(useReportedHomeLocationButton);

        mapRecenteringSubMenu = findViewById(R.id.map_recentering_sub_menu);
        centerMapOnUasButton = findViewById(R.id.center_map_on_uas_button);
        indicateTextViewIsClickable(centerMapOnUasButton);
        centerMapOnHomeButton = findViewById(R.id.center_map_on_home_button);
        indicateTextViewIsClickable(centerMapOnHomeButton);
        centerMapOnUserButton = findViewById(R.id.center_map_on_user_button);
        indicateTextViewIsClickable(centerMapOnUserButton);

        controllerSubMenu = findViewById(R.id.controller_sub_menu);
        autoTakeoffButton = findViewById(R.id.auto_takeoff);
        indicateTextViewIsClickable(autoTakeoffButton);
        autoLandingButton = findViewById(R.id.auto_landing);
        indicateTextViewIsClickable(autoLandingButton);
        // Both flags start false, so these calls change no colour. render sets the real states on
        // the first frame that has a drone object.
        setAutoTakeoffEnabled(false);
        setAutoLandingEnabled(false);
        TextView stopAutoTakeoffLandingButton = findViewById(R.id.stop_auto_takeoff_landing);
        indicateTextViewIsClickable(stopAutoTakeoffLandingButton);
        confirmLandingSubSubMenu = findViewById(R.id.confirm_auto_landing_sub_sub_menu);
        TextView confirmAutoLandingButton = findViewById(R.id.confirm_landing);
        indicateTextViewIsClickable(confirmAutoLandingButton);

        // Camera sub-menu behavior
        cameraSubMenu = findViewById(R.id.camera_sub_menu);
        TextView showVideoFeedButton = findViewById(R.id.video_feed_button);
        indicateTextViewIsClickable(showVideoFeedButton);
        thermalButton = findViewById(R.id.thermal_button);
        indicateTextViewIsClickable(thermalButton);
        exposureButton = findViewById(R.id.exposure_button);
        indicateTextViewIsClickable(exposureButton);
        focusButton = findViewById(R.id.touch_focus_button);
        indicateTextViewIsClickable(focusButton);
        fovButton = findViewById(R.id.fov_button);
        indicateTextViewIsClickable(fovButton);
        // The FOV adjustment button, like the GPS correction button and video overlay row, is
        // shown only on development tablets.
        if (app.isDevelopmentTablet) {
            fovButton.setVisibility(View.VISIBLE);
        }

        videoFeedSubMenu = findViewById(R.id.video_feed_sub_menu);
        TextView noVideoFeedButton = findViewById(R.id.no_video_feed_button);
        indicateTextViewIsClickable(noVideoFeedButton);
        showPrimaryVideoFeedButton = findViewById(R.id.primary_video_feed_button);
        indicateTextViewIsClickable(showPrimaryVideoFeedButton);
        showSecondaryVideoFeedButton = findViewById(R.id.secondary_video_feed_button);
        indicateTextViewIsClickable(showSecondaryVideoFeedButton);

        thermalDisplayModeSubMenu = findViewById(R.id.thermal_camera_display_sub_menu);
        TextView visibleDisplayButton = findViewById(R.id.visible_display_button);
        indicateTextViewIsClickable(visibleDisplayButton);
        TextView irDisplayButton = findViewById(R.id.ir_display_button);
        indicateTextViewIsClickable(irDisplayButton);
        TextView pipDisplayButton = findViewById(R.id.pip_button);
        indicateTextViewIsClickable(pipDisplayButton);
        TextView msxDisplayButton = findViewById(R.id.msx_button);
        indicateTextViewIsClickable(msxDisplayButton);

        cameraControlBar = findViewById(R.id.camera_controls_bar);
        cameraModeSwitch = findViewById(R.id.camera_mode_switch);
        cameraModeDetails = findViewById(R.id.camera_mode_details);
        startRecordingButton = findViewById(R.id.start_recording_button);
        stopRecordingButton = findViewById(R.id.stop_recording_button);
        autoExposureLockControlBar = findViewById(R.id.auto_exposure_lock_control_bar);

        // Battery sub-menu behavior
        batterySubMenu = findViewById(R.id.uas_battery_sub_menu);
        lowBatteryRthWarningSubSubMenu = findViewById(R.id.low_battery_go_home_confirmation_sub_sub_menu);
        lowBatteryRthTimer = findViewById(R.id.low_battery_go_home_timer);
        TextView rthNow = findViewById(R.id.low_battery_go_home_now);
        indicateTextViewIsClickable(rthNow);
        TextView rthCancel = findViewById(R.id.low_battery_go_home_cancel);
        indicateTextViewIsClickable(rthCancel);

        // Find the ignis sub-menu
        ignisSubMenu = findViewById(R.id.ignis_sub_menu);

        navigationBarBackground = findViewById(R.id.navigation_bar_background);
        rightNavigationBarBackground = findViewById(R.id.right_navigation_bar_background);
        mapScaleFrame = findViewById(R.id.map_scale_frame);
        // These casts need app.mavlinkDrone to be a non-null MavlinkDrone when the activity is
        // created. The camera view then shares the drone's picture-in-picture position, HUD data,
        // camera projections and projection converter.
        cameraView = findViewById(R.id.camera_view);
        cameraView.userSurfaceTextureListener = surfaceTextureListener;
        cameraView.pipPosition = ((MavlinkDrone) app.mavlinkDrone).pictureInPicturePosition;
        cameraView.hudInfo = ((MavlinkDrone) app.mavlinkDrone).hudInfo;
        cameraView.visualCameraProjection = ((MavlinkDrone) app.mavlinkDrone).camera0Projection;
        cameraView.thermalCameraProjection = ((MavlinkDrone) app.mavlinkDrone).camera1Projection;
        cameraView.lltm = ((MavlinkDrone) app.mavlinkDrone).cameraProjectionUpdateLltm;
        // The screen starts with no feed and the view hidden. render picks a feed automatically
        // once the view has a surface texture.
        changeVideoFeedNone();
        fovSubMenu = findViewById(R.id.fov_sub_menu);
        hfovValue = findViewById(R.id.hfov_value);
        vfovValue = findViewById(R.id.vfov_value);
        // The upper status bar is always showing, so its height is reserved once here.
        upperDroneStatusBarPaddingRequired = droneStatusBarHeight;

        // Ignis
        ignisButton = findViewById(R.id.ignis_button);
        if(!app.isIgnisEnabled()) {
            ignisButton.setVisibility(View.GONE);
        }else {
            ignisButton.setVisibility(View.VISIBLE);
        }
        ignisIcon = findViewById(R.id.ignis_icon);
        ignisStartButton = findViewById(R.id.ignis_start);
        indicateTextViewIsClickable(ignisStartButton);
        indicateTextViewIsClickable((TextView) findViewById(R.id.ignis_stop));
        indicateTextViewIsClickable((TextView) findViewById(R.id.ignis_emergency_release));
        ignisBattery = findViewById(R.id.ignis_battery_icon);
        ignisDropCount = findViewById(R.id.ignis_drop_count);
        ignisBatteryVoltage = findViewById(R.id.ignis_battery_voltage);
        ignisStatus = findViewById(R.id.ignis_status);
        ignisDropSpacing = findViewById(R.id.ignis_drop_spacing);
        indicateTextViewIsClickable(ignisDropSpacing);
        ignisDropSpacingSeekBar = findViewById(R.id.ignis_drop_spacing_sub_sub_menu_slider);
        // Maximum spacing in metres: 15 times the longest period in seconds, the same product
        // dropSpacingRow computes with speed fixed at 15, the top of the cruise sliders. A
        // 70-tenth maximum gives 70 * 15 / 10 = 105.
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
        ignisTemperature = findViewById(R.id.ignis_temperature);
        // Baseline count, so notifications that existed before this screen opened do not pop the
        // dropper submenu in render.
        numIgnisNotifications = app.ignis.getNumNotifications();

        ignisEmergencyReleaseConfirmationMenu = findViewById(R.id.ignis_emergency_release_sub_sub_menu);
        TextView ignisEmergencyReleaseYes = findViewById(R.id.ignis_emergency_release_yes);
        indicateTextViewIsClickable(ignisEmergencyReleaseYes);
        TextView ignisEmergencyReleaseNo = findViewById(R.id.ignis_emergency_release_cancel);
        indicateTextViewIsClickable(ignisEmergencyReleaseNo);

        ignisDropSpacingMenu = findViewById(R.id.ignis_drop_spacing_sub_sub_menu);

        ignisGeofencingMenu = findViewById(R.id.ignis_geofencing_sub_sub_menu);
        undoGeofenceButton = findViewById(R.id.undo_geofencing);
        indicateTextViewIsClickable(undoGeofenceButton);
        redoGeofenceButton = findViewById(R.id.redo_geofencing);
        indicateTextViewIsClickable(redoGeofenceButton);
        TextView clearGeofenceButton = findViewById(R.id.clear_geofence);
        indicateTextViewIsClickable(clearGeofenceButton);

        // Waypoint status menu
        waypointStatusMenu = findViewById(R.id.waypoint_status_menu);
        waypointStatusDisplay = findViewById(R.id.waypoint_status_display);

        // Keeps waypointStatusDisplayPaddingRequired equal to the status menu's laid-out height
        // while it is visible, and re-pads only when that height changes. Once the menu is hidden,
        // a nonzero record is replaced with the view's current height and the padding is
        // recomputed.
        waypointStatusMenu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getVisibility() == View.VISIBLE) {
                    if (waypointStatusDisplayPaddingRequired != v.getHeight()) {
                        waypointStatusDisplayPaddingRequired = v.getHeight();
                        updateMapPadding();
                    }
                } else if (waypointStatusDisplayPaddingRequired != 0) {
                    waypointStatusDisplayPaddingRequired = v.getHeight();
                    updateMapPadding();
                }
            }
        });

        // Low altitude warning display
        lowAltitudeWarning = findViewById(R.id.low_altitude_warning);
        // Same height tracking as the waypoint status listener, for the low altitude warning. It
        // corrects the height render stores before the banner's first layout.
        lowAltitudeWarning.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getVisibility() == View.VISIBLE) {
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
        elevationSideBar = findViewById(R.id.elevation_bar_background);
        elevationLegend = findViewById(R.id.elevation_legend);

        // Lower Drone Status Bar
        lowerDroneStatusBar = findViewById(R.id.lower_drone_status_bar);
        // Measured in a posted Runnable because the bar has no height until layout has run. The
        // value then stays as permanent bottom padding.
        lowerDroneStatusBar.post(new Runnable() {

            @Override
            public void run() {
                lowerDroneStatusBarHeight = lowerDroneStatusBar.getHeight();
                lowerDroneStatusBarPaddingRequired = lowerDroneStatusBarHeight;
                updateMapPadding();
            }
        });

        horizontalSpeed = findViewById(R.id.horizontal_speed);
        verticalSpeed = findViewById(R.id.vertical_speed);
        distance = findViewById(R.id.distance);
        altitude = findViewById(R.id.altitude);

        // Read through the application context, so the colours do not depend on this activity's
        // theme.
        grey = StaticApp.getContext().getResources().getColor(R.color.grey);
        white = StaticApp.getContext().getResources().getColor(R.color.white);

        // Add fire map (for projected camera view) to the map
        map.addProjectedBitmapAnnotation(app.fireMap);

        // Add Ignis to the map
        map.add(app.ignis, 3.0);

        // Mark where user is
        map.add(new UserLocationAnnotation(), 4.0);

        // Layers by z value: home 2.0 (added in render), dropper 3.0, user 4.0, transect region
        // and photo coverage 4.5, geofence 5.0, waypoints 6.0, info bubble 7.0 and drone 10.0.
        map.add(app.transectRegion, 4.5);
        map.add(app.transectPhotoCoverage, 4.5);
        map.add(app.geofence, 5.0);
        map.add(app.waypointsManager, 6.0);
        // Waypoint editing stays off until showSubMenus opens the waypoint submenu, so plain map
        // taps do not add waypoints.
        app.waypointsManager.setInteractionEnabled(false);

        // Tapping the compass stops chase mode and turns the map back to north up
        map.setOnCompassClickListener(new com.garleno.sharedlibrary.maps.OnClickListener() {
            @Override
            public void onClick(float x, float y, MapCanvasProjection projection) {
                stopChaseMode();
                // Keeps the current center and zoom and sets the rotation to 0.
                map.moveCamera(map.projection.centerLat(), map.projection.centerLng(), map.projection.zoom(), 0.0);
            }
        });

        // Created last in onCreate; every info bubble uses it, and the first bubble appears only
        // on a map tap.
        latLngMarkerDescriptionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        latLngMarkerDescriptionTextPaint.setTextSize(getResources().getDimension(R.dimen.minor_text_size));
        latLngMarkerDescriptionTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fly_mavlink;
    }

    /**
     * Sums the padding fields into left, top, right and bottom insets. The map gets 2 extra pixels
     * per edge and the minimized camera view gets the bare sums. For example, a 24 px status bar,
     * a 48 px upper bar and one 48 px submenu give a map top of 122 and a camera top of 120.
     */
    private void updateMapPadding(){
        map.setUiPadding(elevationLegendPaddingRequired+2,
                statusBarBackgroundPaddingRequired+upperDroneStatusBarPaddingRequired+submenuPaddingRequired+subsubmenuPaddingRequired+2,
                rightCameraToolbarPaddingRequired+rightNavigationBarBackgroundPaddingRequired+2,
                navigationBarBackgroundPaddingRequired+lowerDroneStatusBarPaddingRequired+waypointStatusDisplayPaddingRequired+lowAltitudeWarningPaddingRequired+2);

        cameraView.setMinimizedPadding(elevationLegendPaddingRequired,statusBarBackgroundPaddingRequired+upperDroneStatusBarPaddingRequired+submenuPaddingRequired+subsubmenuPaddingRequired,
                rightNavigationBarBackgroundPaddingRequired+rightCameraToolbarPaddingRequired,navigationBarBackgroundPaddingRequired+lowerDroneStatusBarPaddingRequired+waypointStatusDisplayPaddingRequired+lowAltitudeWarningPaddingRequired);
    }
    /**
     * The recorded size goes only to the edge where the navigation bar sits, right or bottom, and
     * the status bar size goes to the top.
     */
    @Override
    protected void onStatusBarRevealed() {
        //Pad the status bar background so that it will change color behind the status bar
        statusBarBackground.setPadding(0,statusBarHeight,0,0);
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

    /**
     * Clears both navigation backgrounds and both navigation paddings, since the side is not
     * checked here.
     */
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

    /**
     * Terrain height used as the zero for relative altitudes. It takes the first known terrain
     * height at the home position, the current drone position or the first waypoint, in that
     * order. It returns NaN when all three fail, including when the elevation map has no data at
     * those points.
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
            if(waypointsManager.waypoints.size()>0){
                WaypointInfo waypoint = waypointsManager.waypoints.get(0);
                altitudeReference = app.elevationMapManager.getHeight(waypoint.position.latitude,waypoint.position.longitude);
            }
        }

        return altitudeReference;
    }
    /**
     * Sends a map tap to the first mode that applies: transect corners while the transect submenu
     * is visible, a waypoint while waypoint editing is on, geofence corners while the geofencing
     * menu is visible, and otherwise home correction or an info bubble.
     */
    @Override
    protected void onMapClick(float x, float y, MapCanvasProjection projection) {
        //Convert the clicked position to latitude and longitude
        projection.xyToLatLng(x,y,latLng);

        if(transectSubMenu.getVisibility()==View.VISIBLE){
            app.transectRegion.addCorner(latLng[0],latLng[1]);
        }else if(app.waypointsManager.getInteractionEnabled()){
            // Altitude is made relative to the reference terrain, so the waypoint keeps the
            // preferred height above its own ground. Reference 300 m, tapped ground 320 m and
            // preference 40 m give 320 - 300 + 40 = 60; without both heights the plain preference
            // is used.
            double altitudeReference = getReferenceElevation();

            int preference = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
            double elevation = app.elevationMapManager.getHeight(latLng[0],latLng[1]);
            double snappedAltitudeAboveGroundLevel = preference;
            if(!Double.isNaN(altitudeReference) && !Double.isNaN(elevation)){
                snappedAltitudeAboveGroundLevel = elevation-altitudeReference + preference;
            }

            //Update waypoint
            app.waypointsManager.onMapClick(latLng[0],latLng[1],snappedAltitudeAboveGroundLevel);

            //Update waypoint profile view
            waypointProfileView.notifyWaypointsChanged();
        }else if(ignisGeofencingMenu.getVisibility()==View.VISIBLE){
            app.geofence.addCorner(latLng[0],latLng[1]);
        }else{
            // The flag is cleared before home is checked, so with home unknown the request is
            // dropped and the tap falls through to the info bubble.
            if(markingActualHomeLocation){
                markingActualHomeLocation = false;
                if(!Double.isNaN(app.mavlinkDrone.getHomeLatitude()) && !Double.isNaN(app.mavlinkDrone.getHomeLongitude())){
                    app.mavlinkDrone.calculateLatitudeLongitudeCorrectionFromActualHomePosition(latLng[0],latLng[1]);
                    return;
                }
            }

            // Bubble lines are latitude and longitude, then height relative to the reference and
            // height above sea level when terrain is known, then distance from home when home is
            // known.
            ArrayList<String> latLngDescriptionList = new ArrayList<>();
            latLngDescriptionList.add(LatLngFormatter.formatLat(latLng[0]));
            latLngDescriptionList.add(LatLngFormatter.formatLng(latLng[1]));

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

            // Pixel size of one dp, used to scale the measurements passed to the bubble generator.
            float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,getResources().getDisplayMetrics());

            // The first bubble creates the marker. Later taps remove it, swap in a new icon, move
            // it and add it back at z 7.0, reusing the same object and its click listener.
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
                map.remove(latLngMarkerDescription);
                Bitmap bitmap = sbg.newSpeechBubble(latLngDescriptionList, latLngMarkerDescriptionTextPaint, Color.WHITE, Color.BLACK, 4 * dp, 1.0f, 6*dp);
                latLngMarkerDescription.setIcon(bitmap);
                latLngMarkerDescription.moveTo(latLng[0], latLng[1]);
                map.add(latLngMarkerDescription, 7.0);
            }

            // Menus close last, so a plain map tap both places the bubble and dismisses any open
            // submenu.
            hideAllMenus();
        }
    }

	/**
	 * Refreshes the screen from current state: mission statistics, drone status and markers,
	 * signal and battery icons, camera controls, elevation downloads and legend, dropper status,
	 * overlay icons and undo/redo buttons. Any padding change caused by a view appearing or
	 * disappearing here goes through updateMapPadding at once.
	 */
	@Override
	protected void render() {
		map.update();
		updateTransectPhotos.updateTransectPhotos();
		long currentTimeMillis = System.currentTimeMillis();
		// Flips every 500 ms: 1600 ms gives 3, which is odd, so true; 2100 ms gives 4, which is
		// even, so false. Blinking icons alternate between two images on these phases.
		boolean blinkPhase = currentTimeMillis/500 % 2 == 1;
		
		//Update waypoint mission stats bar
		double takeoffTerrainHeight;
		double terrainHeightUnderDrone;

		// Field of view passed to the mission stats: from preferences for the custom set, from the
		// camera's specs when known, and 0 for both when the chosen camera's specs are unknown.
		int mapperCameraChoice = StaticApp.getInstance().preferences.getCameraParametersSetForMapping();
		double cameraFovHorizontalDegrees, cameraFovVerticalDegrees;
		if(mapperCameraChoice == -1) { //Custom camera 
			cameraFovHorizontalDegrees = StaticApp.getInstance().preferences.getCustomCameraHorizontalFovForMapping();
			cameraFovVerticalDegrees = StaticApp.getInstance().preferences.getCustomCameraVerticalFovForMapping();
		} else {
			CameraSpecs info = StaticApp.getInstance().mavlinkDrone.getCameraSpecs(mapperCameraChoice);
			if(info != CameraSpecs.default_CameraSpecs) {
				cameraFovHorizontalDegrees = info.horizontalFov;
				cameraFovVerticalDegrees = info.verticalFov;
			} else { //Stored DJI camera information is unknown
				cameraFovHorizontalDegrees = 0;
				cameraFovVerticalDegrees = 0;
			}
		}
		
		double photoPeriodSeconds = StaticApp.getInstance().preferences.getTimeBetweenPhotosPreference();
		if(app.mavlinkDrone.isConnected()) {
			int photoPeriodSecondsFromDrone = StaticApp.getInstance().mavlinkDrone.getCameraIntervalPhotoPeriod(0);
			if(photoPeriodSecondsFromDrone != -1) {
				photoPeriodSeconds = photoPeriodSecondsFromDrone;
			}
		}
		
		// Interface 1 passes false and the dropping period in seconds (tenths / 10) with zero
		// spacing limits. Other interfaces pass true, the drop spacing and the min and max periods
		// in seconds. Both pass the transect region, photo timing, field of view and map center,
		// and the results land in missionStats, which is read just below.
		if(app.preferences.getIgnisControlInterface() == 1) {
			app.waypointsManager.getMissionStats(false, app.preferences.getIgnisDroppingPeriodPreference()/10.0,
					0, 0, 0, app.transectRegion.region, app.transectRegion.regionNumVertices, app.transectRegion.regionLltm, 
					photoPeriodSeconds, StaticApp.getInstance().mavlinkDrone.getLastTimeCameraTookPhoto(0, System.currentTimeMillis()),
					cameraFovHorizontalDegrees, cameraFovVerticalDegrees,
					map.projection.centerLat(), map.projection.centerLng());
		} else { //Dropping sphere by sphere
			app.waypointsManager.getMissionStats(true, 0, app.preferences.getIgnis2DropSpacingPreference(), 
					app.ignis.minDroppingPeriodValueDeciSeconds()/10.0, app.preferences.getIgnisMaxDroppingPeriodPreference()/10.0, 
					app.transectRegion.region, app.transectRegion.regionNumVertices, app.transectRegion.regionLltm, 
					photoPeriodSeconds, StaticApp.getInstance().mavlinkDrone.getLastTimeCameraTookPhoto(0, System.currentTimeMillis()),
					cameraFovHorizontalDegrees, cameraFovVerticalDegrees,
					map.projection.centerLat(), map.projection.centerLng());
		}
		estimatedMissionDuration.setDescription(StaticApp.getInstance().unitFormatter.formatTime(app.waypointsManager.missionStats.estimatedDuration));
		// Integer.MAX_VALUE again marks an unbounded count, shown with the infinity string
		// resource.
		if(app.waypointsManager.missionStats.numIgnitionSpheres == Integer.MAX_VALUE) {
			estimatedNumIgnitionSpheres.setDescription(StaticApp.getStr(R.string.infinity_char));
		} else {
			estimatedNumIgnitionSpheres.setDescription(Integer.toString(app.waypointsManager.missionStats.numIgnitionSpheres));
		}
		averageIgnitionSpacing.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(app.waypointsManager.missionStats.averageIgnitionSpacing));
		
		transectHorizontalDistanceAlongActivePath.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(app.waypointsManager.missionStats.horizontalLengthOfActiveSegments));
		transectTimeAlongActivePath.setDescription(StaticApp.getInstance().unitFormatter.formatTime(app.waypointsManager.missionStats.timeAlongActiveSegments));

		//Update video bitmap, if necessary
		if(app.mavlinkDrone != null) {
			// Video bitmaps for the map overlay are requested only for the stream being shown, and
			// only while its checkbox is on.
			if(videoOverlayCheckboxRow != null && videoOverlayCheckboxRow.getCurrentValue()) {
				if(cameraVideoFeed == 1) app.mavlinkDrone.requestPrimaryVideoBitmap();
				else if(cameraVideoFeed == 2) app.mavlinkDrone.requestSecondaryVideoBitmap();
			}
			
			double homeLat = app.mavlinkDrone.getHomeLatitude();
			double homeLng = app.mavlinkDrone.getHomeLongitude();
			double droneLat = app.mavlinkDrone.getDroneLatitude();
			double droneLng = app.mavlinkDrone.getDroneLongitude();
			// The first match wins. No link, compass error, booting, calibrating or IMU preheat
			// disable both buttons; motors off allows only takeoff; going home allows only
			// landing; a waypoint mission disables both; flying allows only landing; any other
			// state allows both.
			if(!app.mavlinkDrone.isConnected()) {
				setAutoLandingEnabled(false);
				setAutoTakeoffEnabled(false);
			} else if(app.mavlinkDrone.hasCompassError()) {
				setAutoLandingEnabled(false);
				setAutoTakeoffEnabled(false);
			} else if(app.mavlinkDrone.isBooting()) {
				setAutoLandingEnabled(false);
				setAutoTakeoffEnabled(false);
			} else if(app.mavlinkDrone.isCalibrating()) {
				setAutoLandingEnabled(false);
				setAutoTakeoffEnabled(false);
			} else if(app.mavlinkDrone.isImuPreheating()) {
				setAutoLandingEnabled(false);
				setAutoTakeoffEnabled(false);
			} else if(!app.mavlinkDrone.isMotorsOn()) {
				setAutoLandingEnabled(false);
				setAutoTakeoffEnabled(true);
			} else if(app.mavlinkDrone.isGoingHome()) {
				setAutoLandingEnabled(true);
				setAutoTakeoffEnabled(false);
			} else if(app.mavlinkDrone.isFollowingWaypoints()) {
				setAutoLandingEnabled(false);
				setAutoTakeoffEnabled(false);
			} else if(app.mavlinkDrone.isFlying()) {
				setAutoLandingEnabled(true);
				setAutoTakeoffEnabled(false);
			} else {
				setAutoLandingEnabled(true);
				setAutoTakeoffEnabled(true);
			}
			
			uasStatus.setText(app.mavlinkDrone.overallStatus());
			if(app.mavlinkDrone.statusText != null) detailedStatus.setText(app.mavlinkDrone.statusText);
			else detailedStatus.setText("");
			
			// Home-dependent items: the home marker, the takeoff terrain height used for AGL, and
			// the colour of the home correction buttons.
			if(!Double.isNaN(homeLat) && !Double.isNaN(homeLng)) {
				if(homeLocation == null) {
					// Scaled by half the pixels per dp and not clickable. It is added once at z
					// 2.0, and later frames only move it.
					homeLocation = new MapMarker(homeLat, homeLng)
					.icon(app.homePointImage).anchorCenter().notClickable()
					.iconScale(0.5f*app.pixelsPerDp);
					map.add(homeLocation, 2.0);
				} else {
					homeLocation.moveTo(homeLat,  homeLng);
				}
				takeoffTerrainHeight = StaticApp.getInstance().elevationMapManager.getHeight(homeLat, homeLng);
				markActualHomeLocationButton.setTextColor(this.white);
				useReportedHomeLocationButton.setTextColor(this.white);
			} else {
				markActualHomeLocationButton.setTextColor(this.grey);
				useReportedHomeLocationButton.setTextColor(this.grey);
				takeoffTerrainHeight = Double.NaN;
			}

			if(!Double.isNaN(droneLat) && !Double.isNaN(droneLng)) {
				// Jumps once to the drone at the zoom for a 2000 m wide window, never zooming out
				// from a closer current view.
				if(!mapCentered) {
					double zoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, droneLat);
					double currentZoom = map.projection.zoom();
					if(currentZoom > zoom) zoom = currentZoom;
					map.moveCamera(droneLat, droneLng, zoom, 0.0);

					mapCentered = true;
				}

				// Created on the first frame with a known drone position. Tapping it switches
				// chase mode on or off.
				if(uas == null) {
					uas = new DroneMapAnnotation();
					uas.onClickListener = new com.garleno.sharedlibrary.maps.OnClickListener() {
						@Override public void onClick(float x, float y, MapCanvasProjection projection) {
							if(chaseMode ) {
								stopChaseMode();
							} else {
								startChaseMode();
							}
						}
					};
					map.add(uas, 10.0);
				}

				// With motors on, the icon tilts with pitch and roll and uses the 6-propeller
				// image when getNumPropellers is 6, otherwise the 4-propeller one. With motors off
				// it shows level attitude and only follows yaw.
				if(app.mavlinkDrone.isMotorsOn()) {
					Bitmap img;
					if(app.mavlinkDrone.getNumPropellers() == 6) img = app.droneImage6propsBitmap;
					else img = app.droneImage4propsBitmap;

					uas.setParameters(img, droneLat, droneLng,
							app.mavlinkDrone.getPitch(), app.mavlinkDrone.getRoll(), app.mavlinkDrone.getYaw(),
							0.5*app.pixelsPerDp);
				} else {
					uas.setParameters(app.aircraftImageMotorsOff, droneLat, droneLng,
							0.0, 0.0, app.mavlinkDrone.getYaw(),
							0.5*app.pixelsPerDp);
				}

				// Chase mode recentres on the drone every frame and rotates the map to the yaw,
				// converted from degrees to radians.
				if(chaseMode) {
					map.moveCamera(droneLat, droneLng, map.projection.zoom(), app.mavlinkDrone.getYaw() * Math.PI / 180);
				}

				terrainHeightUnderDrone = StaticApp.getInstance().elevationMapManager.getHeight(droneLat, droneLng);
				// The profile view gets the drone position only while home is also known, since it
				// takes both.
				if(!Double.isNaN(homeLat) && !Double.isNaN(homeLng)) {
					waypointProfileView.updateDroneInfo(droneLat, droneLng, app.mavlinkDrone.getAltitudeAboveTakeoffLocation(), homeLat, homeLng, app.mavlinkDrone.getNumWaypointsReached());
				}
			} else {
				terrainHeightUnderDrone = Double.NaN;
			}

			numGpsSatellites.setText(String.format("%d", app.mavlinkDrone.getNumGpsSatellites()));

			// Values 0 to 5 pick that many bars; any other value leaves the previous image in
			// place.
			if(app.mavlinkDrone.getGpsSignalStrength() == 0) gpsSignalStrength.setImageResource(R.drawable.signal_bars_0);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 1) gpsSignalStrength.setImageResource(R.drawable.signal_bars_1);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 2) gpsSignalStrength.setImageResource(R.drawable.signal_bars_2);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 3) gpsSignalStrength.setImageResource(R.drawable.signal_bars_3);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 4) gpsSignalStrength.setImageResource(R.drawable.signal_bars_4);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 5) gpsSignalStrength.setImageResource(R.drawable.signal_bars_5);

			// Maps percent to bars in sixths: 16 or less is 0 bars, up to 33 is 1, up to 50 is 2,
			// up to 66 is 3, up to 83 is 4, and above that 5. For example, 60% shows 3 bars.
			if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 16) controllerSignalStrength.setImageResource(R.drawable.signal_bars_0);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 33) controllerSignalStrength.setImageResource(R.drawable.signal_bars_1);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 50) controllerSignalStrength.setImageResource(R.drawable.signal_bars_2);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 66) controllerSignalStrength.setImageResource(R.drawable.signal_bars_3);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 83) controllerSignalStrength.setImageResource(R.drawable.signal_bars_4);
			else controllerSignalStrength.setImageResource(R.drawable.signal_bars_5);

			// Same sixths scale applied to the downlink percent.
			if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 16) videoSignalStrength.setImageResource(R.drawable.signal_bars_0);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 33) videoSignalStrength.setImageResource(R.drawable.signal_bars_1);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 50) videoSignalStrength.setImageResource(R.drawable.signal_bars_2);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 66) videoSignalStrength.setImageResource(R.drawable.signal_bars_3);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 83) videoSignalStrength.setImageResource(R.drawable.signal_bars_4);
			else videoSignalStrength.setImageResource(R.drawable.signal_bars_5);

			float batteryVoltage = app.mavlinkDrone.getMinimumBatteryVoltage();

			// At or below 0 the battery icon is empty. 13 to 24, 38 to 49 and 63 to 74 show steady
			// images, and above 87 shows full. The bands ending at 12, 37, 62 and 87 blink between
			// two levels, so 30% alternates battery_2 and battery_1 every half second.
			int batteryPercent = BatteryDisplayVoltage.estimatePercentage(batteryVoltage, app.mavlinkDrone.lowBatteryVoltage.lastValueReceived);
			if(batteryPercent <= 0) uasBattery.setImageResource(R.drawable.battery_0);
			else if (batteryPercent <= 12) {
				if(blinkPhase) uasBattery.setImageResource(R.drawable.battery_1);
				else uasBattery.setImageResource(R.drawable.battery_0);
			} else if (batteryPercent < 25) uasBattery.setImageResource(R.drawable.battery_1);
			else if (batteryPercent <= 37) {
				if(blinkPhase) uasBattery.setImageResource(R.drawable.battery_2);
				else uasBattery.setImageResource(R.drawable.battery_1);
			} else if (batteryPercent < 50) uasBattery.setImageResource(R.drawable.battery_2);
			else if (batteryPercent <= 62) {
				if(blinkPhase) uasBattery.setImageResource(R.drawable.battery_3);
				else uasBattery.setImageResource(R.drawable.battery_2);
			} else if (batteryPercent < 75) uasBattery.setImageResource(R.drawable.battery_3);
			else if (batteryPercent <= 87) {
				if(blinkPhase) uasBattery.setImageResource(R.drawable.battery_4);
				else uasBattery.setImageResource(R.drawable.battery_3);
			} else uasBattery.setImageResource(R.drawable.battery_4);

			// The percentage view actually shows the minimum battery voltage, using
			// R.string.format_volts.
			uasBatteryPercentage.setText(StaticApp.getStr(R.string.format_volts, batteryVoltage));

			//Update individual battery stats
			float lowBatLevel = app.mavlinkDrone.lowBatteryVoltage.lastValueReceived;
			// Falls back to 12 V when the drone has not reported a low battery level.
			if(Float.isNaN(lowBatLevel)) lowBatLevel = 12f;
			// Adds displays as batteries appear. A voltage read that throws shows 0 instead of
			// stopping the frame, and the loop below then removes surplus displays from the menu,
			// last first.
			for(int i = 0; i < app.mavlinkDrone.getNumBatteries(); i++) {
				if(i >= batteryDisplays.size()) batteryDisplays.add(new BatteryDisplayVoltage(this, batterySubMenu, batteryDisplays.size()));
				try {
					batteryDisplays.get(i).setBatteryVoltage(this, (float)app.mavlinkDrone.getBatteryVoltage(i), lowBatLevel, blinkPhase);
				} catch(Exception e) {
					batteryDisplays.get(i).setBatteryVoltage(this, 0, lowBatLevel, blinkPhase);
				}
			}
			while(batteryDisplays.size() > app.mavlinkDrone.getNumBatteries()) {
				batteryDisplays.remove(batteryDisplays.size()-1).remove();
			}

			// Picks a feed once, as soon as the view has a texture: primary if present, else
			// secondary. With neither stream available it tries again on the next frame.
			if(!initializedVideoFeed && cameraView.cameraViewSurfaceTexture != null) {
				if(app.mavlinkDrone.hasPrimaryVideo()) {
					changeVideoFeedPrimary();
					initializedVideoFeed = true;
				} else if(app.mavlinkDrone.hasSecondaryVideo()) {
					changeVideoFeedSecondary();
					initializedVideoFeed = true;
				}
			}
			
			if(!Double.isNaN(droneLat) && !Double.isNaN(droneLng)) {
				centerMapOnUasButton.setTextColor(this.white);
			} else {
				centerMapOnUasButton.setTextColor(this.grey);
			}

			if(!Double.isNaN(homeLat) && !Double.isNaN(homeLng)) {
				centerMapOnHomeButton.setTextColor(this.white);
			} else {
				centerMapOnHomeButton.setTextColor(this.grey);
			}
			
			// The colour is set only when it differs, which skips redundant setTextColor calls
			// every frame.
			if(app.mavlinkDrone.hasPrimaryVideo()) {
				if(showPrimaryVideoFeedButton.getCurrentTextColor() != this.white) showPrimaryVideoFeedButton.setTextColor(this.white);
			} else {
				if(showPrimaryVideoFeedButton.getCurrentTextColor() != this.grey) showPrimaryVideoFeedButton.setTextColor(this.grey);
			}
			if(app.mavlinkDrone.hasSecondaryVideo()) {
				if(showSecondaryVideoFeedButton.getCurrentTextColor() != this.white) showSecondaryVideoFeedButton.setTextColor(this.white);
			} else {
				if(showSecondaryVideoFeedButton.getCurrentTextColor() != this.grey) showSecondaryVideoFeedButton.setTextColor(this.grey);
			}
			if(app.mavlinkDrone.getCameraIsThermalCamera(0) || app.mavlinkDrone.getCameraIsThermalCamera(1)) {
				thermalButton.setVisibility(View.VISIBLE);
			} else {
				thermalButton.setVisibility(View.GONE);
			}
			// Ground speed is the length of the north and east components, so 3 and 4 m/s give 5
			// m/s. Vertical speed negates velocity down, so climbing shows as positive.
			horizontalSpeed.setText(StaticApp.getStr(R.string.format_horizontal_speed, 
					app.unitFormatter.formatSpeed(Math.sqrt(app.mavlinkDrone.getVelocityNorth()*app.mavlinkDrone.getVelocityNorth() + 
							app.mavlinkDrone.getVelocityEast()*app.mavlinkDrone.getVelocityEast()))));
			verticalSpeed.setText(StaticApp.getStr(R.string.format_vertical_speed, app.unitFormatter.formatSpeed(-app.mavlinkDrone.getVelocityDown())));

			// Height above the ground under the drone is altitude above takeoff plus takeoff
			// terrain minus terrain below, e.g. 50 + 300 - 320 = 30 m. All three values are
			// needed; otherwise only altitude above takeoff is shown and the warning is hidden.
			if(!Double.isNaN(takeoffTerrainHeight) && !Double.isNaN(terrainHeightUnderDrone) && !Double.isNaN(app.mavlinkDrone.getAltitudeAboveTakeoffLocation())) {
				double agl = app.mavlinkDrone.getAltitudeAboveTakeoffLocation() + takeoffTerrainHeight - terrainHeightUnderDrone;
				altitude.setText(StaticApp.getStr(R.string.format_altitude_with_agl, 
						app.unitFormatter.formatDistance(app.mavlinkDrone.getAltitudeAboveTakeoffLocation()),
						app.unitFormatter.formatDistance(agl)));
				
				// The warning shows only while flying below the low altitude preference. Its
				// current height is stored as padding before it becomes visible, and the layout
				// listener fixes that value once layout gives it a new height.
				if(agl < app.preferences.getLowAltitudePreference() && app.mavlinkDrone.isFlying()) {
					if(lowAltitudeWarning.getVisibility() == View.GONE) {
						lowAltitudeWarningPaddingRequired = lowAltitudeWarning.getHeight();
						updateMapPadding();
						lowAltitudeWarning.setVisibility(View.VISIBLE);
					}
				} else {
					if(lowAltitudeWarning.getVisibility() == View.VISIBLE) {
						lowAltitudeWarningPaddingRequired = 0;
						updateMapPadding();
						lowAltitudeWarning.setVisibility(View.GONE);
					}
				}
			} else {
				altitude.setText(StaticApp.getStr(R.string.format_altitude, 
						app.unitFormatter.formatDistance(app.mavlinkDrone.getAltitudeAboveTakeoffLocation())));
				if(lowAltitudeWarning.getVisibility() == View.VISIBLE) {
					lowAltitudeWarningPaddingRequired = 0;
					updateMapPadding();
					lowAltitudeWarning.setVisibility(View.GONE);
				}
			}

			// The converter is recentred on the drone before measuring, and an unknown drone or
			// home position shows the unknown distance form.
			if(!Double.isNaN(droneLat) && !Double.isNaN(droneLng)) {
				distanceCalculator.updateCenter(droneLat, droneLng);
				if(!Double.isNaN(homeLat) && !Double.isNaN(homeLng)) {
					distance.setText(StaticApp.getStr(R.string.format_distance, 
							app.unitFormatter.formatDistance(distanceCalculator.distance(droneLat, droneLng, homeLat, homeLng))));
				} else {
					distance.setText(StaticApp.getStr(R.string.format_distance, 
							app.unitFormatter.formatUnknownDistance()));
				}
			} else {
				distance.setText(StaticApp.getStr(R.string.format_distance, 
						app.unitFormatter.formatUnknownDistance()));
			}

			// The status line shows for 5000 ms after the drone's start status time while a
			// mission is starting, running or failed, then hides and gives back its padding.
			if(currentTimeMillis - app.mavlinkDrone.getStartWaypointsStatusTimeMillis() < 5000 && 
					(app.mavlinkDrone.isWaypointMissionStarting() || app.mavlinkDrone.isFollowingWaypoints() || app.mavlinkDrone.isWaypointMissionFailed())) {
				waypointStatusDisplay.setText(app.mavlinkDrone.getStartWaypointsStatus());
				if(waypointStatusMenu.getVisibility() == View.GONE) {
					waypointStatusMenu.setVisibility(View.VISIBLE);

					waypointStatusDisplayPaddingRequired = waypointStatusMenu.getMeasuredHeight();
					updateMapPadding();
				}
			} else {
				if(waypointStatusMenu.getVisibility() == View.VISIBLE) {
					waypointStatusMenu.setVisibility(View.GONE);
					waypointStatusDisplayPaddingRequired = 0;
					updateMapPadding();
				}
			}

			// With camera 0 present, the camera buttons turn white and the FOV menu shows camera
			// 1's angles.
			if(app.mavlinkDrone.hasCamera(0)) {
				exposureButton.setTextColor(this.white);
				focusButton.setTextColor(this.white);
				fovButton.setTextColor(this.white);

				CameraSpecs camera = app.mavlinkDrone.getCameraSpecs(1);
				hfovValue.setText(UnitFormatter.formatAngle(camera.horizontalFov));
				vfovValue.setText(UnitFormatter.formatAngle(camera.verticalFov));

				if(cameraControlBar.getVisibility() == View.VISIBLE) {
					for(int i = 0; i <= 1; i++) {
						app.mavlinkDrone.hasCamera(i);
					}
					for(int i = 0; i <= 1; i++) {
						app.mavlinkDrone.hasCamera(i);
					}
					
					// The listener is detached so that forcing the switch off sends no photo mode
					// to the cameras. The mode text then reads unknown and only the start button
					// is shown.
					cameraModeSwitch.setOnCheckedChangeListener(null);
					cameraModeSwitch.setChecked(false);
					cameraModeSwitch.setOnCheckedChangeListener(onCameraModeSwitchChangeCallback);
					
					cameraModeDetails.setText(StaticApp.getStr(R.string.unknown));
					startRecordingButton.setVisibility(View.VISIBLE);
					stopRecordingButton.setVisibility(View.GONE);
				}
			} else {
				exposureButton.setTextColor(this.grey);
				focusButton.setTextColor(this.grey);
				fovButton.setTextColor(this.grey);
			}

			// Converts joystick pixels to gimbal rate: 20 deg/s over 160 dp, divided by the zoom.
			// At 2 px per dp and zoom 1 that is 20 / 320 = 0.0625 deg/s per px, so a 160 px drag
			// gives 10 deg/s, and an upward drag (negative dy) gives positive pitch.
			if(cameraView.virtualJoystickActive) {
				float maxSpeed = 20; //degrees/second
				float maxPixels = app.pixelsPerDp * 160;
				float scale = maxSpeed / maxPixels / app.mavlinkDrone.getCameraDigitalZoom(0); //deg/s/pixel
				app.mavlinkDrone.rotateGimbal0Speed(-cameraView.virtualJoystickDy * scale, cameraView.virtualJoystickDx * scale);
			} else if(wasMovingVirtualJoystick) {
				app.mavlinkDrone.rotateGimbal0Speed(0, 0);
			}
			wasMovingVirtualJoystick = cameraView.virtualJoystickActive;
			
			// The first active frame samples the camera zoom. Later frames scale it by the
			// circle's diameter ratio, e.g. 2 * 150 / 100 = 3, never going below 1, and apply the
			// result to both cameras.
			if(cameraView.zoomCircleActive) {
				if(!wasZooming) {
					initialZoom = app.mavlinkDrone.getCameraDigitalZoom(0);
				} else {
					float newZoom = initialZoom * cameraView.zoomDiameter / cameraView.zoomInitialDiameter;
					if(newZoom < 1) newZoom = 1;
					if(app.mavlinkDrone != null) {
						app.mavlinkDrone.setCameraDigitalZoom(0, newZoom);
						app.mavlinkDrone.setCameraDigitalZoom(1, newZoom);
					}
				}
			}
			wasZooming = cameraView.zoomCircleActive;
			
			// The pitch sphere is drawn for one second after the gimbal last moved.
			if(System.currentTimeMillis() - app.mavlinkDrone.getLastTimeGimbalWasMoving() < 1000) {
				cameraView.drawPitchSphere = true;
			} else {
				cameraView.drawPitchSphere = false;
			}
			
		} else {
			// Without a drone object, speeds, distance and altitude show unknown, the warning
			// hides, and the remembered button and prompt flags reset.
			uasStatus.setText(StaticApp.getStr(R.string.status_disconnected));
			horizontalSpeed.setText(StaticApp.getInstance().unitFormatter.formatUnknownSpeed());
			verticalSpeed.setText(StaticApp.getInstance().unitFormatter.formatUnknownSpeed());
			distance.setText(StaticApp.getInstance().unitFormatter.formatUnknownDistance());
			altitude.setText(StaticApp.getInstance().unitFormatter.formatUnknownDistance());
			
			if(lowAltitudeWarning.getVisibility() == View.VISIBLE) {
				lowAltitudeWarningPaddingRequired = 0;
				updateMapPadding();
				lowAltitudeWarning.setVisibility(View.GONE);
			}

			oldSmartRthCountingDown = false;
			oldLandingConfirmationNeeded = false;
			c1PreviouslyPressed = false;
			c2PreviouslyPressed = false;
			
			cameraView.drawPitchSphere = false;
		}

		// While the transect list is open, its descriptions and row visibility are re-applied
		// every frame. Values that the overlap slider or the waypoint list wrote to preferences
		// therefore show here too.
		if(transectSettingsList.getVisibility() == View.VISIBLE) {
			transectHeading.setDescription(StaticApp.getInstance().preferences.getTransectZigZagHeading() + "°");
			transectSpacing.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(StaticApp.getInstance().preferences.getDistanceBetweenTransects()));
			transectOvershootDistance.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(StaticApp.getInstance().preferences.getTransectOvershootDistance()));
			transectPurpose.updateDescription();
			int transectPurpose = app.preferences.getTransectPurpose();
			if(transectPurpose == 2) {
				transectAltitude.setVisibility(View.VISIBLE);
				transectAltitude.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(StaticApp.getInstance().preferences.getSnapAltitudeAboveGroundLevelPreference()));
				transectCruiseSpeed.setVisibility(View.VISIBLE);
				transectCruiseSpeed.setDescription(StaticApp.getInstance().unitFormatter.formatSpeed(StaticApp.getInstance().preferences.getCruiseSpeedPreference()));
				transectTimeAlongActivePath.setVisibility(View.GONE);
				transectHorizontalDistanceAlongActivePath.setVisibility(View.GONE);
				transectPhotoOverlap.setVisibility(View.VISIBLE);
				transectEstimatedNumPhotos.setVisibility(View.VISIBLE);
				transectPhotoPeriod.setVisibility(View.VISIBLE);
				updateTransectPhotoPeriodAndDistanceDescriptions();
				transectSelectCamera.setVisibility(View.VISIBLE);
				updateTransectSelectCamera();
				int mapperCameraChoice2 = StaticApp.getInstance().preferences.getCameraParametersSetForMapping();
				if(mapperCameraChoice2 == -1) { //Custom camera is chosen 
					transectCustomCameraVerticalFov.setVisibility(View.VISIBLE);
					transectCustomCameraHorizontalFov.setVisibility(View.VISIBLE);
					transectCustomCameraVerticalFov.setDescription(UnitFormatter.formatAngle(StaticApp.getInstance().preferences.getCustomCameraVerticalFovForMapping()));
					transectCustomCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(StaticApp.getInstance().preferences.getCustomCameraHorizontalFovForMapping()));
					transectDjiCameraVerticalFov.setVisibility(View.GONE);
					transectDjiCameraHorizontalFov.setVisibility(View.GONE);
				} else {
					transectDjiCameraVerticalFov.setVisibility(View.VISIBLE);
					transectDjiCameraHorizontalFov.setVisibility(View.VISIBLE);
					CameraSpecs cameraInfo = app.mavlinkDrone.getCameraSpecs(mapperCameraChoice2);
					if(cameraInfo != CameraSpecs.default_CameraSpecs) {
						transectDjiCameraVerticalFov.setDescription(UnitFormatter.formatAngle(cameraInfo.verticalFov));
						transectDjiCameraHorizontalFov.setDescription(UnitFormatter.formatAngle(cameraInfo.horizontalFov));
					} else { //Stored DJI camera information is unknown
						transectDjiCameraVerticalFov.setDescription(null);
						transectDjiCameraHorizontalFov.setDescription(null);
					}
					transectCustomCameraVerticalFov.setVisibility(View.GONE);
					transectCustomCameraHorizontalFov.setVisibility(View.GONE);
				}
			} else if(transectPurpose == 1) {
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
		}
		
		// Refreshed because transectAltitude writes the same preference while this row might be
		// showing something else.
		if(waypointSettingsList.getVisibility() == View.VISIBLE) {
			snapAltitude.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(StaticApp.getInstance().preferences.getSnapAltitudeAboveGroundLevelPreference()));
		}

		//Determine bounding box for elevation map download
		double minLat = 10000, minLng = 10000;
		// The box starts inverted, with min 10000 and max -10000, so any real coordinate replaces
		// both ends. If nothing is known it stays inverted, which the check below detects.
		double maxLat = -10000, maxLng = -10000;

		if(app.mavlinkDrone != null) {
			double droneLat = app.mavlinkDrone.getDroneLatitude();
			
			if(!Double.isNaN(droneLat)) {
				if(droneLat < minLat) minLat = droneLat;
				if(droneLat > maxLat) maxLat = droneLat;
			}
			
			double droneLng = app.mavlinkDrone.getDroneLongitude();
			
			if(!Double.isNaN(droneLng)) {
				if(droneLng < minLng) minLng = droneLng;
				if(droneLng > maxLng) maxLng = droneLng;
			}
			
			double homeLat = app.mavlinkDrone.getHomeLatitude();
			
			if(!Double.isNaN(homeLat)) {
				if(homeLat < minLat) minLat = homeLat;
				if(homeLat > maxLat) maxLat = homeLat;
			}
			
			double homeLng = app.mavlinkDrone.getHomeLongitude();
			
			if(!Double.isNaN(homeLng)) {
				if(homeLng < minLng) minLng = homeLng;
				if(homeLng > maxLng) maxLng = homeLng;
			}
		}

		// Every waypoint widens the box, so the elevation download covers the whole mission.
		WaypointsManager waypointsManager = app.waypointsManager;
		
		for(int i = 0; i < waypointsManager.waypoints.size(); i++) {
			WaypointInfo wp = waypointsManager.waypoints.get(i);
			if(wp.position.latitude < minLat) minLat = wp.position.latitude;
			if(wp.position.latitude > maxLat) maxLat = wp.position.latitude;
			if(wp.position.longitude < minLng) minLng = wp.position.longitude;
			if(wp.position.longitude > maxLng) maxLng = wp.position.longitude;
		}

		double areaCenterLat, areaCenterLng;
		double areaBoundingRadiusMeters;
		
		// With no drone, home or waypoint coordinates, the visible map decides. Elevations within
		// 3000 m of the view center are requested only when the computed view radius is at most
		// 3000 m, and wider views request nothing.
		if(maxLat < minLat || maxLng < minLng) {
			//If the home location, drone, and all waypoints are unknown/nonexistent,
			//then we choose to download a circle around the center of the device's
			//current map view.
			
			double[] visibleRegion = new double[4];
			map.projection.visibleRegion(visibleRegion);

			areaCenterLat = (visibleRegion[0] + visibleRegion[2])/2;
			areaCenterLng = (visibleRegion[1] + visibleRegion[3])/2;

			LatLngToMeters tempLLtoM = new LatLngToMeters(areaCenterLat, areaCenterLng);
			double distFromCenterToNE = tempLLtoM.x(visibleRegion[1]);
			double distFromCenterToSW = tempLLtoM.y(visibleRegion[0]);
			areaBoundingRadiusMeters = Math.sqrt(distFromCenterToNE*distFromCenterToNE + distFromCenterToSW*distFromCenterToSW);
			if(areaBoundingRadiusMeters <= 3000) {
				app.elevationMapManager.requestElevationsAround(areaCenterLat, areaCenterLng, 3000);
			}
		} else {
			//The home location, drone, and all waypoints are somewhere nearby

			areaCenterLat = (minLat + maxLat)/2;
			// The request is centred on the box, with a radius reaching its max corner but never
			// below 3000 m. A single home point gives radius 0, which is raised to 3000.
			areaCenterLng = (minLng + maxLng)/2;
			LatLngToMeters tempLLtoM = new LatLngToMeters(areaCenterLat, areaCenterLng);
			double distFromCenterToNE = tempLLtoM.x(maxLng); //max longitude
			double distFromCenterToSW = tempLLtoM.y(maxLat); //max latitude
			areaBoundingRadiusMeters = Math.sqrt(distFromCenterToNE*distFromCenterToNE + distFromCenterToSW*distFromCenterToSW);
			if(areaBoundingRadiusMeters < 3000) {
				areaBoundingRadiusMeters = 3000; //minimum download radius
			}
			
			app.elevationMapManager.requestElevationsAround(areaCenterLat, areaCenterLng, areaBoundingRadiusMeters);
		}
		
		// The legend and its left padding appear only while the elevation map is embedded and no
		// large panel covers the map: the profile view, a maximized camera, overlays, missions or
		// transect settings.
		if(map.hasEmbedded(StaticApp.getInstance().elevationMapManager) && waypointProfileView.getVisibility() != View.VISIBLE && !cameraView.maximized && 
				overlaysList.getVisibility() != View.VISIBLE && missionsListLayout.getVisibility() != View.VISIBLE && 
				transectSettingsList.getVisibility() != View.VISIBLE) {
			double[] minAndMaxHeight = StaticApp.getInstance().elevationMapManager.getMinAndMaxElevation();

			elevationLegend.setLegendInfo(
					StaticApp.getInstance().elevationMapManager.getHeight(app.mavlinkDrone.getHomeLatitude(), app.mavlinkDrone.getHomeLongitude()), 
					StaticApp.getInstance().elevationMapManager.getHeight(app.mavlinkDrone.getHomeLatitude(), app.mavlinkDrone.getHomeLongitude()), 
					StaticApp.getInstance().elevationMapManager.getHeight(app.mavlinkDrone.getDroneLatitude(), app.mavlinkDrone.getDroneLongitude()), 
					app.mavlinkDrone.getAltitudeAboveTakeoffLocation(), 
					minAndMaxHeight[0], minAndMaxHeight[1],
					app.mavlinkDrone.isFlying(), 
					app.mavlinkDrone.getNumPropellers());
			
			elevationSideBar.setVisibility(View.VISIBLE);
			// Padding is recomputed only when the bar's width changes, so the map is not re-padded
			// every frame.
			if(elevationSideBar.getWidth() != elevationLegendPaddingRequired) {
				elevationLegendPaddingRequired = elevationSideBar.getWidth();
				updateMapPadding();
			} else {
				elevationLegendPaddingRequired = elevationSideBar.getWidth();
			}
		} else {
			elevationSideBar.setVisibility(View.GONE);
			if(elevationLegendPaddingRequired != 0) {
				elevationLegendPaddingRequired = 0;
				updateMapPadding();
			} else {
				elevationLegendPaddingRequired = 0;
			}
		}

		// Dropper status block, skipped while the dropper is not enabled.
		if(app.isIgnisEnabled()) {
			if(app.ignis.isConditionRed()) {
				// Condition red shows red, condition yellow shows yellow, and anything else white,
				// all as opaque ARGB values.
				ignisStatus.setTextColor(0xffff0000);
			} else if(app.ignis.isConditionYellow()) {
				ignisStatus.setTextColor(0xffffff00);
			} else {
				ignisStatus.setTextColor(0xffffffff);
			}
			
			if(app.ignis.canStartDropping()) {
				ignisStartButton.setTextColor(this.white);
			} else {
				ignisStartButton.setTextColor(this.grey);
			}

			if(app.ignis.isConditionRed()) {
				ignisIcon.setImageResource(R.drawable.ignition_sphere_icon_red);
				ignisDropCount.setTextColor(0xffff0000);
			} else if(app.ignis.isConditionYellow()) {
				ignisIcon.setImageResource(R.drawable.ignition_sphere_icon_yellow);
				ignisDropCount.setTextColor(0xffffff00);
			} else {
				ignisIcon.setImageResource(R.drawable.ignition_sphere_icon);
				ignisDropCount.setTextColor(0xffffffff);
			}

			if(app.ignis.isHighTemperature()) {
				ignisTemperature.setTextColor(0xffff0000);
			} else {
				ignisTemperature.setTextColor(0xffffffff);
			}

			if(app.ignis.isDropping()) {
				// One full turn per second of dropping: 250 ms in gives 250 * 360 / 1000 = 90
				// degrees.
				ignisIcon.setRotation((currentTimeMillis - app.ignis.timeDroppingStarted) * 360 / 1000);
			} else {
				ignisIcon.setRotation(0);
			}

			if(app.ignis.knowsTemperature()) {
				ignisTemperature.setText(StaticApp.getInstance().unitFormatter.formatTemperature(app.ignis.getTemperatureCelsius()));
			} else {
				ignisTemperature.setText(StaticApp.getInstance().unitFormatter.formatUnknownTemperature());
			}
			
			// The spacing label is shown only for sphere-by-sphere control; interface 1 hides it.
			if(app.preferences.getIgnisControlInterface() == 1) {
				ignisDropSpacing.setVisibility(View.GONE);
			} else { //Ignis dropping spheres individually
				ignisDropSpacing.setVisibility(View.VISIBLE);
				ignisDropSpacing.setText(StaticApp.getInstance().unitFormatter.formatDistance(
						StaticApp.getInstance().preferences.getIgnis2DropSpacingPreference()));
			}
			
			if(app.ignis.isConnected()) {
				ignisDropCount.setText(String.format("%d", app.ignis.getDropCountThisFlight()));
			} else {
				ignisDropCount.setText(StaticApp.getStr(R.string.unknown_char));
			}
			
			double batteryVoltage = app.ignis.getBatteryVoltage();
			ignisBatteryVoltage.setText(StaticApp.getStr(R.string.format_volts, batteryVoltage));

			double minBatteryVoltage = app.ignis.getMinBatteryVoltage();
			// Splits the range between the dropper's min and max voltage into eighths. With min
			// 6.0 and max 8.4 each step is 0.3 V, so 7.0 V lies between min + 3 and min + 4 steps
			// and shows a steady battery_2. The odd eighths blink between two images, as for the
			// drone battery.
			double step = (app.ignis.getMaxBatteryVoltage() - minBatteryVoltage)/8;
			if(batteryVoltage <= minBatteryVoltage) ignisBattery.setImageResource(R.drawable.battery_0);
			else if(batteryVoltage <= minBatteryVoltage + step) {
				if(blinkPhase) ignisBattery.setImageResource(R.drawable.battery_1);
				else ignisBattery.setImageResource(R.drawable.battery_0);
			} else if(batteryVoltage <= minBatteryVoltage + 2*step) ignisBattery.setImageResource(R.drawable.battery_1);
			else if(batteryVoltage <= minBatteryVoltage + 3*step) {
				if(blinkPhase) ignisBattery.setImageResource(R.drawable.battery_2);
				else ignisBattery.setImageResource(R.drawable.battery_1);
			} else if(batteryVoltage <= minBatteryVoltage + 4*step) ignisBattery.setImageResource(R.drawable.battery_2);
			else if(batteryVoltage <= minBatteryVoltage + 5*step) {
				if(blinkPhase) ignisBattery.setImageResource(R.drawable.battery_3);
				else ignisBattery.setImageResource(R.drawable.battery_2);
			} else if(batteryVoltage <= minBatteryVoltage + 6*step) ignisBattery.setImageResource(R.drawable.battery_3);
			else if(batteryVoltage <= minBatteryVoltage + 7*step) {
				if(blinkPhase) ignisBattery.setImageResource(R.drawable.battery_4);
				else ignisBattery.setImageResource(R.drawable.battery_3);
			} else ignisBattery.setImageResource(R.drawable.battery_4);
			
			ignisStatus.setText(app.ignis.getStatus());

			// Closes the emergency prompt once 500 ms have passed since the user answered it.
			checkIgnisEmergencyReleaseConfirmationMenu();
			
			// Opens the dropper submenu when new notifications arrived since the last frame, then
			// stores the count, so each batch opens it once.
			if(app.ignis.getNumNotifications() > numIgnisNotifications) {
				showSubMenus(ignisSubMenu, null);
			}
			numIgnisNotifications = app.ignis.getNumNotifications();
		}
		
		// The elevation row's description follows the elevation map manager's state every frame.
		elevationCheckboxRow.setDescription(app.elevationMapManager.getDescription());
		
		// The overlay row's icon shows the current projected frame of the selected stream, or the
		// black placeholder when there is none.
		if(videoOverlayCheckboxRow != null) {
			if(cameraVideoFeed == 1) {
				if(app.mavlinkDrone.primaryVideoFeedProjectedBitmap != null) {
					Bitmap bitmap = app.mavlinkDrone.primaryVideoFeedProjectedBitmap.getBitmap();
					if(bitmap != null) {
						videoOverlayCheckboxRow.setIcon(bitmap);
					} else {
						videoOverlayCheckboxRow.setIcon(noVideoFeedOverlayCheckboxRowIcon);
					}
				} else {
					videoOverlayCheckboxRow.setIcon(noVideoFeedOverlayCheckboxRowIcon);
				}
			} else if(cameraVideoFeed == 2) {
				if(app.mavlinkDrone.secondaryVideoFeedProjectedBitmap != null) {
					Bitmap bitmap = app.mavlinkDrone.secondaryVideoFeedProjectedBitmap.getBitmap();
					if(bitmap != null) {
						videoOverlayCheckboxRow.setIcon(bitmap);
					} else {
						videoOverlayCheckboxRow.setIcon(noVideoFeedOverlayCheckboxRowIcon);
					}
				} else {
					videoOverlayCheckboxRow.setIcon(noVideoFeedOverlayCheckboxRowIcon);
				}
			} else {
				videoOverlayCheckboxRow.setIcon(noVideoFeedOverlayCheckboxRowIcon);
			}

			// The selected stream's projected bitmap goes on top of the map only while the overlay
			// row is checked; otherwise the slot is cleared.
			if(videoOverlayCheckboxRow.getCurrentValue()) {
				if(cameraVideoFeed == 1) {
					map.topProjectedBitmapAnnotation = app.mavlinkDrone.primaryVideoFeedProjectedBitmap;
				} else if(cameraVideoFeed == 2) {
					map.topProjectedBitmapAnnotation = app.mavlinkDrone.secondaryVideoFeedProjectedBitmap;
				} else {
					map.topProjectedBitmapAnnotation = null;
				}
			} else {
				map.topProjectedBitmapAnnotation = null;
			}
		}

		// The undo and redo labels come from each editor, and the buttons are white only while
		// that action is available.
		undoTransectButton.setText(app.transectRegion.formatUndoText());
		redoTransectButton.setText(app.transectRegion.formatRedoText());
		if(app.transectRegion.undoAvailable()) {
			undoTransectButton.setTextColor(this.white);
		} else {
			undoTransectButton.setTextColor(this.grey);
		}
		if(app.transectRegion.redoAvailable()) {
			redoTransectButton.setTextColor(this.white);
		} else {
			redoTransectButton.setTextColor(this.grey);
		}

		undoWaypointsButton.setText(app.waypointsManager.formatUndoText());
		redoWaypointsButton.setText(app.waypointsManager.formatRedoText());
		if(app.waypointsManager.undoAvailable()) {
			undoWaypointsButton.setTextColor(this.white);
		} else {
			undoWaypointsButton.setTextColor(this.grey);
		}
		if(app.waypointsManager.redoAvailable()) {
			redoWaypointsButton.setTextColor(this.white);
		} else {
			redoWaypointsButton.setTextColor(this.grey);
		}
		
		// The center-on-user button is white only while a user location is known.
		if(UserLocationAnnotation.getUserLatLng() != null) {
			centerMapOnUserButton.setTextColor(this.white);
		} else {
			centerMapOnUserButton.setTextColor(this.grey);
		}

		undoGeofenceButton.setText(app.geofence.formatUndoText());
		redoGeofenceButton.setText(app.geofence.formatRedoText());
		if(app.geofence.undoAvailable()) {
			undoGeofenceButton.setTextColor(this.white);
		} else {
			undoGeofenceButton.setTextColor(this.grey);
		}
		if(app.geofence.redoAvailable()) {
			redoGeofenceButton.setTextColor(this.white);
		} else {
			redoGeofenceButton.setTextColor(this.grey);
		}
		
		// When neither drone nor earlier user centering has happened, the map jumps once to the
		// user with the same 2000 m zoom rule.
		LatLng userLatLng = UserLocationAnnotation.getUserLatLng();
		if(userLatLng != null && !mapCentered) { //center on user
			double zoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, userLatLng.latitude);
			double currentZoom = map.projection.zoom();
			if(currentZoom > zoom) zoom = currentZoom;
			map.moveCamera(userLatLng.latitude, userLatLng.longitude, zoom, 0.0);
			mapCentered = true;
		}

		// Every row in missionsList is treated as a MissionRow, so refreshMissionList must keep
		// adding only mission rows plus the spacer it ends with.
		for(int i = 0; i < missionsList.rows.size(); i++) {
			((MissionRow)missionsList.rows.get(i)).update();
		}
	}

	/**
	 * Makes mainSubmenu the only open submenu and subSubMenu the only open sub-sub-menu; null
	 * closes that level. It also closes the overlays and missions panels, discards unsaved mission
	 * row edits and cancels home marking. Map editing is enabled only for the open transect or
	 * waypoint menu, and the method ends by recomputing padding.
	 */
	void showSubMenus(ViewGroup mainSubmenu, ViewGroup subSubMenu)
	{
		overlaysList.setVisibility(View.GONE);

		missionsListLayout.setVisibility(View.GONE);
		for (int i = 0; i < missionsList.rows.size(); i++)
		{
			((MissionRow)missionsList.rows.get(i)).cancelChanges();
		}

		markingActualHomeLocation = false;

		if (mainSubmenu != detailedStatusSubMenu)
		{
			detailedStatusSubMenu.setVisibility(View.GONE);
		}

		if (mainSubmenu != filesSubMenu)
		{
			filesSubMenu.setVisibility(View.GONE);
		}

		// Leaving the transect submenu disables corner editing and closes its settings list as
		// well.
		if (mainSubmenu != transectSubMenu)
		{
			app.transectRegion.setInteractionEnabled(false);

			transectSubMenu.setVisibility(View.GONE);
			transectSettingsList.setVisibility(View.GONE);
		}
		else
		{
			app.transectRegion.setInteractionEnabled(true);
		}

		if (mainSubmenu != waypointSubMenu)
		{
			waypointSubMenu.setVisibility(View.GONE);
			app.waypointsManager.setInteractionEnabled(false);
		}
		else
		{
			app.waypointsManager.setInteractionEnabled(true);
		}
			
		// Leaving the setup view hides the profile view and settings list and turns map
		// annotations back on.
		if (mainSubmenu != waypointSetupSubMenu)
		{
			waypointSetupSubMenu.setVisibility(View.GONE);
			waypointProfileView.setVisibility(View.GONE);
			waypointSettingsList.setVisibility(View.GONE);
			super.map.drawAnnotations = true;
		}

		if(mainSubmenu != controllerSubMenu)
		{
			controllerSubMenu.setVisibility(View.GONE);
			confirmLandingSubSubMenu.setVisibility(View.GONE);
		}
		if(mainSubmenu != gpsSubMenu)
		{
			gpsSubMenu.setVisibility(View.GONE);
		}
		if(mainSubmenu != gpsCorrectionSubMenu)
		{
			gpsCorrectionSubMenu.setVisibility(View.GONE);
		}

		if(mainSubmenu != cameraSubMenu)
		{
			cameraSubMenu.setVisibility(View.GONE);
		}

		if(mainSubmenu != videoFeedSubMenu)
		{
			videoFeedSubMenu.setVisibility(View.GONE);
		}

		if(mainSubmenu != thermalDisplayModeSubMenu)
		{
			thermalDisplayModeSubMenu.setVisibility(View.GONE);
		}

		if(mainSubmenu != fovSubMenu)
		{
			fovSubMenu.setVisibility(View.GONE);
		}

		// The camera control bar shows with the camera, video feed or thermal menus when camera 0
		// is present, and reserves its width as right padding. Any other menu, or none, hides it
		// and frees that padding.
		if(mainSubmenu == cameraSubMenu || mainSubmenu == videoFeedSubMenu || mainSubmenu == thermalDisplayModeSubMenu)
		{
			if(app.mavlinkDrone != null && app.mavlinkDrone.hasCamera(0))
			{
				cameraControlBar.setVisibility(View.VISIBLE);
				rightCameraToolbarPaddingRequired = app.getResources().getDimensionPixelSize(R.dimen.camera_control_bar_width);
			}
		}
		else
		{
			cameraControlBar.setVisibility(View.GONE);
			rightCameraToolbarPaddingRequired = 0;
		}

		if(mainSubmenu != batterySubMenu)
		{
			batterySubMenu.setVisibility(View.GONE);
			lowBatteryRthWarningSubSubMenu.setVisibility(View.GONE);
		}

		if(mainSubmenu != ignisSubMenu)
		{
			ignisSubMenu.setVisibility(View.GONE);
		}

		if(mainSubmenu != mapRecenteringSubMenu)
		{
			mapRecenteringSubMenu.setVisibility(View.GONE);
		}
		
		// An open submenu takes one bar height of top padding.
		if (mainSubmenu != null)
		{
			mainSubmenu.setVisibility(View.VISIBLE);
			submenuPaddingRequired = droneStatusBarHeight;
			
			// The side view replaces the map's annotations: it opens fully zoomed out and
			// drawAnnotations is turned off.
			if (mainSubmenu == waypointSetupSubMenu)
			{
				waypointProfileView.setVisibility(View.VISIBLE);
				waypointProfileView.zoomAllTheWayOut();
				super.map.drawAnnotations = false;
			}
		}
		else
		{
			submenuPaddingRequired = 0;
		}

		// Reset first, then set back to one bar height by whichever of the three sub-sub-menus is
		// shown. Geofence markers are shown only with the geofencing menu.
		subsubmenuPaddingRequired = 0;
		if (subSubMenu == ignisEmergencyReleaseConfirmationMenu)
		{
			ignisEmergencyReleaseConfirmationMenu.setVisibility(View.VISIBLE);
			subsubmenuPaddingRequired = droneStatusBarHeight;

		}
		else
		{
			ignisEmergencyReleaseConfirmationMenu.setVisibility(View.GONE);
		}

		if (subSubMenu == ignisGeofencingMenu)
		{
			ignisGeofencingMenu.setVisibility(View.VISIBLE);
			subsubmenuPaddingRequired = droneStatusBarHeight;

			app.geofence.showMarkers();
		}
		else
		{
			ignisGeofencingMenu.setVisibility(View.GONE);

			app.geofence.hideMarkers();
		}

		if (subSubMenu == ignisDropSpacingMenu)
		{
			ignisDropSpacingMenu.setVisibility(View.VISIBLE);

			subsubmenuPaddingRequired = droneStatusBarHeight;
		}
		else
		{
			ignisDropSpacingMenu.setVisibility(View.GONE);
		}
		
		updateMapPadding();
	}

	/**
	 * Closes every submenu and sub-sub-menu through showSubMenus, which also ends map editing
	 * modes.
	 */
	void hideAllMenus()
	{
		showSubMenus(null, null);
	}

	/**
	 * Closes everything if the menu is already visible, otherwise opens it as the only submenu.
	 */
	void toggleSubMenu(LinearLayout menu)
	{
		if (menu.getVisibility() == View.VISIBLE)
		{
			hideAllMenus();
		}
		else
		{
			showSubMenus(menu, null);
		}
	}

	public void onClickDroneStatusButton(View widget)
	{
		toggleSubMenu(detailedStatusSubMenu);
	}

	/**
	 * The GPS status button opens the same map recentering menu as onClickRecenterMap.
	 */
	public void onClickGpsButton(View widget)
	{
		toggleSubMenu(mapRecenteringSubMenu);
	}

	public void onClickGpsCorrection(View widget)
	{
		toggleSubMenu(gpsCorrectionSubMenu);
	}

	/**
	 * Arms marking only while home is known. The next map tap then computes a correction from the
	 * tapped point instead of placing a bubble.
	 */
	public void onClickMarkActualHomeLocation(View widget)
	{
		if (app.mavlinkDrone != null && !Double.isNaN(app.mavlinkDrone.getHomeLatitude()) && !Double.isNaN(app.mavlinkDrone.getHomeLongitude()))
		{
			markingActualHomeLocation = true;

			StaticApp.toast(StaticApp.getStr(R.string.mark_actual_home_point_instructions));
		}
	}

	/**
	 * Drops any correction set by marking the actual home location.
	 */
	public void onClickUseReportedHomeLocation(View widget)
	{
		if (app.mavlinkDrone != null)
		{
			app.mavlinkDrone.zeroOutGpsCorrection();
		}
	}

	public void onClickRecenterMap(View widget)
	{
		toggleSubMenu(mapRecenteringSubMenu);
	}

	/**
	 * Menus close first because showSubMenus hides the overlays list; the list is shown after
	 * that.
	 */
	public void onClickToggleOverlays(View widget)
	{
		hideAllMenus();
		overlaysList.setVisibility(View.VISIBLE);
	}

	public void onClickControllerButton(View widget)
	{
		toggleSubMenu(controllerSubMenu);
	}

	/**
	 * Closes the menu if either camera menu is open. Otherwise it opens the camera menu when
	 * camera 0 exists, and falls back to the video feed choices.
	 */
	public void onClickCameraButton(View widget)
	{
		if(cameraSubMenu.getVisibility() == View.VISIBLE || videoFeedSubMenu.getVisibility() == View.VISIBLE)
		{
			hideAllMenus();
		}
		else
		{
			if(app.mavlinkDrone != null && app.mavlinkDrone.hasCamera(0))
			{
				showSubMenus(cameraSubMenu, null);
			}
			else
			{
				showSubMenus(videoFeedSubMenu, null);
			}
		}
	}

	/**
	 * The per-battery menu opens only when the drone has more than one battery; otherwise the tap
	 * only closes menus.
	 */
	public void onClickUasBatteryButton(View view)
	{
		if(app.mavlinkDrone == null || app.mavlinkDrone.getNumBatteries() <= 1)
		{
			hideAllMenus();
		}
		else
		{
			toggleSubMenu(batterySubMenu);
		}
	}

	public void onClickIgnisButton(View widget)
	{
		toggleSubMenu(ignisSubMenu);
	}

	/**
	 * Rebuilds the list from app.missions with the last entry first, after discarding pending row
	 * edits. A spacer of two thirds of the screen height ends the list, e.g. 800 px on a 1200 px
	 * screen.
	 */
	private void refreshMissionList()
	{
		for(int i = 0; i < missionsList.rows.size(); i++)
		{
			((MissionRow)missionsList.rows.get(i)).cancelChanges();
		}

		missionsList.removeAllRows();
		for (int i = app.missions.missions.size() - 1; i >= 0; i--)
		{
			missionsList.addMissionRow(app.missions.missions.get(i));
		}
		missionsList.addSpacer().setHeight(Resources.getSystem().getDisplayMetrics().heightPixels * 2 / 3);
	}

	/**
	 * The files menu, missions list and overlays list all count as open, so one press closes
	 * whichever is showing.
	 */
	public void onClickFiles(View widget)
	{
		if (filesSubMenu.getVisibility() == View.VISIBLE || missionsListLayout.getVisibility() == View.VISIBLE || overlaysList.getVisibility() == View.VISIBLE)
		{
			showSubMenus(null, null);
		}
		else
		{
			showSubMenus(filesSubMenu, null);
		}
	}

	/**
	 * Menus close first because showSubMenus hides the missions panel; the panel is shown after
	 * that.
	 */
	public void onClickShowMissions(View widget)
	{
		showSubMenus(null, null);
		missionsListLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves only when there are waypoints, transect corners or geofence points. The rebuild puts
	 * the last entry of app.missions in row 0, and that row is expanded with its rename button
	 * pressed.
	 */
	public void onClickSaveMission(View widget)
	{
		if (app.waypointsManager.waypoints.size() > 0 || app.transectRegion.polygon.size() > 0 || app.geofence.areaBoundary.size() > 0)
		{
			String missionName = Missions.getGenericMissionName();

			StaticApp.getInstance().missions.saveNewMission(missionName);

			refreshMissionList();

			MissionRow row = (MissionRow)missionsList.rows.get(0);
			row.expand();
			row.renameButton.callOnClick();
		}
	}

	public void onClickTransects(View view)
	{
		toggleSubMenu(transectSubMenu);
	}

	public void onClickWaypoints(View view)
	{
		toggleSubMenu(waypointSubMenu);
	}

	/**
	 * The colour changes only on a transition, so repeated calls with the same value do nothing
	 * but store it.
	 */
	private void setAutoTakeoffEnabled(boolean enabled)
	{
		if (!autoTakeoffEnabled && enabled)
		{
			autoTakeoffButton.setTextColor(white);
		}
		else if (autoTakeoffEnabled && !enabled)
		{
			autoTakeoffButton.setTextColor(grey);
		}

		autoTakeoffEnabled = enabled;
	}

	/**
	 * Ignored while the button is disabled, matching its grey colour.
	 */
	public void onClickAutoTakeoff(View widget)
	{
		if (app.mavlinkDrone != null && autoTakeoffEnabled)
		{
			app.mavlinkDrone.startAutoTakeoff();
		}
	}

	/**
	 * The parameter has the same name as the field, so the stored state is read and written
	 * through this.autoLandEnabled.
	 */
	private void setAutoLandingEnabled(boolean autoLandEnabled)
	{
		if (!this.autoLandEnabled && autoLandEnabled)
		{
			autoLandingButton.setTextColor(white);
		}
		else if (this.autoLandEnabled && !autoLandEnabled)
		{
			autoLandingButton.setTextColor(grey);
		}

		this.autoLandEnabled = autoLandEnabled;
	}

	/**
	 * Ignored while the landing button is disabled.
	 */
	public void onClickAutoLand(View widget)
	{
		if (app.mavlinkDrone != null && autoLandEnabled)
		{
			app.mavlinkDrone.startAutoLand();
		}
	}

	/**
	 * Cancels any automatic takeoff or landing in progress, with no enabled check.
	 */
	public void onClickStop(View widget)
	{
		if (app.mavlinkDrone != null)
		{
			app.mavlinkDrone.stopAutoLandAndAutoTakeoff();
		}
	}

	public void maximizeCamera()
	{
		cameraView.maximize();
	}

	public void minimizeCamera()
	{
		cameraView.minimize();
	}

	/**
	 * Centres on the drone at the 2000 m window zoom, keeping a closer current zoom, and resets
	 * rotation to 0. An unknown position does nothing.
	 */
	void centerMapOnUas()
	{
		if (app.mavlinkDrone != null)
		{
			double droneLatitudeInDegrees = app.mavlinkDrone.getDroneLatitude();
			double droneLongitudeInDegrees = app.mavlinkDrone.getDroneLongitude();

			if (!Double.isNaN(droneLatitudeInDegrees) && !Double.isNaN(droneLongitudeInDegrees))
			{
				double defaultZoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, droneLatitudeInDegrees);
				double currentZoom = super.map.projection.zoom();
				double unroundedZoom = currentZoom < defaultZoom ? defaultZoom : currentZoom;
				super.map.moveCamera(droneLatitudeInDegrees, droneLongitudeInDegrees, unroundedZoom, 0);
			}
		}
	}

	public void onClickCenterMapOnUas(View view)
	{
		centerMapOnUas();
	}

	/**
	 * Same centering rule as centerMapOnUas, applied to the home position.
	 */
	void centerMapOnHome()
	{
		if (app.mavlinkDrone != null)
		{
			double homeLatitudeInDegrees = app.mavlinkDrone.getHomeLatitude();
			double homeLongitudeInDegrees = app.mavlinkDrone.getHomeLongitude();

			if (!Double.isNaN(homeLatitudeInDegrees) && !Double.isNaN(homeLongitudeInDegrees))
			{
				double defaultZoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, homeLatitudeInDegrees);
				double currentZoom = super.map.projection.zoom();
				double unroundedZoom = currentZoom < defaultZoom ? defaultZoom : currentZoom;
				super.map.moveCamera(homeLatitudeInDegrees, homeLongitudeInDegrees, unroundedZoom, 0);
			}
		}
	}

	public void onClickCenterMapOnHome(View view)
	{
		centerMapOnHome();
	}

	/**
	 * Same centering rule, applied to the device user's location when one is known.
	 */
	void centerMapOnUser()
	{
		LatLng userLatLng = UserLocationAnnotation.getUserLatLng();
		if (userLatLng != null)
		{
			double defaultZoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, userLatLng.latitude);
			double currentZoom = super.map.projection.zoom();
			double unroundedZoom = currentZoom < defaultZoom ? defaultZoom : currentZoom;
			super.map.moveCamera(userLatLng.latitude, userLatLng.longitude, unroundedZoom, 0);
		}
	}

	public void onClickCenterMapOnUser(View view)
	{
		centerMapOnUser();
	}

	/**
	 * Detaches both video displays when the view has a texture, and hides the view in every case.
	 */
	private void changeVideoFeedNone()
	{
		if(app.mavlinkDrone != null)
		{
			if(cameraView.cameraViewSurfaceTexture != null)
			{
				app.mavlinkDrone.removePrimaryVideoDisplay();

				app.mavlinkDrone.removeSecondaryVideoDisplay();
			}
		}
		cameraView.setVisibility(View.GONE);
		// 0 means no video feed selected
		cameraVideoFeed = 0;
	}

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

    /**
     * Detaches both displays before attaching the primary to the view's texture, so only one
     * stream draws into it. Without a texture or drone only the visibility and feed number change.
     */
    private void changeVideoFeedPrimary() {
        if (app.mavlinkDrone != null && cameraView.cameraViewSurfaceTexture != null) {
            app.mavlinkDrone.removePrimaryVideoDisplay();
            app.mavlinkDrone.removeSecondaryVideoDisplay();
            app.mavlinkDrone.initializePrimaryVideoDisplay(this, cameraView.cameraViewSurfaceTexture, cameraView.surfaceTextureWidth, cameraView.surfaceTextureHeight);
        }
        cameraView.setVisibility(View.VISIBLE);
        cameraVideoFeed = 1;
    }

    /**
     * Same sequence as changeVideoFeedPrimary, attaching the secondary stream instead.
     */
    private void changeVideoFeedSecondary() {
        if (app.mavlinkDrone != null && cameraView.cameraViewSurfaceTexture != null) {
            app.mavlinkDrone.removePrimaryVideoDisplay();
            app.mavlinkDrone.removeSecondaryVideoDisplay();
            app.mavlinkDrone.initializeSecondaryVideoDisplay(this, cameraView.cameraViewSurfaceTexture, cameraView.surfaceTextureWidth, cameraView.surfaceTextureHeight);
        }
        cameraView.setVisibility(View.VISIBLE);
        cameraVideoFeed = 2;
    }

    /**
     * Works only while the camera view is visible: it closes menus, maximizes the view and
     * installs onFocusClickListener for one tap.
     */
    public void onClickFocusButton(View v) {
        if (cameraView.getVisibility() == View.VISIBLE) {
            showSubMenus(null, null);
            maximizeCamera();
            Toast.makeText(this, StaticApp.getStr(R.string.camera_focus_instructions), Toast.LENGTH_SHORT).show();
            cameraView.customOnClickListener = onFocusClickListener;
        }
    }

    /**
     * Toggles the lock on both cameras. If every present camera is locked both are unlocked,
     * otherwise both are locked; with no camera present nothing counts as unlocked, so both are
     * unlocked.
     */
    public void onClickAutoExposureLockControlBar(View v) {
        if (app.mavlinkDrone != null) {
            boolean allLocked = true;
            for (int index = 0; index <= 1; ++index) {
                if (app.mavlinkDrone.hasCamera(index) && !app.mavlinkDrone.getCameraAutoExposureLock(index)) {
                    allLocked = false;
                    break;
                }
            }
            if (allLocked) {
                app.mavlinkDrone.setCameraAutoExposureLock(0, false);
                app.mavlinkDrone.setCameraAutoExposureLock(1, false);
            } else {
                app.mavlinkDrone.setCameraAutoExposureLock(0, true);
                app.mavlinkDrone.setCameraAutoExposureLock(1, true);
            }
        }
    }

    /**
     * Opens or closes the field of view menu, whose values render refreshes from camera 1's specs.
     */
    public void onClickFovButton(View v) {
        toggleSubMenu(fovSubMenu);
    }

    /**
     * Changes camera 1's specs in place by a fixed step of 0.00174533 radians; the FOV menu shows
     * the new value on the next frame.
     */
    public void onClickDecreaseHorizontalFov(View v) {
        if (app.mavlinkDrone == null) return;
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        specs.updateFov(specs.horizontalFov - 0.00174533, specs.verticalFov);
    }

    /**
     * Same fixed step in the other direction.
     */
    public void onClickIncreaseHorizontalFov(View v) {
        if (app.mavlinkDrone == null) return;
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        specs.updateFov(specs.horizontalFov + 0.00174533, specs.verticalFov);
    }

    /**
     * Same fixed step applied to the vertical field of view.
     */
    public void onClickDecreaseVerticalFov(View v) {
        if (app.mavlinkDrone == null) return;
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        specs.updateFov(specs.horizontalFov, specs.verticalFov - 0.00174533);
    }

    /**
     * Vertical counterpart of onClickIncreaseHorizontalFov.
     */
    public void onClickIncreaseVerticalFov(View v) {
        if (app.mavlinkDrone == null) return;
        CameraSpecs specs = app.mavlinkDrone.getCameraSpecs(1);
        specs.updateFov(specs.horizontalFov, specs.verticalFov + 0.00174533);
    }

    /**
     * Checks the mode of each present camera and skips absent ones. If all present cameras record
     * video, recording starts on both; if all shoot photos, photo capture starts on both.
     */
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

            if (allRecordVideo)  {
                app.mavlinkDrone.startRecordingCamera(0);
                app.mavlinkDrone.startRecordingCamera(1);
            } else {
                app.mavlinkDrone.startPhotoCamera(0);
                app.mavlinkDrone.startPhotoCamera(1);
            }
        }
    }

    /**
     * Sends both stop commands to both cameras, whatever mode they are in.
     */
    public void onClickStopRecord(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.stopRecordingCamera(0);
            app.mavlinkDrone.stopPhotoCamera(0);
            app.mavlinkDrone.stopRecordingCamera(1);
            app.mavlinkDrone.stopPhotoCamera(1);
        }
    }

    public void onClickThermalButton(View v) {
        showSubMenus(thermalDisplayModeSubMenu, null);
    }

    /**
     * Each display mode button sends the same mode to both camera indices.
     */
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
    /**
     * Needs the drone marker to exist. It disables manual scroll and rotate, installs the knob
     * listener and jumps to the drone with heading-up rotation in radians.
     */
    private void startChaseMode() {
        if (uas != null) {
            chaseMode = true;
            map.setScrollAndRotateGestureEnabled(false);
            map.setKnobListener(chaseModeKnobListener);
            map.moveCamera(app.mavlinkDrone.getDroneLatitude(), app.mavlinkDrone.getDroneLongitude(), map.projection.zoom(), app.mavlinkDrone.getYaw() * Math.PI / 180);
        }
    }
    /**
     * Restores gestures and removes the knob listener. The compass, the knob listener and the
     * drone marker call it whether or not chase mode is on.
     */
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

    /**
     * Toggles only the settings list; the transect submenu stays open.
     */
    public void onClickTransectSettings(View v) {
        if (transectSettingsList.getVisibility() == View.VISIBLE) transectSettingsList.setVisibility(View.GONE);
        else transectSettingsList.setVisibility(View.VISIBLE);
    }

    /**
     * Purpose 1 asks for a spiral with a filled center, and any other purpose passes false for
     * both flags.
     */
    public void onClickTransectGenerateWaypoints(View v) {
        boolean spiral = (app.preferences.getTransectPurpose() == 1);
        boolean fillSpiralCenter = (app.preferences.getTransectPurpose() == 1);
        app.waypointsManager.addTransects(app.transectRegion.polygon, app.transectRegion.transectPath, app.transectRegion.numTransectPathValues, spiral, fillSpiralCenter);
    }

    /**
     * Each waypoint edit is followed by notifyWaypointsChanged so the side view matches the new
     * list.
     */
    public void onClickUndoWaypoints(View v) {
        app.waypointsManager.undo();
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

    /**
     * From the settings list it returns to the profile view with annotations off; from the profile
     * view it returns to the waypoint submenu.
     */
    public void onClickWaypointsBack(View v) {
        if (waypointSettingsList.getVisibility() == View.VISIBLE) {
            waypointSettingsList.setVisibility(View.GONE);
            waypointProfileView.setVisibility(View.VISIBLE);
            map.drawAnnotations = false;
            waypointProfileView.invalidate();
        }
        else showSubMenus(waypointSubMenu, null);
    }

    /**
     * Switches between the settings list and the profile view. Opening the list refreshes the rows
     * whose descriptions are otherwise written only when they change.
     */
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
            updateCruiseSpeedPreference();
            updateDroppingPeriodPreference();
            updateDropSpacingPreference();
            updateTurnRadiusPreference();
            firstWaypointFlightPath.updateDescription();
            waypointHeading.updateDescription();
            wpMissionOnLostLinkBehavior.updateDescription();
        }
    }

    /**
     * Both cruise rows show the same preference, so both are refreshed together.
     */
    private void updateCruiseSpeedPreference() {
        transectCruiseSpeed.setDescription(app.unitFormatter.formatSpeed(app.preferences.getCruiseSpeedPreference()));
        cruiseSpeed.setDescription(app.unitFormatter.formatSpeed(app.preferences.getCruiseSpeedPreference()));
    }

    /**
     * The preference is in tenths of a second, so 24 shows as 2.4 s.
     */
    private void updateDroppingPeriodPreference() {
        droppingPeriod.setDescription(app.unitFormatter.formatSmallTime(app.preferences.getIgnisDroppingPeriodPreference() / 10.0));
    }

    private void updateDropSpacingPreference() {
        dropSpacingRow.setDescription(app.unitFormatter.formatDistance(app.preferences.getIgnis2DropSpacingPreference()));
    }

    private void updateTurnRadiusPreference() {
        turnRadius.setDescription(app.unitFormatter.formatDistance(app.preferences.getTurnRangePreference()));
    }

    /**
     * Refreshes the side view before showing it, since it opens fully zoomed out over the current
     * waypoints.
     */
    public void onClickWaypointsSideView(View v) {
        waypointProfileView.notifyWaypointsChanged();
        showSubMenus(waypointSetupSubMenu, null);
    }

    /**
     * Sends the waypoints and the cruise speed as a float, then returns to the waypoint submenu,
     * closing the setup view.
     */
    public void onClickStartWaypoints(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.startWaypoints(app.waypointsManager.getWaypointsToStartExecution(), (float)app.preferences.getCruiseSpeedPreference());
            showSubMenus(waypointSubMenu, null);
        }
    }
    public void onClickStopWaypoints(View v) {
        if (app.mavlinkDrone != null) {
            app.mavlinkDrone.stopWaypoints();
        }
    }

    /**
     * Toggles the confirmation sub-sub-menu while keeping the dropper submenu open.
     */
    public void onClickEmergencyRelease(View v) {
        if (ignisEmergencyReleaseConfirmationMenu.getVisibility() == View.GONE) {
            showSubMenus(ignisSubMenu, ignisEmergencyReleaseConfirmationMenu);
        } else {
            showSubMenus(ignisSubMenu, null);
        }
        updateMapPadding();
    }

    /**
     * Called from render. It closes the confirmation 500 ms after confirm or cancel, leaving the
     * prompt open for that half second, then clears the timestamp.
     */
    private void checkIgnisEmergencyReleaseConfirmationMenu() {
        if (timeUserAnsweredIgnisEmergengencyReleaseConfirmation != 0 && System.currentTimeMillis() - timeUserAnsweredIgnisEmergengencyReleaseConfirmation > 500) {
            timeUserAnsweredIgnisEmergengencyReleaseConfirmation = 0;
            showSubMenus(ignisSubMenu, null);
        }
    }

    /**
     * The release command is sent at once, and the timestamp only schedules closing the prompt.
     */
    public void onClickEmergencyReleaseConfirm(View v) {
        if (app.ignis != null) app.ignis.emergencyRelease();
        timeUserAnsweredIgnisEmergengencyReleaseConfirmation = System.currentTimeMillis();
    }

    public void onClickEmergencyReleaseCancel(View v) {
        timeUserAnsweredIgnisEmergengencyReleaseConfirmation = System.currentTimeMillis();
    }

    /**
     * Each dropper command is skipped when app.ignis is null.
     */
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

    /**
     * Loads the rounded stored spacing into the seek bar before showing it. setProgress fires the
     * bar's listener, which writes that rounded value back as the preference.
     */
    public void onClickDropSpacing(View v) {
        if (ignisDropSpacingMenu.getVisibility() == View.GONE) {
            ignisDropSpacingSeekBar.setProgress((int)Math.round(app.preferences.getIgnis2DropSpacingPreference()));
            showSubMenus(ignisSubMenu, ignisDropSpacingMenu);
        } else {
            showSubMenus(ignisSubMenu, null);
        }
    }

    /**
     * Opening the geofencing menu shows the geofence markers and routes map taps to geofence
     * corners; closing it hides them.
     */
    public void onClickGeofencing(View v) {
        if (ignisGeofencingMenu.getVisibility() == View.GONE) {
            showSubMenus(ignisSubMenu, ignisGeofencingMenu);
        } else {
            showSubMenus(ignisSubMenu, null);
        }
    }

    /**
     * The geofence undo, redo and clear buttons act directly on app.geofence, and render recolours
     * them on the next frame.
     */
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
