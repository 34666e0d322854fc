/*
 * Wraps a device-detail reply as a top-level code, msg and DeviceDetail payload, declaring these
 * itself rather than extending BaseResponse.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

public class DeviceDetailResponse {

    /**
     * A missing "code" key leaves the int at 0, and a missing "data" key leaves getData null.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private DeviceDetail data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DeviceDetail data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DeviceDetail getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
