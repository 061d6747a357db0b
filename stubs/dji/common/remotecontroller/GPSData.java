/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the GPS fix of the remote controller. */
package dji.common.remotecontroller;

public class GPSData {
    private final GPSLocation location;
    private final boolean valid;

    public GPSData(GPSLocation location, boolean valid) {
        this.location = location;
        this.valid = valid;
    }

    public interface Callback {
        void onUpdate(GPSData data);
    }

    public static class GPSLocation {
        private final double latitude, longitude;

        public GPSLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() { return latitude; }
        public double getLongitude() { return longitude; }
    }

    public GPSLocation getLocation() { return location; }
    public boolean isValid() { return valid; }
}
