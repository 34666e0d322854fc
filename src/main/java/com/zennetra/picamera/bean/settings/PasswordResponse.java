package com.zennetra.picamera.bean.settings;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * The camera's reply with its local access password.
 */
public class PasswordResponse extends CommonResponse {
    @SerializedName("password")
    private String password;

    public String getPassword() {
        return password;
    }
}
