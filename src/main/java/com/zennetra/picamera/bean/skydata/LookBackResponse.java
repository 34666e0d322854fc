package com.zennetra.picamera.bean.skydata;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * Reply of SK_SETTING_GET_LOOKBACK_VIDEO_URL: the playback url of the camera's recordings.
 */
public class LookBackResponse extends CommonResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LookBackResponse{" + "url=" + url + "}";
    }
}
