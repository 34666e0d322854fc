/*
 * Marks the days of a calendar view that have data and intercepts every other day. Days are stored
 * as Calendars truncated to local midnight, and onCalendarIntercept builds the asked day the same
 * way before probing the set, so matches rest on Calendar.equals. A click on an intercepted day
 * shows a no-data toast.
 */
package com.zennetra.picamera.pvr;

import com.sky.clientcommon.Logger;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.ToastUtils;

import java.util.Calendar;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArraySet;

public class PvrCalendarInterceptor implements CalendarView.OnCalendarInterceptListener {
    private static final String TAG = "q";

    /**
     * Reused by every onCalendarIntercept call to build the probe, instead of allocating one
     * Calendar per day cell.
     */
    private Calendar scratchCalendar = Calendar.getInstance();

    /**
     * CopyOnWriteArraySet compares with equals, so a second Calendar for the same midnight is not
     * added twice.
     */
    private Set<Calendar> pvrDays = new CopyOnWriteArraySet<>();

    public void clearDays() {
        pvrDays.clear();
    }

    public void addDay(long timeMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        // Truncating to midnight makes any moment of a day map to one entry; 14:30 and 09:00 on
        // the same date give equal values.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Logger.log(TAG, "addDay: " + calendar.getTime());
        pvrDays.add(calendar);
        Logger.log(TAG, "addDay: " + pvrDays.size());
    }

    public void addDays(long beginTimeMill, long endTimeMill) {
        Calendar beginDay = Calendar.getInstance();
        beginDay.setTimeInMillis(beginTimeMill);
        beginDay.set(Calendar.HOUR_OF_DAY, 0);
        beginDay.set(Calendar.MINUTE, 0);
        beginDay.set(Calendar.SECOND, 0);
        beginDay.set(Calendar.MILLISECOND, 0);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(endTimeMill);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);

        // Example: begin 10th 15:00 and end 12th 08:00 widen to 10th 00:00 and 12th 23:59:59.999,
        // so the 10th, 11th and 12th are added and the 13th ends the loop. An end day before the
        // begin day adds nothing.
        Calendar day = (Calendar) beginDay.clone();
        while (day.before(endDay)) {
            pvrDays.add(day);
            // The set keeps this very object, so it is cloned before advancing; moving it in place
            // would change the stored day.
            day = (Calendar) day.clone();
            day.add(Calendar.DATE, 1);
        }
    }

    public void removeDay(long timeMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        pvrDays.remove(calendar);
    }

    public void removeDays(long beginTimeMill, long endTimeMill) {
        Calendar beginDay = Calendar.getInstance();
        beginDay.setTimeInMillis(beginTimeMill);
        beginDay.set(Calendar.HOUR_OF_DAY, 0);
        beginDay.set(Calendar.MINUTE, 0);
        beginDay.set(Calendar.SECOND, 0);
        beginDay.set(Calendar.MILLISECOND, 0);

        Calendar endDay = Calendar.getInstance();
        endDay.setTimeInMillis(endTimeMill);
        endDay.set(Calendar.HOUR_OF_DAY, 23);
        endDay.set(Calendar.MINUTE, 59);
        endDay.set(Calendar.SECOND, 59);
        endDay.set(Calendar.MILLISECOND, 999);

        // Days outside [beginDay, endDay] are removed; those inside are kept.
        Stack<Calendar> toRemoves = new Stack<>();
        // Matches are collected first and removed in a second pass, so the set does not change
        // while it is being scanned.
        for (Calendar day : pvrDays) {
            if (day.before(beginDay) || day.after(endDay)) {
                toRemoves.add(day);
            }
        }

        while (!toRemoves.isEmpty()) {
            Calendar day = toRemoves.pop();
            pvrDays.remove(day);
        }
    }

    @Override
    public boolean onCalendarIntercept(com.zennetra.calendarview.Calendar calendar) {
        // The view's month is reduced by one to fit Calendar's zero-based months.
        scratchCalendar.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 0, 0, 0);
        // set(year, month, day, h, m, s) leaves milliseconds as they were, so without this line
        // the probe would match no stored midnight.
        scratchCalendar.set(Calendar.MILLISECOND, 0);

        // True means the day is intercepted, which happens only when no stored day matches.
        return !pvrDays.contains(scratchCalendar);
    }

    @Override
    public void onCalendarInterceptClick(com.zennetra.calendarview.Calendar calendar, boolean isClick) {
        Logger.log(TAG, "onCalendarInterceptClick: " + isClick);
        if (isClick) {
            ToastUtils.showToast(App.getInstance().getString(R.string.no_data_on_that_day));
        }
    }
}
