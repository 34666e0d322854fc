/*
 * A request whose annotations set the API version, auth type and path; its one field is a query
 * parameter.
 */
package com.zennetra.picamera.iotapi.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Binds the devices of a share code to this user.
 */
@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/scanBindByShareQrCode")
public class ShareRequest {
    /**
     * Sent under the query name qrKey.
     */
    @QueryName(name = "qrKey")
    private String shareCode;

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }
}
