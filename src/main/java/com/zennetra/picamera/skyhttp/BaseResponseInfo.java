package com.zennetra.picamera.skyhttp;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the device server's answers: a result code and a "msg" text.
 */
public class BaseResponseInfo {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
