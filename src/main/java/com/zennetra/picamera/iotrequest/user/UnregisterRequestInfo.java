/*
 * Marks an account unregister request that has no parameters, using its path, API version and auth
 * type annotations.
 */
package com.zennetra.picamera.iotrequest.user;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("account/unregister")
public class UnregisterRequestInfo {
}
