/* Stand-in for the DJI Mobile SDK loader (its packed classes cannot run on a JVM): the loader of the SDK's packed classes, which have no JVM build; nothing to load. */
package com.secneo.sdk;

import android.app.Application;

public class Helper {
    /**
     * This is empty in this stub; the real call loads the SDK's packed classes.
     */
    public static void install(Application application) {
    }
}
