/*
 * Presents a DJI aircraft through the Drone interface. manage(), called each tick, drives
 * ConnectOperation until it succeeds, then copies flight controller state into plain fields that
 * the getters return. SDK callbacks for batteries, IMU, radio links and remote controller GPS
 * write other fields as updates arrive. Each request to the aircraft stores its argument in a
 * ToSet field and calls execute() on an Operation built once per wrapper, which reads that field
 * when it runs. Whether the aircraft counts as connected rests on battery reports: isConnected is
 * true only while one arrived within BATTERY_TIMEOUT.
 */
package com.garleno.djisharedlibrary.dji;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.CircularByteBuffer;
import com.garleno.sharedlibrary.Drone;
import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.hud.CameraProjection;
import com.garleno.sharedlibrary.hud.HudInfo;
import com.garleno.sharedlibrary.hud.PictureInPicturePosition;
import com.garleno.sharedlibrary.waypoints.Waypoint;

import java.util.ArrayList;
import java.util.List;

import dji.common.battery.BatteryState;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.GPSSignalLevel;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.imu.SensorState;
import dji.common.gimbal.GimbalMode;
import dji.common.product.Model;
import dji.common.airlink.SignalQualityCallback;
import dji.common.remotecontroller.GPSData;
import dji.common.remotecontroller.GimbalAxis;
import dji.common.remotecontroller.HardwareState;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.base.DJIDiagnostics;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.flightcontroller.Compass;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.remotecontroller.RemoteController;

/**
 * A DJI aircraft as a Drone: manage() connects through ConnectOperation and keeps the state the SDK
 * reports; each request to the aircraft runs as an Operation.
 */
public abstract class DjiApiWrapperCommon extends Drone {
    /** One battery's last report: percent, °C, mV, mA and mAh. */
    public static class AircraftBattery {
        /**
         * The last value from getChargeRemainingInPercent. Like the other fields here, it is 0
         * until this battery's first update.
         */
        public int energyPercentRemaining;
        public float batteryTemperature;
        /**
         * Kept in millivolts. getBatteryVoltage divides by 1000, so 11400 becomes 11.4.
         */
        public int voltage;
        /**
         * Kept in milliamps. getBatteryCurrentDraw divides by 1000 in the same way.
         */
        public int currentDraw;
        public int fullChargeEnergy;
    }

    // No battery report for this long means the aircraft is gone
    final long BATTERY_TIMEOUT = 3000;
    // The highest altitude DJI aircraft may be set to fly at, in metres
    static final double MAX_MAX_FLIGHT_ALTITUDE = 500;

    /**
     * May be null. getCamera, getProductName and getDroneName all test for that before using it.
     */
    BaseProduct djiProduct;
    Model djiProductModel;
    RemoteController remoteController;
    /**
     * manage() dereferences it once the connection has succeeded, and the landing, takeoff and
     * max-height calls use it without a check, so it must be set by then. sendDataToOES and the
     * max-altitude getter test it for null.
     */
    FlightController flightController;
    Compass compass;
    AirLink airLink;
    MissionControl missionControl;
    List<DJIDiagnostics> errorsList = new ArrayList<>();

    // Telemetry; NaN while unknown. velocityX is north, Y east and Z down, in m/s
    public double altitude = Double.NaN, pitch = Double.NaN, roll = Double.NaN, yaw = Double.NaN;
    public double velocityX = Double.NaN, velocityY = Double.NaN, velocityZ = Double.NaN;
    /**
     * Read through getDroneLatitude and getDroneLongitude. hasRelevantUasLocation is false while
     * either one is NaN.
     */
    double droneLatitude = Double.NaN, droneLongitude = Double.NaN;
    /**
     * These stay NaN until the flight controller reports a set home location. After that they keep
     * the last reported home, even if a later state lacks one.
     */
    double homeLatitude = Double.NaN, homeLongitude = Double.NaN;
    public boolean flying, goingHome, motorsOn;
    /**
     * gpsSignalStrength always lies in 0..5, as derived in manage().
     */
    public int numGpsSatellites, gpsSignalStrength, uplinkAntennaPercent, downlinkAntennaPercent;
    /**
     * Rebuilt under its own monitor in setBatteryStateUpdateCallbacks. Each entry's index matches
     * the SDK's battery list at that time.
     */
    public List<AircraftBattery> aircraftBatteries = new ArrayList<>();
    /**
     * Half of Long.MIN_VALUE, so that now minus NEVER cannot overflow. For any non-negative now
     * the difference is at least about 4.6e18, still below Long.MAX_VALUE and far above any
     * timeout, so every received-recently test is false.
     */
    static final long NEVER = Long.MIN_VALUE / 2;
    /**
     * Every battery callback writes it, and isConnected compares its age with BATTERY_TIMEOUT.
     */
    long lastBatteryInfoTime = NEVER;
    /**
     * True while either the gyroscope or the accelerometer is warming up. overallStatus shows it
     * ahead of every status except disconnected.
     */
    boolean imuPreheating;
    /**
     * The last valid remote controller GPS fix. Invalid fixes leave these unchanged, so they stay
     * NaN until the first valid one.
     */
    double operatorLatitude = Double.NaN, operatorLongitude = Double.NaN;

