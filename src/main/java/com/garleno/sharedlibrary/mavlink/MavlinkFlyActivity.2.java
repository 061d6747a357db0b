package com.garleno.sharedlibrary.mavlink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.view.TextureView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garleno.sharedlibrary.BatteryDisplayVoltage;
import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.KnobListener;
import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.csv_overlay.CsvOverlay;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRow;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.sharedlibrary.expandable_row_list.SliderRow;
import com.garleno.sharedlibrary.hud.CameraView;
import com.garleno.sharedlibrary.hud.OnClickListener;
import com.garleno.sharedlibrary.kmz.Kmz;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.pdf.GeoPdf;

import java.text.DateFormat;
import java.util.ArrayList;

public class MavlinkFlyActivity extends MapActivity {
    StaticApp app = StaticApp.getInstance();

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Both video displays are detached before the surface goes away.
            if(app.mavlinkDrone != null) {
                app.mavlinkDrone.removePrimaryVideoDisplay();
                app.mavlinkDrone.removeSecondaryVideoDisplay();
            }
            // Returning false leaves releasing the SurfaceTexture to whoever holds it, not the
            // TextureView.
            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {}

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
    };
    CameraView cameraView;
 
//## Start Transect Menu Items

    SliderRow transectPhotoPeriod;
    Row transectEstimatedNumPhotos;
    SliderRow transectPhotoOverlap;
    RadioButtonRow transectSelectCamera;
    ArrayList<String> transectSelectCameraOptions = new ArrayList<>();
    String transectSelectCamera0Name = null;
    String transectSelectCamera1Name = null;
    String transectSelectCustomCameraName = "Custom Parameters";
    /**
     * Refreshes the photo period, estimated photo count and overlap row descriptions. This
     * dereferences app.mavlinkDrone without a null check, so a drone object must exist.
     */
    public void updateTransectPhotoPeriodAndDistanceDescriptions() {
        double photoPeriod = app.preferences.getTimeBetweenPhotosPreference();
        if(app.mavlinkDrone.isConnected()) {
            int periodFromCamera = app.mavlinkDrone.getCameraIntervalPhotoPeriod(0);
            // -1 means camera 0 reported no interval, so the saved preference stays in use.
            if(periodFromCamera != -1) {
                photoPeriod = periodFromCamera;
            }
        }
        String photoPeriodStr = app.unitFormatter.formatTime(photoPeriod);
        transectPhotoPeriod.setDescription(photoPeriodStr);

        // Integer.MAX_VALUE marks an unbounded photo count and is shown as the infinity sign.
        if(app.waypointsManager.missionStats.numPhotosTotal == Integer.MAX_VALUE) {
            transectEstimatedNumPhotos.setDescription("\u221E" + " photos");
        } else {
            transectEstimatedNumPhotos.setDescription((app.waypointsManager.missionStats.numPhotosTotal) + " photos");
        }

        int setNum = app.preferences.getCameraParametersSetForMapping();
        // -1 selects the custom FOV preferences. Otherwise, getting back the shared default
        // CameraSpecs instance (compared by reference) means the FOV is unknown.
        if(setNum == -1 || app.mavlinkDrone.getCameraSpecs(setNum) != CameraSpecs.default_CameraSpecs) {
            transectPhotoOverlap.setDescription(interTransectPhotoOverlapPercent() + "% between lines, " + intraTransectPhotoOverlap() + "% along lines");
        } else {
            transectPhotoOverlap.setDescription("Unknown camera FOV");
        }
    }
    /**
     * Percent overlap between neighbouring transect lines, from the horizontal FOV.
     */
    private int interTransectPhotoOverlapPercent() {
        double alt = app.preferences.getSnapAltitudeAboveGroundLevelPreference();
        double fov;
        int cameraBeingUsedForMapping = app.preferences.getCameraParametersSetForMapping();
        if(cameraBeingUsedForMapping == -1) {
            fov = app.preferences.getCustomCameraHorizontalFovForMapping();
        } else {
            fov = app.mavlinkDrone.getCameraSpecs(cameraBeingUsedForMapping).horizontalFov;
        }
        double transectSep = app.preferences.getDistanceBetweenTransects();
        // Ground footprint across the track is 2·alt·tan(fov/2); Math.tan takes radians. For
        // example, alt 100 and fov π/2 give tan(π/4) = 1, so the width is 200. A transect
        // separation of 50 then gives 100·(1 − 50/200) = 75%.
        double footprintWidth = 2.0 * alt * Math.tan(fov / 2.0);
        // If the gap is wider than the footprint, return 0 instead of a negative overlap.
        if(transectSep > footprintWidth) {
            return 0;
        }
        return (int) Math.round(100.0 * (1.0 - transectSep / footprintWidth));
    }
    /**
     * Percent overlap between consecutive photos along a line, from the vertical FOV and speed
     * times period.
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
        // Ground distance flown between shots. For example, speed 10 and period 2 give 20. With a
        // footprint height of 100 the overlap is 100·(1 − 20/100) = 80%.
        double distBetweenPhotos = speed * photoPeriod;
        double footprintHeight = 2.0 * alt * Math.tan(fov / 2.0);
        // Clamped to 0 for the same reason as the across-track overlap.
        if(distBetweenPhotos > footprintHeight) {
            return 0;
        }
        return (int) Math.round(100.0 * (1.0 - distBetweenPhotos / footprintHeight));
    }

    /**
     * Rebuilds the camera choices only when either reported camera name has changed.
     */
    public void updateTransectSelectCamera() {
        String cameraZeroName = app.mavlinkDrone.getCameraNameOrNullIfUnknown(0);
        String cameraOneName = app.mavlinkDrone.getCameraNameOrNullIfUnknown(1);
        // Null-safe comparison of the stored and current names: equal references (including both
        // null) count as unchanged, and equals() is reached only when neither side is null.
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
            // Absent cameras are skipped, so option positions shift, but the custom entry is
            // always last.
            transectSelectCameraOptions.add(transectSelectCustomCameraName);
            transectSelectCamera.updateOptions(transectSelectCameraOptions);
            transectSelectCamera.updateDescription();
        }
    }

    /**
     * A 16:9 icon, filled in the instance initializer below.
     */
    private Bitmap noVideoFeedOverlayCheckboxRowIcon = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    {
        // Fill the icon with opaque black
        new Canvas(noVideoFeedOverlayCheckboxRowIcon).drawColor(0xFF000000);
    }
    private ArrayList<GeoPdf> pdfOverlays = new ArrayList<>();
    private ArrayList<Kmz> kmzOverlays = new ArrayList<>();
    private ArrayList<CsvOverlay> csvOverlays = new ArrayList<>();
    ArrayList<BatteryDisplayVoltage> batteryDisplays = new ArrayList<>();
    LatLngToMeters distanceCalculator = new LatLngToMeters(0.0, 0.0);

    int grey = 0xFF555555;
    int white = 0xFFFFFFFF;

    private boolean chaseMode = false;
    private boolean c1PreviouslyPressed = false;
    private boolean c2PreviouslyPressed = false;
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private int elevationLegendPaddingRequired = 0;
    private int statusBarBackgroundPaddingRequired = 0;
    private int upperDroneStatusBarPaddingRequired = 0;
    private int submenuPaddingRequired = 0;
    private int subsubmenuPaddingRequired = 0;
    private int lowAltitudeWarningPaddingRequired = 0;
    private int waypointStatusDisplayPaddingRequired = 0;
    private int lowerDroneStatusBarPaddingRequired = 0;
    private int navigationBarBackgroundPaddingRequired = 0;
    private int rightNavigationBarBackgroundPaddingRequired = 0;
    private int rightCameraToolbarPaddingRequired = 0;
    private double[] latLng = new double[2];
    private boolean oldSmartRthCountingDown = false;
    private boolean oldLandingConfirmationNeeded = false;
    protected boolean mapCentered = false;
    private boolean wasMovingVirtualJoystick = false;
    private boolean wasZooming = false;
    private float initialZoom = 1.0f;
    private boolean markingActualHomeLocation = false;
    boolean autoTakeoffEnabled = false;
    boolean autoLandEnabled = false;
    int cameraVideoFeed = 0;
    boolean initializedVideoFeed = false;

    private OnClickListener onFocusClickListener = new OnClickListener() {
        @Override
        public void onClick(float x, float y, float relativeX, float relativeY) {
            if(app.mavlinkDrone != null) {
                // Map the tapped point on the zoomed view back to the full sensor frame
                float zoom = app.mavlinkDrone.getCameraDigitalZoom(0);
                // Undoes the centred digital zoom. For example, zoom 2 and a tap at relativeX 1.0
                // give 0.5/2 + 0.5 = 0.75.
                float focusX = (relativeX - 0.5f) / zoom + 0.5f;
                float focusY = (relativeY - 0.5f) / zoom + 0.5f;
                app.mavlinkDrone.setCameraFocusPoint(0, focusX, focusY);
                app.mavlinkDrone.setCameraFocusPoint(1, focusX, focusY);
            }
            // The focus listener handles a single tap and then detaches itself.
            cameraView.customOnClickListener = null;
        }
    };

    CompoundButton.OnCheckedChangeListener onCameraModeSwitchChangeCallback = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                // The mode change is sent to both camera 0 and camera 1.
                app.mavlinkDrone.setCameraModeRecord(0);
                app.mavlinkDrone.setCameraModeRecord(1);
            } else {
                app.mavlinkDrone.setCameraModePhoto(0);
                app.mavlinkDrone.setCameraModePhoto(1);
            }
        }
    };

    private KnobListener chaseModeKnobListener = new KnobListener() {
        @Override
        public void manipulatedVelocityUpdate(float knobX, float knobY, float displacementX, float displacementY) {
            // Leave chase mode once the knob is pushed more than 160 dp from its center
            float threshold = app.pixelsPerDp * 1.0f * 160.0f;
            // Squared lengths are compared, so no square root is needed.
            if(displacementX * displacementX + displacementY * displacementY > threshold * threshold) {
                stopChaseMode();
            }
        }
    };

    private long timeUserAnsweredIgnisEmergengencyReleaseConfirmation = 0;

    private void indicateTextViewIsClickable(TextView textView) {
        textView.getPaint().setUnderlineText(true);
        textView.setTypeface(null, Typeface.BOLD);
    }
    private void indicateTextViewIsNotClickable(TextView textView) {
        textView.getPaint().setUnderlineText(false);
        textView.setTypeface(null, Typeface.NORMAL);
    }
}
