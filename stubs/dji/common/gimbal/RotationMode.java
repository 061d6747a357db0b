/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): gimbal rotation modes. */
package dji.common.gimbal;

public enum RotationMode {
    RELATIVE_ANGLE, ABSOLUTE_ANGLE, SPEED
}
