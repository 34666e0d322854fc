package com.zennetra.picamera.iot;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Call start() before using either getter. Both handlers are null until then and again after
 * stop().
 */
public class HandlerHelper {
    private static final String LOG_TAG = "HandlerHelper";

    private HandlerThread thread;
    private Handler workerHandler;
    private Handler mainHandler;

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    public void start() {
        thread = new HandlerThread("HandlerHelperNoneUIThread");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void stop() {
        // quitSafely still runs messages that are already due but drops delayed ones, such as
        // pending timeouts.
        thread.getLooper().quitSafely();
        thread = null;
        workerHandler = null;
        mainHandler = null;
    }
}
