package com.zennetra.picamera.request.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

/**
 * Reads the account of the signed-in user. Takes no parameters.
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/user/account/info/get")
public class UserInfoRequest {
}
