package com.zennetra.picamera.jcp.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Automatic reboot of a recorder, "autoreboot -act list": switch, day of the week and hour.
 */
public class AutoRebootConfig {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("day")
    private int day;

    @JCPSerializedName("hour")
    private int hour;

    public int getEnable() {
        return enable;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }
}
