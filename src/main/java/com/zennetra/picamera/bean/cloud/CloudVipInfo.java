package com.zennetra.picamera.bean.cloud;

import com.google.gson.annotations.SerializedName;

/**
 * Cloud storage plan of a device: its end time in milliseconds. A device without a plan (end
 * time 0) counts as expired.
 */
public class CloudVipInfo {
    @SerializedName("endTime")
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isExpired() {
        return endTime <= System.currentTimeMillis();
    }
}
