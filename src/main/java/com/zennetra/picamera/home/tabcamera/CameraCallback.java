/*
 * Defines the four callbacks through which a camera view receives camera info and is told to
 * refresh, start or stop.
 */
package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.bean.CameraInfo;

public interface CameraCallback {
    void setCameraInfo(CameraInfo cameraInfo);
    void onCameraRefresh();
    void onCameraStart();
    void onCameraStop();
}
