package com.aliyun.alink.business.devicecenter.api.discovery;

// Stand-in for the IoT device-center SDK (not served): the ways a device can be found.
public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE,
    CLOUD_ENROLLEE_DEVICE,
    SOFT_AP_DEVICE,
    BLE_ENROLLEE_DEVICE
}
