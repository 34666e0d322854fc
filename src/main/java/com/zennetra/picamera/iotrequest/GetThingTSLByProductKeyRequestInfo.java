/*
 * Holds the productKey and deviceName parameters for a thing TSL request. The class has no getters
 * or setters, so values come only from the constructor.
 */
package com.zennetra.picamera.iotrequest;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

@Path(value = "/thing/tsl/getByProducyKey")
@ApiVersion(value = "1.0.2")
@AuthType(value = "iotAuth")
public class GetThingTSLByProductKeyRequestInfo {
    @QueryName(name = "productKey")
    private String productKey;
    @QueryName(name = "deviceName")
    private String deviceName;

    /**
     * Leaves both fields null, and with no setters they stay null on an instance built this way.
     */
    public GetThingTSLByProductKeyRequestInfo()
    {
    }

    public GetThingTSLByProductKeyRequestInfo(String productKey,String deviceName)
    {
        this.productKey = productKey;
        this.deviceName = deviceName;
    }
}
