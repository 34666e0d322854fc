/*
 * Starts a new property read for a camera through the DevicePropertyManager singleton. Both
 * outcomes are only logged with the camera's iotId, and refresh returns at once without waiting
 * for the answer.
 */
package com.zennetra.picamera.utils;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;

/**
 * Reads a camera's properties again (disk state among them); the property manager keeps the
 * result on the camera.
 */
public class DeviceStatusRefresher {

    private static final String TAG = "DeviceStatusRefresher";

    /**
     * The class has only static use, so no instances are made.
     */
    private DeviceStatusRefresher() {
    }

    public static void refresh(final CameraInfo cameraInfo) {
        // A null camera is ignored: nothing is queried or logged.
        if (cameraInfo == null) {
            return;
        }
        DevicePropertyManager.getInstance().queryProperty(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                // The success value is not read here.
                Logger.debug(TAG, "refresh done: " + cameraInfo.getDeviceIotId());
            }

            @Override
            public void onFailed() {
                Logger.warn(TAG, "refresh failed: " + cameraInfo.getDeviceIotId());
            }
        });
    }
}
