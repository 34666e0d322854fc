package com.aliyun.alink.business.devicecenter.api.discovery;

// Stand-in for the IoT device-center SDK (not served): told of devices found.

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

public interface IDeviceDiscoveryListener {
    void onDeviceFound(DiscoveryType type, List<DeviceInfo> devices);
}
