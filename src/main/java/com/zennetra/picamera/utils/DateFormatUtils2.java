package com.zennetra.picamera.utils;

import android.content.Context;

import com.zennetra.picamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Durations as text for messages.
 */
public class DateFormatUtils2 {
    /** Seconds as "m min s s", or "s s" under a minute. */
    public static String formatDuration(Context context, int seconds) {
        if (seconds >= 60) {
            return context.getString(R.string.duration_min_sec, seconds / 60, seconds % 60);
        }
        return context.getString(R.string.duration_sec, seconds);
    }

    /** The time in milliseconds in the given pattern. */
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** The time in milliseconds as yyyy-MM-dd HH:mm. */
    public static String format(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(long timeMillis, String pattern) {
        return format(timeMillis, pattern);
    }
}
