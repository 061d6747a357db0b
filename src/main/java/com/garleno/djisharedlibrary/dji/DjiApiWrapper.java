/*
 * Adapts the DJI mobile SDK to the shared wrapper base by supplying camera specs, product
 * capability checks and listeners for remote-controller state and video feeds. The constructor
 * first calls updateCameraProjection, then installs two get/set operations for the controller's
 * left dial and a hardware-state callback that writes switch, button and dial state into inherited
 * fields. getCameraSpecs maps the model name of the camera at an index to one of the static spec
 * entries, falling back to CameraSpecs.default_CameraSpecs. The video listeners stamp the receipt
 * time, count bytes and pass data to a decoder when one is set.
 */
package com.garleno.djisharedlibrary.dji;

import com.garleno.djisharedlibrary.R;
import com.garleno.sharedlibrary.CameraSpecs;
import com.garleno.sharedlibrary.StaticApp;

import dji.common.product.Model;
import dji.common.remotecontroller.GimbalAxis;
import dji.common.remotecontroller.HardwareState;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;

public class DjiApiWrapper extends DjiApiWrapperCommon
{
    /**
     * Several models return the same instance from getCameraSpecs, e.g. the four Phantom 3 cameras
     * and the Phantom 4 camera all get phantom3_CameraSpecs, so any change to one entry reaches
     * every model mapped to it.
     */
    private static CameraSpecs phantom3_CameraSpecs = new CameraSpecs(94.0, 4000,3000);
    private static CameraSpecs phantom4_3by2_CameraSpecs = new CameraSpecs(84.0,5472,3648);
    private static CameraSpecs zenmuseX3_CameraSpecs = new CameraSpecs(94.0, 4000,3000);
    private static CameraSpecs zenmuseZ3_CameraSpecs = new CameraSpecs(92.4,4096,3000);
    private static CameraSpecs zenmuseZ30_CameraSpecs = new CameraSpecs(63.7,1920,1080);
    private static CameraSpecs zenmuseX5_CameraSpecs = new CameraSpecs(72.0,4608,3456);
    private static CameraSpecs zenmuseX5S_CameraSpecs = new CameraSpecs(72.0,5280,3956);
    private static CameraSpecs zenmuseX7_16mm_CameraSpecs = new CameraSpecs(83.0,6016,4008);

    private static CameraSpecs zenmuseXT_640x512_9mm_CameraSpecs = new CameraSpecs(89.0, 640,512);

    /**
     * Unlike the other entries, this one is built through the fromHandVFov factory from four
     * values rather than the three-argument constructor.
     */
    private static CameraSpecs zenmuseXT2_visible_CameraSpecs = CameraSpecs.fromHandVFov(55.12,42.14,4000,3000);
    private static CameraSpecs zenmuseXT2_ir_640x512_13mm_CameraSpecs = new CameraSpecs(57.1,640,512);

    private static CameraSpecs spark_CameraSpecs = new CameraSpecs(81.9,3968,2976);

    private static CameraSpecs mavic_air_CameraSpecs = new CameraSpecs(85.0,4056,3040);
    private static CameraSpecs mavic_pro_CameraSpecs = new CameraSpecs(78.8,4000,3000);

    private static CameraSpecs mavic_2_pro_CameraSpecs = new CameraSpecs(92.6,5472,3648);
    private static CameraSpecs mavic_2_zoom_CameraSpecs = new CameraSpecs(83.0,4000,3000);
    private static CameraSpecs mavic_2_enterprise_CameraSpecs = new CameraSpecs(82.6,4000,3000);

    private static CameraSpecs mavic_2_enterprise_dual_visual_CameraSpecs = new CameraSpecs(85.0,4056,3040);
    private static CameraSpecs mavic_2_enterprise_dual_thermal_CameraSpecs = new CameraSpecs(60.1,160,120);
    private static CameraSpecs zenmuseH20_wide_CameraSpecs = new CameraSpecs(82.9, 4056,3040);
    private static CameraSpecs zenmuseH20_zoom_CameraSpecs = new CameraSpecs(66.6, 5184,3888);
    private static CameraSpecs zenmuseH20T_CameraSpecs = new CameraSpecs(40.6,640,512);

