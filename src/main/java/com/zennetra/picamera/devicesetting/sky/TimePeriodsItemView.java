/*
 * Row view for one weekly time period: it shows the repeat days and a begin-to-end time text, and
 * turns its own touch gestures into clicks. setTimeInfo formats the period from seconds since
 * midnight and picks a cross-day format when the end lies past the next midnight. Enabling or
 * disabling the row is pushed down to every direct child. A separate checked flag reports only
 * real changes to its listener.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

import java.util.Locale;

public class TimePeriodsItemView extends ConstraintLayout {
    private static final String TAG = "TimePeriodsItemView";
    private TextView periodText;
    private TextView weekText;
    private OnCheckChangedListener checkChangedListener;
    private boolean checked = false;
    private float downY;
    private float downX;
    /**
     * System touch slop in pixels; a press that moves this far or more along either axis is not
     * treated as a click.
     */
    private final int touchSlop;
    private DayOfWeekTimeInfo timeInfo;

    public TimePeriodsItemView(Context context) {
        this(context, null);
    }

    public TimePeriodsItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.item_time_period_view, this);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        bindViews();
    }

    private void bindViews() {
        periodText = (TextView) findViewById(R.id.view_period);
        weekText = (TextView) findViewById(R.id.view_week);
    }

    public void setTimeInfo(DayOfWeekTimeInfo timeInfo) {
        this.timeInfo = timeInfo;

        final String weekString = timeInfo.getRepeatDaysText(getResources());

        setWeekText(weekString);

        final int beginTimeSeconds = timeInfo.getBeginTime();
        final int endTimeSeconds = timeInfo.getEndTime();
        String timePeriodText;
        // An end above 86400 seconds falls on the next day. For example, begin 79200 and end 93600
        // give 22 and 0, then (93600-86400)/3600 = 2 and (93600/60)%60 = 0, that is 22:00 to
        // 02:00. An end of exactly 86400 stays in the one-day branch and shows as 24 and 0.
        // Minutes need no offset because 86400 is a whole number of minutes.
        if (endTimeSeconds > 86400) {
            timePeriodText = String.format(Locale.getDefault(),
                    getResources().getString(R.string.plan_time_format_cross_day),
                    (beginTimeSeconds) / 3600,
                    (beginTimeSeconds / 60) % 60,
                    (endTimeSeconds - 86400) / 3600,
                    (endTimeSeconds / 60) % 60);
        } else {
            timePeriodText = String.format(Locale.getDefault(),
                    getResources().getString(R.string.plan_time_format_in_one_day),
                    (beginTimeSeconds) / 3600,
                    (beginTimeSeconds / 60) % 60,
                    (endTimeSeconds) / 3600,
                    (endTimeSeconds / 60) % 60);
        }

        setTimePeriodText(timePeriodText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Only ACTION_DOWN and ACTION_UP are tracked. A release within the slop of the
                // press position on both axes counts as a click; a release farther away, as after
                // a scroll, does not.
                if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    performClick();
                }
                break;
        }
        // A disabled row returns false, so it does not consume ACTION_DOWN; Android then sends it
        // no later events of that gesture and no click follows.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing, so the listener fires only on an actual change.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (checkChangedListener != null) {
            checkChangedListener.onCheckChanged(this, checked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        int childCount = getChildCount();
        // Each direct child gets the same enabled state as the row.
        for (int i = 0; i < childCount; ++i) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    public void setTimePeriodText(String timePeriodText) {
        periodText.setText(timePeriodText);
    }

    public void setWeekText(String weekText) {
        this.weekText.setText(weekText);
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(View v, boolean isChecked);
    }
}
