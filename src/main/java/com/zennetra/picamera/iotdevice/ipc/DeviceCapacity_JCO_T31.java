/*
 * Capability set for the JCO T31 camera; it adds nothing to CommonDeviceCapacity_JCO beyond
 * passing the AliTSLModel up.
 */
package com.zennetra.picamera.iotdevice.ipc;

import com.zennetra.picamera.tsl.AliTSLModel;

/**
 * <p>
 * 【描述】：JCO T31 摄像头能力描述
 */

public class DeviceCapacity_JCO_T31 extends CommonDeviceCapacity_JCO {

    public DeviceCapacity_JCO_T31(AliTSLModel aliTSLModel) {
        super(aliTSLModel);
    }
}
