/*
 * Wraps one MessageRequestDTO for the /message/center/record/delete path, under version 1.0.6 and
 * auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 删除消息记录
 */

@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/record/delete")
public class DeleteMessageRecordRequestInfo {

    /**
     * The query name is requestDTO while the field is messageRequestDTO. The count, modify and
     * physical delete classes use this same name and type.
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
