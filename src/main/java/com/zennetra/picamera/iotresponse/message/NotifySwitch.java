/*
 * Holds three boxed integer settings read from the share, device and announcement keys. Boxing
 * lets a missing key stay null, which callers can tell apart from an explicit 0.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.annotations.SerializedName;

public class NotifySwitch {
    @SerializedName("share")
    private Integer share;
    @SerializedName("device")
    private Integer device;
    @SerializedName("announcement")
    private Integer announcement;

    public Integer getAnnouncement() {
        return announcement;
    }

    public Integer getDevice() {
        return device;
    }

    public Integer getShare() {
        return share;
    }

    public void setAnnouncement(Integer announcement) {
        this.announcement = announcement;
    }

    public void setDevice(Integer device) {
        this.device = device;
    }

    public void setShare(Integer share) {
        this.share = share;
    }
}
