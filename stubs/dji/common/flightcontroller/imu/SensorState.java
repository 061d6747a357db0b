/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): IMU sensor states. */
package dji.common.flightcontroller.imu;

public enum SensorState {
    UNKNOWN, DISCONNECTED, CALIBRATING, WARMING_UP, NORMAL_BIAS
}
