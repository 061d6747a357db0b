package com.garleno.sharedlibrary.mavlink;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;
import com.garleno.sharedlibrary.expandable_row_list.ExpandableRowListView;
import com.garleno.sharedlibrary.expandable_row_list.MissionRow;
import com.garleno.sharedlibrary.hud.CameraView;
import com.garleno.sharedlibrary.maps.LatLng;
import com.garleno.sharedlibrary.maps.MapActivity;
import com.garleno.sharedlibrary.maps.MapCanvasProjection;
import com.garleno.sharedlibrary.maps.UserLocationAnnotation;
import com.garleno.sharedlibrary.mission.Missions;
import com.garleno.sharedlibrary.waypoints.WaypointProfileView;

public class MavlinkFlyActivity extends MapActivity
{
	StaticApp app = StaticApp.getInstance();

	LinearLayout gpsSubMenu;
	LinearLayout gpsCorrectionSubMenu;
	LinearLayout cameraSubMenu;
	LinearLayout videoFeedSubMenu;
	LinearLayout thermalDisplayModeSubMenu;
	LinearLayout detailedStatusSubMenu;
	LinearLayout filesSubMenu;
	LinearLayout missionsListLayout;
	LinearLayout waypointSubMenu;
	LinearLayout transectSubMenu;

	LinearLayout waypointSetupSubMenu;
	WaypointProfileView waypointProfileView;
	ExpandableRowListView waypointSettingsList;
	ExpandableRowListView transectSettingsList;

	LinearLayout controllerSubMenu;
	LinearLayout confirmLandingSubSubMenu;

	LinearLayout fovSubMenu;

	LinearLayout batterySubMenu;
	LinearLayout lowBatteryRthWarningSubSubMenu;

	LinearLayout ignisSubMenu;
	LinearLayout ignisGeofencingMenu;
	LinearLayout ignisDropSpacingMenu;

	LinearLayout cameraControlBar;
	LinearLayout mapRecenteringSubMenu;

	private int submenuPaddingRequired;
	private int subsubmenuPaddingRequired;
	private int rightCameraToolbarPaddingRequired;
	
	ExpandableRowListView missionsList;
	private ExpandableRowListView overlaysList;
	
	CameraView cameraView;
	LinearLayout ignisEmergencyReleaseConfirmationMenu;
	
	int droneStatusBarHeight = 0;

	int grey;
	int white;

	private boolean markingActualHomeLocation = false;

	boolean autoTakeoffEnabled;
	boolean autoLandEnabled;
	TextView autoTakeoffButton;
	TextView autoLandingButton;

	int cameraVideoFeed;

