package com.zennetra.picamera.bean.ota;

/**
 * Reply of SK_SETTING_GET_DEVICE_INFO: the device's IoT id and its firmware version, sent along in
 * the OTA version query.
 */
public class DeviceInfo2 {

    private String iotId;
    private String version;

    public String getIotId() {
        return iotId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "DeviceInfo2{iotId='" + iotId + "', version='" + version + "'}";
    }
}
