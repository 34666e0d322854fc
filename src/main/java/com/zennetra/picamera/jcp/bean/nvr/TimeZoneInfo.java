package com.zennetra.picamera.jcp.bean.nvr;

/**
 * One entry of the device time zone table (assets timezone/JGTimeZone.json): the id the device
 * takes, the shown name and the offset in minutes (sign as in -rawOffset/60000, UTC+8 is -480).
 */
public class TimeZoneInfo {

    private int id;
    private String name;
    private int offset;
    private String zoneId;

    public int getId() {
        return id;
    }

    public int getTimeZoneId() {
        return id;
    }

    /** The Java time zone id, such as "Asia/Shanghai". */
    public String getZoneId() {
        return zoneId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }
}
