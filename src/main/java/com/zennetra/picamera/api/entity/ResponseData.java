package com.zennetra.picamera.api.entity;

/**
 * Answer of the NVR version check: an empty upgrade url means the device is up to date.
 */
public class ResponseData {

    private String version;
    private String description;
    private String upgradeUrl;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    @Override
    public String toString() {
        return "ResponseData{version='" + version + "', description='" + description + "', upgradeUrl='" + upgradeUrl + "'}";
    }
}
