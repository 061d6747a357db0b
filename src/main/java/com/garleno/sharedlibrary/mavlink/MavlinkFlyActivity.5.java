package com.garleno.sharedlibrary.mavlink;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garleno.sharedlibrary.BatteryDisplayVoltage;
import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.DroneMapAnnotation;
import com.garleno.sharedlibrary.LatLngToMeters;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.elevation_map.ElevationMapLegendView;
import com.garleno.sharedlibrary.expandable_row_list.CheckboxRow;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.MissionRow;
import com.garleno.sharedlibrary.expandable_row_list.RadioButtonRow;
import com.garleno.sharedlibrary.expandable_row_list.Row;
import com.garleno.sharedlibrary.expandable_row_list.SliderRow;
import com.garleno.sharedlibrary.hud.CameraView;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.MapMarker;
import com.garleno.sharedlibrary.maps.UserLocationAnnotation;
import com.garleno.sharedlibrary.units.UnitFormatter;
import com.garleno.sharedlibrary.waypoints.WaypointInfo;
import com.garleno.sharedlibrary.waypoints.WaypointProfileView;
import com.garleno.sharedlibrary.waypoints.WaypointsManager;
import java.util.ArrayList;

/**
 * This is the MAVLink flight screen. render rebuilds every HUD element each frame from app-wide
 * state.
 */
public class MavlinkFlyActivity extends MapActivity {
	StaticApp app = StaticApp.getInstance();
	TextView horizontalSpeed;
	TextView verticalSpeed;
	LinearLayout waypointStatusMenu;
	TextView waypointStatusDisplay;
	TextView altitude;
	TextView distance;
	LinearLayout batterySubMenu;
	LinearLayout lowAltitudeWarning;
	ExpandableRowListView missionsList;
	LinearLayout missionsListLayout;
	Row estimatedMissionDuration;
	Row estimatedNumIgnitionSpheres;
	Row averageIgnitionSpacing;
	Row transectTimeAlongActivePath;
	Row transectHorizontalDistanceAlongActivePath;
	Row transectDjiCameraVerticalFov;
	Row transectDjiCameraHorizontalFov;
	Row transectEstimatedNumPhotos;
	ExpandableRowListView transectSettingsList;
	SliderRow transectAltitude;
	RadioButtonRow transectSelectCamera;
	SliderRow transectCustomCameraVerticalFov;
	SliderRow transectCustomCameraHorizontalFov;
	SliderRow transectCruiseSpeed;
	SliderRow transectPhotoPeriod;
	SliderRow transectPhotoOverlap;
	SliderRow transectHeading;
	SliderRow transectSpacing;
	SliderRow transectOvershootDistance;
	RadioButtonRow transectPurpose;
	ExpandableRowListView waypointSettingsList;
	SliderRow snapAltitude;

	CameraView cameraView;

