package com.zennetra.picamera.utils;

import android.content.Context;

import com.zennetra.picamera.R;

/**
 * Durations as text for messages.
 */
public class DateFormatUtils2 {
    /** Seconds as "m min s s", or "s s" under a minute. */
    public static String formatDuration(Context context, int seconds) {
        if (seconds >= 60) {
            return context.getString(R.string.b1_duration_min_sec, seconds / 60, seconds % 60);
        }
        return context.getString(R.string.b1_duration_sec, seconds);
    }
}
