package com.zennetra.picamera.iotdevice.control;

/**
 * A recorder of the property-driven model line; adds nothing to DeviceProperties.
 */
public class NvrDevice extends DeviceProperties {

    public NvrDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
