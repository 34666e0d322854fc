/*
 * Plain mutable holder for the four strings that identify and authenticate a device: product key,
 * device name, device secret and product secret. Nothing here checks or derives the values.
 * Callers build it empty and use the setters, or pass all four to the constructor.
 */
package com.zennetra.picamera.alarm.model;

public class DeviceCredentials {

    private String productKey;
    private String deviceName;
    private String deviceSecret;
    private String productSecret;

    public DeviceCredentials() {
    }

    /**
     * The argument order is productKey, deviceName, deviceSecret, productSecret. All four have the
     * same type, so swapped arguments still compile.
     */
    public DeviceCredentials(String productKey, String deviceName, String deviceSecret, String productSecret) {
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;
        this.productSecret = productSecret;
    }

    public String getProductSecret() {
        return productSecret;
    }

    public void setProductSecret(String productSecret) {
        this.productSecret = productSecret;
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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
