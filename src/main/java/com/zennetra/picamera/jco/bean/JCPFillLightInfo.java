/*
 * Maps a fill-light setting under its JCP keys: shine mode, white time, infrared switch mode,
 * begin and end hour and minute, light control, mode, submode, light type, auto mode and
 * brightness. Some getters use other names than their fields: getDelayTime for whiteTime,
 * getInfraredMode for switchMode and getLightMode for lightControl. Only shineMode, whiteTime,
 * switchMode, autoMode and brightness have setters; the schedule times, lightControl, mode,
 * subMode and lightType can only be read.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 *{"shinemode":0,"irswitchmode":0,"whitetime":8}
 */
public class JCPFillLightInfo {
    @JCPSerializedName("shinemode")
    private int shineMode;//补光模式
    @JCPSerializedName("whitetime")
    private int whiteTime;//补光时间
    /**
     * Read through getInfraredMode; its values are not interpreted here.
     */
    @JCPSerializedName("irswitchmode")
    private int switchMode;

    public int getShineMode() {
        return shineMode;
    }

    public void setShineMode(int shineMode) {
        this.shineMode = shineMode;
    }

    public int getDelayTime() {
        return whiteTime;
    }

    public void setWhiteTime(int whiteTime) {
        this.whiteTime = whiteTime;
    }

    public int getInfraredMode() {
        return switchMode;
    }

    public void setSwitchMode(int switchMode) {
        this.switchMode = switchMode;
    }

    /**
     * Begin and end times are separate hour and minute ints, with no setters and no check of their
     * ranges.
     */
    @JCPSerializedName("beginhour")
    private int beginHour;

    @JCPSerializedName("beginmin")
    private int beginMinute;

    @JCPSerializedName("endhour")
    private int endHour;

    @JCPSerializedName("endmin")
    private int endMinute;

    public int getBeginHour() {
        return beginHour;
    }

    public int getBeginMinute() {
        return beginMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    /** The light control the infrared screen writes: 0 light on, 1 auto, 2 infrared. */
    @JCPSerializedName("lightcontrol")
    private int lightControl;

    public int getLightMode() {
        return lightControl;
    }

    @JCPSerializedName("mode")
    private int mode;

    @JCPSerializedName("submode")
    private int subMode;

    @JCPSerializedName("lighttype")
    private int lightType;

    @JCPSerializedName("automode")
    private int autoMode;

    @JCPSerializedName("brightness")
    private int brightness;

    public int getMode() {
        return mode;
    }

    public int getSubMode() {
        return subMode;
    }

    public int getLightType() {
        return lightType;
    }

    public int getAutoMode() {
        return autoMode;
    }

    public void setAutoMode(int autoMode) {
        this.autoMode = autoMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}
