/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a fly zone: centre and radius. */
package dji.common.flightcontroller.flyzone;

public final class FlyZoneInformation {
    /**
     * The SDK gives these through getters, along with more zone details.
     */
    public final double latitude, longitude, radius;

    public FlyZoneInformation(double latitude, double longitude, double radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }
}
