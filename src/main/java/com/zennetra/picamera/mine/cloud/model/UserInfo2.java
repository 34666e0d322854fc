/*
 * JSON payload that NavigationHandler.getUserInfo returns to web pages. It holds the session token
 * and phone alongside fixed tenant and app keys and the region's country code.
 */
package com.zennetra.picamera.mine.cloud.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo2 {
    /**
     * Left null when no user is logged in, in which case Gson omits the token and phone keys
     * entirely.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("tenantId")
    private String tenantId;

    @SerializedName("phone")
    private String phone;

    @SerializedName("appKey")
    private String appKey;

    @SerializedName("countryCode")
    private String countryCode;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
