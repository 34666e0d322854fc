/*
 * Maps an infrared setting under its JCP keys, as in the example above: switch mode, the
 * webturnonlux value, and a begin and end time as hour and minute. Two getters are renamed,
 * getIrEnable returning switchMode and getPwmValue returning webTurnonLux, while their setters
 * keep the field names. All six fields have setters.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 *{"irswitchmode":0,"webturnonlux":50,"beginhour":0,"beginmin":40,"endhour":5,"endmin":30}
 */
public class JCPInfraredInfo {

    @JCPSerializedName("irswitchmode")
    private int switchMode;//补光模式

    @JCPSerializedName("webturnonlux")
    private int webTurnonLux;//LUX值

    /**
     * Hours and minutes are separate ints; nothing here checks their ranges or that the begin time
     * comes before the end time.
     */
    @JCPSerializedName("beginhour")
    private int beginHour;

    @JCPSerializedName("beginmin")
    private int beginMinute;

    @JCPSerializedName("endhour")
    private int endHour;

    @JCPSerializedName("endmin")
    private int endMinute;


    public int getIrEnable() {
        return switchMode;
    }

    public void setSwitchMode(int switchMode) {
        this.switchMode = switchMode;
    }

    public int getPwmValue() {
        return webTurnonLux;
    }

    public void setWebTurnonLux(int webTurnonLux) {
        this.webTurnonLux = webTurnonLux;
    }

    public int getBeginHour() {
        return beginHour;
    }

    public void setBeginHour(int beginHour) {
        this.beginHour = beginHour;
    }

    public int getBeginMinute() {
        return beginMinute;
    }

    public void setBeginMinute(int beginMinute) {
        this.beginMinute = beginMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }
}
