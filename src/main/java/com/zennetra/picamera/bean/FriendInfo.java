/*
 * Represents a friend record from JSON, pairing the friend's id and name with the DeviceInfo3
 * entries listed under that friend.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendInfo {

    @SerializedName("friendId")
    private String friendId;
    @SerializedName("friendName")
    private String friendName;
    @SerializedName("devices")
    private List<DeviceInfo3> devices;

    /**
     * Returns the stored list itself, so changes to it show in this object; null when the JSON had
     * no devices key.
     */
    public List<DeviceInfo3> getDevices() {
        return devices;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setDevices(List<DeviceInfo3> devices) {
        this.devices = devices;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendName() {
        return friendName;
    }

}
