/*
 * Holds an intrusion-detection settings block that Gson maps field by field through the
 * @SerializedName keys. Each value has a plain getter and setter, with no logic between them.
 * Unlike DetectPetConfig, it does not extend FeatureSwitch and keeps its own enable field.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class IntrusionDetectConfig {

    /**
     * Stored as an int under the key enable. This class does not limit it to 0 and 1.
     */
    @SerializedName(value = "enable")
    private int enable;

    @SerializedName(value = "level")
    private int level;

    @SerializedName(value = "blink")
    private int blink;

    @SerializedName(value = "indoor")
    private int indoor;

    /**
     * thresh and level are stored side by side as separate values.
     */
    @SerializedName(value = "thresh")
    private int thresh;

    /**
     * The Java name differs from the key, so the JSON must use dir for Gson to fill this field.
     */
    @SerializedName(value = "dir")
    private int direction;

    @SerializedName(value = "duration")
    private int duration;

    /**
     * An empty string, not null, when the object is created with new. setTimeStrategy can still
     * store null.
     */
    @SerializedName(value = "timestrategy")
    private String timeStrategy = "";

    /**
     * Four x/y pairs numbered 0 to 3, each with its own JSON key and accessor pair. The class
     * keeps them as separate ints and checks no range or order among them.
     */
    @SerializedName(value = "x0")
    private int x0;
    @SerializedName(value = "x1")
    private int x1;
    @SerializedName(value ="x2")
    private int x2;
    @SerializedName(value = "x3")
    private int x3;
    @SerializedName(value = "y0")
    private int y0;
    @SerializedName(value = "y1")
    private int y1;
    @SerializedName(value = "y2")
    private int y2;
    @SerializedName(value = "y3")
    private int y3;

    /**
     * Entry and exit alarms each have their own type and enable value, so changing one leaves the
     * other as it was.
     */
    @SerializedName(value = "enter_alarm_type")
    private int enterAlarmType;

    @SerializedName(value = "enter_alarm_enable")
    private int enterAlarmEnable;

    @SerializedName(value = "leave_alarm_type")
    private int leaveAlarmType;

    @SerializedName(value = "leave_alarm_enable")
    private int leaveAlarmEnable;

    /**
     * Like the other int settings, this is 0 when its JSON key is absent.
     */
    @SerializedName(value = "white_light")
    private int whiteLight;

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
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

    public int getEnterAlarmEnable() {
        return enterAlarmEnable;
    }

    public void setEnterAlarmEnable(int enterAlarmEnable) {
        this.enterAlarmEnable = enterAlarmEnable;
    }

    public int getEnterAlarmType() {
        return enterAlarmType;
    }

    public void setEnterAlarmType(int enterAlarmType) {
        this.enterAlarmType = enterAlarmType;
    }

    public int getIndoor() {
        return indoor;
    }

    public void setIndoor(int indoor) {
        this.indoor = indoor;
    }

    public int getLeaveAlarmEnable() {
        return leaveAlarmEnable;
    }

    public void setLeaveAlarmEnable(int leaveAlarmEnable) {
        this.leaveAlarmEnable = leaveAlarmEnable;
    }

    public int getLeaveAlarmType() {
        return leaveAlarmType;
    }

    public void setLeaveAlarmType(int leaveAlarmType) {
        this.leaveAlarmType = leaveAlarmType;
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

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setWhiteLight(int whiteLight) {
        this.whiteLight = whiteLight;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    public void setX0(int x) {
        this.x0 = x;
    }

    public int getX0() {
        return x0;
    }

    public void setX1(int x) {
        this.x1 = x;
    }

    public int getX1() {
        return x1;
    }

    public void setX2(int x) {
        this.x2 = x;
    }

    public int getX2() {
        return x2;
    }

    public void setX3(int x) {
        this.x3 = x;
    }

    public int getX3() {
        return x3;
    }

    public void setY0(int y) {
        this.y0 = y;
    }

    public int getY0() {
        return y0;
    }

    public void setY1(int y) {
        this.y1 = y;
    }

    public int getY1() {
        return y1;
    }

    public void setY2(int y) {
        this.y2 = y;
    }

    public int getY2() {
        return y2;
    }

    public void setY3(int y) {
        this.y3 = y;
    }

    public int getY3() {
        return y3;
    }

}
