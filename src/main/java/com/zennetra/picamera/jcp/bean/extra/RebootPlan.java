package com.zennetra.picamera.jcp.bean.extra;

import com.zennetra.picamera.annotation.JCPSerializedName;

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

    public String getWeekFlags() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
