package com.aliyun.alink.business.devicecenter.api.add;

// Stand-in for the IoT device-center SDK (not served): a device found on the local network.
public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String token;
}
