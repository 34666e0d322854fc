/*
 * Carries a single iotId value, tagged with @QueryName, for the request named by the class
 * annotations; the field is null until setIotId is called, and there is no other state.
 */
package com.zennetra.picamera.api.cloud;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@AuthType("iotAuth")
@ApiVersion("2.1.2")
@Path("/vision/customer/cloudstorage/presented/get")
public class GetPresentedRequest {
    @QueryName(name = "iotId")
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
