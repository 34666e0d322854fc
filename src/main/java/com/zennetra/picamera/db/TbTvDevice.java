/*
 * Carries one TV device as four strings, its id, the owning user's id, its display name and its
 * client type, with no logic beyond getters and setters.
 */
package com.zennetra.picamera.db;

/**
 * A TV (OTT) device the account owns or a friend shares (table TB_OTT_DEVICE).
 */
public class TbTvDevice {
    private String deviceId;
    private String userId;
    private String deviceName;
    private String clientType;

    public TbTvDevice() {
    }

    /**
     * Arguments are in field order; the no-argument constructor leaves all four fields null for
     * the setters to fill.
     */
    public TbTvDevice(String deviceId, String userId, String deviceName, String clientType) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.deviceName = deviceName;
        this.clientType = clientType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
