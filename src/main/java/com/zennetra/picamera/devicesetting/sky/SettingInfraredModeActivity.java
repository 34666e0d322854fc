/*
 * Shows and changes a camera's infrared day/night mode, its scheduled night-mode period and a
 * smart full-colour light toggle. The activity finds the camera by the IoT id in the intent and
 * requests its capabilities off the main thread. On success it builds an InfraredController, which
 * attaches click listeners and loads the stored night plan. The controller sends each change to
 * the device, writes successful results into the camera's cached CameraProperties, then redraws
 * the selection from that cache, so the cache is the state the UI follows. Picking a schedule
 * opens SelectTimePeriodActivity, and its result returns through onActivityResult, matched by
 * requestCode.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.aliprotocol.ModeDuration;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Uses PlayerEventListener callbacks as setup steps: onStartPlay starts the capability request and
 * onSeekEnd binds the views, while the other callbacks do nothing.
 */
public class SettingInfraredModeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = SettingInfraredModeActivity.class.getSimpleName();

    private CheckSettingItemView autoView;
    private CheckSettingItemView onSwitchView;
    private CheckSettingItemView switchView;
    private CheckSettingItemView2 enableOnTimeView;
    private CommonSettingItemView2 enableTimeView;
    private TurnOnOffSettingItemView fullColorView;
    /**
     * Made visible while a capability request or a device command is in flight, and hidden again
     * when its result arrives.
     */
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo;
    /**
     * Device handle built from cameraInfo in getData; the controller sends every mode, plan and
     * light command through this field.
     */
    private DeviceProperties iotDevice;
    /**
     * Created only after the capability request succeeds, so no option has a click listener before
     * then.
     */
    private InfraredController controller = null;

    private InfraredController createController(IotDevice iotDevice) {
        return new InfraredController(iotDevice);
    }

    /**
     * Passes only the IoT id; getData resolves it back to a CameraInfo from the app's device
     * store, so the camera must already be in that store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingInfraredModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());

        context.startActivity(intent);
    }

    /**
     * onInit attaches the listeners and sets the schedule option's visibility; onConfirm then
     * starts loading the stored night plan.
     */
    private void setupController(IotDevice iotDevice) {
        controller = createController(iotDevice);
        controller.onInit();
        controller.onConfirm();
    }

    /**
     * Runs the capability request on the io scheduler and handles its Boolean result on the main
     * thread; the subscription is handed to addDisposable.
     */
    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester.requestDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // Failure is logged before the destroyed check so it is recorded even after
                        // the screen is destroyed. Views are touched only until it is destroyed.
                        if(!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if(isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);

                        // The controller is built from the camera's own IoT device object, not
                        // from the iotDevice field. On failure no controller exists, so the
                        // options get no listeners and only an error toast is shown.
                        if(success) {
                            setupController((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                }));
    }

    @Override
    public void onStartPlay() {
        requestCapacity();
    }

    @Override
    public void onPausePlay() {
    }

    @Override
    public void onStopPlay() {
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Binds every view the controller reads; initUI calls this, and the views must be bound before
     * setupController uses these fields.
     */
    @Override
    public void onSeekEnd() {
        switchView = findViewById(R.id.view_infrared_switch);
        autoView = findViewById(R.id.view_infrared_auto);
        onSwitchView = findViewById(R.id.view_infrared_on_switch);
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        enableTimeView = findViewById(R.id.view_infrared_enable_time);
        fullColorView = findViewById(R.id.view_smart_full_color);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String mIotId = getIntent().getStringExtra("extra_iot_id");

            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(mIotId);
        }
        // The factory result is cast to DeviceProperties, which provides setDayNightMode,
        // setNightModePlan and setSmartWhiteLight to the controller.
        iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
        // Starts the capability request as soon as the camera has been resolved.
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // onSeekEnd binds the views; onStopPlay is empty.
        onSeekEnd();
        onStopPlay();
    }

    /**
     * Set from genRequestCode each time the schedule picker is opened; onActivityResult handles
     * only a result that carries this same code.
     */
    private int requestCode;

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only an OK result for the picker's code is handled. The chosen period arrives under
        // EXTRA_PERIOD, and the controller shows it and pushes it to the device. Every result
        // still goes on to the superclass.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            DayOfWeekTimeInfo selectPeriod = data.getParcelableExtra("EXTRA_PERIOD");
            controller.onPeriodSelected(selectPeriod);
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_infrared_mode);
        // Resolves the camera and starts the capability request; the views are bound separately,
        // in initUI.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds the settings logic once capabilities are known. It handles clicks, sends mode, plan
     * and light changes, and redraws the options from the cached CameraProperties.
     */
    private class InfraredController implements ActionCallback, View.OnClickListener {
        final SettingInfraredModeActivity activity = SettingInfraredModeActivity.this;
        protected SettingInfraredModeActivity activityRef = SettingInfraredModeActivity.this;
        private IotDevice iotDevice;
        /**
         * The last period shown or picked. It stays null until the stored plan or a picker result
         * supplies one, and while it is null the picker starts from defaultPeriod.
         */
        private DayOfWeekTimeInfo selectedPeriod = null;

        public InfraredController(IotDevice iotDevice) {
            this.iotDevice = iotDevice;
        }

        /**
         * Mode codes as onClick sends them: 0 off, 1 on, 2 auto, 3 on a schedule.
         */
        private void setMode(final int mode) {
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.iotDevice.setDayNightMode(mode, new BasePanelCallback() {

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // A change counts only when the response is a success with code 200. The mode
                    // is then written into the cached properties, and an IntValue is created if
                    // the cache had none.
                    if (response.isSuccess() && response.getCode() == 200) {
                        CameraProperties property = (CameraProperties) activity.cameraInfo.getDeviceState();
                        IntValue newSetting = property.getDayNightMode();
                        if (newSetting != null) {
                            newSetting.setValue(mode);
                        } else {
                            IntValue setting = new IntValue();
                            setting.setValue(mode);
                            property.setDayNightMode(setting);
                        }
                        refreshFullColor(property);
                    } else {
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                    // Runs after both outcomes, so after a failure the options are redrawn from
                    // the unchanged cache.
                    refreshSwitch();
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Compares start and stop as minutes since midnight. 08:00 to 20:00 gives 480 < 1200 and
         * uses the same-day format; 22:00 to 06:00 gives 1320 >= 360 and uses the cross-day
         * format. Equal times also take the cross-day format.
         */
        private void showPeriodText(int startHour, int startMinute, int stopHour, int stopMinute) {
            String timeOption;
            int beginTime = startHour * 60 + startMinute;
            int endTime = stopHour * 60 + stopMinute;
            if (beginTime < endTime) {
                //当天
                timeOption = String.format(Locale.getDefault(),
                        activity.getString(R.string.plan_time_format_in_one_day), startHour,
                        startMinute, stopHour, stopMinute);
            } else {
                //跨天
                timeOption = String.format(Locale.getDefault(),
                        activity.getString(R.string.plan_time_format_cross_day), startHour,
                        startMinute, stopHour, stopMinute);
            }
            activity.enableTimeView.setOptionText(timeOption);
        }

        /**
         * The full-colour toggle is shown only when the cached mode is 0 and the smart white light
         * setting exists and is valid; every other case hides it.
         */
        private void refreshFullColor(CameraProperties propertyValue) {
            if(propertyValue == null) {
                return;
            }
            IntValue mode = propertyValue.getDayNightMode();
            if (mode == null || mode.getValue() != 0) {
                activity.fullColorView.setVisibility(View.GONE);
                return;
            }
            GenericValue<ModeDuration> setting = propertyValue.getSmartWhiteLight();
            if (setting == null || !setting.isValid()) {
                activity.fullColorView.setVisibility(View.GONE);
                return;
            }

            activity.fullColorView.setVisibility(View.VISIBLE);
            // A valid setting with a null value leaves the checked state as it was; otherwise the
            // toggle is checked exactly when ModeDuration mode is 1.
            if (setting.getValue() != null) {
                activity.fullColorView.setChecked(setting.getValue().getMode() == 1);
            }
        }

        /**
         * Times are seconds since midnight. For begin 79200 and end 93600, the end is above 86400
         * and becomes 7200, so the text reads 22:00 to 02:00. A null info leaves selectedPeriod
         * and the text unchanged.
         */
        private void applyPeriod(DayOfWeekTimeInfo info) {
            if (info != null) {
                selectedPeriod = info;
                // an end time past midnight is stored as seconds beyond one day
                int stopTime = selectedPeriod.getEndTime() > 86400 ? selectedPeriod.getEndTime() - 86400 : selectedPeriod.getEndTime();
                int startHour = selectedPeriod.getBeginTime() / 3600;
                int startMinute = (selectedPeriod.getBeginTime() / 60) % 60;
                int stopHour = stopTime / 3600;
                int stopMinute = (stopTime / 60) % 60;
                showPeriodText(startHour, startMinute, stopHour, stopMinute);
            }
        }

        /**
         * Builds a daily, enabled period for all seven days, running from ten minutes from now
         * until 23:59. At 14:05 the start is 14:15, so begin is 51300 and end is 86340.
         */
        private DayOfWeekTimeInfo defaultPeriod() {
            DayOfWeekTimeInfo timeInfo = new DayOfWeekTimeInfo();
            Calendar calendarStart = Calendar.getInstance();
            Calendar calendarStop = Calendar.getInstance();

            calendarStart.add(Calendar.MINUTE, 10);

            calendarStop.set(Calendar.HOUR_OF_DAY, 23);
            calendarStop.set(Calendar.MINUTE, 59);
            calendarStop.set(Calendar.SECOND, 0);

            // When now plus ten minutes is not before 23:59:00 (from 23:49 on), the start is moved
            // to midnight, so at 23:55 begin is 0. The day shifts made here do not change the
            // result, because only hour and minute are read below.
            if (!calendarStart.before(calendarStop)) {
                calendarStart.add(Calendar.MINUTE, 30);
                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                calendarStart.set(Calendar.MINUTE, 0);
                calendarStart.set(Calendar.SECOND, 0);

                calendarStop.add(Calendar.DAY_OF_YEAR, 1);
            }

            // Seconds are dropped; only the hour and minute go into the seconds-since-midnight
            // values.
            int startTime = calendarStart.get(Calendar.HOUR_OF_DAY) * 3600 + calendarStart.get(Calendar.MINUTE) * 60;
            int stopTime = calendarStop.get(Calendar.HOUR_OF_DAY) * 3600 + calendarStop.get(Calendar.MINUTE) * 60;

            timeInfo.setBeginTime(startTime);
            timeInfo.setEndTime(stopTime);
            timeInfo.setDayOfWeek(1);
            timeInfo.setEnable(1);

            timeInfo.setDayOfWeekList(Arrays.asList(new Integer[]{0, 1, 2, 3, 4, 5, 6}));
            return timeInfo;
        }

        /**
         * Fetches the device properties and shows only the first entry of the night-mode plan.
         * Both callbacks do nothing when isStartedState returns false.
         */
        private void loadPlan() {
            DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                        @Override
                        public void onSuccess(@NonNull BasePropertyValue property) {
                            if (!isStartedState()) {
                                return;
                            }
                            if(property instanceof CameraProperties) {
                                CameraProperties cameraProperties = (CameraProperties)property;
                                if (cameraProperties.getNightModePlan() != null) {
                                    DayOfWeekTimeInfo[] infraredPlan = cameraProperties.getNightModePlan().getValue();
                                    if (infraredPlan != null && infraredPlan.length > 0) {
                                        applyPeriod(infraredPlan[0]);
                                    } else {
                                        Logger.warn(TAG, "dayOfWeekTimeInfos is empty,please check!");
                                    }
                                } else {
                                    Logger.warn(TAG, "getInfraredPlan is null");
                                }
                            }
                            // Redraws the options whether or not a plan was found; onFailed does
                            // the same from the existing cache.
                            refreshSwitch();
                        }

                        @Override
                        public void onFailed() {
                            if (!isStartedState()) {
                                return;
                            }
                            refreshSwitch();
                        }
                    });
        }

        /**
         * Draws the selection from the cached day/night mode rather than from clicks. With no
         * mode, all four options are cleared and the schedule row is hidden.
         */
        private void refreshSwitch() {
            CameraProperties propertyValue = (CameraProperties)activity.cameraInfo.getDeviceState();
            if(propertyValue == null) {
                Logger.error(TAG, "propertyValue is null");
                return;
            }
            IntValue mode = propertyValue.getDayNightMode();
            if(mode == null) {
                activity.switchView.setSelected(false);
                activity.autoView.setSelected(false);
                activity.onSwitchView.setSelected(false);
                activity.enableOnTimeView.setSelected(false);
                activity.enableTimeView.setVisibility(View.GONE);
                return;
            }
            int value = mode.getValue();

            // The schedule row is hidden first and shown again only for mode 3. Only the option
            // matching the mode is set selected here; the others keep their current state.
            activity.enableTimeView.setVisibility(View.GONE);
            if (value == 0) {
                activity.switchView.setSelected(true);
                // The full-colour toggle is refreshed here only for mode 0. For other modes,
                // setMode refreshes it after a successful change, which hides it.
                refreshFullColor(propertyValue);
            } else if (value == 1) {
                activity.onSwitchView.setSelected(true);
            } else if (value == 2) {
                activity.autoView.setSelected(true);
            } else if (value == 3) {
                activity.enableOnTimeView.setSelected(true);
                activity.enableTimeView.setVisibility(View.VISIBLE);
            } else {
                Logger.warn(TAG, String.format("refreshSwitch: unHandle mode:%s,please check!!", value));
            }
        }

        /**
         * Reads selectedPeriod, which onPeriodSelected sets only for a non-null picker result. The
         * chosen begin and end are copied into the first entry of the default plan array, and the
         * whole list is sent. Only a device that is a DetectConfigSender receives the plan.
         */
        private void pushNightPlanTime() {
            if(activity.iotDevice instanceof DetectConfigSender) {
                DayOfWeekTimeInfo[] timeInfos = DayOfWeekTimeInfo.createDefault();
                timeInfos[0].setBeginTime(selectedPeriod.getBeginTime());
                timeInfos[0].setEndTime(selectedPeriod.getEndTime());

                activity.iotDevice.setNightModePlan(Arrays.asList(timeInfos), new BasePanelCallback() {
                    @Override
                    public void deliverResult(@NonNull PanelResponse response) {
                        Logger.info(TAG, "setNightPlanTime onResponse");
                        // A failure only logs and shows a toast; the period text keeps the picked
                        // value.
                        if(!response.isSuccess() || response.getCode() != 200) {
                            Logger.warn(TAG, "setNightPlanTime onResponse: failure.");
                            ToastUtils.show(activity.getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public boolean isSuccessOnly() {
                        return true;
                    }
                });
            } else {
                Logger.warn(TAG, "setNightPlanTime: iotDevice is not ssc335,please check!");
            }
        }

        /**
         * Sends the toggle's current checked state as mode 1 or 0, with a duration of 15.
         */
        private void applyFullColor() {
            activity.loadingView.setVisibility(View.VISIBLE);
            final ModeDuration fullColor = new ModeDuration();
            fullColor.setMode(activity.fullColorView.isChecked() ? 1 : 0);
            fullColor.setDuration(15);

            activity.iotDevice.setSmartWhiteLight(fullColor, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setSmartWhiteLight onResponse:" + response);
                    activity.loadingView.setVisibility(View.GONE);
                    // On success the cached smart white light value is replaced by the one sent.
                    // On failure the toggle is flipped back, so it matches the device again.
                    if(response.isSuccess() && response.getCode() == 200) {
                        if(activity.cameraInfo != null && activity.cameraInfo.getDeviceState() != null
                                && activity.cameraInfo.getDeviceState() instanceof CameraProperties) {
                            CameraProperties property = (CameraProperties) activity.cameraInfo.getDeviceState();
                            property.getSmartWhiteLight().setValue(fullColor);
                        }
                    } else {
                        Logger.warn(TAG, "setSmartWhiteLight onResponse: failure.");
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                        activity.fullColorView.setChecked(!activity.fullColorView.isChecked());
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });

        }

        @Override
        public void onConfirm() {
            loadPlan();
        }

        public void onPeriodSelected(DayOfWeekTimeInfo selectPeriod) {
            applyPeriod(selectPeriod);
            pushNightPlanTime();
        }

        /**
         * The scheduled option is offered only when the device is a DetectConfigSender, the same
         * check pushNightPlanTime makes before sending a plan.
         */
        @Override
        public void onInit() {
            if(activity.iotDevice instanceof DetectConfigSender) {
                activity.enableOnTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.enableOnTimeView.setVisibility(View.GONE);
            }
            activity.switchView.setOnClickListener(this);
            activity.autoView.setOnClickListener(this);
            activity.onSwitchView.setOnClickListener(this);
            activity.enableTimeView.setOnClickListener(this);
            activity.enableOnTimeView.setOnClickListener(this);
            activity.fullColorView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Off, auto and on are selected right away, before the request is sent. refreshSwitch
            // then corrects the selection from the cache once the response arrives.
            switch (v.getId()) {
                case R.id.view_infrared_switch:
                    AnalyticsEvents.trackSkyIpcSettingInfrared(activity, "off");
                    activity.autoView.setSelected(false);
                    activity.switchView.setSelected(true);
                    activity.onSwitchView.setSelected(false);
                    setMode(0);
                    break;
                case R.id.view_infrared_auto:
                    AnalyticsEvents.trackSkyIpcSettingInfrared(activity, "auto");
                    activity.autoView.setSelected(true);
                    activity.switchView.setSelected(false);
                    activity.onSwitchView.setSelected(false);
                    setMode(2);
                    break;
                case R.id.view_infrared_on_switch:
                    AnalyticsEvents.trackSkyIpcSettingInfrared(activity, "on");
                    activity.autoView.setSelected(false);
                    activity.switchView.setSelected(false);
                    activity.onSwitchView.setSelected(true);
                    setMode(1);
                    break;
                // Changes no selection here; this option is selected by refreshSwitch once setMode
                // gets its response.
                case R.id.view_infrared_enable_on_time:
                    setMode(3);
                    break;
                case R.id.view_infrared_enable_time:
                    // The new code is stored on the activity so onActivityResult can match the
                    // picker's result.
                    activity.requestCode = activity.genRequestCode();
                    SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                    params.withoutDay = true;
                    params.allowZeroEnd = false;
                    params.title = activity.getString(R.string.setting_night_light_time);
                    // The picker starts from the current period, or from defaultPeriod when none
                    // is known yet; day selection and an end time of zero are turned off.
                    params.period = (selectedPeriod == null) ? defaultPeriod() : selectedPeriod;
                    SelectTimePeriodActivity.start(activity, params, activity.requestCode);
                    break;
                case R.id.view_smart_full_color:
                    applyFullColor();
                    break;
                default:
                    Logger.info(TAG, "onClick not handle view. view id: " + ResourceNames.getFieldName(R.id.class, v.getId()));
                    break;
            }
        }
    }
}
