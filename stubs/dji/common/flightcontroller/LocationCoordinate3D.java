/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a position with its altitude above takeoff. */
package dji.common.flightcontroller;

public class LocationCoordinate3D {
    private final double latitude, longitude;
    private final float altitude;

    public LocationCoordinate3D(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getAltitude() { return altitude; }
}
