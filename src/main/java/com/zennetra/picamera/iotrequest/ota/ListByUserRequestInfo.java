/*
 * Marks a request for the OTA listByUser path that has no parameters, using only its class
 * annotations.
 */
package com.zennetra.picamera.iotrequest.ota;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

@ApiVersion("1.0.2")
@AuthType("iotAuth")
@Path("/thing/ota/listByUser")
public class ListByUserRequestInfo {
}
