package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Maps the device's audio settings under their JCP keys: input and output volume, codec type, and
 * the input and output source. Only the two volumes have setters. codeType, audioInMode and mode
 * have only getters, so their values come from whatever fills fields by their JCP keys.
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

    /**
     * Read through getCodeType; the class gives no meaning to its values.
     */
    @JCPSerializedName("codetype")
    private int codeType;

    /** 0 built-in microphone, 1 external input */
    @JCPSerializedName("inputtype")
    private int audioInMode;

    /** 0 built-in speaker, 1 external output */
    @JCPSerializedName("outputtype")
    private int mode;

    public int getCodeType() {
        return codeType;
    }

    public int getAudioInMode() {
        return audioInMode;
    }

    public int getMode() {
        return mode;
    }
}
