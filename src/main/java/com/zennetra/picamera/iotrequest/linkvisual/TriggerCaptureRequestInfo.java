/*
 * Carries a device iotId for the /vision/customer/picture/trigger path, under version 2.0.0 and
 * auth type iotAuth. iotId is its only field.
 */
package com.zennetra.picamera.iotrequest.linkvisual;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 触发抓拍
 */

@ApiVersion("2.0.0")
@AuthType("iotAuth")
@Path("/vision/customer/picture/trigger")
public class TriggerCaptureRequestInfo {
    /**
     * iotId is null until setIotId runs.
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
