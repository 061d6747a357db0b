/*
 * Connects to the DJI product and, once connected, puts the aircraft's remote controller, flight
 * controller, compass, air link and mission control into the shared wrapper, then registers the
 * wrapper's and this operation's listeners on them. The first call to implementation starts the
 * SDK connection and normally returns IN_PROGRESS. Later calls, or a refused start, go straight to
 * callbackImplementation, which re-reads the product and checks every part. Any missing part, a
 * product that is not an Aircraft, a disconnected aircraft or stale battery data fails the
 * connection. The calibration and mission-stop operations in this package use the wrapper fields
 * filled in here.
 */
package com.garleno.djisharedlibrary.dji;

import android.util.Log;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import dji.sdk.base.DJIDiagnostics;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.waypoint.WaypointMissionOperatorListener;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

class ConnectOperation extends Operation
{
    final DjiApiWrapperCommon wrapper;
    /**
     * These listener objects are made once per operation, so each re-check registers the same
     * instances again rather than new ones.
     */
    WaypointMissionOperatorListener preparationProgressHandler = new ConnectPreparationListener(this);
    FlightController.OnboardSDKDeviceDataCallback djiReceiveDataCallback = new ConnectDataCallback(this);
    DJIDiagnostics.DiagnosticsInformationCallback diagnosticsCallback = new ConnectDiagnosticsCallback(this);
    /**
     * Set on the first call so the SDK connection is started only once per operation; every later
     * call only re-checks the state.
     */
    boolean startedConnection = false;

    ConnectOperation(DjiApiWrapperCommon wrapper, String operationDescription)
    {
        super(operationDescription);
        this.wrapper = wrapper;
    }

    Operation.ReturnValue implementation()
    {
        if (successful()) //Connect only once
            return Operation.ReturnValue.SUCCESS;

        if (!startedConnection)
        {
            startedConnection = true; //Remember that we started, then receive result in callback after status change

            Log.d("CONNECTION", "DJISDKManager.getInstance().startConnectionToProduct()");
            // If the SDK refuses to start connecting, the state is checked at once instead of
            // waiting for a status change.
            if (DJISDKManager.getInstance().startConnectionToProduct())
            {
                setInProgressStatusDescription(StaticApp.getStr(R.string.dji_api_wrapper_started_connecting));
                return Operation.ReturnValue.IN_PROGRESS;
            }
            else
                return callbackImplementation();
        }
        else
            return callbackImplementation();
    }
    
    Operation.ReturnValue callbackImplementation()
    {
        // Checks do not return early. Each failure sets problem, and the remaining parts are still
        // fetched and their callbacks registered, so a later check can set a failure description
        // after an earlier one has.
        boolean problem = false;
        // The product is re-read from the SDK on every check, so a product that went away since
        // the last call is caught here.
        wrapper.djiProduct = DJISDKManager.getInstance().getProduct();
        if (wrapper.djiProduct == null)
        {
            setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_disconnected_from_controller));
            problem = true;
        }
        else
        {
            wrapper.djiProductModel = wrapper.djiProduct.getModel();
            StaticApp.getInstance().setNumPropsInAircraftImage(wrapper.getNumPropellers());
            if (wrapper.djiProduct instanceof Aircraft)
            {
                Aircraft aircraft = (Aircraft) wrapper.djiProduct;
                wrapper.remoteController = aircraft.getRemoteController();
                if (wrapper.remoteController == null)
                {
                    setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_disconnected_from_controller));
                    problem = true;
                }
                else
                {
                    // The wrapper's remote controller callbacks are attached before the
                    // aircraft-connection check, so they are registered even when the aircraft
                    // link is down.
                    wrapper.remoteController.setHardwareStateCallback(wrapper.remoteControllerHardwareStateUpdate);
                    wrapper.remoteController.setGPSDataCallback(wrapper.remoteControllerGpsCallback);

                    // A disconnected aircraft is flagged, but the flight controller, air link and
                    // mission control are still looked up below.
                    if (!aircraft.isConnected())
                    {
                        setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_disconnected_from_drone));
                        problem = true;
                    }

                    wrapper.flightController = aircraft.getFlightController();
                    if (wrapper.flightController == null)
                    {
                        setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_couldnt_initialize_flight_controller));
                        problem = true;
                    }
                    else
                    {
                        // The compass is looked up only when a flight controller exists, so a null
                        // flight controller also leaves wrapper.compass unchanged.
                        wrapper.flightController.setOnboardSDKDeviceDataCallback(djiReceiveDataCallback);
                        wrapper.compass = wrapper.flightController.getCompass();
                        if (wrapper.compass == null)
                        {
                            setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_couldnt_initialize_compass));
                            problem = true;
                        }
                        wrapper.flightController.setIMUStateCallback(wrapper.imuStateCallback);
                    }

                    // Battery update callbacks are requested through the wrapper whatever the
                    // outcome of the flight controller checks above.
                    wrapper.setBatteryStateUpdateCallbacks.execute();

                    wrapper.airLink = aircraft.getAirLink();
                    if (wrapper.airLink != null)
                    {
                        wrapper.airLink.setUplinkSignalQualityCallback(wrapper.uplinkSignalInformationCallback);
                        wrapper.airLink.setDownlinkSignalQualityCallback(wrapper.downlinkSignalInformationCallback);
                    }
                    else
                    {
                        setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_disconnected_from_drone));
                        problem = true;
                    }

                    wrapper.missionControl = DJISDKManager.getInstance().getMissionControl();
                    if (wrapper.missionControl == null)
                    {
                        setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_couldnt_initialize_mission_control));
                        problem = true;
                    }
                    else
                        wrapper.missionControl.getWaypointMissionOperator().addListener(preparationProgressHandler); //Listen for waypoint mission operator updates

                    aircraft.setDiagnosticsInformationCallback(diagnosticsCallback);

                    DJISDKManager.getInstance().getFlyZoneManager();

                    // Recent battery data is taken as proof of a live link. For example, if the
                    // last battery update arrived 8000 ms ago and BATTERY_TIMEOUT is below 8000,
                    // the check fails even though every SDK object exists.
                    if (System.currentTimeMillis() - wrapper.lastBatteryInfoTime > wrapper.BATTERY_TIMEOUT)
                    {
                        setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_disconnected_from_drone)); //If no battery messages have been received within the timeout, then we're not connected to the drone
                        problem = true;
                    }
                }
            }
            else
            {
                setFailureDescription(StaticApp.getStr(R.string.dji_api_wrapper_connected_product_is_not_a_drone));
                problem = true;
            }
        }

        // On any problem, GetOperation.invalidateAll is called before FAILURE is returned;
        // otherwise the result is SUCCESS.
        if (problem)
        {
            GetOperation.invalidateAll();
            return Operation.ReturnValue.FAILURE;
        }
        else
            return Operation.ReturnValue.SUCCESS;
    }
}
