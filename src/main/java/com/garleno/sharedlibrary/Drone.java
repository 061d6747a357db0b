/*
 * Abstract contract the app's screens talk to. A subclass supplies readings such as position,
 * attitude, batteries, GPS and signal levels, and carries out commands for the cameras, the
 * gimbal, takeoff, landing and waypoint missions. The public fields hold display objects that
 * other code assigns and reads directly, and they start out null. Most camera calls address a
 * video feed by a feed number, others by a sub-index, and setting up a display takes both.
 */
package com.garleno.sharedlibrary;

import com.garleno.sharedlibrary.maps.ProjectedBitmapAnnotation;

import android.app.Activity;
import android.graphics.SurfaceTexture;

import com.garleno.sharedlibrary.hud.CameraProjection;
import com.garleno.sharedlibrary.hud.HudInfo;
import com.garleno.sharedlibrary.hud.PictureInPicturePosition;
import com.garleno.sharedlibrary.waypoints.Waypoint;

import java.util.ArrayList;

/**
 * A drone as the app sees it, whatever the link (DJI SDK or MAVLink). Positions are in degrees,
 * NaN while unknown; angles in degrees; velocities in m/s.
 */
public abstract class Drone {
    public enum CameraMode { UNKNOWN, SHOOT_PHOTO, RECORD_VIDEO }

    /**
     * No setter guards these fields, so any holder of the Drone can replace them at any time.
     */
    public PictureInPicturePosition pictureInPicturePosition;
    public HudInfo hudInfo;
    public CameraProjection camera0Projection, camera1Projection;
    public LatLngToMeters cameraProjectionUpdateLltm;

