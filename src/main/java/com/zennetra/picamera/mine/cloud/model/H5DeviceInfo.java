/*
 * JSON shape of one device for web pages, filled by DeviceInfoProvider.buildDeviceInfo and
 * serialized with Gson. The SerializedName keys fix the names the page reads, whatever the Java
 * field names are.
 */
package com.zennetra.picamera.mine.cloud.model;

import com.google.gson.annotations.SerializedName;

public class H5DeviceInfo {
    @SerializedName("iotId")
    private String iotId;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("model")
    private String model;

    /**
     * Holds the host deviceType, or IPC or NVR inferred from the node type, or an empty string.
     */
    @SerializedName("productCode")
    private String productCode;

    @SerializedName("cell")
    private String cell;

    /**
     * Because this is a primitive int, it is always written and reads 0 when no value was set. The
     * String fields, by contrast, are dropped by Gson when null.
     */
    @SerializedName("owned")
    private int owned;

    @SerializedName("deviceCoverUri")
    private String deviceCoverUri;

    public String getCell() {
        return cell;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }
    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getDeviceCoverUri() {
        return deviceCoverUri;
    }

    public void setDeviceCoverUri(String deviceCoverUri) {
        this.deviceCoverUri = deviceCoverUri;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOwned() {
        return owned;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    /**
     * Produces the text logged by buildDeviceInfo; string fields that were never set print as
     * null.
     */
    @Override
    public String toString() {
        return "H5DeviceInfo{" +
                "iotId='" + iotId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", model='" + model + '\'' +
                ", productCode='" + productCode + '\'' +
                ", cell='" + cell + '\'' +
                ", owned=" + owned +
                ", deviceCoverUri='" + deviceCoverUri + '\'' +
                '}';
    }
}
