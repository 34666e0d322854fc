package com.zennetra.picamera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a time in milliseconds as yyyy-MM-dd HH:mm:ss.SSS (for logs), in the device's time zone
 * once one is set, else in the phone's.
 */
public class TimeTextFormatter {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public synchronized void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
    }

    public synchronized String format(long timeMillis) {
        return format.format(new Date(timeMillis));
    }
}
