/*
 * Every method performs the same instanceof CameraProperties test, so null and any other type
 * always give false, whatever the method is called.
 */
package com.zennetra.picamera.iotdevice.util;

import com.zennetra.picamera.data.store.CameraProperties;

/**
 * Checks that a property object is the camera property set the screens read from.
 */
public class DevicePropertyUtil {

    public static boolean isCameraProperty(Object property) {
        return property instanceof CameraProperties;
    }

    public static boolean isCameraProperties(Object property) {
        return property instanceof CameraProperties;
    }

    public static boolean isSkyIpcPropertyValue(Object property) {
        return property instanceof CameraProperties;
    }

    /**
     * isSupported and the two isValid methods check only the type, never the property's contents.
     */
    public static boolean isSupported(Object property) {
        return property instanceof CameraProperties;
    }

    public static boolean isValid(Object property) {
        return property instanceof CameraProperties;
    }

    public static boolean isValidProperty(Object property) {
        return property instanceof CameraProperties;
    }
}
