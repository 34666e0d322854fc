package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * One preset position of a camera, one "#"-separated record of "presetcfg -act list". Its index is the preset id the pan-tilt commands take.
 */
public class JCPPreset {

    @JCPSerializedName("index")
    private int index;

    @JCPSerializedName("enable")
    private int enable;

    private int status;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPresetId() {
        return index;
    }

    public void setPresetId(int index) {
        this.index = index;
    }

    public int getId() {
        return index;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId(int index) {
        this.index = index;
    }

    /** Kind of entry in the preset list (a preset or the add button). */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
