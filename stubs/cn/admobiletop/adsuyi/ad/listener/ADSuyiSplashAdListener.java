package cn.admobiletop.adsuyi.ad.listener;

// Stand-in for the ADSuyi ad SDK (not served): events of a splash ad.

import cn.admobiletop.adsuyi.ad.data.ADSuyiAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiSplashAdListener {
    void onAdReceive(ADSuyiAdInfo adInfo);

    void onAdExpose(ADSuyiAdInfo adInfo);

    void onAdClick(ADSuyiAdInfo adInfo);

    void onADTick(long millisUntilFinished);

    void onAdSkip(ADSuyiAdInfo adInfo);

    void onAdClose(ADSuyiAdInfo adInfo);

    void onReward(ADSuyiAdInfo adInfo);

    void onAdFailed(ADSuyiError error);
}
