/*
 * Unbinds a third-party account; the class annotations give the path, API version and auth type.
 */
package com.zennetra.picamera.request.tmall;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Unbinds the third-party account of this platform.
 */
@ApiVersion("1.0.5")
@AuthType("iotAuth")
@Path("/account/thirdparty/unbind")
public class TaobaoUnbindRequest {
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
