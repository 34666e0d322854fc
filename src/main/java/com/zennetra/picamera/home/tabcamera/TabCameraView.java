package com.zennetra.picamera.home.tabcamera;

import com.zennetra.picamera.bean.CameraInfo;

/**
 * An item view of the home device list. The list adapter binds the device with setData and
 * passes its partial refreshes and the fragment's lifecycle on through the other calls.
 */
public interface TabCameraView {

    void setData(CameraInfo cameraInfo);

    void onResume();

    void onPause();

    void onDestroy();

    void refresh();

    void showLoading();
}
