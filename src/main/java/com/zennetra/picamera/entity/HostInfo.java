package com.zennetra.picamera.entity;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.database.TbDeviceProductInfo;

/**
 * What the vendor cloud knows about a camera: its type ("IPC" or "NVR"), maker code, models and
 * serial number. Cell is "1" for a camera with a cellular modem.
 */
public class HostInfo {

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("manufacturerCode")
    private String manufacturerCode;

    @SerializedName("productKey")
    private String productKey;

    @SerializedName("model")
    private String model;

    @SerializedName("deviceModel")
    private String deviceModel;

    @SerializedName("displayModel")
    private String displayModel;

    @SerializedName("insideModel")
    private String insideModel;

    @SerializedName("productType")
    private String productType;

    @SerializedName("nvrType")
    private String nvrType;

    @SerializedName("productMorphology")
    private String productMorphology;

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("simCardId")
    private String simCardId;

    @SerializedName("cell")
    private String cell;

    public HostInfo() {
    }

    /**
     * The vendor's product record read as host info. Product and NVR type are the maker code
     * ("03" or "22"), the model is the outside model and the display model the inside one; cell is
     * "1" for a camera the device list shows on a cellular network.
     */
    public HostInfo(TbDeviceProductInfo info, boolean cellular) {
        this.cell = cellular ? "1" : "0";
        this.deviceId = info.getDeviceId();
        this.deviceType = info.getDeviceType();
        this.manufacturerCode = info.getManufacturerCode();
        this.productKey = info.getProductKey();
        this.model = info.getOutsideModel();
        this.deviceModel = info.getOutsideModel();
        this.displayModel = info.getInsideModel();
        this.insideModel = info.getInsideModel();
        this.productType = info.getManufacturerCode();
        this.nvrType = info.getManufacturerCode();
        this.serialNumber = info.getSerializeNumber();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDisplayModel() {
        return displayModel;
    }

    public String getInsideModel() {
        return insideModel;
    }

    public String getProductType() {
        return productType;
    }

    public String getNvrType() {
        return nvrType;
    }

    public String getProductMorphology() {
        return productMorphology;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSimCardId() {
        return simCardId;
    }

    public String getCell() {
        return cell;
    }

    /** Same flag as getCell. */
    public String getCellularFlag() {
        return cell;
    }
}
