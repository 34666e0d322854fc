/*
 * Carries one device record as Gson reads it from JSON, with each field bound to a camel-case key
 * through SerializedName. It only stores and returns values, with no validation, derived fields or
 * toString. Numeric fields read 0 and String fields read null when their key is absent, because
 * Gson fills the object through the implicit no-argument constructor.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Has no equals or hashCode, so two instances built from the same JSON compare unequal and cannot
 * be matched as keys in a set or map.
 */
public class DeviceInfo2 {
    /**
     * gmtModified, activeTime and gmtCreate are long so that large numeric timestamps fit without
     * overflowing; they are kept exactly as received, with no unit conversion.
     */
    @SerializedName("gmtModified")
    private long gmtModified;
    @SerializedName("activeTime")
    private long activeTime;
    @SerializedName("gmtCreate")
    private long gmtCreate;
    @SerializedName("productKey")
    private String productKey;
    /**
     * Kept as a separate int from status under its own key; the class does not link or compare the
     * two values.
     */
    @SerializedName("statusLast")
    private int statusLast;
    @SerializedName("mac")
    private String mac;
    /**
     * A credential string is held in plain form here and returned as is by its getter, so
     * instances should not be logged or persisted carelessly.
     */
    @SerializedName("deviceSecret")
    private String deviceSecret;
    @SerializedName("iotId")
    private String iotId;
    @SerializedName("name")
    private String name;
    @SerializedName("sdkVersion")
    private String sdkVersion;
    @SerializedName("sn")
    private String sn;
    @SerializedName("thingType")
    private String thingType;
    @SerializedName("firmwareVersion")
    private String firmwareVersion;
    @SerializedName("rbacTenantId")
    private String rbacTenantId;
    /**
     * Any int value is accepted as received, with no range check.
     */
    @SerializedName("status")
    private int status;
    /**
     * Stored as a String, so the address is not parsed or checked.
     */
    @SerializedName("netAddress")
    private String netAddress;

    public long getActiveTime() {
        return activeTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setStatusLast(int statusLast) {
        this.statusLast = statusLast;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIotId() {
        return iotId;
    }

    public void setNetAddress(String netAddress) {
        this.netAddress = netAddress;
    }

    public String getMac() {
        return mac;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getName() {
        return name;
    }

    public void setRbacTenantId(String rbacTenantId) {
        this.rbacTenantId = rbacTenantId;
    }

    public String getNetAddress() {
        return netAddress;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRbacTenantId() {
        return rbacTenantId;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSn() {
        return sn;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusLast() {
        return statusLast;
    }

    public String getThingType() {
        return thingType;
    }
}
