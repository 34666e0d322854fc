package com.zennetra.picamera.request.tmall;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Binds the Tmall account the auth code came from to this user.
 */
@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/account/taobao/bind")
public class AuthorizeRequest {
    @QueryName(name = "authCode")
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
