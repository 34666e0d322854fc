package com.zennetra.picamera.iotdevice.control;

/**
 * An SSC335 camera driven by JCP commands; adds nothing to CommonDevice.
 */
public class Ssc335Device extends CommonDevice {

    public Ssc335Device(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
