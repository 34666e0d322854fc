package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Data capacity of a cellular device's SIM card.
 */
public class StorageCapacityResponse extends BaseResponse {
    @SerializedName("data")
    private SimCardInfo2 data;

    public SimCardInfo2 getData() {
        return data;
    }
}
