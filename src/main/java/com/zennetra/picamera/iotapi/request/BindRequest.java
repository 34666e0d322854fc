/*
 * A bind request whose class annotations give the API version, auth type and path. Its two fields
 * are sent as query parameters.
 */
package com.zennetra.picamera.iotapi.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Binds a device named on its QR code.
 */
@ApiVersion("1.0.3")
@AuthType("iotAuth")
@Path("/awss/time/window/user/bind")
public class BindRequest {
    @QueryName(name = "productKey")
    private String productKey;

    /**
     * The deviceId field goes out under the query name deviceName.
     */
    @QueryName(name = "deviceName")
    private String deviceId;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
