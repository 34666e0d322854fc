/*
 * Capability set for the hi3518EV300 300W camera. It passes the AliTSLModel to
 * CommonDeviceCapacity and makes the same seven checks return true unconditionally: cry detection,
 * face marking, PTZ calibration, panorama, people detection, TF card and wide dynamic range. The
 * remaining checks are inherited.
 */
package com.zennetra.picamera.iotdevice.ipc;

import com.zennetra.picamera.tsl.AliTSLModel;

/**
 * <p>
 * 【描述】： hi_3518ev300 300W摄像头 能力描述
 */

public class DeviceCapacity_HI3518EV300_300W extends CommonDeviceCapacity {

    public DeviceCapacity_HI3518EV300_300W(AliTSLModel aliTSLModel) {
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
