/*
 * Maps a motion-detection setting under its JCP keys: enable flag, threshold, the mbdesc area
 * string, level and time strategy. getSensitivity returns thresh and getMdmbDesc returns mbdesc,
 * so each pair of getters always agrees. Both strings are held as given and are not parsed here.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * {"enable":1,"thresh":1,"mbdesc":"[eeeeeeeeeeeeeeeeeeeddddddddddddddddfffg   ]","level":4}
 */

public class JCPMotionDetectInfo {

    @JCPSerializedName("enable")
    private int enable;//是否使能

    @JCPSerializedName("thresh")
    private int thresh;//灵敏度

    @JCPSerializedName("mbdesc")
    private String mbdesc;//运动侦测区域

    @JCPSerializedName("level")
    private int level;//移动物体大小

    @JCPSerializedName("timestrategy")
    private String timeStrategy;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getMbdesc() {
        return mbdesc;
    }

    public void setMbdesc(String mbdesc) {
        this.mbdesc = mbdesc;
    }

    public int getThresh() {
        return thresh;
    }

    public void setThresh(int thresh) {
        this.thresh = thresh;
    }


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    /** Sensitivity is the threshold. */
    public int getSensitivity() {
        return thresh;
    }

    /**
     * Same field as getMbdesc under another name.
     */
    public String getMdmbDesc() {
        return mbdesc;
    }
}
