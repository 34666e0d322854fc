package com.zennetra.picamera.utils;

/**
 * Whether the cloud services (cloud storage, the cloud market, 4G packages and the unattended
 * phone service) are offered: in domestic builds, not in overseas ones.
 */
public class CloudStorageHelper {

    public static boolean isCloudStorageEnabled() {
        return !PicameraUtils.isCloudServiceDisabled();
    }

    public static boolean isCloudStorageAvailable() {
        return isCloudStorageEnabled();
    }

    public static boolean isCloudEnabled() {
        return isCloudStorageEnabled();
    }

    public static boolean isCloudAvailable() {
        return isCloudStorageEnabled();
    }

    public static boolean isCloudServiceEnabled() {
        return isCloudStorageEnabled();
    }

    public static boolean isCloudMarketEnabled() {
        return isCloudStorageEnabled();
    }

    public static boolean isEnabled() {
        return isCloudStorageEnabled();
    }
}
