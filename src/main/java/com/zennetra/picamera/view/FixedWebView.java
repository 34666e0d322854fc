package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that can be built on Android 5.x, where the WebView crashes when created with a
 * context whose configuration was changed by the app: there it gets a fresh configuration
 * context instead.
 */
public class FixedWebView extends WebView {

    public FixedWebView(Context context) {
        super(fixContext(context));
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(fixContext(context), attrs);
    }

    private static Context fixContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
