package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

/**
 * One ad slot of the advertiser config: the platform that fills it, for which ad type, how often
 * it may show a day (0: no limit) and its weight when several slots compete.
 */
public class AdSelection {
    @SerializedName("name")
    private String name;
    @SerializedName("platform")
    private String platform;
    @SerializedName("adType")
    private String adType;
    @SerializedName("weight")
    private int weight;
    @SerializedName("maxTimesPerDay")
    private int maxTimesPerDay;

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAdType() {
        return adType;
    }

    public int getWeight() {
        return weight;
    }

    public int getMaxTimesPerDay() {
        return maxTimesPerDay;
    }
}
