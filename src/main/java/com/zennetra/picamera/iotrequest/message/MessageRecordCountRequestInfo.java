/*
 * Wraps one MessageRequestDTO for the /message/center/record/messagetype/count path, under version
 * 1.0.6 and auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 获取消息记录数
 */

@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/record/messagetype/count")
public class MessageRecordCountRequestInfo {

    /**
     * This class shares the requestDTO query name and the MessageRequestDTO type with the delete,
     * modify and physical delete classes, so one filled DTO can be set on any of them.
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
