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

public class MavlinkFlyActivity extends MapActivity {


    /**
     * Starts at zero; padding computed from it includes no status bar until a height is set.
     */
    int droneStatusBarHeight = 0;
    int lowerDroneStatusBarHeight = 0;


    // Visual elements
    StaticApp app = StaticApp.getInstance();
    TextureView.SurfaceTextureListener surfaceTextureListener;
    DroneMapAnnotation uas;
    MapMarker homeLocation;
    /**
     * Null while no marker description is shown.
     */
    MapMarker latLngMarkerDescription = null;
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
    CameraView cameraView;
    LinearLayout lowerDroneStatusBar;
    LinearLayout videoFeedSubMenu;
    LinearLayout fovSubMenu;
    TextView hfovValue;
    TextView vfovValue;
    LinearLayout cameraControlBar;

    // Static map overlays
    FrameLayout statusBarBackground;
    LinearLayout waypointStatusMenu;
    TextView waypointStatusDisplay;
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

    private boolean chaseMode;

    // Remember previous button states to recognize when a button is pressed
    private boolean c1PreviouslyPressed;
    private boolean c2PreviouslyPressed;

    // Geofence submenu elements
    TextView undoGeofenceButton;
    TextView redoGeofenceButton;

    // Waypoint submenus
    LinearLayout waypointSetupSubMenu;
    ExpandableRowListView waypointSettingsList;
    TextView undoWaypointsButton;
    TextView redoWaypointsButton;
    String continueMission;
    String straightPath;
    String safePath;
    RadioButtonRow firstWaypointFlightPath;
    RadioButtonRow wpMissionOnLostLinkBehavior;
    Row estimatedMissionDuration;
    Row estimatedNumIgnitionSpheres;
    Row averageIgnitionSpacing;
    SliderRow droppingPeriod;
    SliderRow cruiseSpeed;
    SliderRow turnRadius;
    SliderRow snapAltitude;
    String towardsNextWaypoint;
    RadioButtonRow waypointHeading;
    SliderRow dropSpacingRow;
    String endMission;
    String rcControl;
    TextView clearWaypointsButton;
    TextView distance;
    WaypointProfileView waypointProfileView;

    LinearLayout gpsCorrectionSubMenu;
    TextView markActualHomeLocationButton;
    TextView useReportedHomeLocationButton;
    Paint latLngMarkerDescriptionTextPaint;
    FrameLayout rightNavigationBarBackground;
    FrameLayout navigationBarBackground;
    FrameLayout mapScaleFrame;

    SeekBar ignisDropSpacingSeekBar;


    // Ignition variables
    private int numIgnisNotifications;


    // User settings menu
    ExpandableRowListView missionsList;
    LinearLayout missionsListLayout;


    LatLngToMeters distanceCalculator;


    // Colors for waypoint control buttons
    int grey;
    int white;

