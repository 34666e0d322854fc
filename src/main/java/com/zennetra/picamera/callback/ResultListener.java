/*
 * Receives a non-null device status for a path; isEnabled reports whether the listener is active.
 */
package com.zennetra.picamera.callback;

import androidx.annotation.NonNull;

import com.zennetra.picamera.device.DeviceStatus;

public interface ResultListener {
    boolean isEnabled();

    void onResult(@NonNull String path, @NonNull DeviceStatus deviceStatus);
}
