package com.zennetra.picamera.bean.capacity;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

import java.util.List;

/**
 * The names of the optional settings a camera reports it supports.
 */
public class CapacityInfo extends CommonResponse {
    @SerializedName("capacity")
    private List<String> capacity;

    public boolean hasCapacity(String name) {
        return capacity != null && capacity.contains(name);
    }
}
