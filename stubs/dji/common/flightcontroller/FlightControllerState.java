/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the state of the flight controller, set by the stand-in aircraft and the run. */
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

public class FlightControllerState {
    private LocationCoordinate3D aircraftLocation = new LocationCoordinate3D(Double.NaN, Double.NaN, 0);
    private LocationCoordinate2D homeLocation;
    private boolean homeLocationSet, flying, motorsOn, goingHome;
    private Attitude attitude = new Attitude(0, 0, 0);
    private float velocityX, velocityY, velocityZ;
    private int satelliteCount;
    private GPSSignalLevel gpsSignalLevel = GPSSignalLevel.NONE;

    public LocationCoordinate3D getAircraftLocation() { return aircraftLocation; }
    public void setAircraftLocation(LocationCoordinate3D location) { aircraftLocation = location; }
    public LocationCoordinate2D getHomeLocation() { return homeLocation; }
    public void setHomeLocation(LocationCoordinate2D location) { homeLocation = location; }
    public boolean isHomeLocationSet() { return homeLocationSet; }
    public void setHomeLocationSet(boolean set) { homeLocationSet = set; }
    public Attitude getAttitude() { return attitude; }
    public void setAttitude(Attitude attitude) { this.attitude = attitude; }
    public float getVelocityX() { return velocityX; }
    public void setVelocityX(float v) { velocityX = v; }
    public float getVelocityY() { return velocityY; }
    public void setVelocityY(float v) { velocityY = v; }
    public float getVelocityZ() { return velocityZ; }
    public void setVelocityZ(float v) { velocityZ = v; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public boolean areMotorsOn() { return motorsOn; }
    public void setAreMotorsOn(boolean on) { motorsOn = on; }
    public boolean isGoingHome() { return goingHome; }
    public void setGoingHome(boolean goingHome) { this.goingHome = goingHome; }
    public int getSatelliteCount() { return satelliteCount; }
    public void setSatelliteCount(int count) { satelliteCount = count; }
    public GPSSignalLevel getGPSSignalLevel() { return gpsSignalLevel; }
    public void setGPSSignalLevel(GPSSignalLevel level) { gpsSignalLevel = level; }
}
