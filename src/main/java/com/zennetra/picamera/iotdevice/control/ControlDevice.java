package com.zennetra.picamera.iotdevice.control;

/**
 * The capability config of a device, as the light and OSD settings read it.
 */
public class ControlDevice extends IotDevice {

    public ControlDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
