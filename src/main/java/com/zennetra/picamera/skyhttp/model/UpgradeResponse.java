/*
 * Maps an upgrade-check reply as code, msg and an UpgradeWrapper payload, all declared here rather
 * than inherited from BaseResponse.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

public class UpgradeResponse {

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private UpgradeWrapper data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(UpgradeWrapper data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UpgradeWrapper getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }


    /**
     * getResultCode and getResult return the same values as getCode and getData; a missing "code"
     * key gives 0, and a missing "data" key gives null.
     */
    public int getResultCode() {
        return getCode();
    }

    public UpgradeWrapper getResult() {
        return getData();
    }
}
