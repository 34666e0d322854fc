package com.zennetra.picamera.upgrade.model;

/**
 * The firmware a device can be upgraded to: its version and release notes.
 */
public class UpgradeInfo {
    private final String version;
    private final String description;

    public UpgradeInfo(String version, String description) {
        this.version = version;
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }
}
