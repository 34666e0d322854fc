/*
 * Holds a user's account, nickname and avatar URL; Gson fills the three string fields from JSON
 * keys of the same names, and the accessors read or replace them.
 */
package com.zennetra.picamera.iotdevice;

import com.google.gson.annotations.SerializedName;

/**
 * The IoT account of the signed-in user.
 */
public class UserInfo {
    /**
     * The SerializedName keys pin the JSON names, so renaming a field keeps the wire format.
     */
    @SerializedName("account")
    private String account;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("avatarUrl")
    private String avatarUrl;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Stores the value as given; null or empty text is not rejected.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
