/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the state of a battery (percent, mV, mA, mAh, degrees C). */
package dji.common.battery;

public class BatteryState {
    /**
     * This stub starts from fixed values; in the SDK these values come from the battery.
     */
    private int chargeRemainingInPercent = 100, voltage = 15400, current = 0, fullChargeCapacity = 5000;
    private float temperature = 25f;

    public interface Callback {
        void onUpdate(BatteryState state);
    }

    public int getChargeRemainingInPercent() { return chargeRemainingInPercent; }
    public void setChargeRemainingInPercent(int percent) { chargeRemainingInPercent = percent; }
    public int getVoltage() { return voltage; }
    public void setVoltage(int millivolts) { voltage = millivolts; }
    public int getCurrent() { return current; }
    public void setCurrent(int milliamps) { current = milliamps; }
    public int getFullChargeCapacity() { return fullChargeCapacity; }
    public void setFullChargeCapacity(int milliampHours) { fullChargeCapacity = milliampHours; }
    public float getTemperature() { return temperature; }
    public void setTemperature(float celsius) { temperature = celsius; }
}
