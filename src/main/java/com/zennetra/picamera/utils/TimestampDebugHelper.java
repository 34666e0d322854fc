/*
 * Formats epoch-millisecond timestamps with the pattern yyyyMMdd HH:mm:ss.S, reusing one
 * SimpleDateFormat and one Date; neither is thread-safe, so the methods that touch them are
 * synchronized.
 */
package com.zennetra.picamera.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimestampDebugHelper {

    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.S");
    private Date date = new Date();

    public TimestampDebugHelper(TimeZone tz) {
        dateFormat.setTimeZone(tz);
    }
    
    /**
     * Leaves the formatter in the device's default time zone.
     */
    public TimestampDebugHelper() {
    }

    public synchronized void setTimeZone(TimeZone tz) {
        dateFormat.setTimeZone(tz);
    }
    
    public synchronized String format(long ts) {
        date.setTime(ts);
        return dateFormat.format(date);
    }
}
