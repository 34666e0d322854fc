/*
 * Wraps one MessageRequestDTO for the /message/center/record/delete/physical path, under version
 * 1.0.6 and auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 物理删除消息(将删除的消息标志不可恢复的)
 */

@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/record/delete/physical")
public class PhysicalDeleteRecordRequestInfo {

    /**
     * This class differs from DeleteMessageRecordRequestInfo only in its path; the field, query
     * name and version are the same.
     */
    @QueryName(name = "requestDTO")
    private MessageRequestDTO messageRequestDTO;


    public MessageRequestDTO getMessageRequestDTO() {
        return messageRequestDTO;
    }

    public void setMessageRequestDTO(MessageRequestDTO messageRequestDTO) {
        this.messageRequestDTO = messageRequestDTO;
    }
}
