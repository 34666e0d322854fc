package com.zennetra.picamera.jcp.bean.extra;

import com.zennetra.picamera.annotation.JCPSerializedName;
import com.zennetra.picamera.bean.aliprotocol.RebootSchedule;

/**
 * Scheduled reboot, "xptrebootplan -act list": switch, time of day and repeat days.
 */
public class RebootPlan {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("time")
    private int time;

    @JCPSerializedName("repeat")
    private String repeat;

    public int getEnable() {
        return enable;
    }

    public int getSwitch() {
        return enable;
    }

    public void setSwitch(int enable) {
        this.enable = enable;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    /** The repeat days as seven flags, Monday first; null while no repeat days were read. */
    public boolean[] getWeekFlags() {
        if (repeat == null) {
            return null;
        }
        RebootSchedule schedule = new RebootSchedule();
        schedule.setRepeatDays(repeat);
        return schedule.getRepeatDayFlags();
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
