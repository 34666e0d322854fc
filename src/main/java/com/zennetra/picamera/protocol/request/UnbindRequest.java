/*
 * Request to unbind a device from the account. The annotations give its API version, auth type and
 * path, and iotId names the device.
 */
package com.zennetra.picamera.protocol.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Unbinds the device from the user.
 */
@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/unbindAccountAndDev")
public class UnbindRequest {
    /**
     * Sent as the query parameter iotId.
     */
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
