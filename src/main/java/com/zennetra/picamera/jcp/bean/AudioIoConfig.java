package com.zennetra.picamera.jcp.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Audio input or output of a camera, "xptaudioin/xptaudioout -act list": switch and mode
 * (0 built-in, 1 external).
 */
public class AudioIoConfig {

    @JCPSerializedName("enable")
    private int enable;

    @JCPSerializedName("mode")
    private int mode;

    public int getEnable() {
        return enable;
    }

    public int getMode() {
        return mode;
    }

    public int getAudioOutMode() {
        return mode;
    }
}
