/*
 * Provides static instanceof checks that report which BasePropertyValue subtype a property value
 * object is. Each check returns false for null, because instanceof does.
 */
package com.zennetra.picamera.iotdevice.utils;

import com.zennetra.picamera.iotbean.NVRDevicePropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.BaseIPCPropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.JCOIPCPropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.SkyIPCPropertyValue;

public class PropertyInstance {

    public static boolean isSkyIPC(BasePropertyValue propertyValue){
        return propertyValue instanceof SkyIPCPropertyValue;
    }

    public static boolean isJcoIPC(BasePropertyValue propertyValue){ return propertyValue instanceof JCOIPCPropertyValue; }

    /**
     * If the Sky or Jco value classes extend BaseIPCPropertyValue, this check is true for them
     * too, so test the narrower types first when choosing a branch.
     */
    public static boolean isBaseIPC(BasePropertyValue propertyValue) {
        return propertyValue instanceof BaseIPCPropertyValue;
    }

    public static boolean isJcoNVR(BasePropertyValue propertyValue) {
        return propertyValue instanceof NVRDevicePropertyValue;
    }

}
