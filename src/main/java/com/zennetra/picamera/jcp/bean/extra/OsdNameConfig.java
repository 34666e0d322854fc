package com.zennetra.picamera.jcp.bean.extra;

/**
 * The channel name a device shows on its picture, and whether the device has one.
 */
public class OsdNameConfig {
    private String name;
    private boolean supported;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}
