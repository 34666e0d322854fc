package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * Answer to setting a friend's privileges: the identity the devices are shared to.
 */
public class FriendIdentityResponse extends BaseResponse {
    @SerializedName("identityId")
    private String identityId;

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}
