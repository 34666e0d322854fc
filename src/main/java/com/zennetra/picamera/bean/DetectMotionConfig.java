/*
 * Holds motion-detection settings mapped to JSON by Gson through SerializedName keys. The shape
 * follows the human-detection settings, but the enable flag is declared directly on this class
 * rather than inherited. It also carries no screenenable, humandistance or drag keys. Values are
 * stored and returned unchanged.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * Stands alone with no superclass, so code written against FeatureSwitch cannot take this type.
 */
@TargetJsonORM
public class DetectMotionConfig {
    /**
     * Declared here under the same "enable" key that the human-detection class gets from its
     * superclass; it is 0 when the key is absent.
     */
    @SerializedName("enable")
    private int enable;
    @SerializedName("indoor")
    private int indoor;
    @SerializedName("thresh")
    private int thresh;
    @SerializedName("level")
    private int level;
    @SerializedName("blink")
    private int blink;
    @SerializedName("alarm_type")
    private int alarmType;
    /**
     * Left null when "mbdesc" is missing, since it has no initializer.
     */
    @SerializedName("mbdesc")
    private String mbDesc;
    @SerializedName("alarm_enable")
    private int alarmEnable;
    @SerializedName("white_light")
    private int whiteLight;
    @SerializedName("duration")
    private int duration;
    /**
     * Defaults to an empty string so that a payload without "timestrategy" leaves a non-null
     * value.
     */
    @SerializedName("timestrategy")
    private String timeStrategy = "";

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(int alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getIndoor() {
        return indoor;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMbDesc() {
        return mbDesc;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    public int getThresh() {
        return thresh;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    /**
     * Lists the fields in declaration order; mbDesc and timeStrategy are wrapped in single quotes
     * so that empty and null values can be told apart.
     */
    @Override
    public String toString() {
        return "DetectMotionConfig{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", blink=" + blink +
                ", alarmType=" + alarmType +
                ", mbdesc='" + mbDesc + '\'' +
                ", alarmEnable=" + alarmEnable +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
