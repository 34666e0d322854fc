/*
 * Gson target for a response that carries a result code, a message, a success flag and a
 * DeviceTripletInfo payload under "data". Getters expose each field, and toString prints all four
 * for logging.
 */
package com.zennetra.picamera.newcamera.device;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DeviceTripletInfo;

public class DeviceTripletInfoResp {
    @SerializedName("code")
    private int code;
    /**
     * The JSON key is "data" but the field name differs, so this annotation is what links the two;
     * if the key is absent, Gson leaves this field null.
     */
    @SerializedName("data")
    private DeviceTripletInfo deviceTripletInfo;
    @SerializedName("msg")
    private String msg;
    @SerializedName("success")
    private boolean success;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


    public void setDeviceTripletInfo(DeviceTripletInfo deviceTripletInfo) {
        this.deviceTripletInfo = deviceTripletInfo;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DeviceTripletInfo getDeviceTripletInfo() {
        return deviceTripletInfo;
    }


    public String getMsg() {
        return msg;
    }


    public boolean isSuccess() {
        return success;
    }


    @Override
    public String toString() {
        // The fields print in the order code, success, payload, msg, and the payload prints
        // through its own toString.
        return "DeviceTripletInfoResp{" +
                "code=" + code +
                ", success=" + success +
                ", deviceTripletInfo=" + deviceTripletInfo +
                ", msg='" + msg + "'" +
                '}';
    }
}
