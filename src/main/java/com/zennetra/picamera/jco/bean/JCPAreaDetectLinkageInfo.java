/*
 * Holds the sounden flag of a linkage setting; getSoundEnable returns it unchanged as an int, not
 * as a boolean.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * {"sounden":0}
 */
public class JCPAreaDetectLinkageInfo {

    @JCPSerializedName("sounden")
    private int sounden;

    public int getSoundEnable() {
        return sounden;
    }

    public void setSounden(int sounden) {
        this.sounden = sounden;
    }
}
