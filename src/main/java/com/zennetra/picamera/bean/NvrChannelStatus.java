/*
 * Describes the state of one numbered channel, with a title, a state code, a product key and a
 * device name, read from JSON and annotated TargetJsonORM.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class NvrChannelStatus {

    /**
     * The JSON keys are capitalized, unlike the field names, so the SerializedName values must
     * match the incoming casing exactly.
     */
    @SerializedName("ChannelTitle")
    private String channelTitle;
    /**
     * channelState and channelNumber are ints and read as 0 when their keys are absent, so 0
     * cannot be told apart from a missing value.
     */
    @SerializedName("ChannelState")
    private int channelState;
    @SerializedName("ChannelNumber")
    private int channelNumber;
    @SerializedName("ProductKey")
    private String productKey;
    @SerializedName("DeviceName")
    private String deviceName;

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public int getChannelState() {
        return channelState;
    }

    public void setChannelState(int channelState) {
        this.channelState = channelState;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    /**
     * Includes all five fields; the String ones print as null when unset.
     */
    @Override
    public String toString() {
        return "NvrChannelStatus{" +
                "channelTitle='" + channelTitle + '\'' +
                ", channelState=" + channelState +
                ", channelNumber=" + channelNumber +
                ", productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
