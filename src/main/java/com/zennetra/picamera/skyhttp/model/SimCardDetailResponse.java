package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Detail of the SIM card in use by a device.
 */
public class SimCardDetailResponse extends BaseResponse {
    @SerializedName("data")
    private SimCardInfo2 data;

    public SimCardInfo2 getData() {
        return data;
    }
}
