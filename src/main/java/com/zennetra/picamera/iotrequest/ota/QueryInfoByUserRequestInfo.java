/*
 * Carries a single device ID, tagged with the iotId query name, for a request marked with the OTA
 * info query path, API version and iotAuth.
 */
package com.zennetra.picamera.iotrequest.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/thing/ota/info/queryByUser")
public class QueryInfoByUserRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
