/*
 * Response wrapper that adds a list of AccountInfo records, read by Gson from the "data" key, to
 * the fields inherited from BaseResponse.
 */
package com.zennetra.picamera.newcamera.account;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

public class AccountListResp extends BaseResponse {
    public void setData(List<AccountInfo> data) {
        this.data = data;
    }

    public List<AccountInfo> getData() {
        return data;
    }

    @SerializedName("data")
    private List<AccountInfo> data;

}
