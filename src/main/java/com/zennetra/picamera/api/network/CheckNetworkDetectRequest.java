/*
 * Carries a single iotId value, tagged with @QueryName, for the request named by the class
 * annotations; it stays null until setIotId is called.
 */
package com.zennetra.picamera.api.network;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("1.0.0")
@Path("/vision/customer/network/detect/check")
public class CheckNetworkDetectRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
