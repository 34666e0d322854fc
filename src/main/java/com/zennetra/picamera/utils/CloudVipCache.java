package com.zennetra.picamera.utils;

import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud storage state of channel cameras of an NVR, kept for the app's run and keyed by the NVR's
 * device name and the channel's device name.
 */
public class CloudVipCache {

    private static final CloudVipCache INSTANCE = new CloudVipCache();

    private final Map<String, CloudVipExpireInfo> vipInfos = new HashMap<>();

    public static CloudVipCache getInstance() {
        return INSTANCE;
    }

    private static String key(String parentName, String deviceName) {
        return parentName + "/" + deviceName;
    }

    public synchronized CloudVipExpireInfo get(String parentName, String deviceName) {
        return vipInfos.get(key(parentName, deviceName));
    }

    public synchronized void put(String parentName, String deviceName, CloudVipExpireInfo info) {
        vipInfos.put(key(parentName, deviceName), info);
    }

    public CloudVipExpireInfo getCloudVip(String parentName, String deviceName) {
        return get(parentName, deviceName);
    }

    public void putCloudVip(String parentName, String deviceName, CloudVipExpireInfo info) {
        put(parentName, deviceName, info);
    }
}
