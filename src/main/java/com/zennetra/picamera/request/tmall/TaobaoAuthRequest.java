/*
 * Asks whether a third-party account is bound; the class annotations give the path, API version
 * and auth type.
 */
package com.zennetra.picamera.request.tmall;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Asks whether a third-party account of this platform is bound.
 */
@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/account/thirdparty/get")
public class TaobaoAuthRequest {
    /**
     * Named platform here but sent as "accountType".
     */
    @QueryName(name = "accountType")
    private String platform;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
