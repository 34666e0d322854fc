/*
 * Wraps one MessageRequestDTO for the /message/center/record/modify path, under version 1.0.6 and
 * auth type iotAuth.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 修改消息记录
 */
@ApiVersion("1.0.6")
@AuthType("iotAuth")
@Path("/message/center/record/modify")
public class ModifyRecordRequestInfo {

    /**
     * setMessageRequestDTO stores the reference it is given, so changes made to that DTO
     * afterwards show through getMessageRequestDTO.
     */
    @QueryName(name = "requestDTO")
    private MessageRequestDTO messageRequestDTO;

    public void setMessageRequestDTO(MessageRequestDTO messageRequestDTO) {
        this.messageRequestDTO = messageRequestDTO;
    }

    public MessageRequestDTO getMessageRequestDTO() {
        return messageRequestDTO;
    }
}
