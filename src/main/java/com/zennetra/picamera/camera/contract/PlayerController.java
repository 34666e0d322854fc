/*
 * Lifecycle contract for a player: it takes its camera, then receives resume and destroy calls.
 */
package com.zennetra.picamera.camera.contract;

import com.zennetra.picamera.bean.CameraInfo;

public interface PlayerController {

    void setCameraInfo(CameraInfo cameraInfo);

    void onResume();

    void onDestroy();

}
