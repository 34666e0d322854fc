package com.zennetra.picamera.iotdevice.control;

/**
 * A doorbell of the property-driven model line; adds nothing to DeviceProperties.
 */
public class DoorbellDevice extends DeviceProperties {

    public DoorbellDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
