/*
 * Holds one device's details as Gson reads them from JSON, each field bound through
 * @SerializedName to a key of the same name. Every field has a plain getter and setter with no
 * checks, so values pass through exactly as parsed or set. DeviceDetailResponse carries one of
 * these as its data.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

public class DeviceDetail {

    /**
     * Versions, times, addresses and identifiers are all kept as raw strings; nothing here parses
     * or validates them, so any format check falls to the caller.
     */
    @SerializedName("softVersion")
    private String softVersion;
    @SerializedName("area")
    private String area;
    @SerializedName("deviceTypeId")
    private String deviceTypeId;
    @SerializedName("orderNo")
    private String orderNo;
    /**
     * activeTime and importTime stay as the server's text, so ordering or comparing them needs
     * parsing outside this class.
     */
    @SerializedName("activeTime")
    private String activeTime;
    @SerializedName("vendorId")
    private String vendorId;
    @SerializedName("snNo")
    private String snNo;
    @SerializedName("deviceNo")
    private String deviceNo;
    @SerializedName("lcIp")
    private String lcIp;
    @SerializedName("network")
    private String network;
    /**
     * wiredMac and wirelessMac are separate keys, so a reply may carry either, both or neither;
     * each absent key leaves its field null.
     */
    @SerializedName("wiredMac")
    private String wiredMac;
    @SerializedName("wirelessMac")
    private String wirelessMac;
    @SerializedName("customerSnNo")
    private String customerSnNo;
    @SerializedName("hardVersion")
    private String hardVersion;
    @SerializedName("boxNo")
    private String boxNo;
    @SerializedName("customerId")
    private String customerId;
    /**
     * offerInfoId is the only numeric field and is a boxed Long, so a reply without this key
     * leaves it null rather than 0.
     */
    @SerializedName("offerInfoId")
    private Long offerInfoId;
    @SerializedName("lct")
    private String lct;
    @SerializedName("importTime")
    private String importTime;

    public String getActiveTime() {
        return activeTime;
    }

    /**
     * Accepts null, which gives the same state as a reply that lacked the key.
     */
    public void setOfferInfoId(Long offerInfoId) {
        this.offerInfoId = offerInfoId;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerSnNo() {
        return customerSnNo;
    }

    public void setCustomerSnNo(String customerSnNo) {
        this.customerSnNo = customerSnNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getImportTime() {
        return importTime;
    }

    public void setImportTime(String importTime) {
        this.importTime = importTime;
    }

    public String getLcIp() {
        return lcIp;
    }

    public void setLcIp(String lcIp) {
        this.lcIp = lcIp;
    }

    public String getLct() {
        return lct;
    }

    public void setLct(String lct) {
        this.lct = lct;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    /**
     * Returns the boxed value unchanged, so null reaches the caller and unboxing it there needs a
     * check first.
     */
    public Long getOfferInfoId() {
        return offerInfoId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setSnNo(String snNo) {
        this.snNo = snNo;
    }

    public String getSnNo() {
        return snNo;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setWiredMac(String wiredMac) {
        this.wiredMac = wiredMac;
    }

    public String getWiredMac() {
        return wiredMac;
    }

    public void setWirelessMac(String wirelessMac) {
        this.wirelessMac = wirelessMac;
    }

    public String getWirelessMac() {
        return wirelessMac;
    }
}
