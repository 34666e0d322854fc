/*
 * Holds human-shape detection settings that Gson reads from and writes to JSON. Each field is
 * bound to a fixed JSON key through SerializedName, so Java fields can be renamed without changing
 * the wire format, but the string keys must stay as they are. The on/off flag lives in the
 * FeatureSwitch superclass and is read through getEnable. The rest of the class only stores and
 * returns the values, with no checks or conversions.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * Primitive fields stay 0 when their key is absent, because Gson builds the object through the
 * implicit no-argument constructor and skips missing keys.
 */
@TargetJsonORM
public class DetectHumanConfig extends FeatureSwitch {
    @SerializedName("indoor")
    private int indoor;
    @SerializedName("thresh")
    private int thresh;
    @SerializedName("level")
    private int level;
    /**
     * The JSON key is all lowercase ("screenenable") while the Java field is camel case; the same
     * pattern holds for humandistance, mbdesc and timestrategy.
     */
    @SerializedName("screenenable")
    private int screenEnable;
    @SerializedName("humandistance")
    private int humanDistance;
    @SerializedName("drag")
    private int drag;
    /**
     * Has no initializer, so it stays null when "mbdesc" is missing, unlike timeStrategy below.
     */
    @SerializedName("mbdesc")
    private String mbDesc;
    @SerializedName("blink")
    private int blink;
    @SerializedName("alarm_type")
    private int alarmType;
    @SerializedName("alarm_enable")
    private int alarmEnable;
    @SerializedName("white_light")
    private int whiteLight;
    @SerializedName("duration")
    private int duration;
    /**
     * Starts as an empty string, so a payload without "timestrategy" leaves it empty rather than
     * null.
     */
    @SerializedName("timestrategy")
    private String timeStrategy = "";

    public void setMbDesc(String mbDesc) {
        this.mbDesc = mbDesc;
    }

    public int getAlarmEnable() {
        return alarmEnable;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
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

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public int getDrag() {
        return drag;
    }

    public void setDrag(int drag) {
        this.drag = drag;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHumanDistance() {
        return humanDistance;
    }

    public void setHumanDistance(int humanDistance) {
        this.humanDistance = humanDistance;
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

    public void setScreenEnable(int screenEnable) {
        this.screenEnable = screenEnable;
    }

    public int getScreenEnable() {
        return screenEnable;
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
     * Prints the inherited enable flag first through getEnable, since that field is not declared
     * here; a null mbDesc appears as the text null between quotes.
     */
    @Override
    public String toString() {
        return "DetectHumanConfig{" +
                "enable=" + getEnable() +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", screenEnable=" + screenEnable +
                ", humanDistance=" + humanDistance +
                ", drag=" + drag +
                ", mbdesc='" + mbDesc + '\'' +
                ", blink=" + blink +
                ", alarmType=" + alarmType +
                ", alarmEnable=" + alarmEnable +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
