package com.zennetra.picamera.ads;

/**
 * How many times ads of one type were shown on the day of lastShownTime.
 */
public class AdShownInfo {
    private String adType;
    private int times;
    private long lastShownTime;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void increaseTimes() {
        times++;
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }
}
