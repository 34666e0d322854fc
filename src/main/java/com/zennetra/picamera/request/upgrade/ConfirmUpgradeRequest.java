package com.zennetra.picamera.request.upgrade;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

import java.util.Collections;
import java.util.List;

/**
 * Confirms the pending firmware upgrade of a device, so the device starts it.
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/living/ota/confirm")
public class ConfirmUpgradeRequest {
    @QueryName(name = "iotIds")
    private List<String> iotIds;

    public void setIotId(String iotId) {
        this.iotIds = Collections.singletonList(iotId);
    }
}
