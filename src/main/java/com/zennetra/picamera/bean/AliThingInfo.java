package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Cloud record of a device as the thing-info request returns it: online status and firmware version.
 */
public class AliThingInfo {

    /**
     * 1 online, 3 offline, 8 disabled, 0 not activated.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("firmwareVersion")
    private String firmwareVersion;

    public int getStatus() {
        return status;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
