/*
 * Extends NamedItem with one free-text extraInfo string, null until set.
 */
package com.zennetra.picamera.bean;

public class DeviceExtra extends NamedItem {

    private String extraInfo;

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
