/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): gimbal modes. */
package dji.common.gimbal;

public enum GimbalMode {
    FREE, FPV, YAW_FOLLOW
}
