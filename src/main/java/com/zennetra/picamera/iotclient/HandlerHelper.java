package com.zennetra.picamera.iotclient;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Provides a main-thread handler and one for a dedicated background thread. The getters return
 * null before init; after release only the background handler is null, so results of requests
 * still in flight reach the main thread.
 */
public class HandlerHelper {
    private static final String TAG = "HandlerHelper";
    private Handler mainHandler;
    private Handler noneUIHandler;
    private HandlerThread thread;

    public void init() {
        thread = new HandlerThread("HandlerHelperNoneUIThread");
        thread.start();

        noneUIHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void release() {
        // quitSafely drops messages that are not yet due, so pending delayed timeouts on the
        // background handler never run.
        thread.getLooper().quitSafely();
        this.thread = null;
        this.noneUIHandler = null;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getNoneUIHandler() {
        return noneUIHandler;
    }
}
