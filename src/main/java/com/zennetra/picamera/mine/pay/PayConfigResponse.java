/*
 * Holds a response whose "data" object Gson maps into a WxPayConfig, next to the fields inherited
 * from BaseResponse.
 */
package com.zennetra.picamera.mine.pay;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class PayConfigResponse extends BaseResponse {
    @SerializedName("data")
    private WxPayConfig data;

    public void setData(WxPayConfig data) {
        this.data = data;
    }

    public WxPayConfig getData() {
        return data;
    }
}
