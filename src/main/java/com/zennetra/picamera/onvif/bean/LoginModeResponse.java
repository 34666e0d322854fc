package com.zennetra.picamera.onvif.bean;

import com.google.gson.annotations.SerializedName;

import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * Reply of SK_SETTING_GET_LOGINMODE; login mode "1" means the device asks for a password.
 */
public class LoginModeResponse extends CommonResponse {

    @SerializedName("login_mode")
    private String loginMode;

    public String getLoginMode() {
        return loginMode;
    }
}
