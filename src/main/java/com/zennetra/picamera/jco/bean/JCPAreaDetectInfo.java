/*
 * Holds one "vgrect" listing in fields filled through their JCPSerializedName keys, including a
 * four-corner rectangle that can only be read here. Several accessors are second names for one
 * field. getSensitivity reads thresh, the DetectDirection pair shares direction with the Direction
 * pair, and the AreaIndoor pair shares indoor with the Indoor pair. Writing through either name
 * therefore changes what both getters return.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Area (rectangle) detection settings, "vgrect -act list": the four corners, sensitivity, time strategy, blink and trigger settings.
 */
public class JCPAreaDetectInfo {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("thresh")
    private int thresh;

    @JCPSerializedName("level")
    private int level;

    @JCPSerializedName("indoor")
    private int indoor;

    /**
     * The device key "blink" lands in blinkMode, and "trigger" and "dir" are renamed the same way
     * below.
     */
    @JCPSerializedName("blink")
    private int blinkMode;

    @JCPSerializedName("dir")
    private int direction;

    @JCPSerializedName("trigger")
    private int triggerMode;

    /**
     * Kept as the raw device string; nothing in this class parses it.
     */
    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    @JCPSerializedName("sounden")
    private int soundEnable;

    /**
     * Device keys count corners from 0 while the fields count from 1. So "x0"/"y0" fill x1/y1 and
     * "x3"/"y3" fill x4/y4, and getX1 returns the device's x0.
     */
    @JCPSerializedName("x0")
    private int x1;

    @JCPSerializedName("y0")
    private int y1;

    @JCPSerializedName("x1")
    private int x2;

    @JCPSerializedName("y1")
    private int y2;

    @JCPSerializedName("x2")
    private int x3;

    @JCPSerializedName("y2")
    private int y3;

    @JCPSerializedName("x3")
    private int x4;

    @JCPSerializedName("y3")
    private int y4;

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
     * Same value as getThresh; setThresh is the only way to change it.
     */
    public int getSensitivity() {
        return thresh;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIndoor() {
        return indoor;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public int getBlinkMode() {
        return blinkMode;
    }

    public void setBlinkMode(int blinkMode) {
        this.blinkMode = blinkMode;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(int triggerMode) {
        this.triggerMode = triggerMode;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public int getSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(int soundEnable) {
        this.soundEnable = soundEnable;
    }

    /**
     * The corners have no setters, so a new instance reads 0 for each until filled through the
     * JCPSerializedName mapping.
     */
    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public int getX3() {
        return x3;
    }

    public int getY3() {
        return y3;
    }

    public int getX4() {
        return x4;
    }

    public int getY4() {
        return y4;
    }

    /**
     * Reads and writes the same field as getDirection/setDirection.
     */
    public int getDetectDirection() {
        return direction;
    }

    public void setDetectDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Reads and writes the same field as getIndoor/setIndoor.
     */
    public int getAreaIndoor() {
        return indoor;
    }

    public void setAreaIndoor(int indoor) {
        this.indoor = indoor;
    }
}
