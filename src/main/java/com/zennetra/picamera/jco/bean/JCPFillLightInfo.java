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
    @JCPSerializedName("irswitchmode")
    private int switchMode;

    public int getShineMode() {
        return shineMode;
    }

    public void setShineMode(int shineMode) {
        this.shineMode = shineMode;
    }

    public int getWhiteTime() {
        return whiteTime;
    }

    public void setWhiteTime(int whiteTime) {
        this.whiteTime = whiteTime;
    }

    public int getSwitchMode() {
        return switchMode;
    }

    public void setSwitchMode(int switchMode) {
        this.switchMode = switchMode;
    }
}
