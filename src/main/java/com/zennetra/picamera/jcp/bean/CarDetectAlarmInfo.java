/*
 * Holds the switch, threshold, time strategy and mbdesc area string of a line-crossing listing.
 * getSensitivity is a second name that reads thresh, so setThresh changes both.
 */
package com.zennetra.picamera.jcp.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Alarm part of the line-crossing settings ("vgline -act list") as the vehicle and pet screens read it.
 */
public class CarDetectAlarmInfo {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("thresh")
    private int thresh;

    /**
     * Raw device text; not parsed here.
     */
    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    /**
     * The device key "mbdesc" is stored under the name detectArea. CarDetectConfig keeps the same
     * key as mbDesc.
     */
    @JCPSerializedName("mbdesc")
    private String detectArea;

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
     * Returns thresh itself, with no scaling.
     */
    public int getSensitivity() {
        return thresh;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public String getDetectArea() {
        return detectArea;
    }

    public void setDetectArea(String detectArea) {
        this.detectArea = detectArea;
    }
}
