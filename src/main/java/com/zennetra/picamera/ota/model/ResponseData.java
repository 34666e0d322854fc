package com.zennetra.picamera.ota.model;

import com.google.gson.annotations.SerializedName;

/**
 * Firmware upgrade offered for a device: its version and release notes.
 */
public class ResponseData {
    @SerializedName("version")
    private String version;
    @SerializedName("description")
    private String description;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }
}
