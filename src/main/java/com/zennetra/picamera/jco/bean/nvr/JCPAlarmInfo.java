/*
 * Holds the on/off state of four detection features as plain ints. Each field carries a
 * JCPSerializedName key of the form "<section>:enable", and the section part matches a command
 * name in JCPConstants (humandetectcfg, mdmbcfg, vgrect, vgline).
 */
package com.zennetra.picamera.jco.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPAlarmInfo {
    /**
     * Values are stored exactly as given, because no setter limits them to 0 or 1.
     */
    @JCPSerializedName(value = "humandetectcfg:enable")
    private int humanDetectEnable; //human detection
    @JCPSerializedName(value = "mdmbcfg:enable")
    private int motionDetectEnable; //motion detection
    @JCPSerializedName(value = "vgrect:enable")
    private int areaDetectEnable; //area detection
    @JCPSerializedName(value = "vgline:enable")
    private int crossBorderEnable; // cross border detection

    public int getHumanDetectEnable() {
        return humanDetectEnable;
    }

    public void setHumanDetectEnable(int humanDetectEnable) {
        this.humanDetectEnable = humanDetectEnable;
    }

    public int getMotionDetectEnable() {
        return motionDetectEnable;
    }

    public void setMotionDetectEnable(int motionDetectEnable) {
        this.motionDetectEnable = motionDetectEnable;
    }

    public int getAreaDetectEnable() {
        return areaDetectEnable;
    }

    public void setAreaDetectEnable(int areaDetectEnable) {
        this.areaDetectEnable = areaDetectEnable;
    }

    public int getCrossBorderEnable() {
        return crossBorderEnable;
    }

    public void setCrossBorderEnable(int crossBorderEnable) {
        this.crossBorderEnable = crossBorderEnable;
    }

    /**
     * Prints the four flags as name:value pairs in brackets, e.g.
     * [humanDetectEnable:1,motionDetectEnable:0,areaDetectEnable:0,crossBorderEnable:1].
     */
    @Override
    public String toString() {
        return "[" +
                "humanDetectEnable:" + humanDetectEnable +
                ",motionDetectEnable:" + motionDetectEnable +
                ",areaDetectEnable:" + areaDetectEnable +
                ",crossBorderEnable:" + crossBorderEnable +
                "]";
    }

    /**
     * Alias of getCrossBorderEnable: both read crossBorderEnable, the field keyed vgline:enable.
     */
    public int getCrossDetectEnable() {
        return getCrossBorderEnable();
    }
}
