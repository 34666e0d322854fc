/*
 * Shows and edits a camera's alarm settings: the face and child-cry detector switches, a shared
 * high, middle or low sensitivity, the alarm sound level and the alert time period. On creation
 * the screen looks up the camera by its iot id, binds its rows and asks for the device's capacity.
 * When that succeeds it builds a presenter, which wires the detector and sensitivity rows and
 * hides unsupported ones, then loads device properties. Each later refresh redraws from the cached
 * CameraProperties in cameraInfo. Sensitivity and switch changes are sent to the device first, and
 * the cache is updated only when the device reports success.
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
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelItemsRequest;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The PlayerEventListener hooks are reused here as setup steps called from getData and initUI, so
 * their order of calls is part of the screen's start-up.
 */
public class SettingAlarmActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = SettingAlarmActivity.class.getSimpleName();
    private TurnOnOffSettingItemView faceRecognitionView;
    private TurnOnOffSettingItemView childCryDetectView;
    private TurnOnOffSettingItemView motionDetectView;
    private TurnOnOffSettingItemView crossBorderDetectView;
    private TurnOnOffSettingItemView areaDetectView;
    private TurnOnOffSettingItemView petDetectView;
    private TurnOnOffSettingItemView carDetectView;
    private CheckSettingItemView highView;
    private CheckSettingItemView middleView;
    private CheckSettingItemView lowView;
    private CommonSettingItemView2 alarmSoundView;
    private CommonSettingItemView2 timePeriodsView;
    private CameraInfo cameraInfo;
    /**
     * Device built by IotDeviceFactory in getData; a different IotDevice type from the one handed
     * to presenters, and the one the sensitivity presenter checks against DeviceProperties before
     * sending requests.
     */
    private com.zennetra.picamera.iotdevice.IotDevice device;
    private LoadingView loadingView = null;

    private AlarmSettingPresenter presenter = null;
    /**
     * Stays 0 until refreshSensitivity first runs. From then on it is 2, 3 or 4 whenever the cache
     * has a detector sensitivity in that range, and it is the level sent when a detector switch is
     * handled.
     */
    private int sensitivityLevel = 0; // 4:high; 3:mid; 2:low;  

    /**
     * Only product keys that PicameraUtils recognizes get the sensitivity presenter. Any other
     * camera gets the base presenter, whose refresh and toggle hooks do nothing, so its rows are
     * shown but never filled or sent.
     */
    private AlarmSettingPresenter createPresenter(IotDevice device) {
        if (PicameraUtils.isKnownProductId(cameraInfo.getProductKey())) {
            return new SensitivityAlarmPresenter(device);
        } else {
            return new AlarmSettingPresenter(device);
        }

    }

    /**
     * Only the iot id travels in the intent; getData reads the CameraInfo back from the app's
     * device store by that id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, SettingAlarmActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(starter);
    }


    /**
     * onInit must come before loadDeviceSettings because the load's success handler calls
     * presenter.onConfirm, which reads the rows that onInit wired and showed or hid.
     */
    private void initPresenter(IotDevice device) {
        this.presenter = createPresenter(device);
        this.presenter.onInit();
        loadDeviceSettings();
    }

    /**
     * The presenter is built only after this request succeeds, because onInit reads the
     * device's supports flags to decide which rows to show. Until then presenter stays null and
     * onResume skips its refresh.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The failure is logged before the destroyed check so it is recorded
                        // even after the screen is destroyed. All view work is skipped in that case.
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            // The presenter is given the device object held by cameraInfo, not the
                            // factory-built device field.
                            initPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                }));
    }

    /**
     * Shows the loading view and asks the property manager to fetch this camera's properties. On
     * success the presenter redraws every row from the refreshed cached state.
     */
    private void loadDeviceSettings() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                // Results that arrive after the screen has left the started state are dropped, so
                // no view is touched.
                if (!isStartedState()) return;
                loadingView.setVisibility(View.INVISIBLE);
                presenter.onConfirm();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) return;
                // On failure the rows keep whatever onInit set, with no values filled in.
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Reached from getData, so the capacity request starts during onCreate.
     */
    @Override
    public void onStartPlay() {
        requestDeviceCapacity();
    }


    @Override
    public void onPausePlay() {

    }

    /**
     * The activity itself handles only the alarm sound and time period clicks. Detector and
     * sensitivity rows are wired to the presenter in onInit.
     */
    @Override
    public void onStopPlay() {
        alarmSoundView.setOnClickListener(this);
        timePeriodsView.setOnClickListener(this);
    }


    /**
     * Resolves cameraInfo and the device and then starts the capacity request, all before the
     * presenter exists. The request touches loadingView, so the row views must already be bound by
     * onSeekEnd through initUI.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            device = IotDeviceFactory.createDevice(cameraInfo);
            // Fixed order: the two empty hooks first, then onStartPlay, which starts the capacity
            // request.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Binds every row first through onSeekEnd, then attaches the activity's own click listeners
     * through onStopPlay, which dereferences the bound views.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Binds all setting rows and the loading view. Every presenter method and every loading-view
     * call depends on these fields being set.
     */
    @Override
    public void onSeekEnd() {
        faceRecognitionView = (TurnOnOffSettingItemView) findViewById(R.id.view_face_recognition);
        childCryDetectView = (TurnOnOffSettingItemView) findViewById(R.id.view_child_cry_detect);
        motionDetectView = (TurnOnOffSettingItemView) findViewById(R.id.view_motion_detect);
        crossBorderDetectView = (TurnOnOffSettingItemView) findViewById(R.id.view_cross_border_detect);
        areaDetectView = (TurnOnOffSettingItemView) findViewById(R.id.view_area_detect);
        petDetectView = (TurnOnOffSettingItemView) findViewById(R.id.view_pet_detect);
        carDetectView = (TurnOnOffSettingItemView) findViewById(R.id.view_car_detect);
        highView = (CheckSettingItemView) findViewById(R.id.view_high);
        middleView = (CheckSettingItemView) findViewById(R.id.view_middle);
        lowView = (CheckSettingItemView) findViewById(R.id.view_low);
        alarmSoundView = (CommonSettingItemView2) findViewById(R.id.view_alarm_sound);
        timePeriodsView = (CommonSettingItemView2) findViewById(R.id.view_time_periods);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Only the alarm sound and time period rows send clicks here, and each opens its own screen
     * for the same camera. Any other id only logs a warning.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_alarm_sound:
                MonitorAlarmSoundSelectActivity.start(SettingAlarmActivity.this, cameraInfo);
                break;
            case R.id.view_time_periods:
                RemindTimePeriodActivity.start(this, cameraInfo);
                break;
            default:
                Logger.warn(TAG, "onClick: unHandle event, please check!");
                break;
        }
    }


    /**
     * Inflates the layout before getData so the views exist for the lookups that follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm);
        getData();
    }

    /**
     * The presenter is null until the capacity request succeeds, so the first resume after
     * creation redraws nothing. Later resumes redraw every row from the cached device state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onConfirm();
        }
    }

    /**
     * Base presenter with empty hooks. onInit wires listeners and row visibility, and onConfirm
     * redraws everything from the cached device state.
     */
    private class AlarmSettingPresenter implements ActionCallback, View.OnClickListener {
        /**
         * The enclosing activity, kept so the presenter can reach its rows and strings, and the
         * device whose supports flags drive row visibility.
         */
        protected SettingAlarmActivity activity;
        protected IotDevice device;

        public AlarmSettingPresenter(IotDevice device) {
            this.activity = SettingAlarmActivity.this;
            this.device = device;
        }

        /**
         * GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
         */
        private void setViewVisible(View view, boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Maps the cached alarm sound level to row text: 0 no reminder, 1 remind, 2 alert. Any
         * other value, or a null value or null state, leaves the current text unchanged.
         */
        private void refreshAlarmSound() {
            CameraProperties properties = (CameraProperties) activity.cameraInfo.getDeviceState();
            if (properties == null) {
                Logger.warn(TAG, "refreshAlarmSound property is null");
                return;
            }
            IntValue value = properties.getAlarmSoundLevel();
            Logger.debug(TAG, "refreshAlarmSound: alarmSoundLevel = " + value);
            if (value != null) {
                if (value.getValue() == 0) {
                    activity.alarmSoundView.setOptionText(activity.getString(R.string.no_remind));

                } else if (value.getValue() == 1) {
                    activity.alarmSoundView.setOptionText(activity.getString(R.string.remind));

                } else if (value.getValue() == 2) {
                    activity.alarmSoundView.setOptionText(activity.getString(R.string.alert_item));

                }
            }
        }

        /**
         * refreshSensitivity runs before refreshEnabledState because the enabled state is computed
         * from the switch checks that refreshSensitivity sets.
         */
        @Override
        public void onConfirm() {
            refreshSensitivity();
            refreshTimePeriod();
            refreshEnabledState();
            refreshAlarmSound();
        }

        protected void refreshSensitivity() {

        }

        protected void refreshTimePeriod() {

        }

        protected void onSensitivityChanged(int value) {

        }

        /**
         * Sets the time period row to all day long when TimePeriodsAdapter judges the plans to
         * cover the full day, otherwise to custom time period.
         */
        protected void refreshTimePeriodText(DayOfWeekTimeInfo[] infos) {
            if (TimePeriodsAdapter.isAllDay(infos)) {
                Logger.debug(TAG, "refreshTimePeriodText: all day long");
                activity.timePeriodsView.setOptionText(activity.getString(R.string.all_day_long));
            } else {
                activity.timePeriodsView.setOptionText(activity.getString(R.string.custom_time_period));
            }
        }

        /**
         * The presenter listens on all ten detector and sensitivity rows. The base onClick below
         * handles only the detector rows, so the sensitivity rows act only in a subclass that
         * overrides onClick.
         */
        @Override
        public void onInit() {
            activity.faceRecognitionView.setOnClickListener(this);
            activity.childCryDetectView.setOnClickListener(this);
            activity.motionDetectView.setOnClickListener(this);
            activity.crossBorderDetectView.setOnClickListener(this);
            activity.areaDetectView.setOnClickListener(this);
            activity.petDetectView.setOnClickListener(this);
            activity.carDetectView.setOnClickListener(this);
            activity.middleView.setOnClickListener(this);
            activity.highView.setOnClickListener(this);
            activity.lowView.setOnClickListener(this);
            setViewVisible(activity.faceRecognitionView, device.supportsFaceRecognition());
            setViewVisible(activity.childCryDetectView, device.supportsChildCryDetect());
            setViewVisible(activity.crossBorderDetectView, device.supportsCrossBorderDetect());
            setViewVisible(activity.areaDetectView, device.supportsAreaDetect());
            setViewVisible(activity.petDetectView, device.supportsPetDetect());
            setViewVisible(activity.carDetectView, device.supportsCarDetect());
            // motion detection is always hidden
            setViewVisible(activity.motionDetectView, false);
        }

        /**
         * The analytics events record the negation of each switch's current checked state,
         * captured before the toggle handler runs.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_face_recognition:
                    AnalyticsEvents.trackSkyIpcSettingAlarmHuman(activity, !activity.faceRecognitionView.isChecked());
                    onFaceRecognitionToggle();
                    break;
                case R.id.view_child_cry_detect:
                    AnalyticsEvents.trackSkyIpcSettingAlarmCry(activity, !activity.childCryDetectView.isChecked());
                    onChildCryToggle();
                    break;
                case R.id.view_motion_detect:
                    onMotionToggle();
                    break;
                case R.id.view_cross_border_detect:
                    onCrossBorderClick();
                    break;
                case R.id.view_area_detect:
                    onAreaDetectClick();
                    break;
                case R.id.view_pet_detect:
                    onPetDetectClick();
                    break;
                case R.id.view_car_detect:
                    onCarDetectClick();
                    break;
                default:
                    Logger.info(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                    break;
            }
        }

        /**
         * Base hooks are no-ops, so the base presenter never changes the device or the rows beyond
         * what onInit set.
         */
        protected void refreshEnabledState() {

        }

        protected void onFaceRecognitionToggle() {

        }

        protected void onMotionToggle() {

        }

        protected void onChildCryToggle() {

        }

        protected void onPetDetectClick() {

        }

        protected void onCrossBorderClick() {

        }

        protected void onAreaDetectClick() {

        }

        protected void onCarDetectClick() {

        }
    }


    /**
     * Presenter for recognized products: reads and writes face, people and infant cry
     * sensitivities. A sensitivity of zero means that detector is off, and any nonzero value is
     * both the on state and the level.
     */
    private class SensitivityAlarmPresenter extends AlarmSettingPresenter {
        public SensitivityAlarmPresenter(IotDevice device) {
            super(device);
        }


        /**
         * Adds nothing; the base refresh order applies unchanged.
         */
        @Override
        public void onConfirm() {
            super.onConfirm();
        }

        @Override
        public void onInit() {
            super.onInit();
        }

        /**
         * Reads the alarm notify plan from the cached state and shows all day long or custom time
         * period. Nothing is redrawn when the state is null.
         */
        @Override
        protected void refreshTimePeriod() {
            DayOfWeekTimeInfo[] plans;
            String option;
            CameraProperties state = (CameraProperties) cameraInfo.getDeviceState();
            if (state == null) {
                Logger.warn(TAG, "refreshTimePeriod property is null");
                return;
            }
            plans = state.getAlarmNotifyPlan().getValue();
            if (DayOfWeekTimeInfo.isAllDay(plans)) {
                option = activity.getString(R.string.all_day_long);
            } else {
                option = activity.getString(R.string.custom_time_period);
            }
            activity.timePeriodsView.setOptionText(option);
        }

        /**
         * The three sensitivity rows, the alarm sound row and the time period row are usable only
         * while at least one of the two detector switches is checked. With both off, all five are
         * disabled.
         */
        @Override
        protected void refreshEnabledState() {

            boolean enabled = activity.childCryDetectView.isChecked() || activity.faceRecognitionView.isChecked();
            if (enabled) {
                activity.highView.setEnabled(true);
                activity.middleView.setEnabled(true);
                activity.lowView.setEnabled(true);
                activity.alarmSoundView.setEnabled(true);
                activity.timePeriodsView.setEnabled(true);
            } else {
                activity.highView.setEnabled(false);
                activity.middleView.setEnabled(false);
                activity.lowView.setEnabled(false);
                activity.alarmSoundView.setEnabled(false);
                activity.timePeriodsView.setEnabled(false);
            }
        }

        /**
         * Rebuilds both switch states and the selected sensitivity row from the cached state. It
         * also resets the sensitivityLevel field that later toggles send.
         */
        @Override
        protected void refreshSensitivity() {
            int faceDetectSensitivity = 0;
            int infantCryDetectSensitivity = 0;
            int level = 0;

            CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            if (properties == null) {
                Logger.warn(TAG, "refreshSensitivity property is null");
                return;
            }
            IntValue value = properties.getFaceDetectSensitivity();
            if (value != null) {
                faceDetectSensitivity = value.getValue();
                Logger.debug(TAG, "refreshSwitchSensitivity: faceDetectSensitivity = " + faceDetectSensitivity);
                // Any nonzero face sensitivity turns the face switch on and becomes the candidate
                // level.
                if (faceDetectSensitivity != 0) {
                    level = faceDetectSensitivity;
                    activity.faceRecognitionView.setChecked(true);
                } else {
                    activity.faceRecognitionView.setChecked(false);
                }
            }
            value = properties.getInfantCryDetectSensitivity();
            if (value != null) {
                infantCryDetectSensitivity = value.getValue();
                Logger.debug(TAG, "refreshSwitchSensitivity: infantCryDetectSensitivity = " + infantCryDetectSensitivity);
                // Read second, so a nonzero infant cry level wins over the face level. For
                // example, face 4 and infant 2 give level 2, and the low row is selected.
                if (infantCryDetectSensitivity != 0) {
                    level = infantCryDetectSensitivity;
                    activity.childCryDetectView.setChecked(true);
                } else {
                    activity.childCryDetectView.setChecked(false);
                }
            }
            // When both detectors are 0 the level falls back to 3, so middle is shown as selected
            // and is the level used by the next switch turned on.
            sensitivityLevel = level == 0 ? 3 : level;
            Logger.debug(TAG, "refreshSwitchSensitivity: sensitivityLevel = " + sensitivityLevel);
            // All three rows are cleared first, so exactly one is selected for levels 2 to 4. Any
            // other level leaves none selected.
            activity.lowView.setSelected(false);
            activity.middleView.setSelected(false);
            activity.highView.setSelected(false);
            switch(sensitivityLevel) {
                case 2:
                    activity.lowView.setSelected(true);
                    break;
                case 3:
                    activity.middleView.setSelected(true);
                    break;
                case 4:
                    activity.highView.setSelected(true);
                    break;
            }
        }

        /**
         * The parameter shadows the sensitivityLevel field. Only detectors whose cached
         * sensitivity is nonzero get the new level, so turning sensitivity up or down never turns
         * a detector on.
         */
        @Override
        protected void onSensitivityChanged(final int sensitivityLevel) {
            // Properties can only be sent through a device that is a DeviceProperties. Other
            // devices only log and return.
            if (!(SettingAlarmActivity.this.device instanceof DeviceProperties)) {
                Logger.info(TAG, "onImageFlipClick() device not acmecam");
                return;
            }
            final CameraProperties props = (CameraProperties) cameraInfo.getDeviceState();
            PanelItemsRequest request = new PanelItemsRequest();
            request.setIotId(cameraInfo.getDeviceIotId());
            final IntValue faceDetectSensitivity = props.getFaceDetectSensitivity();
            // Face and people sensitivity are written together, both gated on the face value.
            if (faceDetectSensitivity != null && faceDetectSensitivity.getValue() != 0) {
                request.putInt("FaceDetectSensitivity", sensitivityLevel);
                request.putInt("PeopleDetectSensitivity", sensitivityLevel);
            }
            final IntValue infantCryDetectSensitivity = props.getInfantCryDetectSensitivity();
            if (infantCryDetectSensitivity != null && infantCryDetectSensitivity.getValue() != 0) {
                request.putInt("InfantCryDetectSensitivity", sensitivityLevel);
            }
            // An empty request means neither detector is on, so nothing is sent.
            if (request.getCount() != 0) {
                loadingView.setVisibility(View.VISIBLE);
                ((DeviceProperties) SettingAlarmActivity.this.device).sendPropertyRequest(request, new BasePanelCallback() {
                    @Override
                    public void deliverResult(@NonNull PanelResponse response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        // A change counts only when the response is a success and its code is 200.
                        // Anything else shows a toast and leaves the cache and rows unchanged.
                        if (response.isSuccess() && response.getCode() == 200) {
                            if (faceDetectSensitivity != null && faceDetectSensitivity.getValue() != 0) {
                                // The cached values are updated only after the device accepts
                                // them, so the refresh below redraws the confirmed level.
                                faceDetectSensitivity.setValue(sensitivityLevel);
                                if (props != null && props.getPeopleDetectSensitivity() != null) {
                                    props.getPeopleDetectSensitivity().setValue(sensitivityLevel);
                                }
                            }
                            if (infantCryDetectSensitivity != null && infantCryDetectSensitivity.getValue() != 0) {
                                infantCryDetectSensitivity.setValue(sensitivityLevel);
                            }
                            // Redraws from the updated cache, which also sets the sensitivityLevel
                            // field to the newly confirmed level.
                            presenter.refreshSensitivity();
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public boolean isSuccessOnly() {
                        return true;
                    }
                });
            } else {
                // two alarm options are both turned off, can't change the alarm sensitivity
                ToastUtils.show(getString(R.string.please_open_an_alarm_option));
            }
        }

        /**
         * Sends the face and people sensitivity together: the current shared level, or 0, which
         * turns the detector off.
         */
        @Override
        protected void onFaceRecognitionToggle() {
            if (!(SettingAlarmActivity.this.device instanceof DeviceProperties)) {
                Logger.info(TAG, "onImageFlipClick() device not acmecam");
                return;
            }
            final CameraProperties props = (CameraProperties) cameraInfo.getDeviceState();
            // Chosen from the switch's checked state at handling time: the current
            // sensitivityLevel when checked, otherwise 0. With level 3 and the switch checked, 3
            // is sent.
            final int level = activity.faceRecognitionView.isChecked() ? sensitivityLevel : 0;
            loadingView.setVisibility(View.VISIBLE);
            ((DeviceProperties) SettingAlarmActivity.this.device).setFaceAndPeopleSensitivity(level, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(TAG, "togglePeopleDetectionSwitch:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // On success both cached values take the sent level. On failure a redraw from
                    // the unchanged cache puts the switch back to its confirmed state.
                    if (response.isSuccess() && response.getCode() == 200) {
                        if (props != null && props.getFaceDetectSensitivity() != null) {
                            props.getFaceDetectSensitivity().setValue(level);
                        }
                        if (props != null && props.getPeopleDetectSensitivity() != null) {
                            props.getPeopleDetectSensitivity().setValue(level);
                        }
                    } else {
                        ToastUtils.show(getString(R.string.setting_failed));
                        presenter.refreshSensitivity();
                    }
                    // Runs in both outcomes, so the sensitivity, sound and time rows follow the
                    // switch's final checked state.
                    refreshEnabledState();
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Same flow as the face toggle, but only the infant cry sensitivity is sent and cached.
         */
        @Override
        protected void onChildCryToggle() {
            if (!(SettingAlarmActivity.this.device instanceof DeviceProperties)) {
                Logger.info(TAG, "onImageFlipClick() device not acmecam");
                return;
            }
            final CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            // Level rule matches the face toggle: the shared sensitivityLevel when checked,
            // otherwise 0.
            final int level = activity.childCryDetectView.isChecked() ? sensitivityLevel : 0;
            loadingView.setVisibility(View.VISIBLE);
            ((DeviceProperties) SettingAlarmActivity.this.device).setInfantCryDetectSensitivity(level, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getCode() == 200) {
                        if (properties != null && properties.getInfantCryDetectSensitivity() != null) {
                            properties.getInfantCryDetectSensitivity().setValue(level);
                        }
                    } else {
                        ToastUtils.show(getString(R.string.setting_failed));
                        presenter.refreshSensitivity();
                    }
                    refreshEnabledState();
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * The base handler runs first for the detector rows. Clicks on those rows then fall
         * through to the warning below, so only the three sensitivity rows reach
         * onSensitivityChanged.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            int level = 0;
            String sensitivity = "";
            int id = v.getId();
            // Row ids map to levels: high 4, middle 3, low 2, the same scale refreshSensitivity
            // uses to select a row.
            if (id == R.id.view_high) {
                sensitivity = "high";
                level = 4;
            } else if (id == R.id.view_middle) {
                sensitivity = "middle";
                level = 3;
            } else if (id == R.id.view_low) {
                sensitivity = "low";
                level = 2;
            } else {
                Logger.warn(TAG, "onClick: unHandle click event, may not be passed here, please check!");
                return;
            }
            // The analytics label is recorded before the request is sent, whether or not the
            // device later accepts the change.
            AnalyticsEvents.trackSkyIpcSettingAlarmSensitivity(activity, sensitivity);
            onSensitivityChanged(level);
        }
    }
}
