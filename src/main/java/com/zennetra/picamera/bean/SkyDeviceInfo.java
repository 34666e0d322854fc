/*
 * Holds the device name, type, model names, product key, plan flag and status as Gson reads them.
 * There are no setters, so only deserialization fills the fields.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Device record from the vendor cloud, read by Gson from the "data" member of the device-base reply.
 */
public class SkyDeviceInfo {

    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("mealPlan")
    private String mealPlan;
    @SerializedName("model")
    private String model;
    @SerializedName("modelName")
    private String modelName;
    @SerializedName("productKey")
    private String productKey;
    @SerializedName("productModel")
    private String productModel;
    /**
     * If the reply has no status key, the value stays 0.
     */
    @SerializedName("status")
    private int status;

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /** "1" when the device comes with a service plan. */
    public String getMealPlan() {
        // This is a String, so compare it with the text "1", not with a number.
        return mealPlan;
    }

    public String getModel() {
        return model;
    }

    public String getModelName() {
        return modelName;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductModel() {
        return productModel;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // mealPlan and modelName are left out of this text.
        return "SkyDeviceInfo{deviceName=" + deviceName + ", deviceType=" + deviceType + ", model=" + model
                + ", productKey=" + productKey + ", productModel=" + productModel + ", status=" + status + "}";
    }
}
