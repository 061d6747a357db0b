/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the flight controller of the stand-in aircraft: its state, takeoff and landing, and the data link to the onboard-SDK device. */
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class FlightController extends BaseComponent {
    public interface OnboardSDKDeviceDataCallback {
        void onReceive(byte[] bytes);
    }

    private final BaseProduct product;
    private final FlightControllerState state = new FlightControllerState();
    private final Compass compass = new Compass();
    private OnboardSDKDeviceDataCallback onboardSDKDeviceDataCallback;
    public IMUState.Callback imuStateCallback;
    public int maxFlightHeight = 120;
    public boolean imuCalibrating = false;
    /** What the app sent to the onboard-SDK device, for the device to read. */
    public final ByteArrayOutputStream sentToOnboardSDKDevice = new ByteArrayOutputStream();

    public FlightController(BaseProduct product) {
        this.product = product;
    }

    public FlightControllerState getState() { return state; }
    public Compass getCompass() { return compass; }

    public void setOnboardSDKDeviceDataCallback(OnboardSDKDeviceDataCallback callback) {
        onboardSDKDeviceDataCallback = callback;
    }

    public void setIMUStateCallback(IMUState.Callback callback) {
        imuStateCallback = callback;
    }

    public synchronized void sendDataToOnboardSDKDevice(byte[] bytes, CommonCallbacks.CompletionCallback callback) {
        if (!product.connected) {
            answer(callback, new DJIError("Disconnected."));
            return;
        }
        // The stub takes bytes of any length in one call, while the real SDK refuses more than 100
        // bytes per send.
        sentToOnboardSDKDevice.write(bytes, 0, bytes.length);
        answer(callback, null);
    }

    /** The onboard-SDK device sends bytes to the app, at most 100 at a time as on the aircraft. */
    public void onboardSDKDeviceSends(byte[] bytes) {
        for (int start = 0; start < bytes.length; start += 100) {
            byte[] chunk = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + 100));
            if (onboardSDKDeviceDataCallback != null) {
                onboardSDKDeviceDataCallback.onReceive(chunk);
            }
        }
    }

    public void getMaxFlightHeight(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answerWith(callback, maxFlightHeight);
    }

    public void startTakeoff(CommonCallbacks.CompletionCallback callback) {
        if (state.isFlying()) {
            answer(callback, new DJIError("The aircraft is already flying."));
            return;
        }
        state.setAreMotorsOn(true);
        state.setFlying(true);
        LocationCoordinate3D location = state.getAircraftLocation();
        // The aircraft is at its takeoff height of 1.2 metres as soon as the call answers, while
        // the real aircraft climbs there over some seconds.
        state.setAircraftLocation(new LocationCoordinate3D(location.getLatitude(), location.getLongitude(), 1.2f));
        answer(callback, null);
    }

    public void cancelTakeoff(CommonCallbacks.CompletionCallback callback) {
        // The stub succeeds and changes nothing, because its takeoff finishes at once.
        answer(callback, null);
    }

    public void startLanding(CommonCallbacks.CompletionCallback callback) {
        if (!state.isFlying()) {
            answer(callback, new DJIError("The aircraft is not flying."));
            return;
        }
        LocationCoordinate3D location = state.getAircraftLocation();
        // Landing is also instant in the stub, while the real aircraft descends over time.
        state.setAircraftLocation(new LocationCoordinate3D(location.getLatitude(), location.getLongitude(), 0f));
        state.setFlying(false);
        state.setAreMotorsOn(false);
        answer(callback, null);
    }

    public void cancelLanding(CommonCallbacks.CompletionCallback callback) {
        answer(callback, null);
    }

    public void startIMUCalibration(CommonCallbacks.CompletionCallback callback) {
        if (state.areMotorsOn()) {
            answer(callback, new DJIError("The motors are on."));
            return;
        }
        imuCalibrating = true;
        answer(callback, null);
    }
}
