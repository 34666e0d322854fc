/*
 * Holds a response whose JSON "data" field is deserialized by Gson into a single SkyDeviceInfo,
 * alongside whatever BaseResponse carries.
 */
package com.zennetra.picamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class BeanResponse extends BaseResponse {

    /**
     * Gson fills this from the JSON key "data"; it stays null when the key is absent.
     */
    @SerializedName("data")
    private SkyDeviceInfo data;

    public void setData(SkyDeviceInfo data) {
        this.data = data;
    }

    public SkyDeviceInfo getData() {
        return data;
    }
}
