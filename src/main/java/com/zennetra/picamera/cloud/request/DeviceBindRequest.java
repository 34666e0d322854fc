package com.zennetra.picamera.cloud.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Binds a device that joined the network or was found on it, with the token it reported.
 */
@ApiVersion("1.0.8")
@AuthType("iotAuth")
@Path("/awss/token/user/bind")
public class DeviceBindRequest {
    @QueryName(name = "productKey")
    private String productKey;

    @QueryName(name = "deviceName")
    private String deviceName;

    @QueryName(name = "token")
    private String token;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
