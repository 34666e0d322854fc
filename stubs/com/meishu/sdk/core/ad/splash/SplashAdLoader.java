package com.meishu.sdk.core.ad.splash;

// Stand-in for the Meishu ad SDK (not served): shows no ad; loadAd() reports an error through onAdError on the main thread, so the splash goes on.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SplashAdListener listener;

    public SplashAdLoader(Activity activity, ViewGroup container, String posId, SplashAdListener listener, int timeoutMs) {
        this.listener = listener;
    }

    public void setAdSize(int width, int height) {
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError();
                }
            }
        });
    }
}
