/*
 * Lets the user view and change a camera's scheduled reboot: whether it is on, the hour and
 * minute, and which weekdays it repeats. The camera is looked up in the device store by the iot id
 * from the intent and its properties are fetched; refreshUI then copies the cached RebootSchedule
 * into the switch, the two wheels and the weekday row. Toggling the switch or pressing save edits
 * that cached schedule in place and sends it through DeviceProperties. On a failed response the
 * old values are put back before the views are refreshed.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.RebootSchedule;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时重启设置页面
 */
public class SettingRegularRebootActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    /**
     * Weekday keys in the order of the children of the weekday row: child i maps to WEEK_DAYS[i],
     * so the layout must list Monday first and have no more than seven children.
     */
    private static final String[] WEEK_DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private ConstraintLayout weekLayout;
    private TurnOnOffSettingItemView2 rebootSwitch;
    private TextView saveView;

    private CameraInfo device;
    private ConstraintLayout timePickLayout = null;
    private LoadingView loadingView = null;

    /**
     * Only the iot id travels in the intent; the receiving activity looks the camera up again in
     * the app's device store.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingRegularRebootActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_regular_reboot);
        this.getData();
    }

    /**
     * Runs from onCreate right after the layout is set; the device is resolved before
     * requestDeviceInfo starts the property fetch.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(iotId);
        }
        requestDeviceInfo();
    }

    /**
     * Binds the views and wheels through onSeekEnd first, then lets onStopPlay clear the weekday
     * selection and attach its listeners.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }


    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Every weekday child starts unselected here and gets the shared toggle listener; refreshUI
     * later selects the days from the cached plan.
     */
    @Override
    public void onStopPlay() {
        rebootSwitch.setOnClickListener(this);

        int count = weekLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = weekLayout.getChildAt(i);
            child.setSelected(false);
            child.setOnClickListener(weekItemClickListener);
        }
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Looks up all views used by the other methods; the switch, weekday row, loading view and time
     * layout must exist in the layout, as later calls use them without null checks.
     */
    @Override
    public void onSeekEnd() {
        rebootSwitch = findViewById(R.id.view_timing_reboot);
        rebootSwitch.setOnClickListener(this);
        loadingView = findViewById(R.id.view_loading);
        weekLayout = findViewById(R.id.view_week);
        saveView = findViewById(R.id.view_save);
        timePickLayout = findViewById(R.id.layout_time_pick);
        saveView.setOnClickListener(this::onClick);
        initWheels();
    }

    /**
     * Dispatches the save button to saveRebootPlan and the reboot switch to onRebootSwitchClick;
     * other ids are only logged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_save) {
            saveRebootPlan();
        } else if (id == R.id.view_timing_reboot) {
            onRebootSwitchClick();
        } else {
            Logger.warn(TAG, "onClick no handle view: " + ResourceNames.getName(R.id.class, v.getId()));
        }
    }

    /**
     * Toggles one weekday, then scans the row so that at least one day stays selected; for
     * example, tapping the only selected day, Monday, unselects it, finds no selection and selects
     * it again.
     */
    private final View.OnClickListener weekItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ");
            boolean old = v.isSelected();
            v.setSelected(!old);
            int childCount = weekLayout.getChildCount();
            boolean existChecked = false;
            for (int i = 0; i < childCount; i++) {
                existChecked |= weekLayout.getChildAt(i).isSelected();
            }
            if (!existChecked) { // 如果一个选中都没有，则反转回去
                v.setSelected(old);
            }
        }
    };

    /**
     * Selects weekdays from a flag array in row order; a null array or one with fewer than seven
     * entries falls back to Monday alone.
     */
    private void setWeekChecked(boolean[] values) {
        int childCount = weekLayout.getChildCount();
        Log.d(TAG, "initWeekCheck: child count = " + childCount);

        for (int i = 0; i < childCount; i++) {
            weekLayout.getChildAt(i).setSelected(false);
        }

        boolean shouldInit = values == null || values.length < 7;

        if (shouldInit) {
            weekLayout.getChildAt(0).setSelected(true);
        } else {
            for (int i = 0; i < childCount; i++) {
                weekLayout.getChildAt(i).setSelected(values[i]);
            }
        }
    }

    /**
     * Joins the keys of the selected days with commas and drops the trailing one, so Monday and
     * Wednesday give "mon,wed"; with nothing selected the result is an empty string.
     */
    private String getRepeatDays() {
        int childCount = weekLayout.getChildCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childCount; i++) {
            View child = weekLayout.getChildAt(i);
            if (child.isSelected()) {
                sb.append(WEEK_DAYS[i]);
                sb.append(",");
            }
        }
        String repeatDays = sb.toString();
        if (repeatDays.endsWith(",")) {
            repeatDays = repeatDays.substring(0, repeatDays.length() - 1);
        }
        return repeatDays;
    }

    /**
     * Both wheels are cyclic and their adapters start at 0, so an item index equals the hour or
     * minute it shows, which refreshUI and saveRebootPlan rely on.
     */
    private void initWheels() {
        hourWheel = findViewById(R.id.view_start_hour);
        minuteWheel = findViewById(R.id.view_start_minute);

        hourWheel.setItemsVisibleCount(5);
        hourWheel.setDividerColor(0);
        hourWheel.setLineSpacingMultiplier(1.5f);
        hourWheel.setCyclic(true);
        hourWheel.setTextColorOut(0xffc7c7c7);
        hourWheel.setTextColorCenter(0xff000000);

        minuteWheel.setItemsVisibleCount(5);
        minuteWheel.setDividerColor(0);
        minuteWheel.setLineSpacingMultiplier(1.5f);
        minuteWheel.setCyclic(true);

        hourWheel.setAdapter(new NumberWheelAdapter(0, 23));
        hourWheel.setCurrentItem(0);

        minuteWheel.setAdapter(new NumberWheelAdapter(0, 59));
        minuteWheel.setCurrentItem(0);
    }

    /**
     * Sends only the new enable flag, reusing the rest of the cached plan; with no cached plan it
     * hides the loading view and does nothing else.
     */
    private void onRebootSwitchClick() {
        IotDevice iotDevice = IotDeviceFactory.createDevice(device);
        if (!(iotDevice instanceof DeviceProperties)) {
            Logger.warn(TAG, "onRegularRebootSwitchClick() device not skyworth");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        boolean isOn = rebootSwitch.isChecked();
        int onValue = isOn ? 1 : 0;
        CameraProperties properties = (CameraProperties) device.getDeviceState();
        GenericValue<RebootSchedule> rebootPlanGv = properties == null ? null : properties.getRebootPlan();
        if (rebootPlanGv == null) {
            Log.d(TAG, "onRegularRebootSwitchClick: rebootPlan is null");
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }
        RebootSchedule rebootPlan = rebootPlanGv.getValue();
        if (rebootPlan == null) {
            Log.d(TAG, "onRegularRebootSwitchClick: RebootPlanInfo is null");
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }
        int oldValue = rebootPlan.getEnable();
        // The cached plan is changed before the request, so a failed response has to put oldValue
        // back.
        rebootPlan.setEnable(onValue);
        ((DeviceProperties) iotDevice).setRebootPlan(rebootPlan, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Success needs both isSuccess and code 200; otherwise the plan cached at callback
                // time gets its old enable value back.
                if (!(response.isSuccess() && response.getCode() == 200)) { // cloud fail，状态未变
                    CameraProperties properties = (CameraProperties) device.getDeviceState();
                    if (properties == null) {
                        return;
                    }
                    GenericValue<RebootSchedule> rebootPlanGv = properties.getRebootPlan();
                    if (rebootPlanGv != null) {
                        RebootSchedule rebootPlan = rebootPlanGv.getValue();
                        if (rebootPlan != null) {
                            rebootPlan.setEnable(oldValue);
                        }
                    }

                    ToastUtils.show(getString(R.string.setting_failed));
                }

                // Runs on success and on failure, so the switch and time layout always end up
                // showing the cached plan.
                refreshUI();

            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });
    }

    /**
     * Both callbacks hide the loading view and redraw from the cached device state, so a failed
     * fetch still shows whatever plan was cached before.
     */
    private void requestDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);

        DevicePropertyManager.getInstance().fetchProperties(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@androidx.annotation.NonNull BasePropertyValue result) {
                if (!isStartedState()) { // 页面退出后的回调，就不处理了
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                refreshUI();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) { // 页面退出后的回调，就不处理了
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                refreshUI();
            }
        });
    }

    /**
     * Any missing link from device state to plan leaves the views unchanged.
     */
    private void refreshUI() {
        CameraProperties properties = (CameraProperties) device.getDeviceState();
        if (properties == null) {
            Logger.debug(TAG, "refreshUI, SkyIPCPropertyValue is null");
            return;
        }
        GenericValue<RebootSchedule> rebootPlanGv = properties.getRebootPlan();
        if (rebootPlanGv == null) {
            Logger.warn(TAG, "refreshUI, rebootPlan is null");
            return;
        }
        RebootSchedule rebootPlan = rebootPlanGv.getValue();

        if (rebootPlan == null) {
            Logger.warn(TAG, "refreshUI, RebootPlanInfo is null");
            return;
        }

        int value = rebootPlan.getEnable();
        rebootSwitch.setChecked(value == 1);

        // The reboot time is seconds after midnight: 12600 gives hour 12600 / 3600 = 3 and minute
        // 12600 / 60 % 60 = 30.
        int timeSecond = rebootPlan.getRebootTime();
        int hour = timeSecond / (60 * 60);

        int minute = timeSecond / 60 % 60;

        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);

        setWeekChecked(rebootPlan.getRepeatDayFlags());

        // The time picker is shown only while the schedule is enabled.
        timePickLayout.setVisibility(value == 1 ? View.VISIBLE : View.GONE);

    }

    private void saveRebootPlan() {
        IotDevice iotDevice = IotDeviceFactory.createDevice(device);
        // Only devices whose IotDevice implements DeviceProperties can receive a reboot plan;
        // others return before the loading view is shown.
        if (!(iotDevice instanceof DeviceProperties)) {
            Logger.warn(TAG, "onImageFlipClick() device not skyworth");
            return;
        }

        String repeatDays = getRepeatDays();
        // An empty day string means no weekday is selected; a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(repeatDays)) {
            ToastUtils.show(getString(R.string.repeat_period));
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        // Reuses the cached plan object so that fields not set here keep their current values; a
        // new plan is created only when no plan value (or no device state) is cached.
        CameraProperties properties = (CameraProperties) device.getDeviceState();
        GenericValue<RebootSchedule> rebootPlanGv = properties == null ? null : properties.getRebootPlan();
        RebootSchedule rebootPlan;
        if (rebootPlanGv != null && rebootPlanGv.getValue() != null) {
            rebootPlan = rebootPlanGv.getValue();
        } else {
            rebootPlan = new RebootSchedule();
        }
        // Kept so the callback can roll the cached plan back to these values on failure.
        int oldEnable = rebootPlan.getEnable();
        String oldRepeatDays = rebootPlan.getRepeatDays();
        int oldRebootTime = rebootPlan.getRebootTime();

        rebootPlan.setEnable(rebootSwitch.isChecked() ? 1 : 0);

        rebootPlan.setRepeatDays(repeatDays);

        int hour = hourWheel.getCurrentItem();
        int minute = minuteWheel.getCurrentItem();
        // Turns the wheel positions back into seconds after midnight; hour 3 and minute 30 give 3
        // * 3600 + 30 * 60 = 12600.
        int second = hour * 60 * 60 + minute * 60;
        rebootPlan.setRebootTime(second);

        // An effectively final copy, so the anonymous callback can reach the same plan object.
        RebootSchedule finalRebootPlan = rebootPlan;
        ((DeviceProperties) iotDevice).setRebootPlan(rebootPlan, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // On success the sent plan is written into the cached properties, and a
                // GenericValue is created if none exists, so refreshUI shows what was saved;
                // on failure the plan gets its old values back.
                if (response.isSuccess() && response.getCode() == 200) {
                    ToastUtils.show(getString(R.string.setting_success));
                    CameraProperties properties = (CameraProperties) device.getDeviceState();
                    // Without cached device state this returns before refreshUI, so the views keep
                    // what the user entered.
                    if (properties == null) {
                        return;
                    }
                    if (properties.getRebootPlan() != null) {
                        properties.getRebootPlan().setValue(finalRebootPlan);
                    } else {
                        GenericValue<RebootSchedule> tmpGv = new GenericValue<>();
                        tmpGv.setValue(finalRebootPlan);
                        properties.setRebootPlan(tmpGv);
                    }

                } else {
                    finalRebootPlan.setEnable(oldEnable);
                    finalRebootPlan.setRepeatDays(oldRepeatDays);
                    finalRebootPlan.setRebootTime(oldRebootTime);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                refreshUI();
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });

    }

    /**
     * Supplies the integers from start to end inclusive; item at index i is start + i, and indexOf
     * compares boxed Integer values.
     */
    private class NumberWheelAdapter implements WheelAdapter {

        private List<Integer> items = new ArrayList<>();

        public NumberWheelAdapter(int start, int end) {
            for (int i = start; i <= end; i++) {
                items.add(i);
            }
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public int indexOf(Object o) {
            return items.indexOf(o);
        }
    }
}
