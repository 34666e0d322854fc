package cn.admobiletop.adsuyi.ad;

// Stand-in for the ADSuyi ad SDK (not served): shows no ad; loadAd() reports "no ad" through onAdFailed on the main thread, so the splash goes on.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiSplashAdListener;

public class ADSuyiSplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private ADSuyiSplashAdListener listener;

    public ADSuyiSplashAd(Activity activity, ViewGroup container) {
    }

    public void setLocalExtraParams(ADSuyiExtraParams params) {
    }

    public void setImmersive(boolean immersive) {
    }

    public void setListener(ADSuyiSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String posId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ADSuyiSplashAdListener back = listener;
                if (back != null) {
                    back.onAdFailed(new ADSuyiError(-1, "no ad: ad service not available for " + posId));
                }
            }
        });
    }
}
