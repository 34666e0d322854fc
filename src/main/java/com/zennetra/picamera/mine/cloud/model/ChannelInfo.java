/*
 * JSON shape of one NVR channel returned by getChannelList. The SerializedName keys fix the JSON
 * names, so renaming a Java field keeps the keys the page reads.
 */
package com.zennetra.picamera.mine.cloud.model;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo {
    /**
     * Holds the child camera's sparse-array key, not its position in the list.
     */
    @SerializedName("channelNumber")
    private int channelNumber;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("iotId")
    private String iotId;

    @SerializedName("productKey")
    private String productKey;

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }
}
