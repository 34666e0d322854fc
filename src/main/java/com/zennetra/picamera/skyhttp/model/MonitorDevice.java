/*
 * Holds one monitored device's id, key, product key and secret as Gson reads them; MonitorListResp
 * carries a list of these.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * 监控设备列表字段
 */
public class MonitorDevice {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("deviceKey")
    private String deviceKey;
    @SerializedName("productKey")
    private String productKey;
    /**
     * Like the other three fields, deviceSecret is a plain string that toString prints in full.
     */
    @SerializedName("deviceSecret")
    private String deviceSecret;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    @Override
    public String toString() {
        // The text starts with OttMonitorInfo rather than the class name. Null fields print inside
        // the quotes as the word null, for example deviceId='null'.
        return "OttMonitorInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceKey='" + deviceKey + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceSecret='" + deviceSecret + '\'' +
                '}';
    }
}
