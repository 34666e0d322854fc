/*
 * Names the home to look up on the /living/home/get path, under version 1.0.0 and auth type
 * iotAuth.
 */
package com.zennetra.picamera.iotrequest.home;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 获取家庭信息
 */

@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/living/home/get")
public class GetHomeInfoRequestInfo {
    /**
     * This is a public field with no accessors, so it is set and read directly.
     */
    @QueryName(name = "homeId")
    public String homeId;
}