    /**
     * Because these are NaN while unknown, they have to be checked with Double.isNaN before use;
     * DroneMapAnnotation, for one, draws nothing when given a NaN position.
     */
    public abstract double getDroneLatitude();
    public abstract double getDroneLongitude();
    public abstract double getHomeLatitude();
    public abstract double getHomeLongitude();
    public abstract double getAltitudeAboveTakeoffLocation();
    public abstract double getPitch();
    public abstract double getRoll();
    public abstract double getYaw();
    public abstract double getVelocityNorth();
    public abstract double getVelocityEast();
    public abstract double getVelocityDown();
    public abstract String overallStatus();
    public abstract boolean isConnected();
    public abstract boolean hasCompassError();
    public abstract boolean isMotorsOn();
    public abstract boolean isGoingHome();
    public abstract boolean isWaypointMissionStarting();
    public abstract boolean isWaypointMissionFailed();
    public abstract boolean isFollowingWaypoints();
    public abstract boolean isFlying();
    public abstract int getNumBatteries();
    public abstract int getNumPropellers();
    /**
     * Each battery reading takes a batteryIndex; BatteryDisplayVoltage shows such an index to the
     * user as index + 1.
     */
    public abstract int getBatteryEnergyPercentRemaining(int batteryIndex);
    public abstract double getBatteryFullChargeEnergy(int batteryIndex);
    public abstract double getBatteryTemperature(int batteryIndex);
    public abstract double getBatteryVoltage(int batteryIndex);
    public abstract double getBatteryCurrentDraw(int batteryIndex);
    public abstract int getMinimumBatteryPercent();
    public abstract int getNumGpsSatellites();
    public abstract int getGpsSignalStrength();
    public abstract int getUplinkSignalStrengthPercent();
    public abstract int getDownlinkSignalStrengthPercent();
    /**
     * Data arrives as a CircularByteBuffer, which a reader can drain with
     * transferBytesToNewByteArray, and it leaves as a plain array through sendDataToIgnis.
     */
    public abstract CircularByteBuffer getDataForIgnis();
    public abstract void sendDataToIgnis(byte[] bytes);
    public abstract String getModelName();
    public abstract String getModelNameLocalized();
    public abstract String getDroneName();
    public abstract String getFlightControllerSerialNumber();
    public abstract String getFlightControllerFirmwareVersion();
    public abstract String getRemoteControllerName();
    public abstract String getRemoteControllerSerialNumber();
    public abstract String getRemoteControllerFirmwareVersion();
    /**
     * Most camera calls take videoFeedNumber, but getLastTimeCameraTookPhoto,
     * getCameraIntervalPhotoPeriod and the thermal display setters take videoFeedSubIndex, so
     * callers must pass the matching kind of index.
     */
    public abstract CameraSpecs getCameraSpecs(int videoFeedNumber);
    public abstract boolean hasCamera(int videoFeedNumber);
    public abstract boolean hasPrimaryVideo();
    public abstract boolean hasSecondaryVideo();
    /**
     * Takes both kinds of index plus the SurfaceTexture the feed is drawn into;
     * removePrimaryVideoDisplay is the matching removal.
     */
    public abstract void initializePrimaryVideoDisplay(Activity activity, SurfaceTexture surfaceTexture, int videoFeedNumber, int videoFeedSubIndex);
    public abstract void initializeSecondaryVideoDisplay(Activity activity, SurfaceTexture surfaceTexture, int videoFeedNumber, int videoFeedSubIndex);
    public abstract void removePrimaryVideoDisplay();
    public abstract void removeSecondaryVideoDisplay();
    // The latest video frames laid on the ground, where the drone makes them
    public ProjectedBitmapAnnotation primaryVideoFeedProjectedBitmap, secondaryVideoFeedProjectedBitmap;
    public abstract void requestPrimaryVideoBitmap();
    public abstract void requestSecondaryVideoBitmap();
    public abstract void setCameraFocusPoint(int videoFeedNumber, float x, float y);
    /**
     * The caller passes the time it last checked, along with the sub-index.
     */
    public abstract long getLastTimeCameraTookPhoto(int videoFeedSubIndex, long lastTimeChecked);
    public abstract void setCameraModePhoto(int videoFeedNumber);
    public abstract void setCameraModeRecord(int videoFeedNumber);
    public abstract void startPhotoCamera(int videoFeedNumber);
    public abstract void stopPhotoCamera(int videoFeedNumber);
    public abstract void startRecordingCamera(int videoFeedNumber);
    public abstract void stopRecordingCamera(int videoFeedNumber);
    public abstract int getCameraIntervalPhotoPeriod(int videoFeedSubIndex);
    public abstract String getCameraShootModeString(int videoFeedNumber);
    public abstract CameraMode getCameraMode(int videoFeedNumber);
    public abstract String getCameraNameOrNullIfUnknown(int videoFeedNumber);
    public abstract boolean getCameraAutoExposureLock(int videoFeedNumber);
    public abstract void setCameraAutoExposureLock(int videoFeedNumber, boolean lockIt);
    public abstract float getCameraDigitalZoom(int videoFeedNumber);
    public abstract void setCameraDigitalZoom(int videoFeedNumber, float zoomFactor);
    public abstract boolean getCameraIsThermalCamera(int videoFeedNumber);
    public abstract void setCameraThermalDisplayModeIr(int videoFeedSubIndex);
    public abstract void setCameraThermalDisplayModeVisible(int videoFeedSubIndex);
    public abstract void setCameraThermalDisplayModeMsx(int videoFeedSubIndex);
    public abstract void setCameraThermalDisplayModePip(int videoFeedSubIndex);
    public abstract int getNumWaypointsReached();
    /**
     * Returns nothing; the outcome of the start is available through getStartWaypointsStatus and
     * getStartWaypointsStatusTimeMillis, and progress through getNumWaypointsReached.
     */
    public abstract void startWaypoints(ArrayList<Waypoint> waypoints, float maxAltitudeMeters);
    public abstract void stopWaypoints();
    public abstract String getStartWaypointsStatus();
    public abstract long getStartWaypointsStatusTimeMillis();
    public abstract void startAutoTakeoff();
    public abstract void startAutoLand();
    public abstract void stopAutoLandAndAutoTakeoff();
    /**
     * Takes the takeoff position as actually measured, in degrees like the other positions.
     */
    public abstract void calculateLatitudeLongitudeCorrectionFromActualHomePosition(double takeoffLatActual, double takeoffLongitudeActual);
    public abstract void zeroOutGpsCorrection();
    public abstract void rotateGimbal0Speed(float speedPitchNS, float speedYawEW);
    public abstract long getLastTimeGimbalWasMoving();
    public abstract double getGimbalPitch();
    public abstract double getGimbalRoll();
    public abstract double getGimbalYaw();
    public abstract boolean isImuPreheating();
}
