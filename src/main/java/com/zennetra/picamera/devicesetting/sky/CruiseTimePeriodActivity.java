/*
 * Receives a period, its list index and a start hour through start(), shows the start hour as
 * fixed text, one check box per weekday and a picker for the end hour, and on save returns the
 * edited period to the calling screen. onCreate must run getData before initUI, since initUI reads
 * period and startHour and the clamped start hour sets the picker's range. Times are held in
 * seconds from midnight, so hour h is h * 3600.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits one period of a cruise that starts at a fixed hour of the day: the days it runs on and the
 * hour it ends. The period goes back to the caller with the same extras SelectTimePeriodActivity
 * uses, as an edit of the given index.
 */
public class CruiseTimePeriodActivity extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_START_HOUR = "extra_start_hour";
    private static final int[] DAY_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    private DayOfWeekTimeInfo period;
    private int index;
    private int startHour;
    private final CheckBox[] dayViews = new CheckBox[DAY_NAMES.length];
    private NumberPicker endHourPicker;

    public static void start(Activity activity, CameraInfo cameraInfo, int requestCode, int index,
                             DayOfWeekTimeInfo period, int startHour) {
        Intent intent = new Intent(activity, CruiseTimePeriodActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra(SelectTimePeriodActivity.INDEX_EXTRA, index);
        intent.putExtra(SelectTimePeriodActivity.PERIOD_EXTRA, period);
        intent.putExtra(EXTRA_START_HOUR, startHour);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_cruise_time_period);
        getData();
        initUI();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        // Index stays -1 when the caller passed none, and it is returned unchanged on save.
        index = intent.getIntExtra(SelectTimePeriodActivity.INDEX_EXTRA, -1);
        period = intent.getParcelableExtra(SelectTimePeriodActivity.PERIOD_EXTRA);
        if (period == null) {
            period = new DayOfWeekTimeInfo();
        }
        // Clamped to 0..23 so the picker range startHour + 1 to 24 is never empty; e.g. 30 becomes
        // 23, leaving only 24 to pick.
        startHour = Math.max(0, Math.min(intent.getIntExtra(EXTRA_START_HOUR, 0), 23));
    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.view_start_hour)).setText(String.format(Locale.getDefault(), "%02d:00", startHour));
        LinearLayout weekLayout = findViewById(R.id.view_week);
        List<Integer> days = period.getDayOfWeekList();
        for (int day = 0; day < DAY_NAMES.length; day++) {
            CheckBox dayView = new CheckBox(this);
            dayView.setText(DAY_NAMES[day]);
            // The check box position is the day number, 0 Sunday to 6 Saturday, matching the
            // values read from and written to the day list.
            dayView.setChecked(days != null && days.contains(day));
            weekLayout.addView(dayView);
            dayViews[day] = dayView;
        }
        endHourPicker = findViewById(R.id.view_end_hour);
        endHourPicker.setMinValue(startHour + 1);
        endHourPicker.setMaxValue(24);
        // Adding one second makes an end stored one second before an hour read as that hour: 86399
        // gives 86400 / 3600 = 24, and 43199 gives 12.
        int endHour = (period.getEndTime() + 1) / 3600;
        // An end at or before the start hour shows as startHour + 1, and anything past 24 shows as
        // 24.
        endHourPicker.setValue(Math.max(startHour + 1, Math.min(endHour, 24)));
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.view_save) {
            return;
        }
        List<Integer> days = new ArrayList<>();
        for (int day = 0; day < dayViews.length; day++) {
            if (dayViews[day].isChecked()) {
                days.add(day);
            }
        }
        // A period with no day is refused with a message, and the screen stays open.
        if (days.isEmpty()) {
            ToastUtils.show(getString(R.string.unselect_time));
            return;
        }
        // The result is built from the incoming period, then its begin time, end time and days are
        // replaced.
        DayOfWeekTimeInfo result = new DayOfWeekTimeInfo(period);
        result.setBeginTime(startHour * 3600);
        int endHour = endHourPicker.getValue();
        // Hour 24 is saved as one second before the end of the day rather than a full day of
        // seconds; the + 1 used when loading turns it back into 24.
        result.setEndTime(endHour >= 24 ? DayOfWeekTimeInfo.SECONDS_PER_DAY - 1 : endHour * 3600);
        result.setDayOfWeekList(days);
        Intent data = new Intent();
        data.putExtra(SelectTimePeriodActivity.OPERATE_EXTRA, SelectTimePeriodActivity.MODE_EDIT);
        data.putExtra(SelectTimePeriodActivity.PERIOD_EXTRA, result);
        data.putExtra(SelectTimePeriodActivity.INDEX_EXTRA, index);
        setResult(RESULT_OK, data);
        finish();
    }
}
