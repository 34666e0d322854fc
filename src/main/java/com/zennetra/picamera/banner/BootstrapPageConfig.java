/*
 * Splash-page entry from the banner config. It holds the inherited click action plus an id and
 * name, an Android image URL and target value, separate front and back images with a position for
 * the front one, and display settings read as ints. BannerTypeChecker reads actionType and
 * androidValue to decide how a click is routed.
 */
package com.zennetra.picamera.banner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BootstrapPageConfig extends BannerAction {

    /**
     * Name the allowed frontImagePosition strings. Gson skips static fields, so none of these are
     * written to or read from the cached JSON.
     */
    @Expose(deserialize = false, serialize = false)
    public static final String POSITION_TOP = "TOP";
    @Expose(deserialize = false, serialize = false)
    public static final String POSITION_CENTER = "CENTER";
    @Expose(deserialize = false, serialize = false)
    public static final String POSITION_BOTTOM = "BOTTOM";

    /**
     * An androidValue that, together with GOTO_ACTIVITY, marks the cloud service shop as the
     * target; it is compared ignoring case.
     */
    @Expose(deserialize = false, serialize = false)
    public static final String TARGET_CLOUD_SERVICE_SHOP = "CloudServiceShop";

    @SerializedName("id")
    private int bannerId;

    @SerializedName("name")
    private String bannerName;

    @SerializedName("androidImageUrl")
    private String androidImageUrl;

    @SerializedName("statisticsField")
    private String statisticsField;

    /**
     * BannerTypeChecker reads this instead of the inherited actionValue, and for URL actions it
     * must be non-empty to count.
     */
    @SerializedName("androidValue")
    private String androidValue;

    @SerializedName("frontImageUrl")
    private String frontImageUrl;

    @SerializedName("backImageUrl")
    private String backImageUrl;

    /**
     * Expected to hold one of the POSITION_ constants, but any string from the JSON is stored as
     * is.
     */
    @SerializedName("frontImagePosition")
    private String frontImagePosition;

    /**
     * 展示时长
     */
    @SerializedName("displayDuration")
    private int displayDuration;

    /**
     * allowSkip and showCountDown are int flags from the JSON, and an absent key leaves them 0.
     */
    public void setAllowSkip(int allowSkip) {
        this.allowSkip = allowSkip;
    }

    public void setDisplayDuration(int displayDuration) {
        this.displayDuration = displayDuration;
    }

    /**
     * 是否显示跳过广告
     */
    @SerializedName("allowSkip")
    private int allowSkip;

    /**
     * 是否展示倒计时
     */
    @SerializedName("showCountDown")
    private int showCountDown;

    public int getAllowSkip() {
        return allowSkip;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public void setAndroidImageUrl(String androidImageUrl) {
        this.androidImageUrl = androidImageUrl;
    }

    public String getAndroidImageUrl() {
        return androidImageUrl;
    }

    public void setShowCountDown(int showCountDown) {
        this.showCountDown = showCountDown;
    }

    public void setAndroidValue(String androidValue) {
        this.androidValue = androidValue;
    }

    public String getAndroidValue() {
        return androidValue;
    }

    public void setBackImageUrl(String backImageUrl) {
        this.backImageUrl = backImageUrl;
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public void setFrontImagePosition(String frontImagePosition) {
        this.frontImagePosition = frontImagePosition;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public void setFrontImageUrl(String frontImageUrl) {
        this.frontImageUrl = frontImageUrl;
    }

    public String getFrontImagePosition() {
        return frontImagePosition;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getFrontImageUrl() {
        return frontImageUrl;
    }

    public void setStatisticsField(String statisticsField) {
        this.statisticsField = statisticsField;
    }

    public int getBannerId() {
        return bannerId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public int getShowCountDown() {
        return showCountDown;
    }

    public String getStatisticsField() {
        return statisticsField;
    }
}
