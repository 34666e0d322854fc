/*
 * Gson model of a response whose data object carries a single expireTime string, next to the code
 * and message that BaseResponse supplies.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class ExpireTimeResponse extends BaseResponse {

    @SerializedName("data")
    private ExpireTimeData data;

    public void setData(ExpireTimeData data) {
        this.data = data;
    }

    public ExpireTimeData getData() {
        return data;
    }

    public static final class ExpireTimeData {
        /**
         * Kept as the raw JSON string; no date parsing happens here.
         */
        @SerializedName("expireTime")
        private String expireTime;

        public String getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }
    }
}
