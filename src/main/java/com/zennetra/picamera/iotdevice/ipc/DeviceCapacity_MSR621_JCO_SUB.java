/*
 * Capability set for the MSR621 JCO sub-device: it keeps every CommonDeviceCapacity_JCO answer and
 * additionally reports fixed support for face strengthening and moving tracking.
 */
package com.zennetra.picamera.iotdevice.ipc;

import com.zennetra.picamera.tsl.AliTSLModel;

/**
 * <p>
 * 【描述】：MSR621 JCO 子设备能力描述
 */

public class DeviceCapacity_MSR621_JCO_SUB extends CommonDeviceCapacity_JCO {

    public DeviceCapacity_MSR621_JCO_SUB(AliTSLModel aliTSLModel) {
        super(aliTSLModel);
    }

    @Override
    public boolean isSupportFaceStrengthen() {
        return true;
    }

    @Override
    public boolean isSupportMovingTrack() {
        return true;
    }

}
