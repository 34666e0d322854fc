/*
 * Holds one account record that Gson fills from the JSON keys identityId, openId, owned and phone,
 * each kept as a string with plain getters and setters.
 */
package com.zennetra.picamera.newcamera.account;

import com.google.gson.annotations.SerializedName;

public class AccountInfo {
    @SerializedName("identityId")
    private String identityId;
    @SerializedName("openId")
    private String openId;
    /**
     * This field is typed as a String, so callers compare text here rather than a boolean, and
     * Gson fills it from the "owned" key.
     */
    @SerializedName("owned")
    private String owned;
    @SerializedName("phone")
    private String phone;


    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOwned() {
        return owned;
    }

    public void setOwned(String owned) {
        this.owned = owned;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
