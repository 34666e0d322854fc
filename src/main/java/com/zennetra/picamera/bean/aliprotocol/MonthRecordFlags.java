/*
 * Keeps one month's per-day recording flags, one character per day of the month, where '1' marks a
 * day that has records. The month comes as yyyyMM text at construction and the flags as a char
 * array set afterwards; hasRecordOnDay looks up a single day and getRecordTimestamps turns every
 * flagged day into a timestamp. The flag string field is stored separately, and neither setter
 * updates the other.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.utils.AliTimeUtils;
import com.zennetra.picamera.utils.DateFormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MonthRecordFlags {
    private static final String TAG = "MonthRecordFlagsInfo";
    private String monthText;

    public String getRecordFlags() {
        return recordFlags;
    }

    private String recordFlags;

    public void setRecordFlagsArray(char[] recordFlagsArray) {
        this.recordFlagsArray = recordFlagsArray;
    }

    private char[] recordFlagsArray;

    public MonthRecordFlags(String monthText) {
        this.monthText = monthText;
    }

    /**
     * Day 15 reads index 14; a day past the end of the array, or a null array, gives false. The
     * day text must parse as an integer, or parseInt throws.
     */
    public boolean hasRecordOnDay(String dateText) {
        String dayText = DateFormatUtils.getDayText(dateText);
        int day = Integer.parseInt(dayText);
        Logger.debug(TAG, "dateText: " + dateText + ", dayText: " + dayText);
        if (recordFlagsArray != null && day - 1 < recordFlagsArray.length) {
            Logger.debug(TAG, "recordFlagsArray[" + day + "]: " + recordFlagsArray[day - 1]);
            return '1' == recordFlagsArray[day - 1];
        } else {
            return false;
        }
    }

    /**
     * recordFlagsArray must be set first. Each flagged day i yields midnight of day i + 1 in tz.
     * When monthText cannot be parsed, the result is an empty array.
     */
    public long[] getRecordTimestamps(TimeZone tz) {
        // A first pass counts the '1' flags to size the result, so the second pass fills it
        // without gaps.
        int daysCount = 0;
        for (char flag : recordFlagsArray) {
            if ('1' == flag) {
                daysCount++;
            }
        }
        long[] daysTimestamps = new long[daysCount];
        // A new formatter is made on each call and set to tz, so the month text parses to midnight
        // on that month's first day in that zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
        df.setTimeZone(tz);
        long monthMillis = 0;
        try {
            monthMillis = df.parse(monthText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return new long[]{};
        }

        int tid = 0;
        // Flags 0110 give two results, for i = 1 and i = 2, the second and third days of the
        // month, in ascending order.
        for (int i = 0; i < recordFlagsArray.length; i++) {
            if ('1' == recordFlagsArray[i]) {
                // Days are added in the calendar of tz, so each is midnight in tz even across a
                // daylight saving change.
                daysTimestamps[tid] = AliTimeUtils.addDays(monthMillis, i, tz);
                tid++;
            }
        }

        return daysTimestamps;
    }

    public void setRecordFlags(String recordFlags) {
        this.recordFlags = recordFlags;
    }

    public char[] getRecordFlagsArray() {
        return recordFlagsArray;
    }

    @Override
    public String toString() {
        // The parts run together without separators, and a null array prints as null.
        return "monthText: " + monthText + "recordFlags: " + recordFlags + "recordFlagsArray.length" + (recordFlagsArray == null ? "null" : String.valueOf(recordFlagsArray.length));
    }

    // The names the playback screens use for the members above.

    public String getFlags() {
        return getRecordFlags();
    }

    public void setFlags(char[] flags) {
        setRecordFlagsArray(flags);
    }

    public void setRecord(String flags) {
        setRecordFlags(flags);
    }

    public long[] getDates(TimeZone tz) {
        return getRecordTimestamps(tz);
    }

    public long[] getRecordDates(TimeZone tz) {
        return getRecordTimestamps(tz);
    }

    public long[] getRecordDayTimes(TimeZone tz) {
        return getRecordTimestamps(tz);
    }
}