    // Transect submenu
    LinearLayout transectSubMenu;
    ExpandableRowListView transectSettingsList;
    TextView clearTransectButton;
    TextView redoTransectButton;
    TextView undoTransectButton;
    RadioButtonRow transectPurpose;
    /**
     * These labels are the transect purpose choices the row offers.
     */
    String transectPurposeJustFlying = "Just flying";
    String transectPurposeActivatePayload = "Activate Payload";
    String transectPurposeMapping = "Mapping";
    RadioButtonRow transectSelectCamera;
    ArrayList<String> transectSelectCameraOptions = new ArrayList<>();
    /**
     * Stay null until a name is assigned, so until then the camera options match no stored set.
     */
    String transectSelectCamera0Name = null;
    String transectSelectCamera1Name = null;
    String transectSelectCustomCameraName = "Custom Parameters";
    // Stores the chosen camera parameter set for mapping and shows the matching field of view rows
    RadioButtonRowCallbacks transectSelectCameraRadioButtonRowCallbacks = new RadioButtonRowCallbacks() {
        @Override
        public void onSelect(int index, String selection) {
            // Options are matched by reference, not by equals, so the option list must hold these
            // same String objects.
            if (selection == transectSelectCamera0Name) {
                app.preferences.setCameraParametersSetForMapping(0);
                transectCustomCameraHorizontalFov.setVisibility(View.GONE);
                transectCustomCameraVerticalFov.setVisibility(View.GONE);
                transectDjiCameraHorizontalFov.setVisibility(View.VISIBLE);
                transectDjiCameraVerticalFov.setVisibility(View.VISIBLE);
                CameraSpecs cameraSpecs = app.mavlinkDrone.getCameraSpecs(0);
                // The default specs object stands for unknown specs and is matched by identity; it
                // clears the rows' descriptions instead of showing its field of view.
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
                // -1 stores the custom parameter set; only the custom field of view sliders stay
                // visible, while the two read-only rows are hidden.
                app.preferences.setCameraParametersSetForMapping(-1);
                transectCustomCameraHorizontalFov.setVisibility(View.VISIBLE);
                transectCustomCameraVerticalFov.setVisibility(View.VISIBLE);
                transectDjiCameraHorizontalFov.setVisibility(View.GONE);
                transectDjiCameraVerticalFov.setVisibility(View.GONE);
            }
            // Runs after the preference is stored, so the row description reads the new value back
            // through getCurrentValue.
            transectSelectCamera.updateDescription();
        }
        @Override
        public String getCurrentValue(ArrayList<String> options) {
            // Maps the stored set back to a label: -1 is custom, 0 and 1 are the two camera sets,
            // and any other value gives null.
            int cameraParameterSet = app.preferences.getCameraParametersSetForMapping();
            if (cameraParameterSet == -1) {
                return transectSelectCustomCameraName;
            } else if (cameraParameterSet == 0) {
                // Returns null while the camera 0 name is unset, since the field starts as null.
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
    SliderRow transectCustomCameraHorizontalFov;
    SliderRow transectCustomCameraVerticalFov;
    Row transectDjiCameraHorizontalFov;
    Row transectDjiCameraVerticalFov;
    Row transectHorizontalDistanceAlongActivePath;
    Row transectTimeAlongActivePath;
    Row transectEstimatedNumPhotos;
    SliderRow transectOvershootDistance;
    SliderRow transectPhotoOverlap;

    /**
     * Stays null until the video overlay row is built.
     */
    private CheckboxRow videoOverlayCheckboxRow = null;
    /**
     * A blank 16 by 9 pixel bitmap, made once with the activity, so the video overlay row has an
     * icon when there is no feed.
     */
    private Bitmap noVideoFeedOverlayCheckboxRowIcon = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    private CheckboxRow elevationCheckboxRow;
    private ExpandableRowListView overlaysList;
    private ArrayList<GeoPdf> pdfOverlays;
    private ArrayList<Kmz> kmzOverlays;
    private ArrayList<CsvOverlay> csvOverlays;

    ArrayList<BatteryDisplayVoltage> batteryDisplays;

    private DateFormat dateFormat;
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
     * Holds latitude then longitude.
     */
    private double[] latLng;
    /**
     * Kept from the last update so the code can tell when the smart return-to-home countdown
     * starts or stops.
     */
    private boolean oldSmartRthCountingDown;
    /**
     * Kept from the last update so the code can tell when the landing confirmation starts or stops
     * being needed.
     */
    private boolean oldLandingConfirmationNeeded;
    protected boolean mapCentered;
    private boolean wasMovingVirtualJoystick;
    private boolean wasZooming;

    /**
     * Zoom level stored when zooming begins.
     */
    private float initialZoom;

    private boolean markingActualHomeLocation;

    boolean autoTakeoffEnabled;
    boolean autoLandEnabled;
    int cameraVideoFeed;
    boolean initializedVideoFeed;
    private OnClickListener onFocusClickListener;
    CompoundButton.OnCheckedChangeListener onCameraModeSwitchChangeCallback;
    private KnobListener chaseModeKnobListener;
    /**
     * Time of the user's last answer to the emergency release confirmation.
     */
    private long timeUserAnsweredIgnisEmergengencyReleaseConfirmation;


}
