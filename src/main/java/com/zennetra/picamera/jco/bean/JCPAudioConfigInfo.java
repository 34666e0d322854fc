package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Both volumes map to the lowercase keys "involume" and "outvolume", not to the field names.
 */
public class JCPAudioConfigInfo {

    @JCPSerializedName("involume")
    private int inVolume;

    @JCPSerializedName("outvolume")
    private int outVolume;

    public int getInVolume() {
        return inVolume;
    }

    public void setInVolume(int inVolume) {
        this.inVolume = inVolume;
    }

    public int getOutVolume() {
        return outVolume;
    }

    public void setOutVolume(int outVolume) {
        this.outVolume = outVolume;
    }
}
