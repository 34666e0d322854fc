/*
 * Holds one "objectdetect" listing in fields filled through their JCPSerializedName keys. Most
 * fields have a getter and setter. alarmEnable, markEnable and markType are only readable, so they
 * keep the value read or 0. getSensitivity is a second name for thresh.
 */
package com.zennetra.picamera.jcp.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Vehicle detection settings, "objectdetect -act list".
 */
public class CarDetectConfig {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("thresh")
    private int thresh;

    @JCPSerializedName("screenenable")
    private int screenEnable;

    /**
     * The area description is kept as the raw device string, with no parsing into regions here.
     */
    @JCPSerializedName("mbdesc")
    private String mbDesc;

    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    /**
     * A String here, while JCPAreaDetectInfo holds its "trigger" key as an int. Code copying
     * between the two must convert.
     */
    @JCPSerializedName("trigger")
    private String trigger;

    /**
     * No setters for this field or the two mark fields below, so writing them back needs another
     * type.
     */
    @JCPSerializedName("alarmenable")
    private int alarmEnable;

    @JCPSerializedName("markenable")
    private int markEnable;

    @JCPSerializedName("marktype")
    private int markType;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getThresh() {
        return thresh;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }

    /**
     * Same value as getThresh.
     */
    public int getSensitivity() {
        return thresh;
    }

    public int getScreenEnable() {
        return screenEnable;
    }

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public String getMbDesc() {
        return mbDesc;
    }

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public int getMarkEnable() {
        return markEnable;
    }

    public int getMarkType() {
        return markType;
    }
}
