package com.zennetra.picamera.bean.setting;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

import java.util.Map;

/**
 * Picture option ranges of a Sky NVR channel, keyed by item ("brightness": "0-100").
 */
public class ImageOptionInfo extends CommonResponse {

    @SerializedName("options")
    private Map<String, String> options;

    public Map<String, String> getOptions() {
        return options;
    }
}
