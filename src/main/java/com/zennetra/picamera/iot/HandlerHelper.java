package com.zennetra.picamera.iot;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Call start() before using either getter. Both handlers are null until then; after stop() only
 * the worker handler is, so results of requests still in flight reach the main thread.
 */
public class HandlerHelper {
    private static final String LOG_TAG = "HandlerHelper";

    private HandlerThread thread;
    private Handler workerHandler;
    private Handler mainHandler;
    private IoTAPIClient client;

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The cloud API client requests go out through; made on first use.
     */
    public synchronized IoTAPIClient getClient() {
        if (client == null) {
            client = IoTRequestUtils.createClient();
        }
        return client;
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
    }
}