    // Bytes from the onboard-SDK device (the payload), and how many chunks came
    public CircularByteBuffer receivedData = new CircularByteBuffer();
    public int numMessagesReceivedFromOES = 0;

    // Remote controller
    GetSetOperations<GimbalAxis> getSetControllerWheelGimbalAxis;
    /**
     * manage() calls callSetAgainIfNecessary on this and on the wheel-axis helper every tick once
     * connected, so both must be assigned before the connection succeeds.
     */
    GetSetOperations<Integer> getSetControllerWheelCoefficient;
    HardwareState.HardwareStateCallback remoteControllerHardwareStateUpdate;
    /**
     * Remote controller switch and button states, returned unchanged by their getters.
     */
    int flightModeSwitchPosition;
    boolean c1Pressed, c2Pressed;
    int leftWheel;

    // Values the operations send
    SettingsDefinitions.ISO camera0IsoToSet, camera1IsoToSet;
    /**
     * Each ToSet field is written by a public setter just before the matching operation's
     * execute(), and that operation reads it when it runs.
     */
    SettingsDefinitions.ShutterSpeed camera0ShutterToSet, camera1ShutterToSet;
    SettingsDefinitions.Aperture camera0ApertureToSet, camera1ApertureToSet;
    float camera0FocusPointToSetX, camera0FocusPointToSetY, camera1FocusPointToSetX, camera1FocusPointToSetY;
    /**
     * gimbal0Mode takes the requested mode right after execute() is called, before the SDK
     * answers, so it records what was asked for rather than what the gimbal confirmed.
     */
    GimbalMode gimbal0Mode, gimbal0ModeToSet;
    float gimbal0PitchSpeedToSet, gimbal0YawSpeedToSet;
    long lastTimeGimbalWasMoving = 0;
    /**
     * These flags choose which cancel stopAutoLandAndAutoTakeoff sends, and a successful cancel
     * clears the matching flag.
     */
    boolean landing, takingOff;

    // Waypoint missions
    WaypointExecutionStateMachine wesm = new WaypointExecutionStateMachine();
    /**
     * The home reported by the aircraft minus the true takeoff point, in degrees. Both stay 0
     * until a correction is calculated with a known home, and zeroOutGpsCorrection resets them.
     */
    double latitudeCorrection = 0, longitudeCorrection = 0;
    float cruiseSpeed;
    /**
     * The count of waypoints uploaded so far, written by ConnectPreparationListener.
     */
    int uploadProgress;
    NoFlyZonesOverlay noFlyZonesOverlay = new NoFlyZonesOverlay();

    // Video
    long lastTimePrimaryVideoReceived = NEVER, lastTimeSecondaryVideoReceived = NEVER;
    VideoFeedBitrateTracker videoFeedBitrateTracker = new VideoFeedBitrateTracker();
    /**
     * Created by the initialize video display methods and dropped by the remove methods, so each
     * is null while no display is attached to its feed.
     */
    DJICodecManager primaryVideoFeedCodecManager, secondaryVideoFeedCodecManager;
    /**
     * Makes manage() hand the video feeds to their callback setters only once, on the first tick
     * after connecting.
     */
    private boolean videoFeedCallbacksSet = false;

    /**
     * Read by getMaxFlightAltitudeOrMaxMaxFlightAltitude. The SDK's answer returns through
     * getCallback, and whenever get() yields null the 500 m fallback applies.
     */
    private GetOperation<Integer> maxFlightHeight = new GetOperation<Integer>("Max flight height") {
        @Override
        Operation.ReturnValue getImplementation() {
            flightController.getMaxFlightHeight(getCallback);
            return Operation.ReturnValue.IN_PROGRESS;
        }
    };

    // Names, serial numbers and firmware versions, each read once
    private GetOperation<String> droneName = new GetOperation<String>("Drone name") {
        @Override
        Operation.ReturnValue getImplementation() {
            djiProduct.getName(getCallback);
            return Operation.ReturnValue.IN_PROGRESS;
        }
    };
    private GetOperation<String> flightControllerSerialNumber = new GetOperation<String>("Flight controller serial number") {
        @Override
        Operation.ReturnValue getImplementation() {
            flightController.getSerialNumber(getCallback);
            return Operation.ReturnValue.IN_PROGRESS;
        }
    };
    private GetOperation<String> flightControllerFirmwareVersion = new GetOperation<String>("Flight controller firmware version") {
        @Override
        Operation.ReturnValue getImplementation() {
            flightController.getFirmwareVersion(getCallback);
            return Operation.ReturnValue.IN_PROGRESS;
        }
    };
    private GetOperation<String> remoteControllerName = new GetOperation<String>("Remote controller name") {
        @Override
        Operation.ReturnValue getImplementation() {
            remoteController.getName(getCallback);
            return Operation.ReturnValue.IN_PROGRESS;
        }
    };
    private GetOperation<String> remoteControllerSerialNumber = new GetOperation<String>("Remote controller serial number") {
        @Override
        Operation.ReturnValue getImplementation() {
            remoteController.getSerialNumber(getCallback);
            return Operation.ReturnValue.IN_PROGRESS;
        }
    };
    private GetOperation<String> remoteControllerFirmwareVersion = new GetOperation<String>("Remote controller firmware version") {
        @Override
        Operation.ReturnValue getImplementation() {
            remoteController.getFirmwareVersion(getCallback);
            return Operation.ReturnValue.IN_PROGRESS;
        }
    };

