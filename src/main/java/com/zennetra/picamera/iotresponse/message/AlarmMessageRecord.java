package com.zennetra.picamera.iotresponse.message;

/**
 * One alarm message record of the message record query; its fields are those of a pushed alarm
 * message.
 */
public class AlarmMessageRecord extends AlarmPushMessage {

    /**
     * Alarm type from the extension parameters, 0 when the record carries none.
     */
    public int getAlarmType() {
        AlarmExtData extData = getExtData();
        if (extData == null || extData.getExtParam() == null) {
            return 0;
        }
        return extData.getExtParam().getAlarmType();
    }
}
