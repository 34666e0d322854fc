package com.zennetra.picamera.mine.cloud.jsbridge;

/**
 * Device facts the cloud-service web page asks the app for, as JSON text.
 */
public interface DeviceInfoApi {
    String getAllDeviceInfo();

    String getAllocatedDeviceInfo();

    String getChannelList(String nvrIotId);

    String getDeviceICCID(String deviceIotId);
}
