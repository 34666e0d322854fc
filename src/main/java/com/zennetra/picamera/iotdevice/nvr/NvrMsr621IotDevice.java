/*
 * Gives one NVR model its own device class with the parent's commands and asset handling; its
 * createConfig returns the same empty NvrDeviceCapacityV2 as the parent's.
 */
package com.zennetra.picamera.iotdevice.nvr;

import com.zennetra.picamera.iotdevice.DeviceStateBase;

public class NvrMsr621IotDevice extends NvrIotDevice {

    private static final String MODEL_TAG = "NVRIOTDevice_NVR_MSR621";

    public static final String KEY = "YOUR_PRODUCT_KEY";


    public NvrMsr621IotDevice(String iotId, String productKey) {
        super(iotId, productKey);
    }

    @Override
    public DeviceStateBase createConfig() {

        return new NvrDeviceCapacityV2(iotId);
    }
}
