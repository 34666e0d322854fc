/*
 * Carries one device ID and one version string, tagged with the iotId and version query names, for
 * a request marked with the OTA progress path, API version and iotAuth auth type. Nothing here
 * checks them, so unset fields stay null.
 */
package com.zennetra.picamera.iotrequest.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/thing/ota/progress/getByUser")
public class GetProgressByUserRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "version")
    private String version;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
