/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): camera settings. */
package dji.common.camera;

public class SettingsDefinitions {
    /**
     * These enums have fewer values than the SDK's.
     */
    public enum ISO { AUTO, ISO_100, ISO_200, ISO_400, ISO_800, ISO_1600 }

    public enum ShutterSpeed { SHUTTER_SPEED_1_1000, SHUTTER_SPEED_1_500, SHUTTER_SPEED_1_250, SHUTTER_SPEED_1_100 }

    public enum Aperture { F_2_8, F_4, F_5_6, F_8, F_11 }
}
