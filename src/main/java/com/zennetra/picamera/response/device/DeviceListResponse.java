/*
 * Gson maps one page of bound devices onto this class by the SerializedName keys.
 */
package com.zennetra.picamera.response.device;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.friend.DeviceInfo2;

import java.util.List;

/**
 * One page of the devices bound to the signed-in account.
 */
public class DeviceListResponse {

    /**
     * 0 if the key is missing.
     */
    @SerializedName("total")
    private int total;

    @SerializedName("pageNo")
    private int pageNo;

    @SerializedName("pageSize")
    private int pageSize;

    /**
     * The list comes from the "data" key, and a missing key leaves it null, so check before
     * iterating.
     */
    @SerializedName("data")
    private List<DeviceInfo2> devices;

    public int getTotal() {
        return total;
    }

    public List<DeviceInfo2> getDevices() {
        return devices;
    }
}
