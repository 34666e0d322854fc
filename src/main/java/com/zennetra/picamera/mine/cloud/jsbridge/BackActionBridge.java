/*
 * Exposes one JavaScript-callable method, closePage, which acts as a Back press in the given
 * activity.
 */
package com.zennetra.picamera.mine.cloud.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sky.clientcommon.Logger;

public class BackActionBridge {
    private static final String TAG = "BackAction";
    private Activity activity;

    public BackActionBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void closePage() {
        Logger.i(TAG, "closePage");
        // JavaScript interface calls arrive on a WebView background thread, so the Back action is
        // posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }
}
