/*
 * Holds the whole banner configuration as Gson maps it: one splash-page entry under
 * bootstrapPageConfig and the page banner groups under normalBannerConfig. It also defines the
 * action-type strings that BannerTypeChecker and BannerConfigUtils compare against, ignoring case.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllBannerConfig {
    /**
     * Gson skips static fields by default anyway, so these constants never enter or come out of
     * the cached JSON.
     */
    @Expose(deserialize = false, serialize = false)
    public static final String ACTION_GOTO_URL = "GOTO_URL";
    @Expose(deserialize = false, serialize = false)
    public static final String ACTION_GOTO_ACTIVITY = "GOTO_ACTIVITY";
    @Expose(deserialize = false, serialize = false)
    public static final String ACTION_NO_ACTION = "NO_ACTION";
    @Expose(deserialize = false, serialize = false)
    public static final String ACTION_GOTO_INNER_URL = "GOTO_INNER_URL";

    @SerializedName("bootstrapPageConfig")
    private BootstrapPageConfig bootstrapPage;
    @SerializedName("normalBannerConfig")
    private NormalBannerConfig normalBanner;

    public BootstrapPageConfig getBootstrapPage() {
        return bootstrapPage;
    }

    public void setBootstrapPage(BootstrapPageConfig bootstrapPage) {
        this.bootstrapPage = bootstrapPage;
    }

    public void setNormalBanner(NormalBannerConfig normalBanner) {
        this.normalBanner = normalBanner;
    }

    public NormalBannerConfig getNormalBanner() {
        return normalBanner;
    }
}
