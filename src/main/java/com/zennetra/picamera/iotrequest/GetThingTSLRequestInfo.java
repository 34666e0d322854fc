package com.zennetra.picamera.iotrequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Asks for the thing model (TSL) of one device by its iotId.
 */
@Path(value = "/thing/tsl/get")
@ApiVersion(value = "1.0.2")
@AuthType(value = "iotAuth")
public class GetThingTSLRequestInfo {
    @QueryName(name = "iotId")
    private String iotId;

    public GetThingTSLRequestInfo(String iotId) {
        this.iotId = iotId;
    }
}
