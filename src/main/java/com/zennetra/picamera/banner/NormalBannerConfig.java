/*
 * Groups the normal banners by page: home page, my page and buy page, each a BannerGroup under its
 * own JSON key. A page the server omits stays null.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.SerializedName;

public class NormalBannerConfig {
    @SerializedName("homePageB1")
    private BannerGroup homePageBanner;

    @SerializedName("myPageB1")
    private BannerGroup myPageBanner;

    /**
     * Field names differ from the JSON keys, so the SerializedName values, not the fields, must
     * match the server.
     */
    @SerializedName("buyPageB1")
    private BannerGroup buyPageBanner;

    public BannerGroup getBuyPageBanner() {
        return buyPageBanner;
    }

    public void setBuyPageBanner(BannerGroup buyPageBanner) {
        this.buyPageBanner = buyPageBanner;
    }

    public BannerGroup getHomePageBanner() {
        return homePageBanner;
    }

    public void setHomePageBanner(BannerGroup homePageBanner) {
        this.homePageBanner = homePageBanner;
    }

    public BannerGroup getMyPageBanner() {
        return myPageBanner;
    }

    public void setMyPageBanner(BannerGroup myPageBanner) {
        this.myPageBanner = myPageBanner;
    }
}
