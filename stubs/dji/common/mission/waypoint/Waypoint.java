/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): one waypoint of a mission. */
package dji.common.mission.waypoint;

public class Waypoint {
    public final double latitude, longitude;
    public final float altitude;

    public Waypoint(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
