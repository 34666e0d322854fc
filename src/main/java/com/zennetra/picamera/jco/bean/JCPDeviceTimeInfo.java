package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Device clock of a camera, "timecfg -act list": its time zone id and its current time.
 */
public class JCPDeviceTimeInfo {

    @JCPSerializedName("timezone")
    private int timezoneId;

    @JCPSerializedName("time")
    private String timeText;

    public int getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(int timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }
}
