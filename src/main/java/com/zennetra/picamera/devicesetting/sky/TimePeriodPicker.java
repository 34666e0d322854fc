/*
 * Custom view with four cyclic wheels for picking a daily time period as start and end hour and
 * minute. Times are handled as seconds from midnight; an end at or before the start is taken as
 * the next day, which the day hint shows and getTimePeriod stores as end plus 86400. setTimePeriod
 * loads a DayOfWeekTimeInfo into the wheels, and getTimePeriod writes the wheel positions back
 * into the held instance. Every wheel change runs onSelectionChanged, which refreshes the hint
 * and, when allowZeroEnd is false, turns a 00:00 to 00:00 period into 00:00 to 23:59.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import java.util.ArrayList;
import java.util.List;

public class TimePeriodPicker extends ConstraintLayout implements OnItemSelectedListener {

    private static final String TAG = TimePeriodPicker.class.getSimpleName();
    private boolean allowZeroEnd = true;

    private WheelView startHourWheel, startMinuteWheel, endHourWheel, endMinuteWheel;
    private TextView dayHint;
    private DayOfWeekTimeInfo timePeriod;

    public TimePeriodPicker(@NonNull Context context) {
        this(context, null);
    }

    public TimePeriodPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePeriodPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = ViewGroup.inflate(context, R.layout.layout_time_period_picker, this);
        startHourWheel = v.findViewById(R.id.view_start_hour);
        startMinuteWheel = v.findViewById(R.id.view_start_minute);
        endHourWheel = v.findViewById(R.id.view_end_hour);
        endMinuteWheel = v.findViewById(R.id.view_end_minute);
        dayHint = v.findViewById(R.id.view_end_day_hint);
        setupWheelStyle();
        setupAdapters();
        startHourWheel.setOnItemSelectedListener(this);
        startMinuteWheel.setOnItemSelectedListener(this);
        endHourWheel.setOnItemSelectedListener(this);
        endMinuteWheel.setOnItemSelectedListener(this);
    }

    private void setupAdapters() {
        // Ranges start at 0, so a wheel's current index equals the hour or minute it shows, which
        // all the time arithmetic relies on; the default period is 00:00 to 23:59.
        startHourWheel.setAdapter(new NumberRangeAdapter(0, 23));
        startHourWheel.setCurrentItem(0);
        startMinuteWheel.setAdapter(new NumberRangeAdapter(0, 59));
        startMinuteWheel.setCurrentItem(0);
        endHourWheel.setAdapter(new NumberRangeAdapter(0, 23));
        endHourWheel.setCurrentItem(23);
        endMinuteWheel.setAdapter(new NumberRangeAdapter(0, 59));
        endMinuteWheel.setCurrentItem(59);
    }

    private void setupWheelStyle() {
        startHourWheel.setItemsVisibleCount(5);
        startHourWheel.setDividerColor(Color.TRANSPARENT);
        startHourWheel.setLineSpacingMultiplier(1.5f);
        startHourWheel.setCyclic(true);
        startHourWheel.setTextColorOut(0xffc7c7c7);
        startHourWheel.setTextColorCenter(0xff000000);

        startMinuteWheel.setItemsVisibleCount(5);
        startMinuteWheel.setDividerColor(Color.TRANSPARENT);
        startMinuteWheel.setLineSpacingMultiplier(1.5f);
        startMinuteWheel.setCyclic(true);

        endHourWheel.setItemsVisibleCount(5);
        endHourWheel.setDividerColor(Color.TRANSPARENT);
        endHourWheel.setLineSpacingMultiplier(1.5f);
        endHourWheel.setCyclic(true);

        endMinuteWheel.setItemsVisibleCount(5);
        endMinuteWheel.setDividerColor(Color.TRANSPARENT);
        endMinuteWheel.setLineSpacingMultiplier(1.5f);
        endMinuteWheel.setCyclic(true);
    }

    private void updateDayHint() {
        // Example: a start of 22:00 and an end of 06:00 give 79200 and 21600 seconds, and since
        // the end is not after the start the hint shows the next day; equal times count as the
        // next day too.
        int beginTime = startHourWheel.getCurrentItem() * 60 * 60 + startMinuteWheel.getCurrentItem() * 60;
        int endTime = endHourWheel.getCurrentItem() * 60 * 60 + endMinuteWheel.getCurrentItem() * 60;
        if (endTime <= beginTime) {
            dayHint.setText(R.string.morrow);
        } else {
            dayHint.setText(R.string.current_day);
        }
    }

    private void onSelectionChanged() {
        updateDayHint();
        if (!allowZeroEnd) {
            adjustEndIfZeroRange();
        }
    }

    private void adjustEndIfZeroRange() {
        int beginTime = startHourWheel.getCurrentItem() * 60 * 60 + startMinuteWheel.getCurrentItem() * 60;
        // Only an exact 00:00 start with an exact 00:00 end is changed; any other zero-length
        // period, such as 08:00 to 08:00, stays a full day ending the next day.
        if (beginTime == 0) {
            int endTime = endHourWheel.getCurrentItem() * 60 * 60 + endMinuteWheel.getCurrentItem() * 60;
            if (endTime == 0) {
                endHourWheel.setCurrentItem(23);
                endMinuteWheel.setCurrentItem(59);
                // The hint is set to the current day directly because 23:59 now lies after the
                // 00:00 start.
                dayHint.setText(R.string.current_day);
            }
        }
    }

    /**
     * 是否允许0点结束，如果为false，
     * 开始结束时间范围是0-0时，会自动将结束时间调整为23:59
     */
    public boolean isAllowZeroEnd() {
        return allowZeroEnd;
    }

    /**
     * 是否允许0点结束，如果为false，
     * 开始结束时间范围是0-0时，会自动将结束时间调整为23:59
     */
    public void setAllowZeroEnd(boolean allowZeroEnd) {
        this.allowZeroEnd = allowZeroEnd;
    }

    /**
     * Hidden minute wheels keep their position, and it still counts in every time computed from
     * the wheels.
     */
    public void setHourOnly(boolean hourOnly) {
        int visibility = hourOnly ? View.GONE : View.VISIBLE;
        startMinuteWheel.setVisibility(visibility);
        endMinuteWheel.setVisibility(visibility);
    }

    public void setTimePeriod(DayOfWeekTimeInfo timePeriod) {
        if (timePeriod != null) {
            // The picker keeps its own DayOfWeekTimeInfo built from the argument, so getTimePeriod
            // writes to that instance and not to the caller's; null loads a new default instance.
            this.timePeriod = new DayOfWeekTimeInfo(timePeriod);
        } else {
            this.timePeriod = new DayOfWeekTimeInfo();
        }
        startHourWheel.setCurrentItem(this.timePeriod.getBeginTime() / 3600);
        startMinuteWheel.setCurrentItem((this.timePeriod.getBeginTime() / 60) % 60);
        // End times past a day are folded back, e.g. 108000 % 86400 = 21600 gives hour 6 and
        // (108000 / 60) % 60 gives minute 0; the begin time is not folded, so it must be under
        // 86400 to land on a valid hour.
        endHourWheel.setCurrentItem((this.timePeriod.getEndTime() % (24 * 3600)) / 3600);
        endMinuteWheel.setCurrentItem((this.timePeriod.getEndTime() / 60) % 60);
        // Runs the same hint update and zero-range rule that a wheel change runs.
        onSelectionChanged();
    }

    public DayOfWeekTimeInfo getTimePeriod() {
        if (timePeriod == null) {
            timePeriod = new DayOfWeekTimeInfo();
        }
        int beginTime = startHourWheel.getCurrentItem() * 60 * 60 + startMinuteWheel.getCurrentItem() * 60;
        int endTime = endHourWheel.getCurrentItem() * 60 * 60 + endMinuteWheel.getCurrentItem() * 60;
        timePeriod.setBeginTime(beginTime);
        timePeriod.setEndTime(endTime);
        // An end at or before the start is stored as the next day, e.g. 22:00 to 06:00 is saved as
        // begin 79200 and end 108000.
        if (endTime <= beginTime) {
            timePeriod.setEndTime(endTime + 24 * 60 * 60);
        } else {
            timePeriod.setEndTime(endTime);
        }
        return timePeriod;
    }

    @Override
    public void onItemSelected(int index) {
        onSelectionChanged();
    }

    /**
     * Wheel adapter listing every integer from from to to inclusive, e.g. (0, 23) gives 24 items
     * whose index equals their value.
     */
    private class NumberRangeAdapter implements WheelAdapter {

        private List<Integer> values = new ArrayList<>();

        public NumberRangeAdapter(int from, int to) {
            for (int i = from; i <= to; ++i) {
                values.add(i);
            }
        }

        @Override
        public Object getItem(int index) {
            return values.get(index);
        }

        @Override
        public int getItemsCount() {
            return values.size();
        }

        @Override
        public int indexOf(Object o) {
            return values.indexOf(o);
        }
    }
}
