package com.zennetra.picamera.jcp.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Audio input or output of a camera, "xptaudioin/xptaudioout -act list": its mode is the switch
 * the set writes ("-act set -enable"), 0 built-in, 1 external.
 */
public class AudioIoConfig {

    @JCPSerializedName("enable")
    private int enable;

    public int getEnable() {
        return enable;
    }

    public int getMode() {
        return enable;
    }

    public int getAudioOutMode() {
        return enable;
    }
}
