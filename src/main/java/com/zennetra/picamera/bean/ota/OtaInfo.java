package com.zennetra.picamera.bean.ota;

/**
 * Body of the OTA version query of an NVR, sent as Base64 of its JSON.
 */
public class OtaInfo {

    private DeviceInfo2 deviceInfo;

    public void setDeviceInfo(DeviceInfo2 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
