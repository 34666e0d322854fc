package com.zennetra.picamera.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.settingmodel.GenericValue;

/**
 * After a detection setting was sent, reads the camera's properties again and tells whether the
 * detection the mask names (2 motion, 3 human, 4 area, 5 cross border, 6 occlusion, 7 pet,
 * 8 vehicle) now differs from what the screen last showed, so the screen redraws only when it does.
 * The app's held properties are no such "before": a toggle changes them in place before it sends.
 */
public class PropertyRefreshTask {
    private static final long REFRESH_DELAY_MS = 1000;

    public interface Callback {
        void onRefresh(boolean changed);

        void onError(String message);

        void onFinish();
    }

    private final String iotId;
    private final int queryMask;
    private final String before;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    private volatile boolean cancelled = false;

    /**
     * @param before the masked detection's setting as JSON as the screen last showed it, or null
     */
    public PropertyRefreshTask(String iotId, int queryMask, String before, Callback callback) {
        this.iotId = iotId;
        this.queryMask = queryMask;
        this.before = before;
        this.callback = callback;
    }

    /**
     * Reads the properties once the device has had a moment to apply the change; callbacks come on
     * the main thread.
     */
    public void start() {
        final CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        if (cameraInfo == null) {
            callback.onError("device not found: " + iotId);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue value) {
                        if (cancelled) {
                            return;
                        }
                        String after = describe(value, queryMask);
                        callback.onRefresh(after == null ? before != null : !after.equals(before));
                        callback.onFinish();
                    }

                    @Override
                    public void onFailed() {
                        if (!cancelled) {
                            callback.onError("request properties failed");
                        }
                    }
                });
            }
        }, REFRESH_DELAY_MS);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The masked detection's setting as JSON, or null when it is not known.
     */
    public static String describe(BasePropertyValue value, int queryMask) {
        if (!(value instanceof CameraProperties)) {
            return null;
        }
        CameraProperties properties = (CameraProperties) value;
        GenericValue<?> setting;
        switch (queryMask) {
            case 2:
                setting = properties.getMotionDetect();
                break;
            case 3:
                setting = properties.getHumanDetect();
                break;
            case 4:
                setting = properties.getVgRectDetect();
                break;
            case 5:
                setting = properties.getVgLineDetect();
                break;
            case 6:
                setting = properties.getOcclusionDetect();
                break;
            case 7:
                setting = properties.getPetDetect();
                break;
            case 8:
                setting = properties.getVehicleDetect();
                break;
            default:
                return gson.toJson(properties);
        }
        return setting == null || setting.getValue() == null ? null : gson.toJson(setting.getValue());
    }
}
