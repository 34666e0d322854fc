/*
 * Marks a request for the session authidentity path that has no parameters, using only its class
 * annotations.
 */
package com.zennetra.picamera.iotrequest.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

@ApiVersion("1.0.1")
@AuthType("iotAuth")
@Path("/user/account/session/authidentity")
public class UserAccountRequestInfo {
}
