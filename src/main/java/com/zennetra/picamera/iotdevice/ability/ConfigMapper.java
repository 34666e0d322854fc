package com.zennetra.picamera.iotdevice.ability;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Answer of the device ability request: the thing model's ability list as sent.
 */
public class ConfigMapper extends BaseResponse {
    @SerializedName("data")
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }
}
