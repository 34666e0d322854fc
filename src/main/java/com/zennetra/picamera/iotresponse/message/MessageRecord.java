package com.zennetra.picamera.iotresponse.message;

/**
 * One message of the message list query; its fields are those of a pushed alarm message.
 */
public class MessageRecord extends AlarmPushMessage {

    /**
     * Creation time of the message in milliseconds.
     */
    public long getTime() {
        return getGmtCreate();
    }
}
