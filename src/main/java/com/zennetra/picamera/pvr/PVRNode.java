/*
 * Holds one recorded span as two millisecond times. The no-argument constructor leaves both at
 * zero for the setters to fill.
 */
package com.zennetra.picamera.pvr;

/**
 * A recorded span on the device, start and end in milliseconds.
 */
public class PVRNode {
    private long startTime;
    private long endTime;

    public PVRNode() {
    }

    /**
     * No check is made that startTime is not after endTime.
     */
    public PVRNode(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
