package com.zennetra.calendarview;

import java.util.Calendar;

/**
 * Date sums of the calendar view.
 */
public final class CalendarUtil {

    private CalendarUtil() {
    }

    /**
     * Days of a month; month counts from 1.
     */
    public static int getMonthDaysCount(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
