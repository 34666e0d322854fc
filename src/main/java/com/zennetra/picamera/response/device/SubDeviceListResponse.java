/*
 * Gson maps one page of a gateway's sub-devices onto this class by the SerializedName keys.
 */
package com.zennetra.picamera.response.device;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.device.DeviceSummary;

import java.util.List;

/**
 * One page of the sub-devices bound under a gateway.
 */
public class SubDeviceListResponse {

    @SerializedName("total")
    private int total;

    /**
     * Read from "data"; null if the key is missing.
     */
    @SerializedName("data")
    private List<DeviceSummary> deviceList;

    public int getTotal() {
        return total;
    }

    public List<DeviceSummary> getDeviceList() {
        return deviceList;
    }
}
