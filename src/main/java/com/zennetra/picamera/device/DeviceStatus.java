package com.zennetra.picamera.device;

/**
 * A device's online status as the cloud reported it: 1 online, 3 offline, 8 disabled, 0 not
 * activated, with the time of the report.
 */
public class DeviceStatus {
    private final int status;
    private final long time;

    public DeviceStatus(int status, long time) {
        this.status = status;
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public boolean isOnline() {
        return status == 1;
    }

    @Override
    public String toString() {
        return "DeviceStatus{status=" + status + ", time=" + time + "}";
    }
}
