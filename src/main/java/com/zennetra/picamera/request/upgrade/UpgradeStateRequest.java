package com.zennetra.picamera.request.upgrade;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Asks how far a device's upgrade to the given firmware version has got.
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/living/ota/progress/get")
public class UpgradeStateRequest {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "version")
    private String version;

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
