/*
 * Holds the single iotId parameter, marked required, for the account-and-device lookup path under
 * iotAuth.
 */
package com.zennetra.picamera.iotrequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@Path(value = "/uc/getByAccountAndDev")
@ApiVersion(value = "1.0.2")
@AuthType(value = "iotAuth")
public class GetByAccountAndDevRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
