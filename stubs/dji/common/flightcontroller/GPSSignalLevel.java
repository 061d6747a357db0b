/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): GPS signal levels. */
package dji.common.flightcontroller;

public enum GPSSignalLevel {
    LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5, NONE
}
