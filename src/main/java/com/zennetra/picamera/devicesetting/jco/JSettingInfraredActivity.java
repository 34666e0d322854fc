/*
 * Lets the user view and change a camera's night-vision light behaviour: infrared only, light on,
 * automatic, or on a daily schedule. Creating the screen reads the device id from the intent,
 * looks up the camera and builds a device handle, then asks for the device's capability data. Only
 * if that succeeds does it create the presenter, which binds click handlers and reads the current
 * light state from the device. Each mode click sends the settings to the device, and the matching
 * option is selected only after the device confirms. Choosing a schedule goes through a
 * time-period picker; its result comes back through onActivityResult and is sent as timed mode.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Locale;

/**
 * The PlayerEventListener callbacks are reused as lifecycle hooks: onStartPlay runs the capability
 * check, onSeekEnd binds the view fields, and the other callbacks do nothing.
 */
public class JSettingInfraredActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingInfraredActivity.class.getSimpleName();

    /**
     * The four mode options; after the device reads or confirms a mode, refreshUI or the
     * setInfraredMode callback selects the matching one.
     */
    private CheckSettingItemView infraredSwitchView, autoView, onSwitchView;
    private CommonSettingItemView2 enableTimeView;
    // 时间选择相关
    private int timePeriodRequestCode;
    private CheckSettingItemView2 enableOnTimeView;
    private CommonSettingItemView2 fillLightModeView;
    /**
     * Shown while the capability request and each device read or write is in flight; the callbacks
     * hide it again.
     */
    private LoadingView loadingView = null;
    /**
     * Stays null until the capability check succeeds; onActivityResult and every device action go
     * through it.
     */
    private InfraredPresenter presenter = null;
    private CameraInfo cameraInfo;
    /**
     * Read from the intent in getData; when true, the fill-light mode item is hidden even if the
     * device supports it.
     */
    private boolean fromNvr = false;

    private InfraredPresenter createPresenter(IotDevice deviceInfo) {
        return new InfraredPresenter(deviceInfo);
    }

    /**
     * Built from cameraInfo in getData; all light reads and writes use it through getLightExt and
     * setLightExt.
     */
    private CommonDevice device;
    /**
     * A new code is generated each time the fill-light item is clicked, so only the latest launch
     * is matched in onActivityResult.
     */
    private int fillLightRequestCode;

    /**
     * Convenience overload that opens the screen with fromNvr set to false.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo, false);
    }

    /**
     * Only the iot id travels in the intent, so the camera must already be in the app's device
     * store for getData to find it.
     */
    public static void start(Context context, CameraInfo cameraInfo, boolean fromNvr) {
        Intent starter = new Intent(context, JSettingInfraredActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        starter.putExtra("extra_from_nvr", fromNvr);
        context.startActivity(starter);
    }

    /**
     * The order matters: onInit sets item visibility and click listeners before onConfirm starts
     * the first read of the current light settings.
     */
    private void startPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * The request runs on the io scheduler, and its result is handled on the main thread because
     * it touches views.
     */
    private void checkDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result that arrives after the screen is destroyed is dropped. The
                        // warning above is still logged and the loading view is not hidden.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        // Only a successful capability check lets the presenter exist; on failure
                        // the screen shows an error toast and stays inert.
                        if (aBoolean) {
                            startPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void onStartPlay() {
        checkDeviceCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    /**
     * If there is no intent, cameraInfo stays null and the device factory receives null.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            fromNvr = intent.getBooleanExtra("extra_from_nvr", false);
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        // The device handle is created before the capability check starts, so it already exists
        // when the presenter's first read runs.
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // View lookup lives in onSeekEnd; onStopPlay is empty.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        fillLightModeView = findViewById(R.id.view_infrared_fill_light_mode);
        infraredSwitchView = findViewById(R.id.view_infrared_switch);
        autoView = findViewById(R.id.view_infrared_auto);
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        onSwitchView = findViewById(R.id.view_infrared_on_switch);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Only RESULT_OK is handled. A time-picker result carries the chosen period under
     * "EXTRA_PERIOD" and is both shown and sent. A fill-light result re-reads the device so the
     * mode text shows the new state.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == timePeriodRequestCode) {
                DayOfWeekTimeInfo periodTime = data.getParcelableExtra("EXTRA_PERIOD");
                presenter.setTimeInfo(periodTime);
            } else if (requestCode == fillLightRequestCode) {
                presenter.onConfirm();
            }
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_infrared);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置红外交互
     */
    private class InfraredPresenter implements ActionCallback, View.OnClickListener {
        /**
         * Begin and end of the schedule, in seconds from midnight. The end may exceed one day for
         * a period that crosses midnight. It is null until the device read or the picker supplies
         * one.
         */
        private DayOfWeekTimeInfo timeInfo = null;
        protected JSettingInfraredActivity activity = JSettingInfraredActivity.this;
        private IotDevice deviceInfo;

        public InfraredPresenter(IotDevice deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        /**
         * Maps the device's two fields to an option index. Infrared mode 2 with light mode 2, 0 or
         * 1 gives 0, 1 or 2; infrared mode 3 gives 3. Any other combination gives -1, which
         * selects no option. Example: infrared 2 and light 1 give 2, the automatic option.
         */
        private int toModeIndex(JCPFillLightInfo info) {
            if (info.getInfraredMode() == 2) {
                if (info.getLightMode() == 2) {
                    return 0; // 红外
                } else if (info.getLightMode() == 0) {
                    return 1; // 开灯
                } else if (info.getLightMode() == 1) {
                    return 2; // 自动
                }
            } else if (info.getInfraredMode() == 3) {
                return 3; // 定时开灯
            }
            return -1;
        }

        /**
         * Labels the fill-light item from shineMode: 0 is full colour, 1 infrared and 2 auto. Any
         * other value is logged and the previous text is kept.
         */
        private void refreshFillLightMode(int shineMode) {
            String text = null;
            switch (shineMode) {
                case 0:
                    text = activity.getString(R.string.night_vision_full_color);
                    break;
                case 1:
                    text = activity.getString(R.string.night_vision_infrared);
                    break;
                case 2:
                    text = activity.getString(R.string.night_vision_auto);
                    break;
                default:
                    Logger.error(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                    return;
            }
            fillLightModeView.setOptionText(text);
        }

        /**
         * Compares both times as minutes from midnight. Example: 22:00 to 06:00 gives 1320 against
         * 360, so the cross-day format is used. Equal start and end also take the cross-day
         * format.
         */
        private void refreshTimeText(int startHour, int startMin, int endHour, int endMin) {
            String text;
            if (startHour * 60 + startMin < endHour * 60 + endMin) {
                text = String.format(Locale.getDefault(),
                        activity.getString(R.string.plan_time_format_in_one_day),
                        startHour, startMin, endHour, endMin);
            } else {
                text = String.format(Locale.getDefault(),
                        activity.getString(R.string.plan_time_format_cross_day),
                        startHour, startMin, endHour, endMin);
            }
            activity.enableTimeView.setOptionText(text);
        }

        /**
         * 设置红外开灯模式
         *
         * @param mode 开灯模式，0：红外；1：开灯；2：自动；3：定时
         */
        private void setInfraredMode(final int mode) {
            // irswitchmode 2 with lightcontrol 2, 0 or 1 selects modes 0 to 2; irswitchmode 3
            // selects the schedule. This is the reverse of toModeIndex.
            CommandParams params = new CommandParams();
            switch (mode) {
                case 0: // 红外
                    params.putShort("irswitchmode", (short) 2);
                    params.putShort("lightcontrol", (short) 2);
                    break;
                case 1: // 开灯
                    params.putShort("irswitchmode", (short) 2);
                    params.putShort("lightcontrol", (short) 0);
                    break;
                case 2: // 自动
                    params.putShort("irswitchmode", (short) 2);
                    params.putShort("lightcontrol", (short) 1);
                    break;
                case 3: // 定时
                    params.putShort("irswitchmode", (short) 3);
                    if (timeInfo != null) {
                        // Splits seconds into hour and minute. Example: 80400 gives 80400/3600 =
                        // 22 and 80400/60%60 = 20, so 22:20. The end time is sent as stored,
                        // without the one-day wrap that applyTimeInfo uses for display. With no
                        // timeInfo, only irswitchmode is sent.
                        params.putInt("beginhour", timeInfo.getBeginTime() / 3600);
                        params.putInt("beginmin", timeInfo.getBeginTime() / 60 % 60);
                        params.putInt("endhour", timeInfo.getEndTime() / 3600);
                        params.putInt("endmin", timeInfo.getEndTime() / 60 % 60);
                    }
                    break;
                default:
                    Logger.warn(TAG, String.format("wrong param: mode=%s check it please!", mode));
                    break;
            }
            loadingView.setVisibility(View.VISIBLE);
            device.setLightExt(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    // A response that arrives when the screen is not in the started state is
                    // dropped, and the loading view is left as it was.
                    if (isStartedState()) {
                        loadingView.setVisibility(View.INVISIBLE);
                    } else {
                        return;
                    }
                    Logger.info(TAG, "setInfraredMode:" + response);
                    // Success needs both the transport response and the JcpResult to report
                    // success; otherwise a toast is shown and the selection stays unchanged.
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result != null && result.isSuccess()) {
                            // do nothing
                        } else {
                            ToastUtils.show(activity.getString(R.string.setting_failed));
                            return;
                        }
                    } else {
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                        return;
                    }
                    // The time row is hidden first so that only timed mode, case 3, shows it
                    // again.
                    enableTimeView.setVisibility(View.GONE); // 隐藏时间提示
                    switch (mode) {
                        case 0: // 红外
                            infraredSwitchView.setSelected(true);
                            break;
                        case 1: // 开灯
                            onSwitchView.setSelected(true);
                            break;
                        case 2: // 自动
                            autoView.setSelected(true);
                            break;
                        case 3: // 定时
                            enableOnTimeView.setSelected(true);
                            enableTimeView.setVisibility(View.VISIBLE); // 显示一下时间提示
                            break;
                    }
                }
            });
        }

        /**
         * 应用新的定时计划。
         */
        private void applyTimeInfo(DayOfWeekTimeInfo info) {
            // A null period leaves both timeInfo and the displayed text unchanged.
            if (info != null) {
                timeInfo = info;
                int endTime = timeInfo.getEndTime();
                // An end past one day is folded back for display. Example: 108000 (30 h) becomes
                // 21600, shown as 06:00. Exactly 86400 is not folded and displays as hour 24.
                if (timeInfo.getEndTime() > 24 * 3600) {
                    endTime -= 24 * 3600;
                }
                refreshTimeText(timeInfo.getBeginTime() / 3600,
                        timeInfo.getBeginTime() / 60 % 60,
                        endTime / 3600,
                        endTime / 60 % 60);
            }
        }

        /**
         * Begin and end all zero count as no schedule and keep any existing timeInfo. Example:
         * 22:30 to 06:00 becomes 81000 and 21600. The current timeInfo, possibly null, is then
         * shown.
         */
        private void applyInfraredSettings(JCPFillLightInfo info) {
            if (info != null) {
                if (info.getBeginHour() != 0 || info.getBeginMinute() != 0
                        || info.getEndHour() != 0 || info.getEndMinute() != 0) {

                    if (timeInfo == null) {
                        timeInfo = new DayOfWeekTimeInfo();
                    }
                    timeInfo.setBeginTime(info.getBeginHour() * 3600 + info.getBeginMinute() * 60);
                    timeInfo.setEndTime(info.getEndHour() * 3600 + info.getEndMinute() * 60);
                }
            }
            applyTimeInfo(timeInfo);
        }

        /**
         * 创建默认的定时计划：10分钟后开始，23:59结束
         */
        private DayOfWeekTimeInfo createDefaultTimeInfo() {
            // Only hour and minute are read back, so seconds and the date never reach the result.
            // Example: at 14:05 the period is 14:15 to 23:59, which is 51300 and 86340.
            DayOfWeekTimeInfo info = new DayOfWeekTimeInfo();
            Calendar endCalendar, beginCalendar;
            beginCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();
            // 把开始时间设置为10min之后
            beginCalendar.add(Calendar.MINUTE, 10);
            // 把结束时间设置为23:59
            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 59);
            endCalendar.set(Calendar.SECOND, 0);
            // From 23:49 onward the start plus ten minutes is no longer before 23:59:00. The start
            // is then forced to 00:00, giving 0 and 86340; the extra day on the end calendar does
            // not change its seconds-of-day.
            if (!beginCalendar.before(endCalendar)) {
                // 开始时间不早于23:59，开始时间和结束时间都放到第二天
                beginCalendar.add(Calendar.MINUTE, 30);
                beginCalendar.set(Calendar.HOUR_OF_DAY, 00);
                beginCalendar.set(Calendar.MINUTE, 00);
                beginCalendar.set(Calendar.SECOND, 0);
                endCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            // 转换为天秒
            int beginTime = beginCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + beginCalendar.get(Calendar.MINUTE) * 60;
            int endTime = endCalendar.get(Calendar.HOUR_OF_DAY) * 3600 + endCalendar.get(Calendar.MINUTE) * 60;
            info.setBeginTime(beginTime);
            info.setEndTime(endTime);
            return info;
        }

        /**
         * With no data, only the infrared and auto options are deselected. Otherwise the index
         * from toModeIndex selects one option (index -1 selects none) and the fill-light text is
         * refreshed.
         */
        private void refreshUI(JCPFillLightInfo info) {
            if (info == null) { // 默认全关
                infraredSwitchView.setSelected(false);
                autoView.setSelected(false);
            } else {
                int modeIndex = toModeIndex(info);
                enableTimeView.setVisibility(View.GONE);
                switch (modeIndex) {
                    case 0: // 红外
                        infraredSwitchView.setSelected(true);
                        break;
                    case 1: // 开灯
                        onSwitchView.setSelected(true);
                        break;
                    case 2: // auto
                        autoView.setSelected(true);
                        break;
                    case 3: // 定时
                        enableOnTimeView.setSelected(true);
                        enableTimeView.setVisibility(View.VISIBLE);
                        break;
                }
                refreshFillLightMode(info.getShineMode());
            }
        }

        @Override
        public void onConfirm() {// 刷新
            loadingView.setVisibility(View.VISIBLE);
            device.getLightExt(new ObjectPanelCallback<JCPFillLightInfo>() {
                @Override
                public Class<JCPFillLightInfo> getDataClass() {
                    return JCPFillLightInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPFillLightInfo> response) {
                    // A response arriving after the screen is destroyed is ignored and touches no
                    // views.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    Logger.debug(TAG, "response:" + response);
                    Logger.debug(TAG, "response.getData():" + response.getData());
                    if (!response.isSuccess() || response.getData() == null) {
                        // 拿不到时，默认是全关
                        ToastUtils.show(activity.getString(R.string.fetch_info_failed));
                        applyInfraredSettings(null);
                        refreshUI(null);
                        return;
                    }
                    // The camera's stored light configuration is updated before the UI, so other
                    // screens see the values just read.
                    cameraInfo.getMediaConfig().getLightConfig().update(response.getData());
                    applyInfraredSettings(response.getData());
                    refreshUI(response.getData());
                }
            });
        }

        /**
         * 设置新的定时计划
         */
        public void setTimeInfo(DayOfWeekTimeInfo period) {
            // 界面上展示选择的新定时信息
            applyTimeInfo(period);

            // 下发指令设置
            int modeIndex = 3;
            setInfraredMode(modeIndex);
        }

        /*
          * 初始化页面：设置补光模式项的显示，并注册点击监听。
          */
        @Override
        public void onInit() {
            // The fill-light item is shown only when the device supports both fill light and
            // infrared. The fromNvr check below runs afterwards and hides it regardless.
            if (deviceInfo.isFillLightSupported() && deviceInfo.isInfraredSupported()) {
                fillLightModeView.setVisibility(View.VISIBLE);
            } else {
                fillLightModeView.setVisibility(View.GONE);
            }
            if (fromNvr) {
                fillLightModeView.setVisibility(View.GONE);
            }
            // 监听所有的点击事件
            fillLightModeView.setOnClickListener(this);
            infraredSwitchView.setOnClickListener(this);
            autoView.setOnClickListener(this);
            onSwitchView.setOnClickListener(this);
            enableOnTimeView.setOnClickListener(this);
            enableTimeView.setOnClickListener(this);
        }

        /**
         * 点击红外交互选项时，会立即将选项设置到设备端，并标记选项。
         */
        @Override
        public void onClick(View v) {
            // Mode options send their setting immediately, and the option is marked only once the
            // device confirms it.
            int vId = v.getId();
            int modeIndex;
            switch (vId) {
                case R.id.view_infrared_fill_light_mode: {
                    // The fill-light screen's result comes back through the activity's
                    // onActivityResult, matched by this code.
                    fillLightRequestCode = genRequestCode();
                    JSettingFillLightModeActivity.startForResult(
                            activity,
                            cameraInfo,
                            fillLightRequestCode
                    );

                    break;
                }
                case R.id.view_infrared_switch: // 红外
                    modeIndex = 0;
                    setInfraredMode(modeIndex);
                    break;
                case R.id.view_infrared_on_switch: // 开灯
                    modeIndex = 1;
                    setInfraredMode(modeIndex);
                    break;
                case R.id.view_infrared_auto: // 自动
                    modeIndex = 2;
                    setInfraredMode(modeIndex);
                    break;
                case R.id.view_infrared_enable_on_time: // 定时
                    modeIndex = 3;
                    setInfraredMode(modeIndex);
                    break;
                case R.id.view_infrared_enable_time: // 设置定时
                    // 设置定时，先在手机上选择时间段，成功后在设置
                    timePeriodRequestCode = genRequestCode();
                    // The picker opens on the current schedule, or on the default from
                    // createDefaultTimeInfo when none is known yet.
                    SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                    params.withoutDay = true;
                    params.allowZeroEnd = false;
                    params.title = activity.getString(R.string.setting_night_light_time);
                    params.period = timeInfo;
                    if (params.period == null) {
                        params.period = createDefaultTimeInfo();
                    }
                    SelectTimePeriodActivity.start(activity, params, timePeriodRequestCode);
                    break;
                default:
                    Logger.warn(TAG, "onClick: unHandle click event, please check!");
                    break;
            }
        }
    }
}