	/**
	 * Central menu switch: it hides every submenu except mainSubmenu, then recomputes the paddings
	 * and calls updateMapPadding. Passing null for both arguments closes everything.
	 */
	void showSubMenus(ViewGroup mainSubmenu, ViewGroup subSubMenu)
	{
		overlaysList.setVisibility(View.GONE);

		missionsListLayout.setVisibility(View.GONE);
		// Any unsaved edits in mission rows are discarded whenever a menu changes, because the
		// missions list is hidden here unconditionally.
		for (int i = 0; i < missionsList.rows.size(); i++)
		{
			((MissionRow)missionsList.rows.get(i)).cancelChanges();
		}

		// Any menu change cancels a pending mark of the actual home location.
		markingActualHomeLocation = false;

		if (mainSubmenu != detailedStatusSubMenu)
		{
			detailedStatusSubMenu.setVisibility(View.GONE);
		}

		if (mainSubmenu != filesSubMenu)
		{
			filesSubMenu.setVisibility(View.GONE);
		}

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

		// The camera control bar belongs only to the camera, video feed and thermal menus, and it
		// is shown only when the drone reports camera 0.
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
		
		if (mainSubmenu != null)
		{
			mainSubmenu.setVisibility(View.VISIBLE);
			submenuPaddingRequired = droneStatusBarHeight;
			
			// The waypoint setup menu hides map annotations in favour of the profile view; any
			// other choice turns them back on at the earlier check.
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

		// The sub-sub-menu padding starts at zero and is set again only if one of the three ignis
		// sub-sub-menus below is shown.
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

			// Geofence markers appear on the map only while the geofencing menu is open.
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

	void hideAllMenus()
	{
		showSubMenus(null, null);
	}

	/**
	 * A menu that is already visible closes all menus instead of being shown again.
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
	 * This opens the same map-recentering menu as onClickRecenterMap.
	 */
	public void onClickGpsButton(View widget)
	{
		toggleSubMenu(mapRecenteringSubMenu);
	}

	public void onClickGpsCorrection(View widget)
	{
		toggleSubMenu(gpsCorrectionSubMenu);
	}

	public void onClickMarkActualHomeLocation(View widget)
	{
		// NaN home coordinates mean no home position is known, so there is nothing to correct yet.
		if (app.mavlinkDrone != null && !Double.isNaN(app.mavlinkDrone.getHomeLatitude()) && !Double.isNaN(app.mavlinkDrone.getHomeLongitude()))
		{
			markingActualHomeLocation = true;

			StaticApp.toast(StaticApp.getStr(R.string.mark_actual_home_point_instructions));
		}
	}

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

	public void onClickToggleOverlays(View widget)
	{
		// hideAllMenus hides the overlays list, so it must be shown after that call.
		hideAllMenus();
		overlaysList.setVisibility(View.VISIBLE);
	}

	public void onClickControllerButton(View widget)
	{
		toggleSubMenu(controllerSubMenu);
	}

	public void onClickCameraButton(View widget)
	{
		// The button counts as open if either menu is visible. Drones with camera 0 get the camera
		// menu, and others get the video feed menu.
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

	public void onClickUasBatteryButton(View view)
	{
		// With no drone, or with one battery or fewer, the button only closes menus, because the
		// battery menu applies to multiple batteries.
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

	private void refreshMissionList()
	{
		for(int i = 0; i < missionsList.rows.size(); i++)
		{
			((MissionRow)missionsList.rows.get(i)).cancelChanges();
		}

		missionsList.removeAllRows();
		// Missions are added in reverse, so the last entry of app.missions.missions becomes row 0
		// at the top of the list.
		for (int i = app.missions.missions.size() - 1; i >= 0; i--)
		{
			missionsList.addMissionRow(app.missions.missions.get(i));
		}
		// The spacer lets the last mission rows scroll up past the bottom controls; on a 1920 px
		// tall display it is 1920 * 2 / 3 = 1280 px.
		missionsList.addSpacer().setHeight(Resources.getSystem().getDisplayMetrics().heightPixels * 2 / 3);
	}

	public void onClickFiles(View widget)
	{
		// The missions list and the overlays list both count as part of the files menu, so the
		// button closes them as well.
		if (filesSubMenu.getVisibility() == View.VISIBLE || missionsListLayout.getVisibility() == View.VISIBLE || overlaysList.getVisibility() == View.VISIBLE)
		{
			showSubMenus(null, null);
		}
		else
		{
			showSubMenus(filesSubMenu, null);
		}
	}

	public void onClickShowMissions(View widget)
	{
		// showSubMenus hides the missions list, so the list must be made visible after that call.
		showSubMenus(null, null);
		missionsListLayout.setVisibility(View.VISIBLE);
	}

	public void onClickSaveMission(View widget)
	{
		// A mission is saved only if there are waypoints, a transect polygon or a geofence
		// boundary.
		if (app.waypointsManager.waypoints.size() > 0 || app.transectRegion.polygon.size() > 0 || app.geofence.areaBoundary.size() > 0)
		{
			String missionName = Missions.getGenericMissionName();

			StaticApp.getInstance().missions.saveNewMission(missionName);

			refreshMissionList();

			// This relies on the newly saved mission being the last entry in
			// app.missions.missions, which refreshMissionList places at row 0.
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

	private void setAutoTakeoffEnabled(boolean enabled)
	{
		// The text colour changes only when the enabled state actually flips: white means enabled
		// and grey means disabled.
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

	public void onClickAutoTakeoff(View widget)
	{
		// Taps are ignored while auto takeoff is disabled.
		if (app.mavlinkDrone != null && autoTakeoffEnabled)
		{
			app.mavlinkDrone.startAutoTakeoff();
		}
	}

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

	public void onClickAutoLand(View widget)
	{
		// Taps are ignored while auto landing is disabled.
		if (app.mavlinkDrone != null && autoLandEnabled)
		{
			app.mavlinkDrone.startAutoLand();
		}
	}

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

	void centerMapOnUas()
	{
		if (app.mavlinkDrone != null)
		{
			double droneLatitudeInDegrees = app.mavlinkDrone.getDroneLatitude();
			double droneLongitudeInDegrees = app.mavlinkDrone.getDroneLongitude();

			// NaN coordinates mean the drone has no position fix, so the map is not moved.
			if (!Double.isNaN(droneLatitudeInDegrees) && !Double.isNaN(droneLongitudeInDegrees))
			{
				double defaultZoom = MapCanvasProjection.zoomForMetersPerWindowWidthAtLatitude(2000, droneLatitudeInDegrees);
				double currentZoom = super.map.projection.zoom();
				// The zoom never drops below the level that fits 2000 m across the window, and a
				// closer zoom the user already chose is kept.
				double unroundedZoom = currentZoom < defaultZoom ? defaultZoom : currentZoom;
				super.map.moveCamera(droneLatitudeInDegrees, droneLongitudeInDegrees, unroundedZoom, 0);
			}
		}
	}

	public void onClickCenterMapOnUas(View view)
	{
		centerMapOnUas();
	}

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

	private void changeVideoFeedNone()
	{
		if(app.mavlinkDrone != null)
		{
			// The video displays are removed only when the camera view has a surface texture. The
			// view is hidden and the feed reset in every case.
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
}
