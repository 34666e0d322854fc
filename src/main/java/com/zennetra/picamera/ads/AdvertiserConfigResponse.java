/*
 * Gson body of the advertiser configuration answer; the status fields are inherited from
 * BaseResponse.
 */
package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Answer of the advertiser configuration request.
 */
public class AdvertiserConfigResponse extends BaseResponse {
    @SerializedName("data")
    private AdvertiserConfig data;

    public AdvertiserConfig getData() {
        // Null when the JSON answer has no "data" member.
        return data;
    }
}
