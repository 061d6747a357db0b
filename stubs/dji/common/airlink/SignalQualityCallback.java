/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a link quality listener. */
package dji.common.airlink;

public interface SignalQualityCallback {
    void onUpdate(int percent);
}
