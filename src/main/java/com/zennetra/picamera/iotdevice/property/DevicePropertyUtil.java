package com.zennetra.picamera.iotdevice.property;

import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;

/**
 * Checks on the property values a device reports.
 */
public class DevicePropertyUtil {

    /**
     * True when the values are a camera's, so they can be read as CameraProperties.
     */
    public static boolean isCameraProperty(BasePropertyValue value) {
        return value instanceof CameraProperties;
    }
}
