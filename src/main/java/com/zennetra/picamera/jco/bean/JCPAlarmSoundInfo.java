/*
 * Maps the alarm_type and time keys of a device setting, as in the example above, through the JCP
 * field annotation. getSoundType reads the same field as getAlarmType, so the two always agree.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * {"alarm_type":0,"time":20}
 */

public class JCPAlarmSoundInfo {

    @JCPSerializedName("alarm_type")
    private int alarmType;

    @JCPSerializedName("time")
    private int time;


    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The alarm sound: 1 alarm, 2 dog bark, 3 and up others. */
    public int getSoundType() {
        return alarmType;
    }
}
