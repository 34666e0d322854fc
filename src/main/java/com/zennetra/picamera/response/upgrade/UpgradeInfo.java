package com.zennetra.picamera.response.upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * Firmware state of a device from the cloud OTA service: the version it runs, the newest version
 * offered and its release notes.
 */
public class UpgradeInfo {

    @SerializedName(value = "currentVersion", alternate = {"currentFirmwareVersion"})
    private String currentVersion;

    @SerializedName(value = "firmwareVersion", alternate = {"newVersion", "latestVersion"})
    private String newVersion;

    @SerializedName("currentBinVersion")
    private String currentBinVersion;

    @SerializedName("newBinVersion")
    private String newBinVersion;

    @SerializedName(value = "desc", alternate = {"description"})
    private String description;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getLatestVersion() {
        return newVersion;
    }

    public String getCurrentBinVersion() {
        return currentBinVersion;
    }

    public String getNewBinVersion() {
        return newBinVersion;
    }

    public String getDescription() {
        return description;
    }
}
