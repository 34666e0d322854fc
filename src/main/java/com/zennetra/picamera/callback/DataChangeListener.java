/*
 * Receives a device value change: path, device name, change record, nullable old value and new
 * value. isEnabled says whether the listener takes events.
 */
package com.zennetra.picamera.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.device.ChangeRecord;

public interface DataChangeListener<T> {
    boolean isEnabled();

    void onValueChanged(@NonNull String path, @NonNull String deviceName, @NonNull ChangeRecord record, @Nullable T oldValue, @NonNull T newValue);
}
