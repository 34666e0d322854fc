/*
 * Every overload ends in show(content, duration), which takes the context from App.getInstance(),
 * so callers need none. Nothing is shown while that instance is null or the text is empty.
 * Otherwise SkyToast is called directly on the main thread, and is posted to the main thread from
 * any other thread.
 */
package com.zennetra.picamera.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennetra.picamera.App;
import com.zennetra.picamera.utils.SkyToast;

/**
 * Context-free toasts: shows through SkyToast with the application context, on the main thread.
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so a Runnable posted from a background thread runs on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void show(String content) {
        show(content, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the string resource through the application; with no App instance the call does
     * nothing.
     */
    public static void show(int stringRes) {
        App app = App.getInstance();
        if (app != null) {
            show(app.getString(stringRes));
        }
    }

    public static void showToast(String content) {
        show(content);
    }

    public static void show(final String content, final int duration) {
        final App app = App.getInstance();
        if (app == null || TextUtils.isEmpty(content)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SkyToast.showToast(app, content, duration);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    SkyToast.showToast(app, content, duration);
                }
            });
        }
    }
}
