/*
 * Request object for deleting one message record; the record is named by a MessageBody.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * Deletes one message record; the body names it.
 */
@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/record/delete")
public class DeleteMessageRequest {
    /**
     * Sent under the name "requestDTO"; it stays null until setBody is called.
     */
    @QueryName(name = "requestDTO")
    private MessageBody body;

    public MessageBody getBody() {
        return body;
    }

    public void setBody(MessageBody body) {
        this.body = body;
    }
}
