/*
 * Holds the product and identity strings for a camera: device type, internal and external models,
 * manufacturer code and name, product and device keys, device id, serial number, and a cloud
 * product key and device name. Every field carries a Gson SerializedName equal to its own name.
 * toString renders the object as JSON with null fields included.
 */
package com.zennetra.picamera.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.SkyworthDeviceInfo;

/*
* 摄像头产品信息
* */
public class TbDeviceProductInfo {
    /**
     * Each SerializedName repeats its field name. If a field is renamed, the annotation keeps the
     * JSON key unchanged, so the annotation must stay if the key should not change.
     */
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("insideModel")
    private String insideModel;
    @SerializedName("insideModelCode")
    private String insideModelCode;
    @SerializedName("outsideModel")
    private String outsideModel;
    @SerializedName("manufacturerCode")
    private String manufacturerCode;
    @SerializedName("manufacturerName")
    private String manufacturerName;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceKey")
    private String deviceKey;
    @SerializedName("deviceId")
    private String deviceId;
    /**
     * The JSON key is serializeNumber. The device-info constructor fills this field from
     * getDeviceSerialNumber.
     */
    @SerializedName("serializeNumber")
    private String serializeNumber;
    @SerializedName("aliProductKey")
    private String aliProductKey;
    @SerializedName("aliDeviceName")
    private String aliDeviceName;

    /**
     * Leaves all twelve fields null.
     */
    public TbDeviceProductInfo(){

    }

    /**
     * Copies twelve values from the device info. Three getters have names that differ from their
     * fields: getAliyunProductKey, getAliyunDeviceName and getDeviceSerialNumber.
     */
    public TbDeviceProductInfo(SkyworthDeviceInfo info) {
        this.aliProductKey = info.getAliyunProductKey();
        this.aliDeviceName = info.getAliyunDeviceName();
        this.productKey = info.getProductKey();
        this.deviceId = info.getDeviceId();
        this.deviceKey = info.getDeviceKey();
        this.deviceType = info.getDeviceType();
        this.insideModel = info.getInsideModel();
        this.insideModelCode = info.getInsideModelCode();
        this.outsideModel = info.getOutsideModel();
        this.serializeNumber = info.getDeviceSerialNumber();
        this.manufacturerCode = info.getManufacturerCode();
        this.manufacturerName = info.getManufacturerName();
    }

    /**
     * Parameters follow the field declaration order. All twelve are Strings, so two swapped
     * arguments still compile and only show up as wrong data.
     */
    public TbDeviceProductInfo(String deviceType, String insideModel, String insideModelCode, String outsideModel, String manufacturerCode, String manufacturerName, String productKey, String deviceKey, String deviceId, String serializeNumber
            , String aliProductKey, String aliDeviceName) {
        this.deviceType = deviceType;
        this.insideModel = insideModel;
        this.insideModelCode = insideModelCode;
        this.outsideModel = outsideModel;
        this.manufacturerCode = manufacturerCode;
        this.manufacturerName = manufacturerName;
        this.productKey = productKey;
        this.deviceKey = deviceKey;
        this.deviceId = deviceId;
        this.serializeNumber = serializeNumber;
        this.aliProductKey = aliProductKey;
        this.aliDeviceName = aliDeviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getInsideModel() {
        return insideModel;
    }

    public void setInsideModel(String insideModel) {
        this.insideModel = insideModel;
    }

    public String getInsideModelCode() {
        return insideModelCode;
    }

    public void setInsideModelCode(String insideModelCode) {
        this.insideModelCode = insideModelCode;
    }

    public String getOutsideModel() {
        return outsideModel;
    }

    public void setOutsideModel(String outsideModel) {
        this.outsideModel = outsideModel;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSerializeNumber() {
        return serializeNumber;
    }

    public void setSerializeNumber(String serializeNumber) {
        this.serializeNumber = serializeNumber;
    }

    public String getAliProductKey() {
        return aliProductKey;
    }

    public void setAliProductKey(String aliProductKey) {
        this.aliProductKey = aliProductKey;
    }

    public String getAliDeviceName() {
        return aliDeviceName;
    }

    public void setAliDeviceName(String aliDeviceName) {
        this.aliDeviceName = aliDeviceName;
    }

    /**
     * Builds a new Gson on every call.
     */
    @Override
    public String toString() {
        // serializeNulls writes absent fields as JSON null. A fresh no-argument instance therefore
        // gives an object with all twelve keys set to null, not {}.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();
        // Passing getClass() serializes by the runtime type, so the fields of a subclass would be
        // written too.
        return gson.toJson(this, this.getClass());
    }
}
