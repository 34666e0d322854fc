/*
 * Holds the occlusion detection switch, level and threshold, the alarm switch and type, and the
 * white light switch, duration and time strategy, in a form Gson can read and write. getWhiteLight
 * and getSwitchEnable both read the white_light value.
 */
package com.zennetra.picamera.bean;

import com.zennetra.picamera.annotation.TargetJsonORM;
import com.google.gson.annotations.SerializedName;

/**
 * Lens occlusion detection of a camera (property OcclusionDetect) with its alarm and alarm light settings.
 */
@TargetJsonORM
public class DeviceLightConfig {

    @SerializedName("enable")
    private int enable;

    @SerializedName("level")
    private int level;

    @SerializedName("thresh")
    private int thresh;

    @SerializedName("alarm_enable")
    private int alarmEnable;

    @SerializedName("alarm_type")
    private int alarmType;

    /**
     * JSON white_light lands in switchEnable, and the Java name does not follow the key.
     */
    @SerializedName("white_light")
    private int switchEnable;

    @SerializedName("duration")
    private int whiteLightDuration;

    @SerializedName("timestrategy")
    private String timeStrategy;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThresh() {
        return thresh;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getSwitchEnable() {
        return switchEnable;
    }

    public void setSwitchEnable(int switchEnable) {
        this.switchEnable = switchEnable;
    }

    /**
     * This is a second getter for switchEnable, so both getters always return the same value.
     */
    public int getWhiteLight() {
        return switchEnable;
    }

    public int getWhiteLightDuration() {
        return whiteLightDuration;
    }

    public void setWhiteLightDuration(int whiteLightDuration) {
        this.whiteLightDuration = whiteLightDuration;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }
}
