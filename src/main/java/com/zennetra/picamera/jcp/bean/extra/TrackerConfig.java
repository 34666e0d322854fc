/*
 * Maps the device's "enable" key to trackState, so getTrackState returns that switch as read and
 * setTrackState replaces it.
 */
package com.zennetra.picamera.jcp.bean.extra;

import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * Human tracking switch, "xpttracker -act list".
 */
public class TrackerConfig {

    @JCPSerializedName("enable")
    private int trackState;

    public int getTrackState() {
        return trackState;
    }

    public void setTrackState(int trackState) {
        this.trackState = trackState;
    }
}