    private static CameraSpecs p4m_CameraSpecs = new CameraSpecs(62.7,1600, 1300);

    private static CameraSpecs mavic_mini_CameraSpecs = new CameraSpecs(90.0, 4000,3000);

    /**
     * updateCameraProjection runs before the operations and callback below are assigned, so during
     * that call this constructor has not yet set them.
     */
    public DjiApiWrapper() {
        updateCameraProjection();
        // Each operation starts an asynchronous remote-controller call and returns IN_PROGRESS at
        // once; the result arrives later through the inherited getCallback or setCallback, not
        // through the return value.
        getSetControllerWheelGimbalAxis = new GetSetOperations<GimbalAxis>(StaticApp.getStr(R.string.dji_api_wrapper_controller_wheel_gimbal_axis)) {
            @Override
            Operation.ReturnValue getImplementation() {
                remoteController.getLeftDialGimbalControlAxis(getCallback);
                return Operation.ReturnValue.IN_PROGRESS;
            }

            @Override
            Operation.ReturnValue setImplementation(GimbalAxis mode) {
                remoteController.setLeftDialGimbalControlAxis(mode, setCallback);
                return Operation.ReturnValue.IN_PROGRESS;
            }
        };
        // Same pattern, applied to the left dial's gimbal speed coefficient.
        getSetControllerWheelCoefficient = new GetSetOperations<Integer>(StaticApp.getStr(R.string.dji_api_wrapper_controller_wheel_gimbal_coefficient)) {
            @Override
            Operation.ReturnValue getImplementation() {
                remoteController.getLeftDialGimbalControlSpeedCoefficient(getCallback);
                return Operation.ReturnValue.IN_PROGRESS;
            }

            @Override
            Operation.ReturnValue setImplementation(Integer coefficient) {
                remoteController.setLeftDialGimbalControlSpeedCoefficient(coefficient, setCallback);
                return Operation.ReturnValue.IN_PROGRESS;
            }
        };
        // Runs on each remote-controller hardware update and overwrites the inherited state fields
        // with the latest readings.
        remoteControllerHardwareStateUpdate = new HardwareState.HardwareStateCallback() {
            @Override
            public void onUpdate(HardwareState hardwareState) {
                // Maps the three switch positions to 0, 1 and 2; any other value leaves
                // flightModeSwitchPosition at its previous reading.
                if (hardwareState.getFlightModeSwitch() == HardwareState.FlightModeSwitch.POSITION_ONE)
                    flightModeSwitchPosition = 0;
                else if (hardwareState.getFlightModeSwitch() == HardwareState.FlightModeSwitch.POSITION_TWO)
                    flightModeSwitchPosition = 1;
                else if (hardwareState.getFlightModeSwitch() == HardwareState.FlightModeSwitch.POSITION_THREE)
                    flightModeSwitchPosition = 2;

                HardwareState.Button c1Button = hardwareState.getC1Button();
                HardwareState.Button c2Button = hardwareState.getC2Button();
                // A missing button counts as not clicked, so c1Pressed and c2Pressed drop to false
                // instead of keeping an old true.
                if (c1Button != null)
                    c1Pressed = c1Button.isClicked();
                else
                    c1Pressed = false;
                if (c2Button != null)
                    c2Pressed = c2Button.isClicked();
                else
                    c2Pressed = false;

                // Any nonzero dial reading, in either direction, refreshes
                // lastTimeGimbalWasMoving; a zero reading leaves the previous timestamp unchanged.
                leftWheel = hardwareState.getLeftDial();
                if (leftWheel != 0)
                    lastTimeGimbalWasMoving = System.currentTimeMillis();
            }
        };
    }

