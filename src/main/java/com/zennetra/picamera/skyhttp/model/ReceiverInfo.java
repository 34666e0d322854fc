/*
 * Gson-mapped entry of a TV call's receiver list, with a getter and setter for each JSON field of
 * the same name. TvCallInfo holds a list of these as receiverList.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * One party a TV call goes to: who it is, of which type, and the device it answers on.
 */
public class ReceiverInfo {
    @SerializedName("receiverId")
    private String receiverId;
    /**
     * Kept as the server's string; this class checks no values.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("alias")
    private String alias;
    @SerializedName("avatar")
    private String avatar;
    /**
     * A raw string; this class does not parse any structure inside it.
     */
    @SerializedName("deviceInfo")
    private String deviceInfo;

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
