/*
 * Abstract base for DJI SDK manager callbacks; it adds no members.
 */
package com.garleno.djisharedlibrary.dji;

import dji.sdk.sdkmanager.DJISDKManager;

public abstract class DjiSdkManagerCallback implements DJISDKManager.SDKManagerCallback {
}
