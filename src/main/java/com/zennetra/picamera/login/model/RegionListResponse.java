/*
 * Gson model of a response whose data field is the list of RegionInfo entries, next to the fields
 * from BaseResponse; the list is null when data is missing.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class RegionListResponse extends BaseResponse {
    @SerializedName("data")
    private List<RegionInfo> data;

    public void setData(List<RegionInfo> data) {
        this.data = data;
    }

    public List<RegionInfo> getData() {
        return data;
    }
}
