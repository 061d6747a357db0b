/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): a battery of the stand-in aircraft, reporting its state ten times a second while the aircraft is connected. */
package dji.sdk.battery;

import android.os.Handler;
import android.os.Looper;

import dji.common.battery.BatteryState;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;

public class Battery extends BaseComponent {
    private final BaseProduct product;
    public final BatteryState state = new BatteryState();
    private BatteryState.Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (callback != null && product.connected) {
                callback.onUpdate(state);
                handler.postDelayed(this, 100);
            }
        }
    };

    public Battery(BaseProduct product, int index) {
        this.product = product;
        this.index = index;
    }

    public void setStateCallback(BatteryState.Callback callback) {
        this.callback = callback;
        handler.removeCallbacks(report);
        handler.post(report);
    }
}
