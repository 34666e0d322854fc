package com.zennetra.picamera.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;

/**
 * After a setting was changed from the live screen, reads the device properties again a few
 * times, REFRESH_INTERVAL apart, so the screen shows what the device really applied. Each read
 * is reported through onRefresh (or onError), and onFinish follows the last one. cancel() stops
 * the remaining reads.
 */
public class RefreshTask {

    private static final String TAG = "RefreshTask";
    private static final int REFRESH_TIMES = 3;
    private static final long REFRESH_INTERVAL = 2000L;

    public interface RefreshCallback {
        void onRefresh(boolean isRefresh);

        void onError(String message);

        void onFinish();
    }

    private final String deviceId;
    private final int from;
    private final RefreshCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count = 0;
    private boolean cancelled = false;

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * from tells which control asked for the refresh (for the log).
     */
    public RefreshTask(String deviceId, int from, RefreshCallback callback) {
        this.deviceId = deviceId;
        this.from = from;
        this.callback = callback;
    }

    public void start() {
        Logger.debug(TAG, "start, deviceId: " + deviceId + ", from: " + from);
        cancelled = false;
        count = 0;
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(refreshRunnable);
    }

    private void refresh() {
        if (cancelled) {
            return;
        }
        count++;
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraByIotId(deviceId);
        if (cameraInfo == null) {
            callback.onError("camera not found: " + deviceId);
            next();
            return;
        }
        DevicePropertyManager.getInstance().queryProperty(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                if (!cancelled) {
                    callback.onRefresh(true);
                    next();
                }
            }

            @Override
            public void onFailed() {
                if (!cancelled) {
                    callback.onError("query property failed: " + deviceId);
                    next();
                }
            }
        });
    }

    private void next() {
        if (count < REFRESH_TIMES) {
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
        } else {
            callback.onFinish();
        }
    }
}
