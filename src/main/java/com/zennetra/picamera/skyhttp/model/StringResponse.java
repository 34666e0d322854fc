/*
 * Maps a reply whose "data" value is a single string, alongside whatever BaseResponse maps; a
 * missing key leaves getData returning null.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Description: 字符串结果
 */

public class StringResponse extends BaseResponse {
    @SerializedName("data")
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
