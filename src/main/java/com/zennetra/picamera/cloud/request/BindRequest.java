package com.zennetra.picamera.cloud.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Binds a device that joined the network inside the time window.
 */
@ApiVersion("1.0.3")
@AuthType("iotAuth")
@Path("/awss/time/window/user/bind")
public class BindRequest {
    @QueryName(name = "productKey")
    private String productKey;

    @QueryName(name = "deviceName")
    private String deviceName;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
