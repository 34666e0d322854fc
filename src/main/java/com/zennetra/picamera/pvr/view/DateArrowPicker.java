/*
 * Shows one day as yyyy-MM-dd between two arrow texts built in code. The held time moves by
 * calendar days. The back arrow has no limit, while the forward arrow only moves to a day no later
 * than the day of the max date, and refresh greys it out once the next day would pass that day.
 * setDate and setMaxDate just redraw; only an arrow move tells the date-changed listener, with the
 * old and new times.
 */
package com.zennetra.picamera.pvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The shown day between a back and a forward arrow. An arrow moves one day and reports the change;
 * the forward arrow stops at the day of the max date. A tap on the date itself goes to the click
 * listener (it opens the calendar).
 */
public class DateArrowPicker extends LinearLayout {

    /**
     * Fixed 24-hour length, used only by refresh to look at the next day.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    public interface OnDateChangedListener {
        void onDateChanged(long oldTimeMillSec, long newTimeMillSec);
    }

    private final TextView previousView;
    private final TextView dateView;
    private final TextView nextView;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private long date = System.currentTimeMillis();
    /**
     * Long.MAX_VALUE means there is no max date.
     */
    private long maxDate = Long.MAX_VALUE;
    private OnDateChangedListener onDateChangedListener;

    public DateArrowPicker(Context context) {
        this(context, null);
    }

    public DateArrowPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        previousView = createText(context, "\u25C0");
        dateView = createText(context, "");
        nextView = createText(context, "\u25B6");
        addView(previousView);
        addView(dateView);
        addView(nextView);
        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveDays(-1);
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveDays(1);
            }
        });
        refresh();
    }

    private TextView createText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 8 dp converted to pixels, used as padding for the arrows and the date text.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        dateView.setOnClickListener(listener);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.onDateChangedListener = listener;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        refresh();
    }

    public long getDate() {
        return date;
    }

    /**
     * Shows the day of the time; the listener is not told.
     */
    public void setDate(long timeMillSec) {
        this.date = timeMillSec;
        refresh();
    }

    private void moveDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Calendar.add keeps the time of day and crosses month and year ends, so one step back
        // from the first of a month lands on the last day of the previous month.
        calendar.add(Calendar.DATE, days);
        long newDate = calendar.getTimeInMillis();
        // Only forward moves are checked; a refused move changes nothing and tells no one.
        if (days > 0 && !isSameOrBeforeMaxDay(newDate)) {
            return;
        }
        long oldDate = date;
        date = newDate;
        refresh();
        if (onDateChangedListener != null) {
            onDateChangedListener.onDateChanged(oldDate, newDate);
        }
    }

    private boolean isSameOrBeforeMaxDay(long time) {
        // Days are compared by their local start, so the time of day does not matter: with the max
        // date today at any hour, a date today is allowed and tomorrow is not.
        return Long.MAX_VALUE == maxDate || startOfDay(time) <= startOfDay(maxDate);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void refresh() {
        dateView.setText(dateFormat.format(new Date(date)));
        // Example: the max day is today and the date is yesterday, so yesterday plus 24 hours is
        // today and the arrow is enabled; after moving to today the next day is past the max, so
        // the arrow is disabled and drawn at 30% alpha.
        nextView.setEnabled(isSameOrBeforeMaxDay(date + ONE_DAY));
        nextView.setAlpha(nextView.isEnabled() ? 1.0f : 0.3f);
    }
}
