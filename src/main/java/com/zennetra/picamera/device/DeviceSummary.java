/*
 * Holds one sub-device entry as Gson reads it from JSON.
 */
package com.zennetra.picamera.device;

import com.google.gson.annotations.SerializedName;

/**
 * A sub-device as listed under its gateway.
 */
public class DeviceSummary {

    /**
     * Each field is set only by Gson from the key named in its annotation; there are no setters,
     * and a missing status key leaves status at 0.
     */
    @SerializedName("iotId")
    private String iotId;

    @SerializedName("productKey")
    private String productKey;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("status")
    private int status;

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getStatus() {
        return status;
    }
}
