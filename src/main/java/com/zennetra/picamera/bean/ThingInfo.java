package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Basic state of a device as the thing query returns it; status is the online status
 * (1 online, 3 offline on the IoT platform).
 */
public class ThingInfo {
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("status")
    private int status;

    public String getIotId() {
        return iotId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
