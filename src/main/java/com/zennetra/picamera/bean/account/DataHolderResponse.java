/*
 * Gson response wrapper whose "data" JSON key carries a UserInfo2 payload alongside the fields
 * inherited from BaseResponse.
 */
package com.zennetra.picamera.bean.account;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class DataHolderResponse extends BaseResponse {
    @SerializedName("data")
    private UserInfo2 data;

    public void setData(UserInfo2 data) {
        this.data = data;
    }

    public UserInfo2 getData() {
        return data;
    }
}
