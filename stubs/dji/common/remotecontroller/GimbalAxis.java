/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the axis the controller wheel turns. */
package dji.common.remotecontroller;

public enum GimbalAxis {
    PITCH, ROLL, YAW
}
