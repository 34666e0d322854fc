/*
 * Maps a reply whose "data" key is a JSON array of MonitorDevice entries; getData is null when
 * that key is absent.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * 监控列表获取
 */
public class MonitorListResp extends BaseResponse{
    @SerializedName("data")
    private List<MonitorDevice> data;

    public void setData(List<MonitorDevice> data) {
        this.data = data;
    }

    public List<MonitorDevice> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Labels the list monitorInfoList and relies on List.toString, which prints each entry
        // through MonitorDevice.toString.
        return "MonitorListResp{" +
                "monitorInfoList=" + data +
                '}';
    }
}
