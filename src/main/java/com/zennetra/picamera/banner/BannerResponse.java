/*
 * Gateway reply for the banner request; its data key holds the full AllBannerConfig that
 * BannerConfigUtils caches and emits.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class BannerResponse extends BaseResponse {

    @SerializedName("data")
    private AllBannerConfig config;

    public void setConfig(AllBannerConfig config) {
        this.config = config;
    }

    public AllBannerConfig getConfig() {
        return config;
    }
}
