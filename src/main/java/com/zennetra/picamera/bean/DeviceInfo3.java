/*
 * Holds one device record as Gson maps it from JSON, with each field bound to the identically
 * named key.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo3 {

    /**
     * Every field is a String and stays null when its key is missing from the JSON.
     */
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("clientType")
    private String clientType;
    @SerializedName("ownerId")
    private String ownerId;
    /**
     * appKey has a getter but no setter, so its value arrives through deserialization or
     * reflection.
     */
    @SerializedName("appKey")
    private String appKey;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** Id of the account that owns the device. */
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getAppKey() {
        return appKey;
    }
}
