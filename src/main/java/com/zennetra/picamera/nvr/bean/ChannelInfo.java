/*
 * Holds one NVR channel as Gson reads or writes it: its number, the device name and product key of
 * the camera on it, whether that device exists, its OSD name and an inside model code.
 */
package com.zennetra.picamera.nvr.bean;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo {

	/**
	 * Each field maps to the JSON key of the same name.
	 */
	@SerializedName("channelNumber")
	private int channelNumber;

	@SerializedName("deviceName")
	private String deviceName;

	@SerializedName("productKey")
	private String productKey;

	@SerializedName("deviceExist")
	private boolean deviceExist;

	@SerializedName("osdName")
	private String osdName;

	@SerializedName("insideModelCode")
	private String insideModelCode;

	/**
	 * The arguments run channelNumber, productKey, deviceName, osdName, deviceExist,
	 * insideModelCode, which is not the field order; productKey and deviceName are both strings,
	 * so swapping them still compiles.
	 */
	public ChannelInfo(int channelNumber, String productKey, String deviceName, String osdName, boolean deviceExist,
			String insideModelCode) {
		this.channelNumber = channelNumber;
		this.productKey = productKey;
		this.deviceName = deviceName;
		this.osdName = osdName;
		this.deviceExist = deviceExist;
		this.insideModelCode = insideModelCode;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceExist(boolean deviceExist) {
		this.deviceExist = deviceExist;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setInsideModelCode(String insideModelCode) {
		this.insideModelCode = insideModelCode;
	}

	public String getInsideModelCode() {
		return insideModelCode;
	}

	public void setOsdName(String osdName) {
		this.osdName = osdName;
	}

	public String getOsdName() {
		return osdName;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public String getProductKey() {
		return productKey;
	}

	public boolean isDeviceExist() {
		return deviceExist;
	}
}
