package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Image verification code issued before a sensitive login.
 */
public class SecurityCodeResponse {
    @SerializedName("securityCode")
    private String securityCode;

    public String getSecurityCode() {
        return securityCode;
    }
}
