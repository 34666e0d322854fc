package com.zennetra.picamera.ads;

import android.app.Activity;
import android.view.ViewGroup;

// Plain stand-in for the house splash ad: this build has no ad source, so loading reports no ad.
/**
 * The house splash ad shown in the splash screen's container. Events reach the listener on the
 * main thread.
 */
public class SkyworthSplashAd {
    private final Activity activity;
    private final ViewGroup container;
    private AdEventListener listener;

    public SkyworthSplashAd(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        post(AdEvent.Type.NO_AD);
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
        post(AdEvent.Type.NO_AD);
    }

    private void post(final AdEvent.Type type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdEvent(new AdEvent(type));
                }
            }
        });
    }
}
