/*
 * Builds two NumberPicker wheels side by side, hours first, each shown with two digits. setTime
 * clamps its inputs into range before setting the wheels, and getValue reads both wheels back and
 * joins them. For in-range times, getValue therefore returns exactly what setTime was given.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Two wheels, hours 0 to 23 and minutes 0 to 59; getValue gives the picked time as "HH:mm".
 */
public class TimeWheelPickerView extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public TimeWheelPickerView(Context context) {
        this(context, null);
    }

    public TimeWheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourPicker = createPicker(context, 23);
        minutePicker = createPicker(context, 59);
        addView(hourPicker);
        addView(minutePicker);
    }

    /**
     * Both wheels start at 0 and max is the last value, so 23 gives 24 hours and 59 gives 60
     * minutes.
     */
    private static NumberPicker createPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Locale.US keeps ASCII digits whatever the device language; 7 shows as 07.
                return String.format(Locale.US, "%02d", value);
            }
        });
        return picker;
    }

    public void setTime(int hour, int minute) {
        // Out-of-range input is clamped rather than rejected: hour 25 becomes 23, minute -5
        // becomes 0.
        hourPicker.setValue(Math.max(0, Math.min(hour, 23)));
        minutePicker.setValue(Math.max(0, Math.min(minute, 59)));
    }

    public String getValue() {
        // Wheels at 9 and 5 give 09:05.
        return String.format(Locale.US, "%02d:%02d", hourPicker.getValue(), minutePicker.getValue());
    }
}
