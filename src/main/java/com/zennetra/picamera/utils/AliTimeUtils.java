/*
 * Converts between compact date strings and times: it slices day or month text out of "yyyyMMdd"
 * strings, lists day strings from a number of days ago up to now, and expands a "yyyyMM" month
 * into the midnight timestamps of its days in a given zone. getDateTimes builds on addDays, and
 * getDaysBetwwen builds on getDateAdd.
 */
package com.zennetra.picamera.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AliTimeUtils {

    private static final String TAG = "AliTimeUtils";


    public static final String DATE_FORMAT_QUERY_RECORD_TIME_LIST = "yyyyMMdd";
    // 查询月份录像列表需要传入年月
    public static final String DATE_FORMAT_QUERY_MONTH_RECORD = "yyyyMM";

    /**
     * For an 8-character text such as "12345678" this returns the last two characters, "78". Any
     * other length returns an empty string.
     */
    public static String dateText2day(String dateText){
        if(!checkDateText("dateText2day",dateText)){
            return "";
        }
        return dateText.substring(6);
    }

    /**
     * Only the length is checked, not the digits. A null text throws NullPointerException from
     * length().
     */
    private static boolean checkDateText(String methodName, String dateText) {
        if(8 != dateText.length()) {
            String msg = methodName +" invalid dateText: " + dateText;
            Log.w(TAG, msg);
            new Exception(msg).printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Keeps the first six characters, the yyyyMM part, so "12345678" gives "123456".
     */
    public static String dateText2MonthText(String dateText){
        if(!checkDateText("dateText2MonthText", dateText)){
            return "";
        }
        return dateText.substring(0,6);
    }

    public static Date getDateAdd(int day){
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // The day count is subtracted, so getDateAdd(3) gives the current time of day three days
        // earlier.
        calendar.add(Calendar.DATE,-day);
        return calendar.getTime();
    }

    public static List<String> getDaysBetwwen(int startDay) {
        List<String> betweenDayList = new ArrayList<>();

        Date startDate = AliTimeUtils.getDateAdd(startDay);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        Long startTIme = calendar.getTimeInMillis();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(new Date());
        Long endTime = endCalendar.getTimeInMillis();

        // Steps in fixed 24-hour increments from the start time. With startDay 2 the loop usually
        // yields three strings, from two days ago through today, and a negative startDay yields
        // none.
        Long oneDay = 1000 * 60 * 60 * 24L;

        Long time = startTIme;
        while (time <= endTime) {
            Date d = new Date(time);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            System.out.println(df.format(d));
            betweenDayList.add(df.format(d));
            time += oneDay;
        }
        return betweenDayList;
    }


    /**
     * Adds whole days in the calendar of the zone, so a midnight stays a midnight across a
     * daylight saving change.
     */
    public static long addDays(long millis, int days, TimeZone timeZone) {
        Calendar day = Calendar.getInstance(timeZone);
        day.setTimeInMillis(millis);
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTimeInMillis();
    }

    /**
     * Parses "yyyyMM" in the given zone as the 1st of that month at midnight. It returns the
     * midnights in that zone of each day of that month, or an empty array if parsing fails.
     */
    public static long[] getDateTimes(String dateText, TimeZone timeZone) {
        long[] dateTimes = new long[0];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_QUERY_MONTH_RECORD);
        simpleDateFormat.setTimeZone(timeZone);
        long time;
        try {
            Date date = simpleDateFormat.parse(dateText);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTimes;
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(time);
        // Days in the parsed month, 28 to 31. A 30-day month gives 30 midnights, with index 0
        // being the 1st.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dateTimes = new long[days];
        int index = 0;
        for (int d = 0; d < days; d++) {
            dateTimes[index] = addDays(time, d, timeZone);
            index++;
        }
        return dateTimes;
    }

}
