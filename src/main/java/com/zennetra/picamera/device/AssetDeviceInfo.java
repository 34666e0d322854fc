package com.zennetra.picamera.device;

/**
 * A device found by a local scan: its product key, device name and the label (bind token) it
 * announced.
 */
public class AssetDeviceInfo {
    private String productKey;
    private String deviceName;
    private String label;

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
