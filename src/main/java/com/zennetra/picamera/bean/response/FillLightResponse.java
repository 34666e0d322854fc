/*
 * Used both to read the fill light settings and, after changes through its setters, to send them
 * back. Every field is an int that stays 0 when its key is missing from the JSON. beginTime is
 * reached under two names: getBeginTime/setBeginTime and getStartTime/setStartTime read and write
 * the same field. dayNightMode and fillLightMode have no setter, so they keep the parsed value, or
 * 0 in an object built in code.
 */
package com.zennetra.picamera.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Fill light settings of a camera channel (SK_SETTING_GET/SET_FILLLIGHT): light mode, brightness, the
 * delay before the light goes off and the night time window.
 */
public class FillLightResponse extends CommonResponse {

    @SerializedName("shine_mode")
    private int shineMode;

    @SerializedName("brightness")
    private int brightness;

    @SerializedName("brightness_mode")
    private int brightnessMode;

    @SerializedName("delay_time")
    private int delayTime;

    @SerializedName("day_night_mode")
    private int dayNightMode;

    @SerializedName("infrared_mode")
    private int infraredMode;

    @SerializedName("fill_light_mode")
    private int fillLightMode;

    @SerializedName("mode")
    private int mode;

    /**
     * The only field behind two getter and setter pairs; its JSON key stays begin_time whichever
     * pair is used.
     */
    @SerializedName("begin_time")
    private int beginTime;

    @SerializedName("end_time")
    private int endTime;

    public int getShineMode() {
        return shineMode;
    }

    public void setShineMode(int shineMode) {
        this.shineMode = shineMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightnessMode() {
        return brightnessMode;
    }

    public void setBrightnessMode(int brightnessMode) {
        this.brightnessMode = brightnessMode;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDayNightMode() {
        return dayNightMode;
    }

    public int getInfraredMode() {
        return infraredMode;
    }

    public void setInfraredMode(int infraredMode) {
        this.infraredMode = infraredMode;
    }

    public int getFillLightMode() {
        return fillLightMode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Returns the same value as getBeginTime.
     */
    public int getStartTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * Writes beginTime, so a later setBeginTime call overrides it, and the other way round.
     */
    public void setStartTime(int startTime) {
        this.beginTime = startTime;
    }
}
