/*
 * Holds one device record that Gson fills from the JSON keys named by each @SerializedName, mostly
 * as plain values with getters and setters. status and owned are nullable Byte fields, so isOnline
 * and getOwnerFlag check for null before unboxing, and the int setters narrow their argument to a
 * byte. getTimeZoneId falls back to the phone's default zone when no zone is stored. The copy
 * constructor builds a second instance with the same values, including timeZoneId and legacyIotId.
 */
package com.zennetra.picamera.friend;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo2 {
    /**
     * Nullable, so a record without a status key keeps null, which isOnline treats as offline.
     */
    @SerializedName("status")
    private Byte status;

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Byte getStatus() {
        return status;
    }

    /**
     * Primitive, so a missing key leaves 0 rather than null.
     */
    @SerializedName("gmtModified")
    private long gmtModified;

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    @SerializedName("nickName")
    private String nickName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    @SerializedName("iotId")
    private String iotId;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    @SerializedName("identityId")
    private String identityId;

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getIdentityId() {
        return identityId;
    }

    /**
     * Nullable like status; getOwnerFlag turns null into 0.
     */
    @SerializedName("owned")
    private Byte owned;

    public void setOwned(Byte owned) {
        this.owned = owned;
    }

    public Byte getOwned() {
        return owned;
    }

    @SerializedName("description")
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @SerializedName("thingType")
    private String thingType;

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public String getThingType() {
        return thingType;
    }

    @SerializedName("productName")
    private String productName;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    @SerializedName("productImage")
    private String productImage;

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getProductImage() {
        return productImage;
    }

    @SerializedName("productModel")
    private String productModel;

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProductModel() {
        return productModel;
    }

    @SerializedName("categoryImage")
    private String categoryImage;

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    @SerializedName("productKey")
    private String productKey;

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    @SerializedName("deviceName")
    private String deviceName;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @SerializedName("netType")
    private String netType;

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetType() {
        return netType;
    }

    @SerializedName("nodeType")
    private String nodeType;

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeType() {
        return nodeType;
    }

    @SerializedName("identityAlias")
    private String identityAlias;

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    @SerializedName("firmwareVersion")
    private String firmwareVersion;

    /**
     * All references start null and gmtModified starts at 0 until Gson or the setters fill them.
     */
    public DeviceInfo2() {
    }

    /**
     * Copies every field of the source.
     */
    public DeviceInfo2(DeviceInfo2 src) {
        // Copies the raw timeZoneId field rather than calling getTimeZoneId, so a null zone stays
        // null in the copy and still falls back to the phone's zone when read.
        this.status = src.status;
        this.gmtModified = src.gmtModified;
        this.nickName = src.nickName;
        this.iotId = src.iotId;
        this.identityId = src.identityId;
        this.owned = src.owned;
        this.description = src.description;
        this.thingType = src.thingType;
        this.productName = src.productName;
        this.productImage = src.productImage;
        this.productModel = src.productModel;
        this.categoryImage = src.categoryImage;
        this.productKey = src.productKey;
        this.deviceName = src.deviceName;
        this.netType = src.netType;
        this.nodeType = src.nodeType;
        this.identityAlias = src.identityAlias;
        this.firmwareVersion = src.firmwareVersion;
        this.timeZoneId = src.timeZoneId;
        this.legacyIotId = src.legacyIotId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Status 1 is online.
     */
    public boolean isOnline() {
        // The null check must come first because comparing status to 1 unboxes it, which throws on
        // null; any value other than 1, such as 0, counts as offline.
        return status != null && status == 1;
    }

    /**
     * A device bound under a gateway reports node type "SUB".
     */
    public boolean isSubDevice() {
        // TextUtils.equals accepts a null nodeType and returns false; the match is case-sensitive,
        // so "sub" does not count.
        return TextUtils.equals("SUB", nodeType);
    }

    public boolean hasProductInfo() {
        // Null and empty strings both count as missing, and either field is enough: a null
        // productName with productModel "X" returns true.
        return !TextUtils.isEmpty(productName) || !TextUtils.isEmpty(productModel);
    }

    public void setDeviceStatus(int status) {
        // The cast keeps only the low 8 bits, so 300 is stored as 44 and 255 as -1, while 0 and 1
        // pass unchanged.
        this.status = (byte) status;
    }

    @SerializedName("timeZoneId")
    private String timeZoneId;

    @SerializedName("legacyIotId")
    private String legacyIotId;

    /** The device's Java time zone id when the cloud reports one, else the phone's. */
    public String getTimeZoneId() {
        // The default zone is looked up on each call and never stored, so a later change of the
        // phone's zone shows up in later calls.
        return timeZoneId != null ? timeZoneId : java.util.TimeZone.getDefault().getID();
    }

    /** The id the device had on the previous platform, or null. */
    public String getLegacyIotId() {
        return legacyIotId;
    }

    public void setLegacyIotId(String legacyIotId) {
        this.legacyIotId = legacyIotId;
    }

    /** 1 when the signed-in account owns the device. */
    public int getOwnerFlag() {
        // When owned is set, its byte value is returned as is; null gives 0.
        return owned != null ? owned : 0;
    }

    public void setStatus(int status) {
        // Overload of setStatus(Byte) taking an int, narrowed the same way as setDeviceStatus, so
        // passing 1 makes isOnline return true.
        this.status = (byte) status;
    }
}
