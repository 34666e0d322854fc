package com.zennetra.picamera.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Day arithmetic in a given time zone.
 */
public class TimeZoneUtils {

    private TimeZoneUtils() {
    }

    /**
     * Start (00:00:00.000) of the day holding timeMillis in the zone; the phone zone when null.
     */
    public static long getStartOfDay(TimeZone timeZone, long timeMillis) {
        Calendar calendar = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
