/*
 * Classifies a splash-page entry by its action type, ignoring case, and by its androidValue. Both
 * URL checks also require a non-empty value.
 */
package com.zennetra.picamera.banner;

import android.text.TextUtils;

public class BannerTypeChecker {
    public static boolean isInnerUrlBanner(BootstrapPageConfig bannerConfig) {
        return AllBannerConfig.ACTION_GOTO_INNER_URL.equalsIgnoreCase(bannerConfig.getActionType()) &&
                !TextUtils.isEmpty(bannerConfig.getAndroidValue());
    }

    public static boolean isUrlBanner(BootstrapPageConfig bannerConfig) {
        return AllBannerConfig.ACTION_GOTO_URL.equalsIgnoreCase(bannerConfig.getActionType()) &&
                !TextUtils.isEmpty(bannerConfig.getAndroidValue());
    }

    /**
     * Matches only GOTO_ACTIVITY whose androidValue equals CloudServiceShop in any case; a null
     * androidValue gives false.
     */
    public static boolean isCloudShopBanner(BootstrapPageConfig bannerConfig) {
        return AllBannerConfig.ACTION_GOTO_ACTIVITY.equalsIgnoreCase(bannerConfig.getActionType()) &&
                BootstrapPageConfig.TARGET_CLOUD_SERVICE_SHOP.equalsIgnoreCase(bannerConfig.getAndroidValue());
    }
}
