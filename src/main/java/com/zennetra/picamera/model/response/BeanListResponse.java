/*
 * Holds a response whose JSON "data" field is deserialized by Gson into a list of SkyDeviceInfo,
 * alongside whatever BaseResponse carries.
 */
package com.zennetra.picamera.model.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class BeanListResponse extends BaseResponse {

    /**
     * Gson maps the JSON key "data" onto this field; it stays null when the key is absent.
     */
    @SerializedName("data")
    private List<SkyDeviceInfo> data;

    public void setData(List<SkyDeviceInfo> data) {
        this.data = data;
    }

    public List<SkyDeviceInfo> getData() {
        return data;
    }
}
