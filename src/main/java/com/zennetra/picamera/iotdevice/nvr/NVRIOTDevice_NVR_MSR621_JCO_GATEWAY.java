/*
 * Represents one NVR gateway model as an IoT device, with its product key held as a public
 * constant.
 */
package com.zennetra.picamera.iotdevice.nvr;

public class NVRIOTDevice_NVR_MSR621_JCO_GATEWAY extends NvrIotDevice {

    public static final String PRODUCT_KEY = "a1IMxCxWJA3";
    private static final String TAG = "NVRIOTDevice_NVR_MSR621";

    /**
     * Package-private, so only code in this package can create the device.
     */
    NVRIOTDevice_NVR_MSR621_JCO_GATEWAY(String iotId, String productKey) {
        super(iotId, productKey);
    }


}
