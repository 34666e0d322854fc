package com.zennetra.picamera.device;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;

import java.util.EnumSet;

/**
 * The ways new devices are looked for when adding a camera.
 */
public class DiscoveryTypes {

    public static EnumSet<DiscoveryType> defaultTypes() {
        return EnumSet.of(DiscoveryType.LOCAL_ONLINE_DEVICE, DiscoveryType.CLOUD_ENROLLEE_DEVICE);
    }
}
