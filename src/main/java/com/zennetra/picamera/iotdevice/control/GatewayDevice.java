package com.zennetra.picamera.iotdevice.control;

/**
 * A gateway camera driven by JCP commands; adds nothing to CommonDevice.
 */
public class GatewayDevice extends CommonDevice {

    public GatewayDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
