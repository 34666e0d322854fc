/*
 * Carries three counts that Gson fills from the share, device and announcement keys of a response.
 * The fields are boxed Integers, so each stays null when its key is missing rather than reading as
 * zero, and callers must check before unboxing.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;

public class MessageRecordCountResponse {
    @SerializedName("share")
    private Integer share;
    @SerializedName("device")
    private Integer device;
    @SerializedName("announcement")
    private Integer announcement;

    public Integer getShare() {
        return share;
    }

    public void setShare(Integer share) {
        this.share = share;
    }

    public Integer getDevice() {
        return device;
    }

    public void setDevice(Integer device) {
        this.device = device;
    }

    public Integer getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(Integer announcement) {
        this.announcement = announcement;
    }
}
