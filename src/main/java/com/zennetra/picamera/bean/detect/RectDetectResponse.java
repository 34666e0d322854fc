/*
 * Gson-mapped reply that extends CommonResponse with a flat set of detection settings read from
 * the server. Each private field is bound to one JSON key by @SerializedName and exposed through a
 * plain getter and setter. No field is validated or derived from another. The numeric settings are
 * all ints and timestrategy stays a raw String, so values pass through unchanged. toString prints
 * every field declared in this class.
 */
package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

public class RectDetectResponse extends CommonResponse {

    @SerializedName("enable")
    private int enable;
    @SerializedName("indoor")
    private int indoor;
    /**
     * When a key is missing from the JSON, Gson leaves the int at 0, so callers cannot tell an
     * absent value from an explicit 0.
     */
    @SerializedName("thresh")
    private int thresh;
    @SerializedName("level")
    private int level;
    @SerializedName("blink")
    private int blink;
    /**
     * The eight keys x0/y0 through x3/y3 form four coordinate pairs, stored and returned as
     * separate ints; nothing here checks their order or range.
     */
    @SerializedName("x0")
    private int x0;
    @SerializedName("y0")
    private int y0;
    @SerializedName("x1")
    private int x1;
    @SerializedName("y1")
    private int y1;
    @SerializedName("x2")
    private int x2;
    @SerializedName("y2")
    private int y2;
    @SerializedName("x3")
    private int x3;
    @SerializedName("y3")
    private int y3;
    @SerializedName("dir")
    private int dir;
    /**
     * Enter and leave settings arrive as two independent enable/type pairs, each read from its own
     * key.
     */
    @SerializedName("enter_alarm_enable")
    private int enterAlarmEnable;
    @SerializedName("enter_alarm_type")
    private int enterAlarmType;
    @SerializedName("leave_alarm_enable")
    private int leaveAlarmEnable;
    @SerializedName("leave_alarm_type")
    private int leaveAlarmType;
    @SerializedName("white_light")
    private int whiteLight;
    @SerializedName("duration")
    private int duration;
    /**
     * timestrategy is kept as an unparsed String; it is null when the key is absent, and its
     * format is left to whatever code reads it.
     */
    @SerializedName("timestrategy")
    private String timeStrategy;

    public int getBlink() {
        return blink;
    }

    public void setBlink(int blink) {
        this.blink = blink;
    }

    public void setTimeStrategy(String timeStrategy)
    {
        this.timeStrategy=timeStrategy;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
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

    public void  setWhiteLight(int whiteLight)
    {
        this.whiteLight=whiteLight;
    }

    public int getWhiteLight() {
        return whiteLight;
    }

    /**
     * The coordinate accessors only copy single values, so changing one point never adjusts any
     * other.
     */
    public void setX0(int x0) { this.x0 = x0;     }

    public int getX0() { return x0; }

    public void setX1(int x1) {
        this.x1 = x1;
    }

    public int getX1() { return x1; }

    public void setX2(int x2) {
        this.x2 = x2;
    }

    public int getX2() { return x2; }

    public void setX3(int x3) { this.x3 = x3;}

    public int getX3() { return x3; }

    public void setY0(int y0) {
        this.y0 = y0;
    }

    public int getY0() { return y0; }

    public void setY1(int y1) {
        this.y1 = y1;
    }

    public int getY1() {    return y1;  }

    public void setY2(int y2) {        this.y2 = y2;    }

    public int getY2() { return y2; }

    public void setY3(int y3) {        this.y3 = y3;    }

    public int getY3() { return y3; }

    /**
     * Does not call super.toString, so the fields inherited from CommonResponse are left out;
     * timeStrategy is wrapped in single quotes, and a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "VGRectDetectResp{" +
                "enable=" + enable +
                ", indoor=" + indoor +
                ", thresh=" + thresh +
                ", level=" + level +
                ", blink=" + blink +
                ", x0=" + x0 +
                ", y0=" + y0 +
                ", x1=" + x1 +
                ", y1=" + y1 +
                ", x2=" + x2 +
                ", y2=" + y2 +
                ", x3=" + x3 +
                ", y3=" + y3 +
                ", dir=" + dir +
                ", enterAlarmEnable=" + enterAlarmEnable +
                ", enterAlarmType=" + enterAlarmType +
                ", leaveAlarmEnable=" + leaveAlarmEnable +
                ", leaveAlarmType=" + leaveAlarmType +
                ", whiteLight=" + whiteLight +
                ", duration=" + duration +
                ", timeStrategy='" + timeStrategy + '\'' +
                '}';
    }
}
