package com.zennetra.picamera.utils;

import android.util.Log;

import com.zennetra.picamera.App;
import com.zennetra.picamera.analytics.ActivityStateReporter;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks on a camera shown by a screen: its kind, whether it reported storage for recordings, and
 * status reports while it is watched.
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";
    private static final String EVENT_CAMERA_STATUS = "camera_status";

    public static boolean isTargetDevice(CameraInfo cameraInfo) {
        return PicameraUtils.isTargetDevice(cameraInfo);
    }

    /** True when the camera has reported record storage (its record info is known). */
    public static boolean hasRecordStorage(CameraInfo cameraInfo) {
        return cameraInfo != null && cameraInfo.getRecordInfo() != null;
    }

    /** Logs when a screen was opened without its camera; true when the camera is there. */
    public static boolean checkCameraInfo(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            Log.w(TAG, "checkCameraInfo: camera info is null");
            return false;
        }
        return true;
    }

    /** Reports the watched camera's online and playable state as an analytics event. */
    public static void reportCameraStatus(CameraInfo cameraInfo) {
        if (!checkCameraInfo(cameraInfo)) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("online", String.valueOf(cameraInfo.isDeviceOnline()));
        values.put("playable", String.valueOf(cameraInfo.isPlayable()));
        ActivityStateReporter.reportEvent(App.getInstance(), EVENT_CAMERA_STATUS, values);
    }
}
