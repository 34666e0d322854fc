package com.zennetra.picamera.iotrequest.message;

/**
 * The requestDTO object naming one message record and the read state to set on it.
 */
public class MessageBody {
    private long messageId;
    private String type;
    private String messageType;
    private Integer isRead;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    /** Same as setIsRead: 1 read, 0 unread. */
    public void setReadFlag(int readFlag) {
        this.isRead = readFlag;
    }

    /** Same as setIsRead: 1 read, 0 unread. */
    public void setStatus(Integer status) {
        this.isRead = status;
    }
}