	private CheckboxRow videoOverlayCheckboxRow = null;
	/**
	 * This 16×9 blank bitmap is the checkbox icon whenever no video frame is available.
	 */
	private Bitmap noVideoFeedOverlayCheckboxRowIcon = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);

	TextView showPrimaryVideoFeedButton;
	TextView showSecondaryVideoFeedButton;
	TextView thermalButton;
	LinearLayout cameraControlBar;
	Switch cameraModeSwitch;
	TextView cameraModeDetails;
	Button startRecordingButton;
	Button stopRecordingButton;
	TextView exposureButton;
	TextView focusButton;
	TextView fovButton;
	TextView hfovValue;
	TextView vfovValue;
	
	TextView uasStatus;
	TextView detailedStatus;
	ImageView controllerSignalStrength;
	ImageView videoSignalStrength;
	ImageView gpsSignalStrength;
	TextView numGpsSatellites;
	ImageView uasBattery;
	TextView uasBatteryPercentage;
	ArrayList<BatteryDisplayVoltage> batteryDisplays;
	TextView centerMapOnUasButton;
	TextView centerMapOnHomeButton;
	TextView centerMapOnUserButton;
	TextView markActualHomeLocationButton;
	TextView useReportedHomeLocationButton;

	LinearLayout elevationSideBar;
	ElevationMapLegendView elevationLegend;
	private CheckboxRow elevationCheckboxRow;

	TextView undoTransectButton;
	TextView redoTransectButton;
	TextView undoWaypointsButton;
	TextView redoWaypointsButton;
	TextView undoGeofenceButton;
	TextView redoGeofenceButton;

	LinearLayout ignisSubMenu;
	ImageView ignisIcon;
	TextView ignisStatus;
	TextView ignisStartButton;
	TextView ignisTemperature;
	TextView ignisBatteryVoltage;
	ImageView ignisBattery;
	TextView ignisDropSpacing;
	TextView ignisDropCount;
	
	private ExpandableRowListView overlaysList;

	int white;
	int grey;
	
	WaypointProfileView waypointProfileView;
	
	DroneMapAnnotation uas;
	MapMarker homeLocation;
	LatLngToMeters distanceCalculator;
	
	/**
	 * Each field holds the pixels one overlay needs, and is 0 while that overlay is hidden.
	 */
	private int elevationLegendPaddingRequired = 0;
	private int lowAltitudeWarningPaddingRequired = 0;
	private int waypointStatusDisplayPaddingRequired = 0;

	private int numIgnisNotifications;
	
	private boolean oldSmartRthCountingDown = false;
	private boolean oldLandingConfirmationNeeded = false;
	
	private boolean c1PreviouslyPressed = false;
	private boolean c2PreviouslyPressed = false;

	private boolean chaseMode;

	/**
	 * This flag is shared by drone centering and user centering, so the map is centered
	 * automatically only once.
	 */
	protected boolean mapCentered;
	private boolean wasMovingVirtualJoystick;
	private boolean wasZooming;
	private float initialZoom;
	int cameraVideoFeed;
	boolean initializedVideoFeed;
	CompoundButton.OnCheckedChangeListener onCameraModeSwitchChangeCallback;

	@Override
	protected void render() {
		map.update();
		long currentTimeMillis = System.currentTimeMillis();
		// Toggles every 500 ms, for example 1250 ms gives 2 (even, false) and 1750 ms gives 3
		// (true). Every blinking battery icon below uses this one phase, so they all blink in
		// step.
		boolean blinkPhase = currentTimeMillis/500 % 2 == 1;
		
		//Update waypoint mission stats bar
		double takeoffTerrainHeight;
		double terrainHeightUnderDrone;

		int mapperCameraChoice = StaticApp.getInstance().preferences.getCameraParametersSetForMapping();
		double cameraFovHorizontalDegrees, cameraFovVerticalDegrees;
		// Unknown camera specs leave both fields of view at 0. The check is against the shared
		// default_CameraSpecs object by identity, not by comparing fields.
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
			// -1 from the drone means no interval is known, so the stored preference stays in
			// effect. The drone value is only read while connected.
			if(photoPeriodSecondsFromDrone != -1) {
				photoPeriodSeconds = photoPeriodSecondsFromDrone;
			}
		}
		
		if(app.preferences.getIgnisControlInterface() == 1) {
			// The preference is divided by 10.0, so 25 becomes 2.5. The else branch does the same
			// with the deci-second minimum and the maximum period.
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
		// Integer.MAX_VALUE stands for an unbounded count and is shown as the infinity character,
		// not as a number.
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
			if(videoOverlayCheckboxRow != null && videoOverlayCheckboxRow.getCurrentValue()) {
				if(cameraVideoFeed == 1) app.mavlinkDrone.requestPrimaryVideoBitmap();
				else if(cameraVideoFeed == 2) app.mavlinkDrone.requestSecondaryVideoBitmap();
			}
			
			double homeLat = app.mavlinkDrone.getHomeLatitude();
			double homeLng = app.mavlinkDrone.getHomeLongitude();
			double droneLat = app.mavlinkDrone.getDroneLatitude();
			double droneLng = app.mavlinkDrone.getDroneLongitude();
			// The first matching state wins, so the order of these checks matters. Both auto
			// actions are off while disconnected, on a compass error, booting, calibrating or IMU
			// preheating. With motors off only takeoff is allowed. Going home or plain flying
			// allows only landing. A running waypoint mission allows neither, and any other state
			// allows both.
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
			
			if(!Double.isNaN(homeLat) && !Double.isNaN(homeLng)) {
				// The marker is created once and then only moved. When home later becomes NaN, the
				// marker stays at its last position.
				if(homeLocation == null) {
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
				// A NaN takeoff terrain height suppresses the AGL readout and the low-altitude
				// warning further down.
				takeoffTerrainHeight = Double.NaN;
			}

			if(!Double.isNaN(droneLat) && !Double.isNaN(droneLng)) {
				// Centering happens only once. It aims to show about 2000 m across the window at
				// the drone's latitude, but keeps the current zoom if that is already closer.
				// Because this runs before the user-location centering at the end of render, the
				// drone wins when both are known.
				if(!mapCentered) {
					double zoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, droneLat);
					double currentZoom = map.projection.zoom();
					if(currentZoom > zoom) zoom = currentZoom;
					map.moveCamera(droneLat, droneLng, zoom, 0.0);

					mapCentered = true;
				}

				// The drone annotation is created once. Tapping it toggles chase mode.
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

				if(app.mavlinkDrone.isMotorsOn()) {
					Bitmap img;
					// Exactly 6 propellers selects the six-prop image. Any other count uses the
					// four-prop image.
					if(app.mavlinkDrone.getNumPropellers() == 6) img = app.droneImage6propsBitmap;
					else img = app.droneImage4propsBitmap;

					uas.setParameters(img, droneLat, droneLng,
							app.mavlinkDrone.getPitch(), app.mavlinkDrone.getRoll(), app.mavlinkDrone.getYaw(),
							0.5*app.pixelsPerDp);
				} else {
					// With motors off the icon is drawn level, keeping only yaw.
					uas.setParameters(app.aircraftImageMotorsOff, droneLat, droneLng,
							0.0, 0.0, app.mavlinkDrone.getYaw(),
							0.5*app.pixelsPerDp);
				}

				if(chaseMode) {
					// Chase mode recenters on the drone every frame and rotates the map to the
					// drone's yaw, converted from degrees to radians (90° becomes π/2).
					map.moveCamera(droneLat, droneLng, map.projection.zoom(), app.mavlinkDrone.getYaw() * Math.PI / 180);
				}

				terrainHeightUnderDrone = StaticApp.getInstance().elevationMapManager.getHeight(droneLat, droneLng);
				// The profile view needs home as a reference, so it is only updated when home is
				// known.
				if(!Double.isNaN(homeLat) && !Double.isNaN(homeLng)) {
					waypointProfileView.updateDroneInfo(droneLat, droneLng, app.mavlinkDrone.getAltitudeAboveTakeoffLocation(), homeLat, homeLng, app.mavlinkDrone.getNumWaypointsReached());
				}
			} else {
				terrainHeightUnderDrone = Double.NaN;
			}

			numGpsSatellites.setText(String.format("%d", app.mavlinkDrone.getNumGpsSatellites()));

			// Only values 0 to 5 are mapped. Any other value leaves the previous image in place.
			if(app.mavlinkDrone.getGpsSignalStrength() == 0) gpsSignalStrength.setImageResource(R.drawable.signal_bars_0);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 1) gpsSignalStrength.setImageResource(R.drawable.signal_bars_1);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 2) gpsSignalStrength.setImageResource(R.drawable.signal_bars_2);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 3) gpsSignalStrength.setImageResource(R.drawable.signal_bars_3);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 4) gpsSignalStrength.setImageResource(R.drawable.signal_bars_4);
			else if(app.mavlinkDrone.getGpsSignalStrength() == 5) gpsSignalStrength.setImageResource(R.drawable.signal_bars_5);

			// The percentage is split into sixths. For example, 40% is above 33 and at most 50, so
			// it shows 2 bars, and 84% or more shows 5 bars.
			if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 16) controllerSignalStrength.setImageResource(R.drawable.signal_bars_0);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 33) controllerSignalStrength.setImageResource(R.drawable.signal_bars_1);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 50) controllerSignalStrength.setImageResource(R.drawable.signal_bars_2);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 66) controllerSignalStrength.setImageResource(R.drawable.signal_bars_3);
			else if(app.mavlinkDrone.getUplinkSignalStrengthPercent() <= 83) controllerSignalStrength.setImageResource(R.drawable.signal_bars_4);
			else controllerSignalStrength.setImageResource(R.drawable.signal_bars_5);

			if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 16) videoSignalStrength.setImageResource(R.drawable.signal_bars_0);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 33) videoSignalStrength.setImageResource(R.drawable.signal_bars_1);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 50) videoSignalStrength.setImageResource(R.drawable.signal_bars_2);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 66) videoSignalStrength.setImageResource(R.drawable.signal_bars_3);
			else if(app.mavlinkDrone.getDownlinkSignalStrengthPercent() <= 83) videoSignalStrength.setImageResource(R.drawable.signal_bars_4);
			else videoSignalStrength.setImageResource(R.drawable.signal_bars_5);

			float batteryVoltage = app.mavlinkDrone.getMinimumBatteryVoltage();

			int batteryPercent = BatteryDisplayVoltage.estimatePercentage(batteryVoltage, app.mavlinkDrone.lowBatteryVoltage.lastValueReceived);
			// The icon has five levels. The bands at or below 12, 37, 62 and 87 blink between two
			// adjacent levels. For example, 30% alternates between battery_2 and battery_1, while
			// 20% shows battery_1 steadily. At or below 0 it shows battery_0 without blinking.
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

			uasBatteryPercentage.setText(StaticApp.getStr(R.string.format_volts, batteryVoltage));

			//Update individual battery stats
			float lowBatLevel = app.mavlinkDrone.lowBatteryVoltage.lastValueReceived;
			// A NaN low-voltage threshold is replaced by 12 V before it is passed to each battery
			// display.
			if(Float.isNaN(lowBatLevel)) lowBatLevel = 12f;
			for(int i = 0; i < app.mavlinkDrone.getNumBatteries(); i++) {
				// Displays are added lazily, each one given the current list size as its index, so
				// the list grows one entry per new battery.
				if(i >= batteryDisplays.size()) batteryDisplays.add(new BatteryDisplayVoltage(this, batterySubMenu, batteryDisplays.size()));
				try {
					// If reading a single battery voltage throws, that battery shows 0 V and the
					// rest of the frame still renders.
					batteryDisplays.get(i).setBatteryVoltage(this, (float)app.mavlinkDrone.getBatteryVoltage(i), lowBatLevel, blinkPhase);
				} catch(Exception e) {
					batteryDisplays.get(i).setBatteryVoltage(this, 0, lowBatLevel, blinkPhase);
				}
			}
			// Extra displays are dropped from the end, and each one's remove() is called as it
			// leaves the list.
			while(batteryDisplays.size() > app.mavlinkDrone.getNumBatteries()) {
				batteryDisplays.remove(batteryDisplays.size()-1).remove();
			}

			// The feed is chosen once, and only after the camera surface texture exists. Primary
			// is preferred. If neither feed is available yet, this is retried on the next frame.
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
			
			if(app.mavlinkDrone.hasPrimaryVideo()) {
				// The colour is only set when it differs from the current one, so it is not
				// re-applied every frame.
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
			horizontalSpeed.setText(StaticApp.getStr(R.string.format_horizontal_speed, 
					app.unitFormatter.formatSpeed(Math.sqrt(app.mavlinkDrone.getVelocityNorth()*app.mavlinkDrone.getVelocityNorth() + 
							app.mavlinkDrone.getVelocityEast()*app.mavlinkDrone.getVelocityEast()))));
			// Velocity down is negated so that climbing reads positive. For example, -2 down is
			// shown as +2.
			verticalSpeed.setText(StaticApp.getStr(R.string.format_vertical_speed, app.unitFormatter.formatSpeed(-app.mavlinkDrone.getVelocityDown())));

			if(!Double.isNaN(takeoffTerrainHeight) && !Double.isNaN(terrainHeightUnderDrone) && !Double.isNaN(app.mavlinkDrone.getAltitudeAboveTakeoffLocation())) {
				// AGL = altitude above takeoff + terrain at home − terrain under the drone. For
				// example, 50 + 100 − 120 gives 30 m.
				double agl = app.mavlinkDrone.getAltitudeAboveTakeoffLocation() + takeoffTerrainHeight - terrainHeightUnderDrone;
				altitude.setText(StaticApp.getStr(R.string.format_altitude_with_agl, 
						app.unitFormatter.formatDistance(app.mavlinkDrone.getAltitudeAboveTakeoffLocation()),
						app.unitFormatter.formatDistance(agl)));
				
				// The warning only appears while flying. The padding is recorded before the
				// visibility changes, so the map makes room at the same moment the warning shows.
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

			if(!Double.isNaN(droneLat) && !Double.isNaN(droneLng)) {
				// The converter is recentered on the drone before measuring distance to home.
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

			// Status text is shown for 5 s after the status time, and only while a mission is
			// starting, running or has failed.
			if(currentTimeMillis - app.mavlinkDrone.getStartWaypointsStatusTimeMillis() < 5000 && 
					(app.mavlinkDrone.isWaypointMissionStarting() || app.mavlinkDrone.isFollowingWaypoints() || app.mavlinkDrone.isWaypointMissionFailed())) {
				waypointStatusDisplay.setText(app.mavlinkDrone.getStartWaypointsStatus());
				if(waypointStatusMenu.getVisibility() == View.GONE) {
					waypointStatusMenu.setVisibility(View.VISIBLE);

					// The height is read after the menu is made visible, so it is the measured
					// height of the shown menu.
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
					
					// setChecked would otherwise fire the listener. The listener is detached so
					// this programmatic reset does not act as a user change, then reattached.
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

			if(cameraView.virtualJoystickActive) {
				// A 160 dp drag commands 20°/s, scaled down by digital zoom. For example, with 2
				// px/dp and zoom 2 the scale is 20/320/2 = 0.03125 °/s per pixel, so a 160 px drag
				// gives 5 °/s.
				float maxSpeed = 20; //degrees/second
				float maxPixels = app.pixelsPerDp * 160;
				float scale = maxSpeed / maxPixels / app.mavlinkDrone.getCameraDigitalZoom(0); //deg/s/pixel
				// Dy is negated because screen y grows downward.
				app.mavlinkDrone.rotateGimbal0Speed(-cameraView.virtualJoystickDy * scale, cameraView.virtualJoystickDx * scale);
			} else if(wasMovingVirtualJoystick) {
				// A single zero-speed command is sent on the frame the joystick is released, so
				// the gimbal stops instead of keeping the last speed.
				app.mavlinkDrone.rotateGimbal0Speed(0, 0);
			}
			wasMovingVirtualJoystick = cameraView.virtualJoystickActive;
			
			if(cameraView.zoomCircleActive) {
				if(!wasZooming) {
					// The first frame of a pinch only records the starting zoom. Later frames
					// scale that snapshot, not the live value.
					initialZoom = app.mavlinkDrone.getCameraDigitalZoom(0);
				} else {
					// Zoom follows the ratio of pinch diameters, for example 2 × 300/200 = 3. It
					// is clamped at 1 and applied to both cameras.
					float newZoom = initialZoom * cameraView.zoomDiameter / cameraView.zoomInitialDiameter;
					if(newZoom < 1) newZoom = 1;
					if(app.mavlinkDrone != null) {
						app.mavlinkDrone.setCameraDigitalZoom(0, newZoom);
						app.mavlinkDrone.setCameraDigitalZoom(1, newZoom);
					}
				}
			}
			wasZooming = cameraView.zoomCircleActive;
			
			// The pitch sphere stays visible for 1 s after the gimbal last moved.
			if(System.currentTimeMillis() - app.mavlinkDrone.getLastTimeGimbalWasMoving() < 1000) {
				cameraView.drawPitchSphere = true;
			} else {
				cameraView.drawPitchSphere = false;
			}
			
		} else {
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

			// These edge-tracking flags are cleared so no stale pressed or pending state carries
			// over into the next connection.
			oldSmartRthCountingDown = false;
			oldLandingConfirmationNeeded = false;
			c1PreviouslyPressed = false;
			c2PreviouslyPressed = false;
			
			cameraView.drawPitchSphere = false;
		}

		if(transectSettingsList.getVisibility() == View.VISIBLE) {
			transectHeading.setDescription(StaticApp.getInstance().preferences.getTransectZigZagHeading() + "°");
			transectSpacing.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(StaticApp.getInstance().preferences.getDistanceBetweenTransects()));
			transectOvershootDistance.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(StaticApp.getInstance().preferences.getTransectOvershootDistance()));
			transectPurpose.updateDescription();
			int transectPurpose = app.preferences.getTransectPurpose();
			// Purpose 2 shows the camera and photo rows, purpose 1 shows the path time and
			// distance rows, and any other value hides all of them.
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
		
		if(waypointSettingsList.getVisibility() == View.VISIBLE) {
			snapAltitude.setDescription(StaticApp.getInstance().unitFormatter.formatDistance(StaticApp.getInstance().preferences.getSnapAltitudeAboveGroundLevelPreference()));
		}

		//Determine bounding box for elevation map download
		double minLat = 10000, minLng = 10000;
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
		
		// Latitude and longitude are checked separately, so either one being empty falls back to
		// the visible map region.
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
			// The radius is the distance from the center to a corner. It combines the east offset
			// of one longitude edge and the north offset of one latitude edge with Pythagoras.
			areaBoundingRadiusMeters = Math.sqrt(distFromCenterToNE*distFromCenterToNE + distFromCenterToSW*distFromCenterToSW);
			// Elevations for the view are only requested when the view's radius is at most 3000 m,
			// and then always for a fixed 3000 m circle.
			if(areaBoundingRadiusMeters <= 3000) {
				app.elevationMapManager.requestElevationsAround(areaCenterLat, areaCenterLng, 3000);
			}
		} else {
			//The home location, drone, and all waypoints are somewhere nearby

			areaCenterLat = (minLat + maxLat)/2;
			areaCenterLng = (minLng + maxLng)/2;
			LatLngToMeters tempLLtoM = new LatLngToMeters(areaCenterLat, areaCenterLng);
			double distFromCenterToNE = tempLLtoM.x(maxLng); //max longitude
			double distFromCenterToSW = tempLLtoM.y(maxLat); //max latitude
			areaBoundingRadiusMeters = Math.sqrt(distFromCenterToNE*distFromCenterToNE + distFromCenterToSW*distFromCenterToSW);
			// The download radius is at least 3000 m. For example, points 1 km apart still fetch a
			// 3000 m circle.
			if(areaBoundingRadiusMeters < 3000) {
				areaBoundingRadiusMeters = 3000; //minimum download radius
			}
			
			app.elevationMapManager.requestElevationsAround(areaCenterLat, areaCenterLng, areaBoundingRadiusMeters);
		}
		
		// The legend is only shown when the elevation map is embedded and none of these panels or
		// a maximized camera view is open.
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
			// Map padding is only recomputed when the sidebar width changes, not on every frame.
			if(elevationSideBar.getWidth() != elevationLegendPaddingRequired) {
				elevationLegendPaddingRequired = elevationSideBar.getWidth();
				updateMapPadding();
			} else {
				elevationLegendPaddingRequired = elevationSideBar.getWidth();
			}
		} else {
			elevationSideBar.setVisibility(View.GONE);
			// Padding is only recomputed on the frame the legend disappears.
			if(elevationLegendPaddingRequired != 0) {
				elevationLegendPaddingRequired = 0;
				updateMapPadding();
			} else {
				elevationLegendPaddingRequired = 0;
			}
		}

		if(app.isIgnisEnabled()) {
			if(app.ignis.isConditionRed()) {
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
				// The icon turns once per second while dropping. For example, 250 ms gives 90°.
				ignisIcon.setRotation((currentTimeMillis - app.ignis.timeDroppingStarted) * 360 / 1000);
			} else {
				ignisIcon.setRotation(0);
			}

			if(app.ignis.knowsTemperature()) {
				ignisTemperature.setText(StaticApp.getInstance().unitFormatter.formatTemperature(app.ignis.getTemperatureCelsius()));
			} else {
				ignisTemperature.setText(StaticApp.getInstance().unitFormatter.formatUnknownTemperature());
			}
			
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
			// The voltage range is cut into 8 steps, and odd steps blink between levels. For
			// example, with min 10 and max 12.4 the step is 0.3, so 10.5 V (at most 10.6) shows
			// battery_1 blinking with battery_0, and 10.7 V (at most 10.9) shows battery_1
			// steadily.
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

			checkIgnisEmergencyReleaseConfirmationMenu();
			
			// The submenu opens only when the count rises. The count is stored afterwards, so each
			// new notification opens it once.
			if(app.ignis.getNumNotifications() > numIgnisNotifications) {
				showSubMenus(ignisSubMenu, null);
			}
			numIgnisNotifications = app.ignis.getNumNotifications();
		}
		
		elevationCheckboxRow.setDescription(app.elevationMapManager.getDescription());
		
		if(videoOverlayCheckboxRow != null) {
			if(cameraVideoFeed == 1) {
				// The blank placeholder icon is used whenever the chosen feed has no projected
				// bitmap or no frame yet.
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

			// The map overlay is only set while the checkbox is ticked and feed 1 or 2 is
			// selected. Otherwise it is cleared.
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
		
		LatLng userLatLng = UserLocationAnnotation.getUserLatLng();
		// This only centers on the user when the drone has not already centered the map. It uses
		// the same 2000 m rule and never zooms out.
		if(userLatLng != null && !mapCentered) { //center on user
			double zoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, userLatLng.latitude);
			double currentZoom = map.projection.zoom();
			if(currentZoom > zoom) zoom = currentZoom;
			map.moveCamera(userLatLng.latitude, userLatLng.longitude, zoom, 0.0);
			mapCentered = true;
		}

		// Every row in missionsList must be a MissionRow, or this cast throws.
		for(int i = 0; i < missionsList.rows.size(); i++) {
			((MissionRow)missionsList.rows.get(i)).update();
		}
	}
}
