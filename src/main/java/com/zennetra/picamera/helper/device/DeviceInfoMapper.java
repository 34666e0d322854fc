package com.zennetra.picamera.helper.device;

import android.net.Uri;

import com.zennetra.picamera.bean.CameraInfo;

/**
 * Turns device data into the plain values handed to web pages.
 */
public class DeviceInfoMapper {

    private DeviceInfoMapper() {
    }

    /**
     * The cover picture of the device as a URI text; empty when it has none.
     */
    public static String getCoverUri(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return "";
        }
        Uri uri = cameraInfo.getSnapshotUri();
        return uri == null ? "" : uri.toString();
    }
}
