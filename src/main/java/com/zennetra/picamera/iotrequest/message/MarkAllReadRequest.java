package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;

/**
 * Marks every message of the account as read. Takes no parameters.
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/message/center/record/all/read")
public class MarkAllReadRequest {
}
