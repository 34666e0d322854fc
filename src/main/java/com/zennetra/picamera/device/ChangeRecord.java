package com.zennetra.picamera.device;

/**
 * When a device property was seen to change (passed to DataChangeListener with the values).
 */
public class ChangeRecord {
    private final long changeTime;

    public ChangeRecord(long changeTime) {
        this.changeTime = changeTime;
    }

    public long getChangeTime() {
        return changeTime;
    }
}
