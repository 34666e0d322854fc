/*
 * Gson response wrapper mapping the JSON "data" array to a list of SkyworthDeviceInfo on top of
 * BaseResponseInfo; the list stays null when the response has no "data" key.
 */
package com.zennetra.picamera.devicesetting.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.SkyworthDeviceInfo;
import com.zennetra.picamera.skyhttp.BaseResponseInfo;

import java.util.List;

public class MultiDeviceBaseResponse extends BaseResponseInfo {
    @SerializedName("data")
    private List<SkyworthDeviceInfo> deviceInfoList;

    public List<SkyworthDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void setDeviceInfoList(List<SkyworthDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }
}
