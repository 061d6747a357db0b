/*
 * Reads the list of camera ids from the platform CameraManager, using the StaticApp instance as
 * the context. A CameraAccessException from the query is caught and ignored, and nothing is
 * returned or stored.
 */
package com.garleno.sharedlibrary.video_feed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import com.garleno.sharedlibrary.StaticApp;

public class VideoFeed {
    public VideoFeed() {

    }

    public void checkForCameras() {
        CameraManager cameraManager = (CameraManager)StaticApp.getInstance().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraNames = cameraManager.getCameraIdList();
            for(int i=0; i<cameraNames.length; i++) {
            }
        }
        catch(CameraAccessException e) {

        }
    }
}
