/*
 * Gson response wrapper whose "data" field becomes one SkyworthDeviceInfo beside the
 * BaseResponseInfo fields; setDeviceBase writes the same field that the getter reads.
 */
package com.zennetra.picamera.devicesetting.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.SkyworthDeviceInfo;
import com.zennetra.picamera.skyhttp.BaseResponseInfo;

public class DeviceBaseResponse  extends BaseResponseInfo {
    @SerializedName("data")
    private SkyworthDeviceInfo skyworthDeviceInfo;

    public SkyworthDeviceInfo getSkyworthDeviceInfo() {
        return skyworthDeviceInfo;
    }

    public void setDeviceBase(SkyworthDeviceInfo skyworthDeviceInfo) {
        this.skyworthDeviceInfo = skyworthDeviceInfo;
    }
}
