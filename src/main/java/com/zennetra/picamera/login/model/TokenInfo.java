/*
 * Token payload that adds openid and unionid to the fields of BaseTokenInfo. WechatLogin sets its
 * register flag to true when openid is null or empty.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.auth.BaseTokenInfo;

public class TokenInfo extends BaseTokenInfo {

    @SerializedName("openid")
    private String openid;
    @SerializedName("unionid")
    private String unionid;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
