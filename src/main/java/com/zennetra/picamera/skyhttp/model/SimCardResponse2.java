/*
 * Maps the JSON data array of a BaseResponse to a list of SimCardInfo2, which is null if data is
 * absent.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * The SIM cards of a device.
 */
public class SimCardResponse2 extends BaseResponse {
    @SerializedName("data")
    private List<SimCardInfo2> simCards;

    public List<SimCardInfo2> getSimCards() {
        return simCards;
    }
}