    // The value read from a component, "" while it is absent or not read yet
    private static String read(Object component, GetOperation<String> getter) {
        // component is tested first, so getter.get(), whose SDK call dereferences that component,
        // never runs when it is null.
        String value = component == null ? null : getter.get();
        return value == null ? "" : value;
    }

    /**
     * Its success is the first half of isConnected. manage() keeps driving it every tick until it
     * succeeds.
     */
    private final ConnectOperation connectOperation = new ConnectOperation(this, "Connect");

    /**
     * Runs synchronously: implementation registers every callback and returns SUCCESS or FAILURE
     * at once, so callbackImplementation has nothing to wait for.
     */
    Operation setBatteryStateUpdateCallbacks = new Operation("Battery state updates") {
        @Override
        ReturnValue implementation() {
            List<Battery> batteries = djiProduct.getBatteries();
            // With no batteries, nothing would ever refresh lastBatteryInfoTime, so this case is
            // reported with the disconnected text.
            if (batteries == null || batteries.isEmpty()) {
                setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_disconnected_from_drone));
                return ReturnValue.FAILURE;
            }
            // The list is rebuilt under its own monitor, so a reader synchronizing on it never
            // sees it half-filled. Old entries are dropped and one new entry is added per SDK
            // battery, in the same order.
            synchronized (aircraftBatteries) {
                aircraftBatteries.clear();
                for (int i = 0; i < batteries.size(); i++) {
                    // It is final so the anonymous callback below can capture it, which means each
                    // callback writes only its own entry.
                    final AircraftBattery aircraftBattery = new AircraftBattery();
                    aircraftBatteries.add(aircraftBattery);
                    batteries.get(i).setStateCallback(new BatteryState.Callback() {
                        @Override
                        public void onUpdate(BatteryState batteryState) {
                            aircraftBattery.energyPercentRemaining = batteryState.getChargeRemainingInPercent();
                            aircraftBattery.batteryTemperature = batteryState.getTemperature();
                            aircraftBattery.voltage = batteryState.getVoltage();
                            aircraftBattery.currentDraw = batteryState.getCurrent();
                            aircraftBattery.fullChargeEnergy = batteryState.getFullChargeCapacity();
                            // Any battery's update renews the connection. With two batteries, one
                            // that is still reporting keeps isConnected true.
                            lastBatteryInfoTime = System.currentTimeMillis();
                        }
                    });
                }
            }
            return ReturnValue.SUCCESS;
        }

        @Override
        ReturnValue callbackImplementation() {
            return ReturnValue.SUCCESS;
        }
    };

    GPSData.Callback remoteControllerGpsCallback = new GPSData.Callback() {
        @Override
        public void onUpdate(GPSData gpsData) {
            // Invalid fixes are skipped, so the operator position keeps its last valid value.
            if (gpsData.isValid()) {
                operatorLatitude = gpsData.getLocation().getLatitude();
                operatorLongitude = gpsData.getLocation().getLongitude();
            }
        }
    };

    IMUState.Callback imuStateCallback = new IMUState.Callback() {
        @Override
        public void onUpdate(IMUState imuState) {
            // Either sensor warming up is enough. Both must be past warm-up for the flag to clear.
            imuPreheating = imuState.getGyroscopeState() == SensorState.WARMING_UP
                    || imuState.getAccelerometerState() == SensorState.WARMING_UP;
        }
    };

    /**
     * The uplink and downlink percents are stored as reported and returned unchanged by the signal
     * strength getters.
     */
    SignalQualityCallback uplinkSignalInformationCallback = new SignalQualityCallback() {
        @Override
        public void onUpdate(int percent) {
            uplinkAntennaPercent = percent;
        }
    };

    SignalQualityCallback downlinkSignalInformationCallback = new SignalQualityCallback() {
        @Override
        public void onUpdate(int percent) {
            downlinkAntennaPercent = percent;
        }
    };

    // The operations, each started by the public call named after it
    private final Camera0IsoOperation camera0Iso = new Camera0IsoOperation(this, "Camera 0 ISO");
    private final Camera1IsoOperation camera1Iso = new Camera1IsoOperation(this, "Camera 1 ISO");
    private final Camera0ShutterOperation camera0Shutter = new Camera0ShutterOperation(this, "Camera 0 shutter");
    private final Camera1ShutterOperation camera1Shutter = new Camera1ShutterOperation(this, "Camera 1 shutter");
    private final Camera0ApertureOperation camera0Aperture = new Camera0ApertureOperation(this, "Camera 0 aperture");
    private final Camera1ApertureOperation camera1Aperture = new Camera1ApertureOperation(this, "Camera 1 aperture");
    private final Camera0FocusPointOperation camera0FocusPoint = new Camera0FocusPointOperation(this, "Camera 0 focus point");
    private final Camera1FocusPointOperation camera1FocusPoint = new Camera1FocusPointOperation(this, "Camera 1 focus point");
    /**
     * These arrays are indexed by camera number: element 0 drives camera 0 and element 1 drives
     * camera 1. The photo and recording methods below therefore accept only 0 or 1.
     */
    private final Operation[] startRecording = {new Camera0StartRecordingOperation(this, "Camera 0 start recording"), new Camera1StartRecordingOperation(this, "Camera 1 start recording")};
    private final Operation[] stopRecording = {new Camera0StopRecordingOperation(this, "Camera 0 stop recording"), new Camera1StopRecordingOperation(this, "Camera 1 stop recording")};
    private final Operation[] startPhoto = {new Camera0StartPhotoOperation(this, "Camera 0 start photo"), new Camera1StartPhotoOperation(this, "Camera 1 start photo")};
    private final Operation[] stopPhoto = {new Camera0StopPhotoOperation(this, "Camera 0 stop photo"), new Camera1StopPhotoOperation(this, "Camera 1 stop photo")};
    private final StartLandingOperation startLanding = new StartLandingOperation(this, "Start landing");
    private final CancelLandingOperation cancelLanding = new CancelLandingOperation(this, "Cancel landing");
    private final StartTakeoffOperation startTakeoff = new StartTakeoffOperation(this, "Start takeoff");
    private final CancelTakeoffOperation cancelTakeoff = new CancelTakeoffOperation(this, "Cancel takeoff");
    private final StartWaypointMissionOperation startWaypointMission = new StartWaypointMissionOperation(this, "Start waypoint mission");
    private final StopWaypointMissionOperation stopWaypointMission = new StopWaypointMissionOperation(this, "Stop waypoint mission");
    private final Gimbal0ResetOperation gimbal0Reset = new Gimbal0ResetOperation(this, "Gimbal 0 reset");
    private final Gimbal0CalibrationOperation gimbal0Calibration = new Gimbal0CalibrationOperation(this, "Gimbal 0 calibration");
    private final Gimbal0RotationOperation gimbal0Rotation = new Gimbal0RotationOperation(this, "Gimbal 0 rotation");
    private final Gimbal0SetModeOperation gimbal0SetMode = new Gimbal0SetModeOperation(this, "Gimbal 0 mode");
    private final FlyZoneRefreshOperation flyZoneRefresh = new FlyZoneRefreshOperation(this, "Fly zones");
    private final CompassCalibrationStartOperation compassCalibrationStart = new CompassCalibrationStartOperation(this, "Start compass calibration");
    private final CompassCalibrationStopOperation compassCalibrationStop = new CompassCalibrationStopOperation(this, "Stop compass calibration");
    private final ImuCalibrationOperation imuCalibration = new ImuCalibrationOperation(this, "IMU calibration");

    // Overridden per SDK version
    public abstract CameraSpecs getCameraSpecs(int cameraIndex);
    public abstract boolean isMavic();
    public abstract boolean supportsExtraThermalPalettes();
    abstract boolean supportsDigitalZoom();
    public abstract boolean camera0SupportsAperturePriorityMode();
    abstract void setSecondaryVideoFeedCallback(VideoFeeder.VideoFeed feed);
    abstract void setPrimaryVideoFeedCallback(VideoFeeder.VideoFeed feed);
    abstract String getNeedReloadBatteryListFieldName();

    /**
     * Runs the connection until the aircraft is connected, then keeps its state; returns the
     * status to show. Called every tick.
     */
    public String manage() {
        // Until the connection succeeds, each tick moves it one step. A running connect is polled
        // through executeCallback, and any other state, whether never started or failed, starts it
        // again with execute.
        if (!connectOperation.successful()) {
            if (connectOperation.inProgress()) {
                connectOperation.executeCallback();
            } else {
                connectOperation.execute();
            }
            return connectOperation.getStatus();
        }
        if (!videoFeedCallbacksSet) {
            videoFeedCallbacksSet = true;
            setPrimaryVideoFeedCallback(VideoFeeder.getInstance().getPrimaryVideoFeed());
            setSecondaryVideoFeedCallback(VideoFeeder.getInstance().getSecondaryVideoFeed());
        }
        FlightControllerState state = flightController.getState();
        LocationCoordinate3D location = state.getAircraftLocation();
        // Position goes to NaN when the aircraft reports no location, which turns
        // hasRelevantUasLocation false. Altitude, by contrast, keeps its last value in that case.
        droneLatitude = location == null ? Double.NaN : location.getLatitude();
        droneLongitude = location == null ? Double.NaN : location.getLongitude();
        if (location != null) {
            altitude = location.getAltitude();
        }
        // Home is updated only when it is both set and present, so a missing home never erases a
        // known one.
        if (state.isHomeLocationSet() && state.getHomeLocation() != null) {
            homeLatitude = state.getHomeLocation().getLatitude();
            homeLongitude = state.getHomeLocation().getLongitude();
        }
        // A null attitude leaves pitch, roll and yaw at their previous values.
        if (state.getAttitude() != null) {
            pitch = state.getAttitude().pitch;
            roll = state.getAttitude().roll;
            yaw = state.getAttitude().yaw;
        }
        // Velocities, flight flags and the satellite count are copied every tick without a
        // presence check.
        velocityX = state.getVelocityX();
        velocityY = state.getVelocityY();
        velocityZ = state.getVelocityZ();
        flying = state.isFlying();
        motorsOn = state.areMotorsOn();
        goingHome = state.isGoingHome();
        numGpsSatellites = state.getSatelliteCount();
        // Null and NONE map to 0. Otherwise the enum's ordinal is used, capped at 5, so an ordinal
        // of 3 gives 3 and anything above 5 gives 5.
        gpsSignalStrength = state.getGPSSignalLevel() == null || state.getGPSSignalLevel() == GPSSignalLevel.NONE ? 0 : Math.min(5, state.getGPSSignalLevel().ordinal());
        // This runs every tick once connected, which gives both wheel settings the chance to be
        // sent again.
        getSetControllerWheelGimbalAxis.callSetAgainIfNecessary();
        getSetControllerWheelCoefficient.callSetAgainIfNecessary();
        // ConnectOperation may have succeeded while the batteries have gone quiet. In that case
        // the disconnected text is returned instead of overallStatus.
        if (!isConnected()) {
            return StaticApp.getStr(R.string.dji_api_wrapper_disconnected_from_drone);
        }
        return overallStatus();
    }

    /**
     * Replaces the projection, HUD and picture-in-picture objects with newly built defaults and
     * anchors the lat/lng converter at 0, 0. It reads no aircraft state.
     */
    void updateCameraProjection() {
        pictureInPicturePosition = new PictureInPicturePosition();
        hudInfo = new HudInfo();
        camera0Projection = new CameraProjection();
        camera1Projection = new CameraProjection();
        cameraProjectionUpdateLltm = new LatLngToMeters(0, 0);
    }

    /**
     * Matching uses the camera's own getIndex, not its position in the list, so index 1 finds the
     * camera that reports 1 even if it is listed first. It returns null when the product, its
     * camera list or a match is missing.
     */
    Camera getCamera(int index) {
        if (djiProduct == null || djiProduct.getCameras() == null) {
            return null;
        }
        for (Camera camera : djiProduct.getCameras()) {
            if (camera.getIndex() == index) {
                return camera;
            }
        }
        return null;
    }

    // The SDK's display name, the same String instance as the Camera.DisplayName constants
    String getCameraModel(int index) {
        Camera camera = getCamera(index);
        return camera == null ? null : camera.getDisplayName();
    }

    /**
     * Takes the same three steps as setGimbal0Mode, with YAW_FOLLOW.
     */
    void setGimbal0ModeYawFollow() {
        gimbal0ModeToSet = GimbalMode.YAW_FOLLOW;
        gimbal0SetMode.execute();
        gimbal0Mode = GimbalMode.YAW_FOLLOW;
    }

    /**
     * The data is sent with no completion callback, so a failed send is not reported. Without a
     * flight controller the bytes are dropped.
     */
    public void sendDataToOES(byte[] bytes) {
        if (flightController != null) {
            flightController.sendDataToOnboardSDKDevice(bytes, null);
        }
    }

    public boolean hasRelevantUasLocation() {
        return !Double.isNaN(droneLatitude) && !Double.isNaN(droneLongitude);
    }

    public boolean hasRelevantHomeLocation() {
        return !Double.isNaN(homeLatitude) && !Double.isNaN(homeLongitude);
    }

    public double getAltitudeAboveReferenceLocation() { return altitude; }
    public double getReferenceLatitude() { return homeLatitude; }
    public double getReferenceLongitude() { return homeLongitude; }

    /** The aircraft's set ceiling once read, else the highest it may be set to. */
    public double getMaxFlightAltitudeOrMaxMaxFlightAltitude() {
        // flightController is checked first so the read never starts without it.
        Integer height = flightController == null ? null : maxFlightHeight.get();
        return height == null ? MAX_MAX_FLIGHT_ALTITUDE : height;
    }

    public boolean isWaypointMissionExecuting() { return wesm.executing; }

    /**
     * Once a product exists, the name goes through read(), so it is never null: an unread or null
     * name becomes "".
     */
    public String getProductName() { return djiProduct == null ? null : getDroneName(); }
    public String getModelEnumName() { return djiProductModel == null ? "" : djiProductModel.name(); }
    public String getModelDisplayName() { return djiProductModel == null ? "" : djiProductModel.getDisplayName(); }

    // Camera settings, each sent by its operation
    public void setCameraIso(int cameraIndex, SettingsDefinitions.ISO iso) {
        // Any index other than 0 selects camera 1. The value is stored before execute() because
        // the operation reads it when it runs.
        if (cameraIndex == 0) { camera0IsoToSet = iso; camera0Iso.execute(); }
        else { camera1IsoToSet = iso; camera1Iso.execute(); }
    }

    public void setCameraShutterSpeed(int cameraIndex, SettingsDefinitions.ShutterSpeed shutterSpeed) {
        if (cameraIndex == 0) { camera0ShutterToSet = shutterSpeed; camera0Shutter.execute(); }
        else { camera1ShutterToSet = shutterSpeed; camera1Shutter.execute(); }
    }

    public void setCameraAperture(int cameraIndex, SettingsDefinitions.Aperture aperture) {
        if (cameraIndex == 0) { camera0ApertureToSet = aperture; camera0Aperture.execute(); }
        else { camera1ApertureToSet = aperture; camera1Aperture.execute(); }
    }

    // Gimbal 0, calibrations, fly zones and the remote controller's wheel
    public void resetGimbal0() { gimbal0Reset.execute(); }
    public void calibrateGimbal0() { gimbal0Calibration.execute(); }
    public void setGimbal0Mode(GimbalMode mode) { gimbal0ModeToSet = mode; gimbal0SetMode.execute(); gimbal0Mode = mode; }
    public void startCompassCalibration() { compassCalibrationStart.execute(); }
    public void stopCompassCalibration() { compassCalibrationStop.execute(); }
    public void startImuCalibration() { imuCalibration.execute(); }
    public void refreshFlyZones() { flyZoneRefresh.execute(); }
    public GimbalAxis getControllerWheelGimbalAxis() { return getSetControllerWheelGimbalAxis.get(); }
    public void setControllerWheelGimbalAxis(GimbalAxis axis) { getSetControllerWheelGimbalAxis.set(axis); }
    public Integer getControllerWheelCoefficient() { return getSetControllerWheelCoefficient.get(); }
    public void setControllerWheelCoefficient(int coefficient) { getSetControllerWheelCoefficient.set(coefficient); }
    public int getFlightModeSwitchPosition() { return flightModeSwitchPosition; }
    public boolean isC1Pressed() { return c1Pressed; }
    public boolean isC2Pressed() { return c2Pressed; }

    // Drone
    @Override public double getDroneLatitude() { return droneLatitude; }
    @Override public double getDroneLongitude() { return droneLongitude; }
    @Override public double getHomeLatitude() { return homeLatitude; }
    @Override public double getHomeLongitude() { return homeLongitude; }
    @Override public double getAltitudeAboveTakeoffLocation() { return altitude; }
    @Override public double getPitch() { return pitch; }
    @Override public double getRoll() { return roll; }
    @Override public double getYaw() { return yaw; }
    @Override public double getVelocityNorth() { return velocityX; }
    @Override public double getVelocityEast() { return velocityY; }
    @Override public double getVelocityDown() { return velocityZ; }

    @Override
    public String overallStatus() {
        // Statuses are checked in priority order and only the first match shows. For example, an
        // aircraft going home while its IMU is preheating shows preheating.
        if (!isConnected()) return StaticApp.getStr(R.string.status_disconnected);
        if (imuPreheating) return StaticApp.getStr(R.string.status_imu_preheating);
        if (goingHome) return StaticApp.getStr(R.string.status_going_home);
        if (isFollowingWaypoints()) return StaticApp.getStr(R.string.status_waypoints);
        if (flying) return StaticApp.getStr(R.string.status_flying);
        return StaticApp.getStr(motorsOn ? R.string.status_motors_on : R.string.status_motors_off);
    }

    /** Connected once ConnectOperation has succeeded, while the batteries keep reporting. */
    @Override
    public boolean isConnected() {
        // Worked case: with a BATTERY_TIMEOUT of 3000, a report 2500 ms ago counts as connected
        // and one 3200 ms ago does not. Before any report the age from NEVER is huge, so the
        // result is false.
        return connectOperation.successful() && System.currentTimeMillis() - lastBatteryInfoTime <= BATTERY_TIMEOUT;
    }

    @Override public boolean hasCompassError() { return false; }
    @Override public boolean isMotorsOn() { return motorsOn; }
    @Override public boolean isGoingHome() { return goingHome; }
    /**
     * True only while the start operation waits for the SDK.
     */
    @Override public boolean isWaypointMissionStarting() { return startWaypointMission.inProgress(); }
    @Override public boolean isWaypointMissionFailed() { return wesm.failedToStart; }
    @Override public boolean isFollowingWaypoints() { return wesm.executing; }
    @Override public boolean isFlying() { return flying; }
    /**
     * This is the list's size as last rebuilt, which is 0 before the battery callbacks are
     * registered.
     */
    @Override public int getNumBatteries() { return aircraftBatteries.size(); }

    @Override
    public int getNumPropellers() {
        // Six propellers for the two MATRICE_600 models, and four for every other model, including
        // an unknown one.
        return djiProductModel == Model.MATRICE_600 || djiProductModel == Model.MATRICE_600_PRO ? 6 : 4;
    }

    /**
     * batteryIndex must be below getNumBatteries. Each value is the last one reported by that
     * battery's callback.
     */
    @Override public int getBatteryEnergyPercentRemaining(int batteryIndex) { return aircraftBatteries.get(batteryIndex).energyPercentRemaining; }
    @Override public double getBatteryFullChargeEnergy(int batteryIndex) { return aircraftBatteries.get(batteryIndex).fullChargeEnergy; }
    @Override public double getBatteryTemperature(int batteryIndex) { return aircraftBatteries.get(batteryIndex).batteryTemperature; }
    /**
     * Millivolts and milliamps become volts and amps, so 15200 mV gives 15.2.
     */
    @Override public double getBatteryVoltage(int batteryIndex) { return aircraftBatteries.get(batteryIndex).voltage / 1000.0; }
    @Override public double getBatteryCurrentDraw(int batteryIndex) { return aircraftBatteries.get(batteryIndex).currentDraw / 1000.0; }

    @Override
    public int getMinimumBatteryPercent() {
        // The first battery seeds the minimum, so 0 is returned only when there are no batteries
        // or one battery is at 0. For batteries at 80 and 65 the result is 65.
        int minimum = 0;
        for (int i = 0; i < aircraftBatteries.size(); i++) {
            int percent = aircraftBatteries.get(i).energyPercentRemaining;
            minimum = i == 0 ? percent : Math.min(minimum, percent);
        }
        return minimum;
    }

    @Override public int getNumGpsSatellites() { return numGpsSatellites; }
    @Override public int getGpsSignalStrength() { return gpsSignalStrength; }
    @Override public int getUplinkSignalStrengthPercent() { return uplinkAntennaPercent; }
    @Override public int getDownlinkSignalStrengthPercent() { return downlinkAntennaPercent; }
    /**
     * Returns the live buffer that ConnectDataCallback fills, not a copy.
     */
    @Override public CircularByteBuffer getDataForIgnis() { return receivedData; }
    @Override public void sendDataToIgnis(byte[] bytes) { sendDataToOES(bytes); }

    @Override public String getModelName() { return getModelDisplayName(); }
    @Override public String getModelNameLocalized() { return getModelDisplayName(); }
    @Override public String getDroneName() { return read(djiProduct, droneName); }
    @Override public String getFlightControllerSerialNumber() { return read(flightController, flightControllerSerialNumber); }
    @Override public String getFlightControllerFirmwareVersion() { return read(flightController, flightControllerFirmwareVersion); }
    @Override public String getRemoteControllerName() { return read(remoteController, remoteControllerName); }
    @Override public String getRemoteControllerSerialNumber() { return read(remoteController, remoteControllerSerialNumber); }
    @Override public String getRemoteControllerFirmwareVersion() { return read(remoteController, remoteControllerFirmwareVersion); }

    /**
     * The video feed number is used directly as the camera index.
     */
    @Override public boolean hasCamera(int videoFeedNumber) { return getCamera(videoFeedNumber) != null; }
    /**
     * A feed counts as live only within 1000 ms of its last stamp. A stamp still at NEVER makes
     * this false.
     */
    @Override public boolean hasPrimaryVideo() { return System.currentTimeMillis() - lastTimePrimaryVideoReceived < 1000; }
    @Override public boolean hasSecondaryVideo() { return System.currentTimeMillis() - lastTimeSecondaryVideoReceived < 1000; }

    @Override
    public void initializePrimaryVideoDisplay(Activity activity, SurfaceTexture surfaceTexture, int width, int height) {
        // Each call replaces any earlier decoder for the primary feed with one bound to the new
        // surface.
        primaryVideoFeedCodecManager = new DJICodecManager(activity, surfaceTexture, width, height);
    }

    @Override
    public void initializeSecondaryVideoDisplay(Activity activity, SurfaceTexture surfaceTexture, int width, int height) {
        secondaryVideoFeedCodecManager = new DJICodecManager(activity, surfaceTexture, width, height);
    }

    @Override public void removePrimaryVideoDisplay() { primaryVideoFeedCodecManager = null; }
    @Override public void removeSecondaryVideoDisplay() { secondaryVideoFeedCodecManager = null; }
    @Override public void requestPrimaryVideoBitmap() { }
    @Override public void requestSecondaryVideoBitmap() { }

    @Override
    public void setCameraFocusPoint(int videoFeedNumber, float x, float y) {
        // Any number other than 0 means camera 1. The point is stored before execute() because the
        // focus operation reads it when it runs.
        if (videoFeedNumber == 0) { camera0FocusPointToSetX = x; camera0FocusPointToSetY = y; camera0FocusPoint.execute(); }
        else { camera1FocusPointToSetX = x; camera1FocusPointToSetY = y; camera1FocusPoint.execute(); }
    }

    /**
     * lastTimeChecked is returned unchanged, so callers never see a photo newer than their last
     * check.
     */
    @Override public long getLastTimeCameraTookPhoto(int videoFeedSubIndex, long lastTimeChecked) { return lastTimeChecked; }
    @Override public void setCameraModePhoto(int videoFeedNumber) { }
    @Override public void setCameraModeRecord(int videoFeedNumber) { }
    /**
     * An index outside 0..1 throws ArrayIndexOutOfBoundsException here and in the three methods
     * below.
     */
    @Override public void startPhotoCamera(int videoFeedNumber) { startPhoto[videoFeedNumber].execute(); }
    @Override public void stopPhotoCamera(int videoFeedNumber) { stopPhoto[videoFeedNumber].execute(); }
    @Override public void startRecordingCamera(int videoFeedNumber) { startRecording[videoFeedNumber].execute(); }
    @Override public void stopRecordingCamera(int videoFeedNumber) { stopRecording[videoFeedNumber].execute(); }
    /**
     * The preference value is narrowed to int by the cast.
     */
    @Override public int getCameraIntervalPhotoPeriod(int videoFeedSubIndex) { return (int) StaticApp.getInstance().preferences.getTimeBetweenPhotosPreference(); }
    @Override public String getCameraShootModeString(int videoFeedNumber) { return StaticApp.getStr(R.string.unknown); }
    @Override public CameraMode getCameraMode(int videoFeedNumber) { return CameraMode.UNKNOWN; }
    @Override public String getCameraNameOrNullIfUnknown(int videoFeedNumber) { return getCameraModel(videoFeedNumber); }
    @Override public boolean getCameraAutoExposureLock(int videoFeedNumber) { return false; }
    @Override public void setCameraAutoExposureLock(int videoFeedNumber, boolean lockIt) { }
    @Override public float getCameraDigitalZoom(int videoFeedNumber) { return 1; }
    @Override public void setCameraDigitalZoom(int videoFeedNumber, float zoomFactor) { }
    @Override public boolean getCameraIsThermalCamera(int videoFeedNumber) { return false; }
    @Override public void setCameraThermalDisplayModeIr(int videoFeedSubIndex) { }
    @Override public void setCameraThermalDisplayModeVisible(int videoFeedSubIndex) { }
    @Override public void setCameraThermalDisplayModeMsx(int videoFeedSubIndex) { }
    @Override public void setCameraThermalDisplayModePip(int videoFeedSubIndex) { }

    @Override public int getNumWaypointsReached() { return wesm.numWaypointsReached; }

    @Override
    public void startWaypoints(ArrayList<Waypoint> waypoints, float maxAltitudeMeters) {
        // The waypoints go to wesm, and the status time is stamped, before the mission operation
        // starts, so getStartWaypointsStatusTimeMillis refers to this attempt. cruiseSpeed is
        // re-read from preferences on every start.
        wesm.setWaypoints(waypoints);
        cruiseSpeed = (float) StaticApp.getInstance().preferences.getCruiseSpeedPreference();
        wesm.statusTimeMillis = System.currentTimeMillis();
        startWaypointMission.execute();
    }

    @Override
    public void stopWaypoints() {
        // Stamps the status time before stopping, in the same way startWaypoints does.
        wesm.statusTimeMillis = System.currentTimeMillis();
        stopWaypointMission.execute();
    }

    @Override public String getStartWaypointsStatus() { return startWaypointMission.getStatus(); }
    @Override public long getStartWaypointsStatusTimeMillis() { return wesm.statusTimeMillis; }
    @Override public void startAutoTakeoff() { startTakeoff.execute(); }
    @Override public void startAutoLand() { startLanding.execute(); }

    @Override
    public void stopAutoLandAndAutoTakeoff() {
        // Only a flow that is flagged as running gets cancelled. If both flags are set, both
        // cancels are sent.
        if (landing) cancelLanding.execute();
        if (takingOff) cancelTakeoff.execute();
    }

    /** The offset between where the aircraft thinks home is and where it really is. */
    @Override
    public void calculateLatitudeLongitudeCorrectionFromActualHomePosition(double takeoffLatActual, double takeoffLongitudeActual) {
        // Example: a home reported at 47.00010 with a true takeoff at 47.00000 gives a
        // latitudeCorrection of 0.00010. Without a known home, the previous correction stays.
        if (hasRelevantHomeLocation()) {
            latitudeCorrection = homeLatitude - takeoffLatActual;
            longitudeCorrection = homeLongitude - takeoffLongitudeActual;
        }
    }

    @Override
    public void zeroOutGpsCorrection() {
        latitudeCorrection = 0;
        longitudeCorrection = 0;
    }

    @Override
    public void rotateGimbal0Speed(float speedPitchNS, float speedYawEW) {
        // Both speeds are stored first because Gimbal0RotationOperation reads them when it runs.
        gimbal0PitchSpeedToSet = speedPitchNS;
        gimbal0YawSpeedToSet = speedYawEW;
        gimbal0Rotation.execute();
    }

    @Override public long getLastTimeGimbalWasMoving() { return lastTimeGimbalWasMoving; }
    /**
     * The gimbal angles are always reported as 0.
     */
    @Override public double getGimbalPitch() { return 0; }
    @Override public double getGimbalRoll() { return 0; }
    @Override public double getGimbalYaw() { return 0; }
    @Override public boolean isImuPreheating() { return imuPreheating; }
}
