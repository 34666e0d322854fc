/*
 * Wraps one integer, quality, read from the JSON key quality. getQuality and getSignalLevel both
 * return that same stored value unchanged.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * Wireless Signal Strength
 */
@TargetJsonORM
public class QueryWirelessQuality  {
    @SerializedName("quality")
    private int quality;

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "QueryWirelessQuality{" +
                "quality=" + quality +
                '}';
    }

    /**
     * Returns the raw quality value with no scaling or mapping to levels.
     */
    public int getSignalLevel() {
        return getQuality();
    }
}
