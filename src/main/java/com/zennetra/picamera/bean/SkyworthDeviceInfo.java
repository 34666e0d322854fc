/*
 * A Gson-mapped record of a device's identity: keys, secrets, models, serial number,
 * aliyun-prefixed values, tenant, type and manufacturer, each a nullable string with a getter and
 * setter. isValid checks that the fields it requires are non-empty. toString writes the whole
 * object back out as JSON with nulls kept, so logs show the same keys the object was parsed from.
 */
package com.zennetra.picamera.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.MLog;

public class SkyworthDeviceInfo {
    private static final String TAG = "SkyworthDeviceInfo";
    /**
     * These are public constants for callers; isValid only checks that deviceType and
     * manufacturerCode are non-empty, not that they match these values.
     */
    public static final String DEVICE_TYPE_IPC = "IPC";
    public static final String DEVICE_TYPE_NVR = "NVR";
    public static final String MANUFACTURER_SKYWORTH = "03";
    public static final String MANUFACTURER_JCO = "22";

    /**
     * Each SerializedName repeats its field name, so the JSON keys are camelCase; a renamed field
     * keeps its old key only while the annotation is left unchanged.
     */
    @SerializedName("deviceKey")
    private String deviceKey;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("deviceSecret")
    private String deviceSecret;
    @SerializedName("outsideModel")
    private String outsideModel;
    @SerializedName("insideModel")
    private String insideModel;
    @SerializedName("insideModelCode")
    private String insideModelCode;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("deviceSerialNumber")
    private String deviceSerialNumber;
    @SerializedName("aliyunProductKey")
    private String aliyunProductKey;
    @SerializedName("aliyunDeviceKey")
    private String aliyunDeviceKey;
    @SerializedName("aliyunDeviceName")
    private String aliyunDeviceName;
    @SerializedName("aliyunDeviceSecret")
    private String aliyunDeviceSecret;
    @SerializedName("aliyunIotUuid")
    private String aliyunIotUuid;

    @SerializedName("devTenantId")
    private String devTenantId;

    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("manufacturerCode")
    private String manufacturerCode;
    @SerializedName("manufacturerName")
    private String manufacturerName;

    /**
     * Returns false at the first empty required field, in the order below, and logs only that
     * field. For example, with aliyunProductKey and deviceId both null, only the aliyunProductKey
     * line is logged. TextUtils.isEmpty treats both null and "" as empty, so a value of a single
     * space passes.
     */
    public boolean isValid() {
        if(TextUtils.isEmpty(aliyunProductKey)) {
            MLog.i(TAG, "isValid() aliyunProductKey is empty");
            return false;
        } else if(TextUtils.isEmpty(aliyunDeviceName)) {
            MLog.i(TAG, "isValid() aliyunDeviceName is empty");
            return false;
        } else if(TextUtils.isEmpty(deviceKey)) {
            MLog.i(TAG, "isValid() deviceKey is empty");
            return false;
        } else if(TextUtils.isEmpty(deviceId)) {
            MLog.i(TAG, "isValid() deviceId is empty");
            return false;
        } else if(TextUtils.isEmpty(deviceType)) {
            MLog.i(TAG, "isValid() deviceType is empty");
            return false;
        } else if(TextUtils.isEmpty(manufacturerCode)) {
            MLog.i(TAG, "isValid() manufacturerCode is empty");
            return false;
        } else if(TextUtils.isEmpty(insideModel)) {
            MLog.i(TAG, "isValid() insideModel is empty");
            return false;
        } else if(TextUtils.isEmpty(outsideModel)) {
            MLog.i(TAG, "isValid() outsideModel is empty");
            return false;
        } else if(TextUtils.isEmpty(deviceSerialNumber)) {
            MLog.i(TAG, "isValid() deviceSerialNumber is empty");
            return false;
        }
        // Eight fields are never checked: productKey, deviceSecret, insideModelCode,
        // aliyunDeviceKey, aliyunDeviceSecret, aliyunIotUuid, devTenantId and manufacturerName, so
        // a device missing any of them still counts as valid.
        return true;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public String getOutsideModel() {
        return outsideModel;
    }

    public void setOutsideModel(String outsideModel) {
        this.outsideModel = outsideModel;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getAliyunProductKey() {
        return aliyunProductKey;
    }

    public void setAliyunProductKey(String aliyunProductKey) {
        this.aliyunProductKey = aliyunProductKey;
    }

    public String getAliyunDeviceKey() {
        return aliyunDeviceKey;
    }

    public void setAliyunDeviceKey(String aliyunDeviceKey) {
        this.aliyunDeviceKey = aliyunDeviceKey;
    }

    public String getAliyunDeviceName() {
        return aliyunDeviceName;
    }

    public void setAliyunDeviceName(String aliyunDeviceName) {
        this.aliyunDeviceName = aliyunDeviceName;
    }

    public String getAliyunDeviceSecret() {
        return aliyunDeviceSecret;
    }

    public void setAliyunDeviceSecret(String aliyunDeviceSecret) {
        this.aliyunDeviceSecret = aliyunDeviceSecret;
    }

    public String getAliyunIotUuid() {
        return aliyunIotUuid;
    }

    public void setAliyunIotUuid(String aliyunIotUuid) {
        this.aliyunIotUuid = aliyunIotUuid;
    }

    public String getDevTenantId() {
        return devTenantId;
    }

    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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

    @Override
    public String toString() {
        // A new Gson is built on every call. serializeNulls makes unset fields appear as "key":
        // null instead of being dropped, so the output lists every instance field, while Gson
        // leaves out the static constants by default.
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Passing getClass() serializes against the runtime class, so a subclass's extra fields
        // would also be written.
        return gson.toJson(this, getClass());
    }
}
