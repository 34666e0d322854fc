/*
 * Gson reads the password from the reply's "password" key; it stays null when the key is missing.
 */
package com.zennetra.picamera.bean.skydata;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * Reply of SK_SETTING_GET_PASSWORD.
 */
public class PasswordResponse extends CommonResponse {

    @SerializedName("password")
    private String password;

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The text includes the password as received.
        return "PasswordResponse{" + "password=" + password + "}";
    }
}
