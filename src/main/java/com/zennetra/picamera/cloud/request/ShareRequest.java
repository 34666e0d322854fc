package com.zennetra.picamera.cloud.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Binds the devices of a share QR code to this user; content is the scanned text.
 */
@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/scanBindByShareQrCode")
public class ShareRequest {
    @QueryName(name = "qrKey")
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
