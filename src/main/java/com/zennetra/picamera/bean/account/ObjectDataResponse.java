/*
 * Gson response wrapper whose "data" JSON key carries a DownloadFile payload alongside the fields
 * inherited from BaseResponse.
 */
package com.zennetra.picamera.bean.account;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.DownloadFile;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class ObjectDataResponse extends BaseResponse {
    @SerializedName("data")
    private DownloadFile data;

    public void setData(DownloadFile data) {
        this.data = data;
    }

    public DownloadFile getData() {
        return data;
    }
}
