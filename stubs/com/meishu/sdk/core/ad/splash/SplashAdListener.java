package com.meishu.sdk.core.ad.splash;

// Stand-in for the Meishu ad SDK (not served): events of a splash ad.

import com.meishu.sdk.core.loader.AdPlatformError;

public interface SplashAdListener {
    void onAdReady(ISplashAd ad);

    void onAdLoaded(ISplashAd ad);

    void onAdError();

    void onAdPlatformError(AdPlatformError error);

    void onAdSkip(ISplashAd ad);

    void onAdTimeOver(ISplashAd ad);

    void onAdTick(long millisUntilFinished);

    void onAdPresent(ISplashAd ad);

    void onAdExposure();

    void onAdClosed();

    void onAdRenderFail(String errorMessage, int errorCode);
}
