/*
 * Gson envelope for a device's data card: a status code, a message and a success flag around one
 * SimCardInfo2 payload. It only holds what Gson parsed, and nothing here ties data to success.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The data card (4G SIM) of a device with its remaining traffic.
 */
public class CardInfoResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("success")
    private boolean success;

    /**
     * Null when the JSON has no data field, so callers check it before reading the card.
     */
    @SerializedName("data")
    private SimCardInfo2 data;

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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SimCardInfo2 getData() {
        return data;
    }

    public void setData(SimCardInfo2 data) {
        this.data = data;
    }
}
