/* Stand-in for the DJI Mobile SDK (its jar is compile-only and cannot run on a JVM): the background service of the SDK, which has nothing to do here. */
package dji.sdk.sdkmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DJIGlobalService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
