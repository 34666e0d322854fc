package com.zennetra.picamera.bean.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of a device setting reply: an error code such as "C0400" and its message. A reply
 * without an error code is a success.
 */
public class CommonResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    public boolean isSuccess() {
        return success || TextUtils.isEmpty(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "success: " + success + ", code: " + code + ", msg: " + msg;
    }
}
