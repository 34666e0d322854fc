/*
 * Maps a reply whose "data" key holds a SimCardInfo; getData is null when that key is missing or
 * null.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class SimCardResponse extends BaseResponse {
    @SerializedName("data")
    private SimCardInfo data;

    public void setData(SimCardInfo data) {
        this.data = data;
    }

    public SimCardInfo getData() {
        return data;
    }
}
