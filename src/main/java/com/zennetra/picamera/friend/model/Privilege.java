package com.zennetra.picamera.friend.model;

import com.google.gson.annotations.SerializedName;

/**
 * One privilege a friend holds on a shared device: its key and "enable" or "disable".
 */
public class Privilege {
    @SerializedName("key")
    private String key;

    @SerializedName("status")
    private String status;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Privilege() {
    }

    public Privilege(String key, String status) {
        this.key = key;
        this.status = status;
    }
}
