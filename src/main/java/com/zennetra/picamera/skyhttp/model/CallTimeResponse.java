/*
 * Maps a reply whose "data" object carries a remaining call time; Gson fills the inner
 * CallTimeInfo, and getData returns null when the reply has no "data" key.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class CallTimeResponse extends BaseResponse {
    @SerializedName("data")
    private CallTimeInfo data;

    public CallTimeInfo getData() {
        return data;
    }

    public class CallTimeInfo {
        @SerializedName("remainCallTime")
        private int remainCallTime;

        public int getRemainCallTime() {
            return remainCallTime;
        }
    }
}
