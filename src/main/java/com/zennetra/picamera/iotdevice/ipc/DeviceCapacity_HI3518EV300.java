/*
 * Capability set for the hi3518EV300 camera. It passes the AliTSLModel to CommonDeviceCapacity and
 * overrides seven checks to return true unconditionally: cry detection, face marking, PTZ
 * calibration, panorama, people detection, TF card and wide dynamic range. Every other check keeps
 * the inherited answer.
 */
package com.zennetra.picamera.iotdevice.ipc;

import com.zennetra.picamera.tsl.AliTSLModel;

/**
 * <p>
 * 【描述】：hi3518EV300 设备能力描述
 */

public class DeviceCapacity_HI3518EV300 extends CommonDeviceCapacity {

    public DeviceCapacity_HI3518EV300(AliTSLModel aliTSLModel) {
        super(aliTSLModel);
    }

    @Override
    public boolean isSupportCryDetect() {
        return true;
    }

    @Override
    public boolean isSupportMarkFace() {
        return true;
    }

    @Override
    public boolean isSupportPTZCalibrate() {
        return true;
    }

    @Override
    public boolean isSupportPanorama() {
        return true;
    }

    @Override
    public boolean isSupportPeopleDetect() {
        return true;
    }

    @Override
    public boolean isSupportTFCard() {
        return true;
    }

    @Override
    public boolean isSupportWideDynamic() {
        return true;
    }
}
