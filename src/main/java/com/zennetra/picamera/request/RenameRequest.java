/*
 * Sets a device's nick name. The class annotations give the path, API version and auth type, and
 * each field is sent under the name in its QueryName.
 */
package com.zennetra.picamera.request;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Sets the nick name of a device.
 */
@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/uc/setDeviceNickName")
public class RenameRequest {
    /**
     * Both fields are null until set.
     */
    @QueryName(name = "iotId")
    private String iotId;

    @QueryName(name = "nickName")
    private String nickName;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
