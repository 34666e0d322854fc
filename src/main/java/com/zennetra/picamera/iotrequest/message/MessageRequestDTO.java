/*
 * Holds the filters and paging of one message-center record request as plain fields written
 * through setters. Only type and messageType can be read back in this class.
 */
package com.zennetra.picamera.iotrequest.message;

/**
 * The requestDTO object of the message-center record requests: which messages (type, message
 * type, target, device, read state, creation time range) and which page.
 */
public class MessageRequestDTO {
    private String type;
    private String messageType;
    private String target;
    private String iotId;
    private String appKey;
    /**
     * Boxed, so it stays null until setIsRead is called. The setter takes an int, so once set it
     * cannot go back to null.
     */
    private Integer isRead;
    /**
     * Both bounds are boxed Longs and stay null unless a caller sets them.
     */
    private Long startCreateTime;
    private Long endCreateTime;
    /**
     * pageNo and pageSize start as null. Their int setters autobox, so after a call they always
     * hold a number.
     */
    private Integer pageNo;
    private Integer pageSize;
    private Long id;
    private String targetValue;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setStartCreateTime(Long startCreateTime) {
        this.startCreateTime = startCreateTime;
    }

    public void setEndCreateTime(Long endCreateTime) {
        this.endCreateTime = endCreateTime;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }
}
