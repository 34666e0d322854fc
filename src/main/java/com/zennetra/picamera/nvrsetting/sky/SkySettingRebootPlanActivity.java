/*
 * Lets the user view and edit a camera channel's timed reboot plan: an on/off switch, a start time
 * chosen on hour and minute wheels, and a set of weekdays. initUI binds the views through
 * onSeekEnd. bindDevice then asks CapacityRequester for the device's capabilities, and when the
 * feature is supported requestRebootPlan fetches the stored RebootPlan and refreshUiStatus copies
 * it into the controls. Tapping the switch or the save button runs saveRebootPlan, which writes
 * the controls back into rebootPlanInfo and sends it. Every device call builds a CommonDevice from
 * getSelectedDevice(), and every reply handler checks isDestroyed() before touching views.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.jcp.bean.extra.RebootPlan;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SkySettingRebootPlanActivity extends BaseNvrChannelSettingActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = SkySettingRebootPlanActivity.class.getName();
    private CommonDevice ipcDevice;
    private TurnOnOffSettingItemView2 timingRebootSwitch;
    private WheelView startHourWheel, startMinuteWheel;
    /**
     * Index i names the day of weekLayout child i, Monday first; buildWeekString joins these names
     * into the repeat string.
     */
    private static final String[] weekNames = new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    /**
     * Null until a plan is fetched, and reset to null when the device cannot parse the request. It
     * is edited in place before each save, so it holds the last sent values even if the save
     * fails.
     */
    private RebootPlan rebootPlanInfo;
    private ConstraintLayout weekLayout;
    private ConstraintLayout timePickLayout = null;
    private TextView saveButton;
    private LoadingView loadingView = null;

    public static void start(Context context, CameraInfo cameraInfo, int currentChannel) {
        Intent intent = new Intent(context, SkySettingRebootPlanActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", currentChannel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_ipc_regular_reboot);
        // loadingView is assigned only in onSeekEnd, which initUI calls, so that must have run
        // before this line.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        // With no intent there are no extras naming the device, so loading stops here.
        if (null == intent) {
            return;
        }
        super.getData();
        // These three callbacks have empty bodies in this class.
        this.onPausePlay();
        this.onSeekStart();
        this.onStartPlay();
    }

    @Override
    protected void bindDevice(CameraInfo cameraInfo) {
        CameraInfo selectedCamera = getSelectedDevice();
        // Built from getSelectedDevice(), not the cameraInfo argument. The two reboot-plan requests
        // create their own device instances rather than using this field.
        ipcDevice = (CommonDevice) IotDeviceFactory.createDevice(selectedCamera);
        requestDeviceCapacity();
    }

    /**
     * Fetches capabilities off the main thread and handles the Boolean result on it; on failure
     * only a toast is shown, and the controls keep their layout defaults.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CameraInfo cameraInfo = getSelectedDevice();
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // The failure is logged before the lifecycle check, so it is recorded even
                        // when the screen is destroyed.
                        if (!result) {
                            Logger.e(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // Views are touched only until the activity is destroyed; a late result
                        // after that is dropped.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            applyDeviceInfo((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void applyDeviceInfo(IotDevice iotDevice) {
        applyDeviceCapability(iotDevice);
    }

    /**
     * Controls are enabled and reset to the off state first, so the screen shows a neutral plan
     * until requestRebootPlan's reply fills in the stored one.
     */
    private void applyDeviceCapability(IotDevice iotDevice) {
        if (iotDevice.isCapabilitySupported()) {
            timingRebootSwitch.setEnabled(true);
            startHourWheel.setEnabled(true);
            startMinuteWheel.setEnabled(true);
            int childCount = weekLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = weekLayout.getChildAt(i);
                childView.setEnabled(true);
            }
            timePickLayout.setVisibility(View.GONE);
            timingRebootSwitch.setChecked(false);
            requestRebootPlan();
        } else {
            //不支持的特性需要弹提示，然后恢复默认状态
            ToastUtils.show(getString(R.string.setting_no_support_device));
            disableControls();
        }
    }

    /**
     * Greys out every control and resets it: switch off, time picker hidden, and both wheels on
     * index 0, which is 00:00 because the adapters start at 0.
     */
    private void disableControls() {
        timingRebootSwitch.setEnabled(false);
        startHourWheel.setEnabled(false);
        startMinuteWheel.setEnabled(false);
        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = weekLayout.getChildAt(i);
            childView.setEnabled(false);
        }
        timePickLayout.setVisibility(View.GONE);
        timingRebootSwitch.setChecked(false);
        startHourWheel.setCurrentItem(0);
        startMinuteWheel.setCurrentItem(0);
    }

    /**
     * A fresh device is built from the selected camera; with no camera or no device the call
     * returns silently.
     */
    private void requestRebootPlan() {
        CameraInfo cameraInfo = getSelectedDevice();
        CommonDevice device = null;
        if (null != cameraInfo) {
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }
        if (null == device) {
            return;
        }
        device.getRebootPlan(new ObjectPanelCallback<RebootPlan>() {
            @Override
            public Class<RebootPlan> getDataClass() {
                return RebootPlan.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<RebootPlan> response) {
                Logger.i(TAG, "requestImageSettingInfo:" + response);
                if (isDestroyed()) {
                    return;
                }
                // A parse failure clears the plan and disables the controls. A transport failure
                // only shows a toast, then refreshes the controls from whatever plan was held
                // before. A successful but null plan leaves the controls untouched.
                if (response.isSuccess()) {
                    if (response.isParseSuccess()) {
                        rebootPlanInfo = response.getData();
                        if (null == rebootPlanInfo) {
                            Logger.w(TAG, "requestRebootPlan failed ");
                        }
                    } else {
                        rebootPlanInfo = null;
                        String noticeText;
                        // A parse message carrying the device's no-such-command result means the
                        // feature is missing, which gets its own toast.
                        if (JcpResult.containsNoSuchCommand(response.getParseDataMessage())) {
                            noticeText = getString(R.string.setting_no_support_device);//设备不支持
                        } else {
                            noticeText = getString(R.string.request_fail);
                        }
                        ToastUtils.show(noticeText);
                        //不支持的时候，所有与信息关联隐藏
                        disableControls();
                        return;
                    }
                } else {
                    ToastUtils.show(getString(R.string.request_fail));
                }
                refreshUiStatus();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Binds all views and listeners; every other method that touches a view depends on this having
     * run, which initUI ensures.
     */
    @Override
    public void onSeekEnd() {
        timingRebootSwitch = this.findViewById(R.id.view_timing_reboot);
        timingRebootSwitch.setOnClickListener(this);
        loadingView = this.findViewById(R.id.view_loading);
        weekLayout = this.findViewById(R.id.view_week);
        saveButton = this.findViewById(R.id.view_save);
        timePickLayout = this.findViewById(R.id.layout_time_pick);
        saveButton.setOnClickListener(this::onClick);
        initTimeWheels();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // onSeekEnd must come first, because onStopPlay uses timingRebootSwitch, which is null
        // until onSeekEnd binds it. Setting a click listener replaces the old one, so the switch
        // keeps a single listener.
        this.onSeekEnd();
        this.onStopPlay();
        this.onStartPlay();
    }

    @Override
    public void onStopPlay() {
        timingRebootSwitch.setOnClickListener(this);
    }

    /**
     * The plan's time is in seconds after midnight; wheel positions equal hours and minutes
     * because both adapters start at 0. Only a switch value of 1 counts as on.
     */
    private void refreshUiStatus() {
        if (null == rebootPlanInfo) {
            Logger.d(TAG, "refreshUIStatus: param GetImageResponse is null.");
            return;
        }
        int isEnableTimerReboot = rebootPlanInfo.getSwitch();
        if (isEnableTimerReboot == 1) {
            timingRebootSwitch.setChecked(true);
            timePickLayout.setVisibility(View.VISIBLE);
        } else {
            timingRebootSwitch.setChecked(false);
            timePickLayout.setVisibility(View.GONE);
        }
        int startTime = rebootPlanInfo.getTime();
        // For example, 27000 gives 27000 / 3600 = 7 and 27000 / 60 % 60 = 450 % 60 = 30, so the
        // wheels show 07:30.
        int currentStartHour = startTime / (60 * 60);
        int currentStartMinute = (startTime / 60 % 60);
        startHourWheel.setCurrentItem(currentStartHour);
        startMinuteWheel.setCurrentItem(currentStartMinute);
        initWeekViews();
    }

    /**
     * Child i is matched with weekFlags[i] and weekNames[i], so the layout's children must be the
     * days in Monday-first order. With no flags, or fewer than seven, only the first child is
     * selected, so at least one day is always chosen.
     */
    private void initWeekViews() {
        int childCount = weekLayout.getChildCount();
        boolean[] weekFlags = rebootPlanInfo.getWeekFlags();
        Log.d(TAG, "initWeekCheck: child count = " + childCount);
        for (int i = 0; i < childCount; i++) {
            View childView = weekLayout.getChildAt(i);
            childView.setSelected(false);
            childView.setOnClickListener(weekClickListener);
        }
        if (null == weekFlags || weekFlags.length < 7) {
            weekLayout.getChildAt(0).setSelected(true);
        } else {
            for (int i = 0; i < childCount; ++i) {
                View childView = weekLayout.getChildAt(i);
                childView.setSelected(weekFlags[i]);
            }
        }
    }

    // Toggles a day, but keeps at least one day selected
    private View.OnClickListener weekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: ");
            // The day is flipped first and all days are then scanned; if none is left selected,
            // the flip is undone. With only Wednesday selected, tapping it clears it, the scan
            // finds nothing, and it is selected again.
            boolean isSelected = v.isSelected();
            v.setSelected(!isSelected);
            int childCount = weekLayout.getChildCount();
            boolean hasSelected = false;
            for (int i = 0; i < childCount; i++) {
                View childView = weekLayout.getChildAt(i);
                hasSelected = hasSelected || childView.isSelected();
            }
            if (!hasSelected) {
                v.setSelected(isSelected);
            }
        }
    };

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStartPlay() {

    }

    /**
     * Both wheels wrap around and use NumberWheelAdapter, so the item index is the number itself:
     * hours 0 to 23, minutes 0 to 59.
     */
    private void initTimeWheels() {
        startHourWheel = findViewById(R.id.view_start_hour);
        startMinuteWheel = findViewById(R.id.view_start_minute);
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

        startHourWheel.setAdapter(new NumberWheelAdapter(0, 23));
        startHourWheel.setCurrentItem(0);

        startMinuteWheel.setAdapter(new NumberWheelAdapter(0, 59));
        startMinuteWheel.setCurrentItem(0);
    }

    /**
     * Joins the selected day names in layout order and drops the trailing comma: Monday and Friday
     * give "mon,fri", and no selection gives an empty string.
     */
    private String buildWeekString() {
        int childCount = weekLayout.getChildCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childCount; i++) {
            View child = weekLayout.getChildAt(i);
            if (child.isSelected()) {
                sb.append(weekNames[i]);
                sb.append(",");
            }
        }
        String weekStr = sb.toString();
        if (weekStr.endsWith(",")) {
            weekStr = weekStr.substring(0, weekStr.length() - 1);
        }
        return weekStr;
    }

    /**
     * isSaveViewClicked is true for the save button and false for a switch tap. With no fetched
     * plan, the save starts from a new RebootPlan filled only from the controls.
     */
    public void saveRebootPlan(boolean isSaveViewClicked) {
        if (null == rebootPlanInfo) {
            Log.d(TAG, "updateRebootPlan: rebootPlanInfo is null");
            rebootPlanInfo = (new RebootPlan());
        }
        String week = buildWeekString();
        // Only the save button requires a day; a switch tap is sent even with an empty repeat
        // string.
        if (isSaveViewClicked && (TextUtils.isEmpty(week))) {
            ToastUtils.show(getString(R.string.repeat_period));
            return;
        }
        rebootPlanInfo.setRepeat(week);
        // Inverse of refreshUiStatus: hour 7 and minute 30 give 7 * 3600 + 30 * 60 = 27000
        // seconds.
        rebootPlanInfo.setTime(startHourWheel.getCurrentItem() * 60 * 60 + startMinuteWheel.getCurrentItem() * 60);
        rebootPlanInfo.setSwitch(timingRebootSwitch.isChecked() ? 1 : 0);

        CameraInfo cameraInfo = getSelectedDevice();
        CommonDevice device = null;
        if (null != cameraInfo) {
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }
        // Without a device, the plan stays updated locally, but nothing is sent and no spinner is
        // shown.
        if (null == device) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        device.setRebootPlan(rebootPlanInfo, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                String msg = null;
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if (result.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_success));
                        // On success the time picker follows the switch, revealing the wheels when
                        // the plan is turned on.
                        if (timingRebootSwitch.isChecked()) {
                            timePickLayout.setVisibility(View.VISIBLE);
                        } else {
                            timePickLayout.setVisibility(View.GONE);
                        }
                        return;
                    } else {
                        if (result.isNoSuchCommand()) {
                            //设备不支持
                            if (!isSaveViewClicked) {
                                // For a switch tap, a failed save inverts the switch, undoing the
                                // checked state just sent; after the save button, the controls
                                // stay as they are.
                                timingRebootSwitch.setChecked(!timingRebootSwitch.isChecked());
                            }
                            msg = getString(R.string.setting_no_support_device);
                        } else {
                            if (!isSaveViewClicked) {
                                timingRebootSwitch.setChecked(!timingRebootSwitch.isChecked());
                            }
                            msg = getString(R.string.setting_failed);
                        }
                    }
                } else {
                    if (!isSaveViewClicked) {
                        timingRebootSwitch.setChecked(!timingRebootSwitch.isChecked());
                    }
                    msg = getString(R.string.setting_failed);
                }
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The save button and the switch both land here; the flag passed tells saveRebootPlan
        // which one was tapped.
        switch (v.getId()) {
            case R.id.view_save:
                saveRebootPlan(true);
                break;
            case R.id.view_timing_reboot:
                saveRebootPlan(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSubDevicesFailed() {
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onSubDevicesLoaded() {
    }

    /**
     * Holds the integers from start to stop inclusive, one per item: NumberWheelAdapter(0, 59) has
     * 60 items and item i holds i, and indexOf maps a value back to its position.
     */
    private class NumberWheelAdapter implements WheelAdapter {
        private List<Integer> numbers = new ArrayList();

        public NumberWheelAdapter(int start, int stop) {
            for (int i = start; i <= stop; ++i) {
                numbers.add(i);
            }
        }

        @Override
        public Object getItem(int index) {
            return numbers.get(index);
        }

        @Override
        public int getItemsCount() {
            return numbers.size();
        }

        @Override
        public int indexOf(Object o) {
            return numbers.indexOf(o);
        }
    }

}
