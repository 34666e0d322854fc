/*
 * Holds one month's per-day record flags, where the char '1' at index i means day i+1 has a
 * recording. It is built with the month text, and recordFlagsArray must be set before the queries
 * run. The string recordFlags and the char array are set separately, and only the array is read by
 * hasVideoOnDate and getDateTimes.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.utils.AliTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MonthRecordFlagsInfo
{
    private static final String TAG = "MonthRecordFlagsInfo";
    private String              monthText;
    private String              recordFlags;

    public MonthRecordFlagsInfo(String monthText)
    {
        this.monthText = monthText;
    }

    /**
     * The text from dateText2day is read as a 1-based day. With flags "0100", day 2 reads index 1
     * and returns true. Day 5 is past the length, so it returns false, as it does while the array
     * is unset. Non-numeric text makes parseInt throw NumberFormatException.
     */
    public boolean hasVideoOnDate(String dateText)
    {
        String dayText = AliTimeUtils.dateText2day(dateText);
        int day = Integer.parseInt(dayText);
        MLog.d(TAG, "dateText: " + dateText + ", dayText: " + dayText);
        if (recordFlagsArray == null || day > recordFlagsArray.length)
        {
            return false;
        }
        
        MLog.d(TAG, "recordFlagsArray[" + day + "]: " + recordFlagsArray[day-1]);
        return ('1' == recordFlagsArray[day-1]);
    }
    
    @Override
    public String toString() {
        return "monthText: " + monthText + "recordFlags: " + recordFlags + "recordFlagsArray.length" + (recordFlagsArray == null ? "null" : String.valueOf(recordFlagsArray.length));
    }
    
    /**
     * Returns the start time in ms of each day of the month that has a record,
     * with the month parsed in the given time zone.
     */
    public long[] getDateTimes(TimeZone tz)
    {
        // The first pass counts flagged days so the result array is sized exactly.
        int numRecorded = 0;
        for (char flag : recordFlagsArray)
        {
            if ('1' == flag)
            {
                numRecorded++;
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        formatter.setTimeZone(tz);
        
        // "yyyyMM" parsed in tz gives midnight of day 1 of the month in that zone.
        long timeOfMonthInMs = 0;
        try
        {
            timeOfMonthInMs = formatter.parse(monthText).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // An unparsable month yields an empty array rather than partial times.
            return new long[0];
        }
        
        long[] dayTimes = new long[numRecorded];
        // j advances only on flagged days, so results stay in ascending day order. For flags
        // "0110", the result is two entries: month start plus 1 day and plus 2 days.
        for (int i = 0, j = 0; i < recordFlagsArray.length; i++)
        {
            if ('1' == recordFlagsArray[i])
            {
                // Days are added in the calendar of tz, so index 2 gives midnight of day 3 in tz,
                // even across a daylight saving change.
                dayTimes[j++] = AliTimeUtils.addDays(timeOfMonthInMs, i, tz);
            }
        }
        return dayTimes;
    }
    
    private char[]              recordFlagsArray; // char format: "01000110"

    public String getRecordFlags()
    {
        return recordFlags;
    }

    public void setRecordFlags(String recordFlags)
    {
        this.recordFlags = recordFlags;
    }

    public char[] getRecordFlagsArray()
    {
        return recordFlagsArray;
    }

    public void setRecordFlagsArray(char[] recordFlagsArray)
    {
        this.recordFlagsArray = recordFlagsArray;
    }
}
