/*
 * Request object for marking one message record read; the record and its flag travel in a
 * MessageBody.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Marks one message record read; the body names it.
 */
@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/record/modify")
public class MarkReadRequest {
    /**
     * Sent under the name "requestDTO". The class has no getter, so the body is only written here.
     */
    @QueryName(name = "requestDTO")
    private MessageBody body;

    public void setBody(MessageBody body) {
        this.body = body;
    }

    /**
     * Assigns the same field as setBody, so whichever of the two is called last wins.
     */
    public void setMessageBody(MessageBody body) {
        this.body = body;
    }
}
