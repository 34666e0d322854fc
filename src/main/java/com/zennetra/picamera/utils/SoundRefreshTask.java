/*
 * Polls a camera's properties after a custom alarm voice was sent, until the camera reports that
 * voice in use for the alarm type and direction. start looks the camera up in the device store and
 * schedules a read on a main-thread handler. Each read asks DevicePropertyManager for the
 * properties, and its answer either ends the task through the callback or schedules the next read.
 * The attempts counter and the cancelled flag are shared by every read, and cancel stops both
 * pending reads and answers still on their way.
 */
package com.zennetra.picamera.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.AlarmVoiceValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmSoundActivity;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;

/**
 * After a custom alarm voice was sent to a camera, reads its properties again, up to a few times a
 * second apart, until the camera reports that voice in use for the alarm type and direction.
 * onRefresh(true) tells it took effect; onFinish tells whether it did once the reads are done.
 */
public class SoundRefreshTask {
    /**
     * Each read is posted this long after start or after the previous answer, the first read
     * included, so even a voice already in use is seen only after a one-second wait.
     */
    private static final long INTERVAL_MS = 1000;
    /**
     * Counts reads, not answers: a read that misses the voice and a read that fails both use up
     * one attempt.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * A run that isn't cancelled ends with exactly one onFinish or onError. onRefresh(true) is
     * followed at once by onFinish(true) when the voice is seen, onFinish(false) comes when the
     * last read answered without it, and onError comes when the device is unknown or the last read
     * failed.
     */
    public interface RefreshCallback {
        void onRefresh(boolean needRefresh);

        void onFinish(boolean needRefresh);

        void onError(String exception);
    }

    private final String deviceId;
    private final int alarmType;
    private final String voiceId;
    private final int orientation;
    private final RefreshCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a cancel set on one thread is seen by the handler runnable and by the
     * property answers.
     */
    private volatile boolean cancelled = false;
    /**
     * Bumped just before each request and compared after its answer, so attempts < MAX_ATTEMPTS
     * means another read is allowed; after the third request it is 3 and the task ends.
     */
    private int attempts = 0;

    public SoundRefreshTask(String deviceId, int alarmType, String voiceId, int orientation, RefreshCallback callback) {
        this.deviceId = deviceId;
        this.alarmType = alarmType;
        this.voiceId = voiceId;
        this.orientation = orientation;
        this.callback = callback;
    }

    /**
     * Callbacks come on the main thread.
     */
    public void start() {
        final CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceId);
        // An unknown device ends the task at once; no read is scheduled.
        if (cameraInfo == null) {
            callback.onError("device not found: " + deviceId);
            return;
        }
        scheduleRead(cameraInfo);
    }

    private void scheduleRead(final CameraInfo cameraInfo) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                attempts++;
                DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue value) {
                        // Removing handler callbacks cannot stop a request already sent, so its
                        // answer is dropped here after cancel.
                        if (cancelled) {
                            return;
                        }
                        if (isVoiceInUse(value)) {
                            callback.onRefresh(true);
                            callback.onFinish(true);
                        } else if (attempts < MAX_ATTEMPTS) {
                            scheduleRead(cameraInfo);
                        } else {
                            // The third read answered without the voice in use, which ends the
                            // task without an error.
                            callback.onFinish(false);
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (cancelled) {
                            return;
                        }
                        if (attempts < MAX_ATTEMPTS) {
                            scheduleRead(cameraInfo);
                        } else {
                            // Only a failure on the last attempt is reported; earlier failures
                            // just schedule another read.
                            callback.onError("request properties failed");
                        }
                    }
                });
            }
        }, INTERVAL_MS);
    }

    /**
     * The first non-null entry whose type matches the name for alarmType and orientation decides
     * alone: it must have a nonzero status and the id voiceId. Later entries of the same type are
     * never looked at, and a list without that type gives false and so another read.
     */
    private boolean isVoiceInUse(BasePropertyValue value) {
        if (!(value instanceof CameraProperties)) {
            return false;
        }
        CameraProperties properties = (CameraProperties) value;
        if (properties.getCustomedVoice() == null || properties.getCustomedVoice().getValue() == null) {
            return false;
        }
        String typeName = EnhanceSettingAlarmSoundActivity.getAlarmTypeName(alarmType, orientation);
        for (AlarmVoiceValue voice : properties.getCustomedVoice().getValue()) {
            if (voice != null && TextUtils.equals(voice.getType(), typeName)) {
                return voice.getStatus() != 0 && TextUtils.equals(voice.getId(), voiceId);
            }
        }
        return false;
    }

    public void cancel() {
        cancelled = true;
        // A null token removes every pending message of this handler, which here is the next
        // scheduled read.
        handler.removeCallbacksAndMessages(null);
    }
}
