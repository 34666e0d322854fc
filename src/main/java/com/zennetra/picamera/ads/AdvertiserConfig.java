package com.zennetra.picamera.ads;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ad strategy from the server: the ad slots to choose from. createTime is stamped when it is
 * fetched; fromCache marks a config read back from the local copy.
 */
public class AdvertiserConfig {
    @SerializedName("ads")
    private List<AdSelection> ads;
    @SerializedName("createTime")
    private long createTime;
    private transient boolean fromCache;

    public List<AdSelection> getAds() {
        return ads;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }
}
