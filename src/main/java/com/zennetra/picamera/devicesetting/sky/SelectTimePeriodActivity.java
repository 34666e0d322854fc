/*
 * Lets the user pick a time period and, unless hidden, a set of weekdays, then returns the choice
 * to the caller as an activity result. Callers fill a PeriodParams and call start, which packs it
 * into intent extras. onStart reads those extras and, on the first start only, loads the period
 * into the picker and the day views. The views must already be found (initUI calls onSeekEnd)
 * before onStart runs. Saving returns the period with its mode and index, delete returns
 * MODE_DELETE with the index, and backing out either asks to save or leaves without a result.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTimePeriodActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "SelectTimePeriodActivity";

    /**
     * Operation codes carried in OPERATE_EXTRA both ways: start sends NEW or EDIT, a save echoes
     * that mode back, and the delete button sends DELETE.
     */
    public static final int MODE_NEW = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_DELETE = 2;

    public static final String OPERATE_EXTRA = "EXTRA_OPERATE";

    public static final String SHOW_DELETE_BUTTON_EXTRA = "EXTRA_SHOW_DELETE_BUTTON";
    public static final String PERIOD_EXTRA = "EXTRA_PERIOD";
    public static final String INDEX_EXTRA = "EXTRA_INDEX";
    /**
     * These private extras are only written by start, so a caller that builds its own intent gets
     * the defaults read in onStart: a null title, days shown and zero end allowed.
     */
    private static final String TITLE_EXTRA = "EXTRA_TITLE";

    public static final String IS_SHUTDOWN_SETTINGS_EXTRA = "EXTRA_IS_SHUTDOWN_SETTINGS";
    private static final String WITHOUT_DAY_EXTRA = "EXTRA_IS_WITHOUT_DAY";
    private static final String ALLOW_ZERO_END_EXTRA = "EXTRA_IS_ALLOW_ZERO_END";
    private CommonTitleView titleView;
    private TimePeriodPicker picker;
    private TextView cyclePeriodTitle;
    private ConstraintLayout weekLayout;
    private View deleteButton;

    private LoadingView loadingView = null;

    private ConfirmDialog saveDialog;

    /**
     * The period as passed in by the caller, or null when none was given; hasChanged compares the
     * picker's current value against it.
     */
    private DayOfWeekTimeInfo originalPeriod;
    private int operateMode = MODE_NEW;
    /**
     * Stays -1 in new mode, since INDEX_EXTRA is only read in edit mode, so saves from new mode
     * return -1.
     */
    private int index = -1;
    private boolean showDeleteButton = false;
    private PickerListener listener = null;

    private boolean isShutdownSettings = false;
    /**
     * Set after the first start so that later starts, such as coming back from another screen,
     * keep the user's picker and day edits instead of reloading the caller's period.
     */
    private boolean periodRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time_period);
    }

    @Override
    protected void onStart() {
        // Extras are read on every start, and on the first start the picker and day views are set
        // from the original period. onSeekEnd must already have found the views, or these calls hit
        // null fields.
        super.onStart();
        Intent intent = getIntent();
        originalPeriod = intent.getParcelableExtra(PERIOD_EXTRA);
        if (!periodRestored) {
            picker.setTimePeriod(originalPeriod);
        }
        // Read on every start; saveResult uses it to decide whether a period ending at 24:00 that
        // begins at 0:00 may be saved.
        picker.setAllowZeroEnd(intent.getBooleanExtra(ALLOW_ZERO_END_EXTRA, true));
        operateMode = intent.getIntExtra(OPERATE_EXTRA, MODE_NEW);
        showDeleteButton = intent.getBooleanExtra(SHOW_DELETE_BUTTON_EXTRA, false);
        isShutdownSettings = intent.getBooleanExtra(IS_SHUTDOWN_SETTINGS_EXTRA, false);
        // In edit mode the delete button follows SHOW_DELETE_BUTTON_EXTRA; new mode always hides
        // it, even though start sends true for new mode.
        if (operateMode == MODE_EDIT) {
            index = intent.getIntExtra(INDEX_EXTRA, -1);
            if (showDeleteButton) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        } else if (operateMode == MODE_NEW) {
            deleteButton.setVisibility(View.INVISIBLE);
        }

        titleView.setTitle(intent.getStringExtra(TITLE_EXTRA));

        // Hides both the day caption and the day row, which also stops hasChanged from comparing
        // days.
        boolean withoutDay = intent.getBooleanExtra(WITHOUT_DAY_EXTRA, false);
        cyclePeriodTitle.setVisibility(withoutDay ? View.GONE : View.VISIBLE);
        weekLayout.setVisibility(withoutDay ? View.GONE : View.VISIBLE);
        if (!periodRestored) {
            restoreDaySelection();
            periodRestored = true;
        }

        onStartPlay();
    }

    /**
     * Views are found first and only then are listeners attached and the save dialog built, since
     * onStopPlay uses titleView and deleteButton.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    private PickerListener createListener(IotDevice presenter) {
        return new PickerListener(presenter);
    }

    private void startPicker(IotDevice device) {
        listener = createListener(device);

        listener.onInit();
        listener.onConfirm();
    }

    private boolean isDurationLessThan(int durationSeconds) {
        DayOfWeekTimeInfo result = picker.getTimePeriod();
        // Times behave as seconds since midnight, as the 24 * 60 * 60 end check in saveResult
        // implies; an end before the begin gives a negative duration, which is below any positive
        // limit.
        int duration = result.getEndTime() - result.getBeginTime();
        return duration < durationSeconds;
    }

    private boolean isDurationGreaterThan(int durationSeconds) {
        DayOfWeekTimeInfo result = picker.getTimePeriod();
        int duration = result.getEndTime() - result.getBeginTime();
        // Strict comparison: a duration equal to the limit returns false.
        return duration > durationSeconds;
    }

    private boolean isBeginBeforeEnd() {
        DayOfWeekTimeInfo result = picker.getTimePeriod();
        return result.getBeginTime() < result.getEndTime();
    }

    private int getSelectedDaysMask() {
        int daysMask = 0;

        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = weekLayout.getChildAt(i);
            if (child.isSelected()) {
                daysMask = daysMask | (1 << i);
            }
        }
        return daysMask;
    }

    private List<Integer> getSelectedDayList() {
        // Child i maps to day number (i + 1) % 7, the inverse of restoreDaySelection: with the
        // first and last views selected, child 0 gives 1 and child 6 gives 0, and sorting yields
        // [0, 1].
        List<Integer> daysInWeekList = new ArrayList<Integer>();
        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = weekLayout.getChildAt(i);
            if (child.isSelected()) {
                daysInWeekList.add((i + 1) % 7);
            }
        }
        Collections.sort(daysInWeekList);
        return daysInWeekList;
    }

    private boolean hasChanged() {
        DayOfWeekTimeInfo result = picker.getTimePeriod();
        // Days only count when the day views are shown; a period without days keeps its own.
        if (weekLayout.getVisibility() == View.VISIBLE) {
            result.setDayOfWeekList(getSelectedDayList());
        }
        Logger.d(TAG, "hasChanged: 1 " + result);
        Logger.d(TAG, "hasChanged: 2 " + originalPeriod);
        return !result.equals(originalPeriod);
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        // Caches every view the rest of the class touches; until this runs all of these fields are
        // null.
        titleView = findViewById(R.id.view_title);
        picker = findViewById(R.id.view_picker);
        cyclePeriodTitle = findViewById(R.id.view_cycle_period_title);
        weekLayout = findViewById(R.id.view_week);
        deleteButton = findViewById(R.id.view_delete);
        loadingView = findViewById(R.id.view_loading);
    }

    private void restoreDaySelection() {
        // Every day view is reset and given the toggle listener before the saved days are applied,
        // so views outside the list end up unselected.
        int childCount = weekLayout.getChildCount();
        final List<Integer> daysInWeekList = originalPeriod == null ? null : originalPeriod.getDayOfWeekList();
        for (int i = 0; i < childCount; i++) {
            View child = weekLayout.getChildAt(i);
            child.setSelected(false);
            child.setOnClickListener(weekClickListener);
        }

        // With no period or an empty day list the first view is chosen, so at least one day is
        // selected, the same rule weekClickListener keeps.
        if (daysInWeekList == null || daysInWeekList.isEmpty()) {
            weekLayout.getChildAt(0).setSelected(true);
        } else {
            for (Integer dayNumber : daysInWeekList) {
                // Day numbers count from Sunday = 0, while the first view is Monday
                int value = (dayNumber + 6) % 7;
                // Example: day 3 gives (3 + 6) % 7 = 2, the third view, and day 0 gives 6, the
                // last view; the bound check skips days with no view in the row.
                if (value < childCount) {
                    weekLayout.getChildAt(value).setSelected(true);
                }
            }
        }
    }

    // Toggles a day but keeps at least one day selected
    private View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean selected = view.isSelected();
            view.setSelected(!selected);

            boolean notSelected = true;
            int childCount = weekLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = weekLayout.getChildAt(i);
                if (child.isSelected()) {
                    notSelected = false;
                    break;
                }
            }
            if (notSelected) {
                // Example: with only one day selected, clicking it unselects it, the scan finds
                // nothing, and this line selects it again.
                view.setSelected(selected);
            }
        }
    };

    private void saveResult() {
        if (!picker.isAllowZeroEnd()) {
            DayOfWeekTimeInfo period = picker.getTimePeriod();
            Logger.info(TAG, String.format("saveResult() beginTime:%s,endTime:%s", period.getBeginTime(), period.getEndTime()));
            // When zero end is not allowed, a period from 0 to 86400 seconds (0:00 to 24:00) is
            // rejected without any message and the screen stays open.
            boolean zeroToZero = period.getBeginTime() == 0 && period.getEndTime() == 24 * 60 * 60;
            if (zeroToZero) {
                Logger.info(TAG, "saveResult: not allow time 0:00-0:00, but picker has not set to 23:59, ignore this click.");
                return;
            }
        }

        if (isShutdownSettings) {
            // Shutdown plans must run longer than 1740 and shorter than 72000 seconds: 0:00 to
            // 0:30 is 1800 and passes, 0:00 to 0:29 is 1740 and fails, and an end before the begin
            // gives a negative duration that also fails here.
            if (!isDurationGreaterThan(29 * 60)) {
                ToastUtils.show(getString(R.string.is_shutdown_plan_more_than_30_minute));
                return;
            } else if (!isDurationLessThan(20 * 60 * 60)) {
                ToastUtils.show(getString(R.string.is_shutdown_plan_less_than_20_hour));
                return;
            }
        }

        // The result is set and the screen closed only after every check above has passed.
        buildResultIntent();
        finish();
    }

    private void buildResultIntent() {
        DayOfWeekTimeInfo result = picker.getTimePeriod();

        // Days are written from the day views even when they are hidden, in which case they are
        // the ones restoreDaySelection set.
        result.setDayOfWeekList(getSelectedDayList());
        Logger.info(TAG, "result:" + result.toString());
        Intent data = new Intent();
        // The mode is echoed so the caller can tell an added period from an edited one.
        data.putExtra(OPERATE_EXTRA, operateMode);
        data.putExtra(PERIOD_EXTRA, result);
        data.putExtra(INDEX_EXTRA, index);
        setResult(RESULT_OK, data);
    }

    private void showSaveDialog() {
        saveDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "saveDialog");
    }

    @Override
    public void onStartPlay() {
        // Passes no device, so the listener's presenter is null.
        startPicker(null);
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Tapping the title behaves like the back key, including the save prompt.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveResult();
            }
        });

        // Delete clicks are handled by the activity's own onClick.
        deleteButton.setOnClickListener(this);

        saveDialog = new ConfirmDialog();
        saveDialog.setTitle(getString(R.string.reminder));
        saveDialog.setHintText(getString(R.string.hint_save_editor));
        saveDialog.setGravity(Gravity.CENTER);
        saveDialog.setConfirmText(getString(R.string.hint_save));
        saveDialog.setCancelText(getString(R.string.hint_not_save));
        // onShow runs the same checks as the save button, so a save through the dialog can still
        // be refused; onDismiss finishes, and without a result set by saveResult the caller gets
        // RESULT_CANCELED.
        saveDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialog) {
                saveResult();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A delete request carries only the mode and index; no period is attached.
        if (v.getId() == R.id.view_delete) {
            Intent data = new Intent();
            data.putExtra(OPERATE_EXTRA, MODE_DELETE);
            data.putExtra(INDEX_EXTRA, index);

            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an invalid shutdown period leaves at once with no prompt and no result,
        // an open dialog is closed before anything else, and a new period always prompts even when
        // untouched.
        if (isShutdownSettings && (!isDurationGreaterThan(29 * 60) || !isDurationLessThan(20 * 60 * 60))) {
            super.onBackPressed();
        } else if (saveDialog.isVisible()) {
            saveDialog.dismiss();
        } else if (operateMode == MODE_NEW || hasChanged()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // compositeDisposable is cleared after the superclass has stopped, on every stop.
        compositeDisposable.clear();
    }

    /**
     * Caller-side bundle for start; by default zero end is allowed, delete is shown and the index
     * is -1.
     */
    public static class PeriodParams {
        public boolean isEditMode;
        public DayOfWeekTimeInfo period;
        public int index = -1;
        public boolean allowZeroEnd = true;
        public boolean showDeleteButton = true;
        public boolean isShutdownSettings;
        public boolean withoutDay;
        public String title;
    }

    private class PickerListener implements ActionCallback, View.OnClickListener {
        /**
         * Both fields refer to the enclosing activity; onInit reaches the picker through
         * activityRef.
         */
        final SelectTimePeriodActivity activityRef = SelectTimePeriodActivity.this;
        protected SelectTimePeriodActivity host = SelectTimePeriodActivity.this;

        private IotDevice presenter;

        public PickerListener(IotDevice presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {
            // Runs on every start, so hour-only mode is switched off again each time the activity
            // becomes visible.
            activityRef.picker.setHourOnly(false);
        }

    }

    public static void start(Activity activity, @NonNull PeriodParams params, int requestCode) {
        Intent intent = new Intent(activity, SelectTimePeriodActivity.class);
        // Example: isEditMode true with showDeleteButton false sends false and edit mode hides
        // delete; new mode always sends true. The result reaches the caller's onActivityResult
        // under requestCode.
        intent.putExtra(OPERATE_EXTRA, params.isEditMode ? MODE_EDIT : MODE_NEW);
        intent.putExtra(SHOW_DELETE_BUTTON_EXTRA, !params.isEditMode || params.showDeleteButton);
        intent.putExtra(PERIOD_EXTRA, params.period);
        intent.putExtra(INDEX_EXTRA, params.index);
        intent.putExtra(TITLE_EXTRA, params.title);
        intent.putExtra(IS_SHUTDOWN_SETTINGS_EXTRA, params.isShutdownSettings);
        intent.putExtra(WITHOUT_DAY_EXTRA, params.withoutDay);
        intent.putExtra(ALLOW_ZERO_END_EXTRA, params.allowZeroEnd);
        activity.startActivityForResult(intent, requestCode);
    }

}
