/*
 * Wraps a MessageRequestDTO for the /message/center/push/record/query path, under version 1.0.1
 * and auth type iotAuth, and also holds a date text string.
 */
package com.zennetra.picamera.iotrequest.message;

import com.zennetra.picamera.annotation.ApiVersion;
import com.zennetra.picamera.annotation.AuthType;
import com.zennetra.picamera.annotation.Path;
import com.zennetra.picamera.annotation.QueryName;

/**
 * 查询消息信息（推送消息）
 */
@ApiVersion("1.0.1")
@AuthType("iotAuth")
@Path("/message/center/push/record/query")
public class QueryMessageRecordRequestInfo {

    /**
     * Only this field carries a QueryName annotation; dateText is a plain field with no query
     * name.
     */
    @QueryName(name = "requestDTO")
    private MessageRequestDTO messageRequestDTO;

    /**
     * 查询的日期文本
     */
    private String dateText;

    public MessageRequestDTO getMessageRequestDTO() {
        return messageRequestDTO;
    }

    public void setMessageRequestDTO(MessageRequestDTO messageRequestDTO) {
        this.messageRequestDTO = messageRequestDTO;
    }

    /**
     * dateText is null until setDateText is called, and its format is not checked here.
     */
    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }
}