    /**
     * Gets the display name of the camera at cameraIndex and compares it with == against one SDK
     * display-name constant per branch; the first match wins. A null name or an unlisted name
     * yields CameraSpecs.default_CameraSpecs.
     */
    @Override
    public CameraSpecs getCameraSpecs(int cameraIndex) {
        String modelName = getCameraModel(cameraIndex);
        if (modelName != null) {
            if (modelName == Camera.DisplayNamePhantom3StandardCamera) {
                return phantom3_CameraSpecs;
            } else if (modelName == Camera.DisplayNamePhantom3AdvancedCamera) {
                return phantom3_CameraSpecs;
            } else if (modelName == Camera.DisplayNamePhantom3ProfessionalCamera) {
                return phantom3_CameraSpecs;
            } else if (modelName == Camera.DisplayNamePhantom34KCamera) {
                return phantom3_CameraSpecs;
            } else if (modelName == Camera.DisplayNamePhantom4Camera) {
                // The Phantom 4 camera reuses the Phantom 3 entry, while the Phantom 4 Pro,
                // Advanced, V2 and RTK cameras share phantom4_3by2_CameraSpecs.
                return phantom3_CameraSpecs;
            } else if (modelName == Camera.DisplaynamePhantom4ProCamera) {
                return phantom4_3by2_CameraSpecs;
            } else if (modelName == Camera.DisplaynamePhantom4AdvancedCamera) {
                return phantom4_3by2_CameraSpecs;
            } else if (modelName == Camera.DisplaynamePhantom4PV2Camera) {
                return phantom4_3by2_CameraSpecs;
            } else if (modelName == Camera.DisplaynamePhantom4RTKCamera) {
                return phantom4_3by2_CameraSpecs;
            } else if (modelName == Camera.DisplayNameX3) {
                return zenmuseX3_CameraSpecs;
            } else if (modelName == Camera.DisplayNameX5) {
                return zenmuseX5_CameraSpecs;
            } else if (modelName == Camera.DisplayNameX5R) {
                return zenmuseX5_CameraSpecs;
            } else if (modelName == Camera.DisplayNameXT) {
                return zenmuseXT_640x512_9mm_CameraSpecs;
            } else if (modelName == Camera.DisplayNameZ3) {
                return zenmuseZ3_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavicProCamera) {
                return mavic_pro_CameraSpecs;
            } else if (modelName == Camera.DisplayNameSparkCamera) {
                return spark_CameraSpecs;
            } else if (modelName == Camera.DisplayNameZ30) {
                return zenmuseZ30_CameraSpecs;
            } else if (modelName == Camera.DisplayNameX5S) {
                return zenmuseX5S_CameraSpecs;
            } else if (modelName == Camera.DisplayNameX4S) {
                // The X4S reuses the Phantom 4 entry.
                return phantom4_3by2_CameraSpecs;
            } else if (modelName == Camera.DisplayNameX7) {
                return zenmuseX7_16mm_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavicAirCamera) {
                return mavic_air_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavic2ZoomCamera) {
                return mavic_2_zoom_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavic2ProCamera) {
                return mavic_2_pro_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavic2EnterpriseCamera) {
                return mavic_2_enterprise_CameraSpecs;
            } else if (modelName == Camera.DisplayNameXT2_VL) {
                return zenmuseXT2_visible_CameraSpecs;
            } else if (modelName == Camera.DisplayNameXT2_IR) {
                return zenmuseXT2_ir_640x512_13mm_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavic2EnterpriseDual_VL) {
                return mavic_2_enterprise_dual_visual_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavic2EnterpriseDual_IR) {
                return mavic_2_enterprise_dual_thermal_CameraSpecs;
            } else if (modelName == Camera.DisplayNameXTS) {
                // The XTS gets the default specs explicitly, the same result as an unlisted name.
                return CameraSpecs.default_CameraSpecs;
            } else if (modelName == Camera.DisplayNameZenmuseH20) {
                // The H20 name maps to the zoom entry.
                return zenmuseH20_zoom_CameraSpecs;
            } else if (modelName == Camera.DisplayNameZenmuseH20T) {
                return zenmuseH20T_CameraSpecs;
            } else if (modelName == Camera.DisplayNameP4MCamera) {
                return p4m_CameraSpecs;
            } else if (modelName == Camera.DisplayNameMavicMiniCamera) {
                return mavic_mini_CameraSpecs;
            } else {
                return CameraSpecs.default_CameraSpecs;
            }
        }
        else {
            return CameraSpecs.default_CameraSpecs;
        }
    }

