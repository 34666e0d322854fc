/*
 * Carries one device iotId for the /message/center/device/notice/list path, under version 1.0.6
 * and auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/device/notice/list")
public class GetDeviceNoticeListRequestInfo {
    /**
     * iotId is null until setIotId runs, and no other value is carried.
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
