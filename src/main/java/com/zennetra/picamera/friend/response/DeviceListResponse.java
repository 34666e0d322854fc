package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.skyhttp.BaseResponse;
import java.util.List;

/**
 * The privileges the user holds on each device shared with him.
 */
public class DeviceListResponse extends BaseResponse {
    @SerializedName("data")
    private List<DevicePrivileges> data;

    public List<DevicePrivileges> getData() {
        return data;
    }

    public void setData(List<DevicePrivileges> data) {
        this.data = data;
    }
}
