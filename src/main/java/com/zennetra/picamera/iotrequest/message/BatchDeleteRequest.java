/*
 * Request object for the message-centre batch delete call; its path, API version and auth type
 * come from the class annotations.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;
import java.util.List;

/**
 * Deletes several message records by their ids.
 */
@ApiVersion("1.0.0")
@AuthType("iotAuth")
@Path("/message/center/record/batch/delete")
public class BatchDeleteRequest {
    /**
     * Sent under the query name "messageIds"; it stays null until setMessageIds is called. Ids are
     * strings here, although MessageBody holds its id as a long.
     */
    @QueryName(name = "messageIds")
    private List<String> messageIds;

    public List<String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
    }
}
