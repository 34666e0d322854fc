/*
 * Gives NVR devices a capability class that adds no behaviour of its own and only passes the TSL
 * model to the parent constructor.
 */
package com.zennetra.picamera.iotdevice.nvr;

import com.zennetra.picamera.iotdevice.ipc.CommonDeviceCapacity_JCO;
import com.zennetra.picamera.tsl.AliTSLModel;

public class CommonNVRDeviceCapacity extends CommonDeviceCapacity_JCO {

    public CommonNVRDeviceCapacity(AliTSLModel aliTSLModel) {
        super(aliTSLModel);
    }
}
