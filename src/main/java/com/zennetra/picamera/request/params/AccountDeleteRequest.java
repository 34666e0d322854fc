package com.zennetra.picamera.request.params;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

/**
 * Deletes the account of the signed-in user. Takes no parameters.
 */
@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/account/unregister")
public class AccountDeleteRequest {
}
