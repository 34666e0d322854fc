/*
 * Gson model of a token response whose data holds a TokenInfo; WechatLogin fails the login when
 * data is null.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class TokenResponse extends BaseResponse {
    @SerializedName("data")
    private TokenInfo data;

    public void setData(TokenInfo data) {
        this.data = data;
    }

    public TokenInfo getData() {
        return data;
    }
}