    /**
     * True only for the eight Mavic models listed; a null model returns false through the first
     * check.
     */
    @Override
    public boolean isMavic() {
        return (djiProductModel != null) && (djiProductModel == Model.MAVIC_AIR || djiProductModel == Model.MAVIC_PRO || djiProductModel == Model.MAVIC_2 || djiProductModel == Model.MAVIC_2_PRO || djiProductModel == Model.MAVIC_2_ZOOM || djiProductModel == Model.MAVIC_2_ENTERPRISE || djiProductModel == Model.MAVIC_2_ENTERPRISE_DUAL || djiProductModel == Model.MAVIC_MINI);
    }

    /**
     * Only the Mavic 2 Enterprise Dual qualifies; a null model returns false.
     */
    @Override
    public boolean supportsExtraThermalPalettes() {
        return (djiProductModel != null) && (djiProductModel == Model.MAVIC_2_ENTERPRISE_DUAL);
    }

    /**
     * Every model except the Mavic Mini counts as supporting digital zoom, and so does an unknown
     * product: a null model returns true.
     */
    @Override
    boolean supportsDigitalZoom() {
        return (djiProductModel == null) || (djiProductModel != Model.MAVIC_MINI);
    }

    /**
     * Three models return true without querying a camera; otherwise camera 0's
     * isAdjustableApertureSupported decides, and no camera gives false. If djiProductModel is
     * null, the first equals call throws NullPointerException, and the catch turns that into
     * false, as it does for any exception from the SDK calls.
     */
    @Override
    public boolean camera0SupportsAperturePriorityMode() {
        try {
            if (djiProductModel.equals(Model.PHANTOM_4_PRO) || djiProductModel.equals(Model.MAVIC_2) || djiProductModel.equals(Model.MAVIC_2_PRO)) {
                return true;
            }

            Camera camera = getCamera(0);
            if (camera != null) {
                return camera.isAdjustableApertureSupported();
            }

            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Each packet updates lastTimeSecondaryVideoReceived and the bitrate tracker before it reaches
     * the decoder, so timing and byte counts are kept even when no decoder is set.
     */
    @Override
    void setSecondaryVideoFeedCallback(VideoFeeder.VideoFeed feed) {
        feed.addVideoDataListener(new VideoFeeder.VideoDataListener() {
            @Override
            public void onReceive(byte[] videoBuffer, int size) {
                lastTimeSecondaryVideoReceived = System.currentTimeMillis();

                videoFeedBitrateTracker.noteReceptionOfNBytesOnSecondaryVideoFeed(videoBuffer.length);
                try {
                    // Decoder errors are swallowed so they do not leave the SDK callback; the
                    // listener stays registered for the next packet.
                    if (secondaryVideoFeedCodecManager != null) {
                            secondaryVideoFeedCodecManager.sendDataToDecoder(videoBuffer, size);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Mirrors the secondary listener for the primary feed: it writes lastTimePrimaryVideoReceived
     * and the primary byte count and feeds primaryVideoFeedCodecManager.
     */
    @Override
    void setPrimaryVideoFeedCallback(VideoFeeder.VideoFeed feed) {
        feed.addVideoDataListener(new VideoFeeder.VideoDataListener() {
            @Override
            public void onReceive(byte[] videoBuffer, int size) {
                lastTimePrimaryVideoReceived = System.currentTimeMillis();

                videoFeedBitrateTracker.noteReceptionOfNBytesOnPrimaryVideoFeed(videoBuffer.length);
                try {
                    if (primaryVideoFeedCodecManager != null) {
                        primaryVideoFeedCodecManager.sendDataToDecoder(videoBuffer, size);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The name is a plain literal, which the compiler does not check against any declared field.
     */
    @Override
    String getNeedReloadBatteryListFieldName() {
        return "needReloadBatteryList";
    }
}
