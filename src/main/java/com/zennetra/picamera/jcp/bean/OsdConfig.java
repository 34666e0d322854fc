/*
 * Holds the three display switches and the shown name of an "osdcfg" listing. Each switch has two
 * getters, the raw-key name and a Show name, both returning the same field, while writing goes
 * only through the Show setters.
 */
package com.zennetra.picamera.jcp.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * On-screen display settings, "osdcfg -act list": whether the name, time and bit rate are shown, and the name.
 */
public class OsdConfig {

    @JCPSerializedName("nameen")
    private int nameEn;

    @JCPSerializedName("timeen")
    private int timeEn;

    @JCPSerializedName("bpsen")
    private int bpsEn;

    @JCPSerializedName("name")
    private String name;

    public int getNameEn() {
        return nameEn;
    }

    public int getTimeEn() {
        return timeEn;
    }

    public int getBpsEn() {
        return bpsEn;
    }

    public String getName() {
        return name;
    }

    public int getShowName() {
        return nameEn;
    }

    public int getShowTime() {
        return timeEn;
    }

    public int getShowBitrate() {
        return bpsEn;
    }

    /**
     * Writes nameEn, so getNameEn and getShowName both return the new value. The time and bit-rate
     * setters below work the same way.
     */
    public void setShowName(int show) {
        this.nameEn = show;
    }

    public void setShowTime(int show) {
        this.timeEn = show;
    }

    public void setShowBitrate(int show) {
        this.bpsEn = show;
    }

    public void setName(String name) {
        this.name = name;
    }
}
