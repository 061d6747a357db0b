/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the sensor states of the IMU. */
package dji.common.flightcontroller.imu;

public class IMUState {
    private SensorState gyroscopeState = SensorState.NORMAL_BIAS, accelerometerState = SensorState.NORMAL_BIAS;

    public interface Callback {
        void onUpdate(IMUState state);
    }

    public SensorState getGyroscopeState() { return gyroscopeState; }
    public void setGyroscopeState(SensorState state) { gyroscopeState = state; }
    public SensorState getAccelerometerState() { return accelerometerState; }
    public void setAccelerometerState(SensorState state) { accelerometerState = state; }
}
