/*
 * Holds the NVR channel list that Gson maps to and from JSON under the key ChannelList. Each entry
 * carries a channel number, product key and device name. The outer class only wraps the list, and
 * each entry is a plain bean marked with TargetJsonORM.
 */
package com.zennetra.picamera.iotdevice.nvr;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.List;

public class NVRChannelInfoList {

    /**
     * Stays null when the JSON has no ChannelList key, so callers of the getter must handle null
     * as well as an empty list.
     */
    @SerializedName(value = "ChannelList")
    private List<NVRChannelInfo> nvrChannelInfoList;

    public List<NVRChannelInfo> getNVRChannelInfoList() {
        return nvrChannelInfoList;
    }

    public void setNvrChannelInfoList(List<NVRChannelInfo> nvrChannelInfoList) {
        this.nvrChannelInfoList = nvrChannelInfoList;
    }

    @TargetJsonORM
    public static class NVRChannelInfo {

        /**
         * A missing ChannelNumber leaves this at 0, which looks the same as an explicit channel 0.
         */
        @SerializedName(value = "ChannelNumber")
        private int channelNumber;

        @SerializedName(value = "ProductKey")
        private String productKey;

        @SerializedName(value = "DeviceName")
        private String deviceName;

        public int getChannelNumber() {
            return channelNumber;
        }

        public void setChannelNumber(int channelNumber) {
            this.channelNumber = channelNumber;
        }

        public String getProductKey() {
            return productKey;
        }

        public void setProductKey(String productKey) {
            this.productKey = productKey;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

    }
}
