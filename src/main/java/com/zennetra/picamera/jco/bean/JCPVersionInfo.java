package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Version record of a camera, "version -act list".
 */
public class JCPVersionInfo {

    @JCPSerializedName("sn")
    private String sn;

    @JCPSerializedName("version")
    private String version;

    public String getSn() {
        return sn;
    }

    public String getVersion() {
        return version;
    }
}
