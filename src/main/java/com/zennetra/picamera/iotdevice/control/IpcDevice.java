package com.zennetra.picamera.iotdevice.control;

/**
 * A camera of the property-driven model line; adds nothing to DeviceProperties.
 */
public class IpcDevice extends DeviceProperties {

    public IpcDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
