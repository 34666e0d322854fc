/*
 * Wraps a calendar view in a white frame and stands between it and the caller's listeners. Each
 * selection from the inner view is filtered: a click on a day with no scheme goes to the
 * non-scheme listener, if one is set, and then neither records the time nor reaches the select
 * listener. Any other selection stores the day's time and is passed on. Month changes and scheme
 * data go straight to the inner view. The stored time can also be set from outside, so it holds
 * whichever of the two came last.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarView;

import java.util.Map;

/**
 * Month calendar of the playback screens. Days with a scheme (days that have records) select
 * normally; a tap on a day without one goes to the non-scheme listener instead.
 */
public class SkyCalendarLayout extends FrameLayout {

    private final CalendarView calendarView;
    private CalendarView.OnCalendarSelectListener selectListener;
    private CalendarView.OnNonSchemeInterceptListener nonSchemeListener;
    /**
     * -1 until a day is selected or a time is set from outside.
     */
    private long selectedCalendarTime = -1;

    public SkyCalendarLayout(Context context) {
        this(context, null);
    }

    public SkyCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        // Built with no attributes, so XML attributes given to this layout apply only to the
        // frame, not to the calendar.
        calendarView = new CalendarView(context, null);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                if (selectListener != null) {
                    selectListener.onCalendarOutOfRange(calendar);
                }
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Without a non-scheme listener, a click on an empty day falls through and is
                // selected like any other day.
                if (isClick && !calendar.hasScheme() && nonSchemeListener != null) {
                    nonSchemeListener.onNonSchemeInterceptClick(calendar);
                    return;
                }
                // Stored before the listener runs, so the listener already sees the new value
                // through getSelectedCalendarTime().
                selectedCalendarTime = calendar.getTimeInMillis();
                if (selectListener != null) {
                    selectListener.onCalendarSelect(calendar, isClick);
                }
            }
        });
    }

    public void setOnCalendarSelectListener(CalendarView.OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnNonSchemeInterceptListener(CalendarView.OnNonSchemeInterceptListener listener) {
        this.nonSchemeListener = listener;
    }

    /**
     * Not wrapped like selection: the listener is handed to the inner view as it is.
     */
    public void setOnMonthChangeListener(CalendarView.OnMonthChangeListener listener) {
        calendarView.setOnMonthChangeListener(listener);
    }

    /**
     * Marks the days that have records; keys are the days' scheme texts.
     */
    public void setSchemeCalender(Map<String, Calendar> schemes) {
        calendarView.setSchemeDate(schemes);
    }

    public int getDisplayYear() {
        return calendarView.getCurYear();
    }

    public int getDisplayMonth() {
        return calendarView.getCurMonth();
    }

    /**
     * The day the playback is on, kept so reopening the calendar starts there.
     */
    public void setSelectedCalendarTime(long timeMillis) {
        this.selectedCalendarTime = timeMillis;
    }

    public long getSelectedCalendarTime() {
        return selectedCalendarTime;
    }
}
