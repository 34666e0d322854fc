/*
 * Holds an NVR channel list read from JSON: Gson fills the "ChannelList" array into ChannelItem
 * objects, each mapping capitalized keys onto a channel number, device name and product key, with
 * no checks on any value.
 */
package com.zennetra.picamera.iotdevice.nvr;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.List;

/**
 *    NVR 通道列表
 */
public class ChannelListBean {
    /**
     * Gson leaves this null when the JSON has no ChannelList key, so callers must null-check
     * before iterating.
     */
    @SerializedName("ChannelList")
    private List<ChannelItem> channelList;

    public List<ChannelItem> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<ChannelItem> channelList) {
        this.channelList = channelList;
    }


    @TargetJsonORM
    public static class ChannelItem {
        /**
         * A primitive int, so a missing ChannelNumber key reads back as 0 rather than null, and
         * channel 0 cannot be told apart from an absent number.
         */
        @SerializedName("ChannelNumber")
        private int channelNumber;

        @SerializedName("DeviceName")
        private String deviceName;

        @SerializedName("ProductKey")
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

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getProductKey() {
            return productKey;
        }

    }



}
