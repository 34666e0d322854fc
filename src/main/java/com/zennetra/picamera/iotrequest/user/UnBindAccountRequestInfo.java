/*
 * Carries one device ID, tagged with the iotId query name, for a request marked with the
 * unbindAccountAndDev path, API version and iotAuth.
 */
package com.zennetra.picamera.iotrequest.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/uc/unbindAccountAndDev")
public class UnBindAccountRequestInfo {

    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
