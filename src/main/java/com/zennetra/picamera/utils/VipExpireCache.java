package com.zennetra.picamera.utils;

import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Cloud-service state of NVR channels already looked up, keyed by NVR id and channel device id,
 * so a second tap opens the right playback screen at once. Lives as long as the process.
 */
public class VipExpireCache {

    private static final VipExpireCache INSTANCE = new VipExpireCache();

    private final Map<String, CloudVipExpireInfo> cache = new HashMap<>();

    private VipExpireCache() {
    }

    public static VipExpireCache getInstance() {
        return INSTANCE;
    }

    private static String key(String deviceId, String channelDeviceId) {
        return deviceId + "#" + channelDeviceId;
    }

    public synchronized CloudVipExpireInfo get(String deviceId, String channelDeviceId) {
        return cache.get(key(deviceId, channelDeviceId));
    }

    public synchronized void put(String deviceId, String channelDeviceId, CloudVipExpireInfo thingModel) {
        cache.put(key(deviceId, channelDeviceId), thingModel);
    }
}
