package com.zennetra.picamera.onvif.bean;

/**
 * Reply of GetSystemDateAndTime: the device's UTC time in milliseconds.
 */
public class LocalTimeResponse extends OnvifResponse {

    private long timeStamp;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
