/*
 * Carries the three values that identify a device on the IoT platform, read and written by Gson.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The IoT identity of a device: product key, device name and device secret.
 */
public class DeviceTripletInfo {
    /**
     * Gson reads each field by the camel-case key shown. A key missing from the JSON leaves that
     * field null.
     */
    @SerializedName("productKey")
    private String productKey;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("deviceSecret")
    private String deviceSecret;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }
}
