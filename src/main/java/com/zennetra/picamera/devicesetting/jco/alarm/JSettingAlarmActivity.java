/*
 * Drives a camera's alarm settings screen: six detection groups (face, motion, cross-border, area,
 * pet, car), each with an on/off switch, sensitivity, time and area rows and a sound row, plus one
 * alarm sound row. onCreate calls getData, which resolves the CameraInfo and device from the
 * intent id and requests the device capability off the main thread. On success a presenter is
 * bound: it wires the clicks, hides groups the capability lacks, and, once properties load,
 * queries the device and renders detect state, sound linkage and sound type. Row clicks either
 * open a sub-screen or send a command through CommonDevice; a detection toggle re-reads all state
 * on success, while a sound toggle only inverts its switch on failure. The views, loadingView and
 * the media-config containers inside cameraInfo are shared by the activity, GroupViews and the
 * presenter, so onSeekEnd must bind the views before the capacity request starts.
 */
package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.devicesetting.jco.JMonitorAlarmSoundSelectActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPAlarmSoundInfo;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jco.bean.JCPAreaDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectLinkageInfo;

import com.zennetra.picamera.jcp.bean.CarDetectConfig;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.jcp.bean.CarDetectAlarmInfo;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * getData and initUI call the PlayerEventListener methods directly as setup steps: onStartPlay
 * starts the capacity load, onSeekEnd binds the views and onStopPlay registers the alarm sound
 * click, while onPausePlay and onSeekStart are empty.
 */
public class JSettingAlarmActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = JSettingAlarmActivity.class.getSimpleName();

    /**
     * Resolved in getData from the device store by the intent's id. The capacity request, the
     * property load and every sub-screen start read it, and loadDetectInfo stores each group's
     * fetched config into its media config.
     */
    private CameraInfo cameraInfo;
    /**
     * Built by IotDeviceFactory from cameraInfo and cast to CommonDevice for every device query
     * and command. Capability checks go instead through the presenter's iotDeviceApi, which comes
     * from cameraInfo.getDeviceCapability().
     */
    private IotDevice iotDevice;

    /**
     * Each group has one switch, three option rows and one sound switch. onSeekEnd assigns them
     * and the presenter's constructor copies them into one GroupViews per group, so they must be
     * bound before the presenter is created.
     */
    private CheckSettingItemView faceRecognitionSwitch;
    private CommonSettingItemView2 faceSensitivityItem, faceTimeItem, faceAreaItem;
    private TurnOnOffSettingItemView faceSoundSwitch;
    private CheckSettingItemView motionDetectSwitch;
    private CommonSettingItemView2 motionSensitivityItem, motionTimeItem, motionAreaItem;
    private TurnOnOffSettingItemView motionSoundSwitch;
    private CheckSettingItemView crossBorderSwitch;
    private CommonSettingItemView2 crossBorderSensitivityItem, crossBorderTimeItem, crossBorderAreaItem;
    private TurnOnOffSettingItemView crossBorderSoundSwitch;
    private CheckSettingItemView areaDetectSwitch;
    private CommonSettingItemView2 areaSensitivityItem, areaTimeItem, areaAreaItem;
    private TurnOnOffSettingItemView areaSoundSwitch;
    private CheckSettingItemView petDetectSwitch;
    private CommonSettingItemView2 petSensitivityItem, petTimeItem, petAreaItem;
    private TurnOnOffSettingItemView petSoundSwitch;
    private CheckSettingItemView carDetectSwitch;
    private CommonSettingItemView2 carSensitivityItem, carTimeItem, carAreaItem;
    private TurnOnOffSettingItemView carSoundSwitch;

    /**
     * Both are hidden together in onInit when the capability has no alarm sound support.
     * alarmSoundItem shows the sound type name that loadAlarmSound reads.
     */
    private TextView reminderSoundText;
    private CommonSettingItemView2 alarmSoundItem;

    /**
     * Shown before each device request and hidden in its callback. Its first use is in
     * loadDeviceCapacity, which runs from getData, so onSeekEnd has to assign it before getData
     * runs.
     */
    private LoadingView loadingView = null;
    /**
     * Set when the capacity result arrives while isStartedState() is false, which means the result
     * is dropped. onResume clears it and requests the capacity again.
     */
    private boolean capacityDropped = false;

    /**
     * Only the device's iot id travels in the intent, under "extra_iot_id". getData looks the
     * CameraInfo up again in the device store by that id, so the object passed here is not carried
     * over itself.
     */
    public static void start(Context context, CameraInfo cameraInfo){
        Intent intent = new Intent(context, JSettingAlarmActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);

    }

    /**
     * Null until the capacity request succeeds. onResume checks for null, so resuming before then
     * reloads nothing.
     */
    private BaseDetectPresenter presenter = null;

    /**
     * onInit must run before loadDeviceProperties. The properties callback calls
     * presenter.onConfirm, whose rendering depends on the visibility that onInit sets.
     */
    private void bindPresenter(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
        // The constructor copies the current view fields into the six GroupViews, so onSeekEnd
        // must already have bound them.
        presenter = createPresenter(iotDevice);
        presenter.onInit();

        loadDeviceProperties();
    }

    /**
     * Single place that chooses the presenter class. Every presenter receives the capability
     * object here, not the activity's command device.
     */
    private BaseDetectPresenter createPresenter(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
        return new DeviceDetectPresenter(iotDevice);
    }

    /**
     * The loading view is shown here and hidden in the result consumer only when the screen is
     * started. A dropped result leaves it visible until onResume retries.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and the consumer runs on the main thread, so the
        // view calls inside the consumer happen on the UI thread.
        CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // The failure is logged even when the screen is no longer started. In that case
                // the UI work below is skipped until onResume requests the capacity again.
                if (!success) {
                    Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.getDescription());
                }
                if (!isStartedState()) {
                    capacityDropped = true;
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    // The capability object is cast to the IotDevice type from the control
                    // package, which the presenter uses for its is...Supported checks. Commands
                    // still go through the activity's iotDevice field.
                    bindPresenter((com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getDeviceCapability());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
    }

    /**
     * On failure only the loading view is hidden, and onConfirm is not called. The groups then
     * keep the visibility that onInit gave them, with no device state applied.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().loadProperties(cameraInfo, new DevicePropertyManager.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue properties) {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                // The loaded properties are not passed on. onConfirm fetches detection, linkage
                // and sound state with its own device requests.
                presenter.onConfirm();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onStartPlay() {
        // Called synchronously from getData, so the capacity request begins during onCreate.
        loadDeviceCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Registers the activity's own onClick for the alarm sound row; onInit later gives the six
        // groups' rows the presenter as their listener instead. alarmSoundItem is assigned by
        // onSeekEnd, which initUI calls just before this.
        alarmSoundItem.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String deviceIotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceIotId);
            // Every request and command in DeviceDetectPresenter casts this object to
            // CommonDevice.
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);

            // These three calls form the startup order. The first two are empty, and onStartPlay
            // starts the capacity load that ends in bindPresenter.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // onSeekEnd binds every view field and onStopPlay then attaches the alarm sound listener.
        // The reverse order would call setOnClickListener on a field that is still null.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Each cast must match the widget type in activity_jco_camera_setting_alarm. GroupViews
        // uses the first view of each group through its selected state and the sound row through
        // its checked state.
        faceRecognitionSwitch = (CheckSettingItemView) findViewById(R.id.view_face_recognition);
        motionDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_motion_detect);
        crossBorderSwitch = (CheckSettingItemView) findViewById(R.id.view_cross_border_detect);
        areaDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_area_detect);
        petDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_pet_detect);
        carDetectSwitch = (CheckSettingItemView) findViewById(R.id.view_car_detect);

        faceSensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_sensitivity);
        faceTimeItem = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_time);
        faceAreaItem = (CommonSettingItemView2) findViewById(R.id.view_face_recognition_area);
        faceSoundSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_face_recognition_sound);

        motionSensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_sensitivity);
        motionTimeItem = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_time);
        motionAreaItem = (CommonSettingItemView2) findViewById(R.id.view_motion_detect_area);
        motionSoundSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_motion_detect_sound);

        crossBorderSensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_sensitivity);
        crossBorderTimeItem = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_time);
        crossBorderAreaItem = (CommonSettingItemView2) findViewById(R.id.view_cross_border_detect_area);
        crossBorderSoundSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_cross_border_detect_sound);

        areaSensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_area_detect_sensitivity);
        areaTimeItem = (CommonSettingItemView2) findViewById(R.id.view_area_detect_time);
        areaAreaItem = (CommonSettingItemView2) findViewById(R.id.view_area_detect_area);
        areaSoundSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_area_detect_sound);

        petSensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_pet_detect_sensitivity);
        petTimeItem = (CommonSettingItemView2) findViewById(R.id.view_pet_detect_time);
        petAreaItem = (CommonSettingItemView2) findViewById(R.id.view_pet_detect_area);
        petSoundSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_pet_detect_sound);

        carSensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_car_detect_sensitivity);
        carTimeItem = (CommonSettingItemView2) findViewById(R.id.view_car_detect_time);
        carAreaItem = (CommonSettingItemView2) findViewById(R.id.view_car_detect_area);
        carSoundSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_car_detect_sound);

        reminderSoundText = (TextView) findViewById(R.id.view_reminder_sound);
        alarmSoundItem = (CommonSettingItemView2) findViewById(R.id.view_alarm_sound);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Only the alarm sound row is routed here; every other id logs an error, because the group
     * rows are registered with the presenter's onClick instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.view_alarm_sound) {
            JMonitorAlarmSoundSelectActivity.start(this, cameraInfo);
        } else {
            Logger.error(TAG, "onClick: unHandle event, please check!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_alarm);

        // getData starts the capacity request at once, so loadingView and the group views must
        // already have been bound by onSeekEnd when this line runs.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A result that was dropped while the screen was not started is requested again here. The
        // flag is cleared first so that a second drop can set it again.
        if (capacityDropped) {
            capacityDropped = false;
            loadDeviceCapacity();
        }
        // Every resume reloads detection state, linkage and alarm sound from the device. This
        // includes returning from a sensitivity, time, area or sound screen that a click opened.
        if (presenter != null) {
            presenter.onConfirm();
        }
    }

    /**
     * Groups the five rows of one detection type so that capability visibility, enable state,
     * sensitivity text and sound state are applied per group. The view references are captured
     * once, when the presenter is constructed.
     */
    private class GroupViews {
        private CheckSettingItemView switchView;
        private CommonSettingItemView2 sensitivityItem, timeItem, areaItem;
        private TurnOnOffSettingItemView soundSwitch;

        public GroupViews(CheckSettingItemView switchView, CommonSettingItemView2 sensitivityItem, CommonSettingItemView2 timeItem, CommonSettingItemView2 areaItem, TurnOnOffSettingItemView soundSwitch) {
            this.switchView = switchView;
            this.sensitivityItem = sensitivityItem;
            this.timeItem = timeItem;
            this.areaItem = areaItem;
            this.soundSwitch = soundSwitch;
        }

        /**
         * Maps a raw sensitivity into three bands and writes the matching label. A negative value
         * only logs an error and leaves the previous label in place.
         */
        private void refreshSensitivityText(int sensitivityLevel) {
            int jcoSensitivityLevel;
            // Example: 45 fails the first test (it is above 30) and the second (it is below 70),
            // so the third test gives 2 and the medium label. Values 0 through 30 give low, 70 and
            // above give high, and -1 or lower gives -1.
            if (sensitivityLevel > -1 && sensitivityLevel <= 30) {
                // 低灵敏度
                jcoSensitivityLevel = 1;
            } else if (sensitivityLevel >= 70) {
                // 高灵敏度
                jcoSensitivityLevel = 3;
            } else if (sensitivityLevel > -1) {
                // 中灵敏度
                jcoSensitivityLevel = 2;
            } else {
                // 错误的灵敏度数据中断设置
                jcoSensitivityLevel = -1;
            }
            Logger.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + jcoSensitivityLevel);

            // 刷新数据
            switch (jcoSensitivityLevel) {
                case 1:
                    sensitivityItem.setOptionText(App.getInstance().getString(R.string.level_low));
                    break;
                case 2:
                    sensitivityItem.setOptionText(App.getInstance().getString(R.string.level_medium));
                    break;
                case 3:
                    sensitivityItem.setOptionText(App.getInstance().getString(R.string.level_high));
                    break;
                // Reached only for -1, so the row keeps whatever text it showed before.
                default:
                    Logger.error(TAG, String.format("refreshAlarmSwitches: invalid jco sensitivity level: %s, humanSensitivity: %s, please check!", jcoSensitivityLevel, sensitivityLevel));
                    break;
            }
        }

        /**
         * Only changes the checked state; whether the row shows is decided by setSoundVisible and
         * setEnabled.
         */
        private void setSoundChecked(boolean enable) {
            soundSwitch.setChecked(enable);
        }

        /**
         * Applied in onInit from the alarm sound capability. setEnabled later sets this row's
         * visibility again, so the value here lasts only until the first detection state load.
         */
        private void setSoundVisible(boolean visible) {
            if (soundSwitch != null) {
                soundSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Hiding removes the switch and all four child rows. Showing makes only the switch visible
         * and leaves the child rows for setEnabled to decide.
         */
        public void setVisible(boolean visible) {
            switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                sensitivityItem.setVisibility(View.GONE);
                timeItem.setVisibility(View.GONE);
                areaItem.setVisibility(View.GONE);
                soundSwitch.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the child rows only when the group's switch is visible and enabled, and the sound
         * row only when soundVisible is also true. The switch's selected state becomes enable in
         * either case.
         */
        public void setEnabled(boolean enable, boolean soundVisible) {
            switchView.setSelected(enable);
            // The visibility that setVisible set in onInit is read back here, so a group hidden
            // for lack of capability stays fully hidden even when the device reports it enabled.
            // Example: setVisible(false) followed by setEnabled(true, true) gives isVisible false
            // and childrenVisible false, so all four rows are GONE.
            boolean isVisible = switchView.getVisibility() == View.VISIBLE;
            switchView.setSelected(enable);
            boolean childrenVisible = isVisible && enable;
            sensitivityItem.setVisibility(childrenVisible ? View.VISIBLE : View.GONE);
            timeItem.setVisibility(childrenVisible ? View.VISIBLE : View.GONE);
            areaItem.setVisibility(childrenVisible ? View.VISIBLE : View.GONE);
            soundSwitch.setVisibility(soundVisible && childrenVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Presenter for the six detection groups. onInit wires the clicks and applies
     * capability-based visibility, and onConfirm loads the device state. The load and toggle hooks
     * are empty here, so this class alone only shows the capability-driven layout.
     */
    private class BaseDetectPresenter implements ActionCallback, View.OnClickListener {
        /**
         * The outer activity, passed as the Context when sub-screens are started and read for
         * cameraInfo.
         */
        protected JSettingAlarmActivity groupViewsHolder = JSettingAlarmActivity.this;
        /**
         * Capability object used only for the is...Supported checks. Device queries and commands
         * use the activity's iotDevice.
         */
        protected com.zennetra.picamera.iotdevice.control.IotDevice iotDeviceApi;
        protected GroupViews faceGroup, motionGroup, crossBorderGroup, areaGroup, petGroup, carGroup;

        /**
         * Must be constructed after onSeekEnd, because each GroupViews keeps the view references
         * that are current at this moment.
         */
        public BaseDetectPresenter(com.zennetra.picamera.iotdevice.control.IotDevice iotDeviceApi) {
            this.iotDeviceApi = iotDeviceApi;

            faceGroup = new GroupViews(faceRecognitionSwitch, faceSensitivityItem, faceTimeItem, faceAreaItem, faceSoundSwitch);
            motionGroup = new GroupViews(motionDetectSwitch, motionSensitivityItem, motionTimeItem, motionAreaItem, motionSoundSwitch);
            crossBorderGroup = new GroupViews(crossBorderSwitch, crossBorderSensitivityItem, crossBorderTimeItem, crossBorderAreaItem, crossBorderSoundSwitch);
            areaGroup = new GroupViews(areaDetectSwitch, areaSensitivityItem, areaTimeItem, areaAreaItem, areaSoundSwitch);
            petGroup = new GroupViews(petDetectSwitch, petSensitivityItem, petTimeItem, petAreaItem, petSoundSwitch);
            carGroup = new GroupViews(carDetectSwitch, carSensitivityItem, carTimeItem, carAreaItem, carSoundSwitch);
        }

        /**
         * Entry point for a full reload, called after properties load and on every resume. The
         * base loadInfo and loadAlarmSound do nothing.
         */
        @Override
        public void onConfirm() {
            loadInfo();
            loadAlarmSound();
        }

        @Override
        public void onInit() {
            // All thirty rows of the six groups are routed to this presenter's onClick, which
            // dispatches on the view id.
            faceRecognitionSwitch.setOnClickListener(this);
            faceSensitivityItem.setOnClickListener(this);
            faceTimeItem.setOnClickListener(this);
            faceAreaItem.setOnClickListener(this);
            faceSoundSwitch.setOnClickListener(this);

            motionDetectSwitch.setOnClickListener(this);
            motionSensitivityItem.setOnClickListener(this);
            motionTimeItem.setOnClickListener(this);
            motionAreaItem.setOnClickListener(this);
            motionSoundSwitch.setOnClickListener(this);

            crossBorderSwitch.setOnClickListener(this);
            crossBorderSensitivityItem.setOnClickListener(this);
            crossBorderTimeItem.setOnClickListener(this);
            crossBorderAreaItem.setOnClickListener(this);
            crossBorderSoundSwitch.setOnClickListener(this);

            areaDetectSwitch.setOnClickListener(this);
            areaSensitivityItem.setOnClickListener(this);
            areaTimeItem.setOnClickListener(this);
            areaAreaItem.setOnClickListener(this);
            areaSoundSwitch.setOnClickListener(this);

            petDetectSwitch.setOnClickListener(this);
            petSensitivityItem.setOnClickListener(this);
            petTimeItem.setOnClickListener(this);
            petAreaItem.setOnClickListener(this);
            petSoundSwitch.setOnClickListener(this);

            carDetectSwitch.setOnClickListener(this);
            carSensitivityItem.setOnClickListener(this);
            carTimeItem.setOnClickListener(this);
            carAreaItem.setOnClickListener(this);
            carSoundSwitch.setOnClickListener(this);

            // Visibility follows the capability object, and setEnabled later keeps a hidden
            // group's rows hidden.
            motionGroup.setVisible(iotDeviceApi.isMotionDetectSupported());
            faceGroup.setVisible(iotDeviceApi.isHumanDetectSupported());
            crossBorderGroup.setVisible(iotDeviceApi.isCrossBorderDetectSupported());
            areaGroup.setVisible(iotDeviceApi.isAreaDetectSupported());
            petGroup.setVisible(iotDeviceApi.isPetDetectSupported());
            carGroup.setVisible(iotDeviceApi.isCarDetectSupported());

            // The car group gets no setSoundVisible call here. Its sound row keeps its layout
            // visibility until setEnabled sets it.
            motionGroup.setSoundVisible(iotDeviceApi.isAlarmSoundSupported());
            faceGroup.setSoundVisible(iotDeviceApi.isAlarmSoundSupported());
            crossBorderGroup.setSoundVisible(iotDeviceApi.isAlarmSoundSupported());
            areaGroup.setSoundVisible(iotDeviceApi.isAlarmSoundSupported());
            petGroup.setSoundVisible(iotDeviceApi.isAlarmSoundSupported());

            // The section label and the alarm sound row follow the same capability flag as the
            // per-group sound rows.
            reminderSoundText.setVisibility(iotDeviceApi.isAlarmSoundSupported() ? View.VISIBLE : View.GONE);
            alarmSoundItem.setVisibility(iotDeviceApi.isAlarmSoundSupported() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Switch rows call the toggle hooks, and option rows start a sub-screen with the
            // activity and cameraInfo. Ids without a case only log.
            switch (view.getId()) {
                // 移动侦测
                case R.id.view_motion_detect:
                    toggleMotionDetect();
                    break;
                // The third argument to the sensitivity and time screens is a per-group number,
                // and the two screens use different sequences. Sensitivity passes motion 0, face
                // 1, area 2, cross-border 3, pet 4 and car 5; time passes motion 1, face 2, area
                // 3, cross-border 4, pet 5 and car 6. Keep both in step when a group is added or
                // moved.
                case R.id.view_motion_detect_sensitivity:
                    // 灵敏度级别
                    JSettingSensitivityActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 0);
                    break;
                case R.id.view_motion_detect_time:
                    // 侦测时段
                    JSettingAlarmTimeActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 1);
                    break;
                case R.id.view_motion_detect_area:
                    // 侦测区域设置
                    JMotionVideoActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo);
                    break;
                case R.id.view_motion_detect_sound:
                    toggleMotionSound();
                    break;
                case R.id.view_cross_border_detect:
                    toggleCrossBorderDetect();
                    break;
                case R.id.view_cross_border_detect_sensitivity:
                    // 灵敏度级别
                    JSettingSensitivityActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 3);
                    break;
                case R.id.view_cross_border_detect_time:
                    // 侦测时段
                    JSettingAlarmTimeActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 4);
                    break;
                case R.id.view_cross_border_detect_area:
                    // 侦测区域设置
                    JVGLineVideoActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo);
                    break;
                case R.id.view_cross_border_detect_sound:
                    toggleCrossBorderSound();
                    break;
                case R.id.view_face_recognition:
                    toggleFaceDetect();
                    break;
                case R.id.view_face_recognition_sensitivity:
                    // 灵敏度级别
                    JSettingSensitivityActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 1);
                    break;
                case R.id.view_face_recognition_time:
                    // 侦测时段
                    JSettingAlarmTimeActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 2);
                    break;
                case R.id.view_face_recognition_area:
                    // 侦测区域设置
                    JHumanVideoActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo);
                    break;
                case R.id.view_face_recognition_sound:
                    toggleFaceSound();
                    break;
                case R.id.view_area_detect:
                    toggleAreaDetect();
                    break;
                case R.id.view_area_detect_sensitivity:
                    // 灵敏度级别
                    JSettingSensitivityActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 2);
                    break;
                case R.id.view_area_detect_time:
                    // 侦测时段
                    JSettingAlarmTimeActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 3);
                    break;
                case R.id.view_area_detect_area:
                    // 侦测区域设置
                    JVGRectVideoActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo);
                    break;
                case R.id.view_area_detect_sound:
                    toggleAreaSound();
                    break;
                case R.id.view_pet_detect:
                    onPetClick();
                    break;
                case R.id.view_pet_detect_sensitivity:
                    // 灵敏度级别
                    JSettingSensitivityActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 4);
                    break;
                case R.id.view_pet_detect_time:
                    // 侦测时段
                    JSettingAlarmTimeActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 5);
                    break;
                case R.id.view_pet_detect_area:
                    // 侦测区域设置
                    JPetVideoActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo);
                    break;
                case R.id.view_pet_detect_sound:
                    togglePetSound();
                    break;
                case R.id.view_car_detect:
                    toggleCarDetect();
                    break;
                case R.id.view_car_detect_sensitivity:
                    // 灵敏度级别
                    JSettingSensitivityActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 5);
                    break;
                case R.id.view_car_detect_time:
                    // 侦测时段
                    JSettingAlarmTimeActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo, 6);
                    break;
                case R.id.view_car_detect_area:
                    // 侦测区域设置
                    JCarVideoActivity.start(groupViewsHolder, groupViewsHolder.cameraInfo);
                    break;
                case R.id.view_car_detect_sound:
                    toggleCarSound();
                    break;
                default:
                    Logger.info(TAG, "onClick: unHandle click event, may handle by inherit presenter");
                    break;
            }
        }

        protected void loadInfo() {

        }

        protected void loadAlarmSound() {

        }

        protected void toggleAreaSound() {

        }

        protected void toggleAreaDetect() {

        }

        protected void toggleCarSound() {

        }

        protected void toggleCarDetect() {

        }

        protected void toggleCrossBorderSound() {

        }

        protected void toggleCrossBorderDetect() {

        }

        protected void toggleMotionSound() {

        }

        protected void toggleMotionDetect() {

        }

        protected void toggleFaceSound() {

        }

        protected void toggleFaceDetect() {

        }

        protected void togglePetSound() {

        }

        protected void onPetClick() {

        }
    }

    /**
     * Fills the hooks with device requests through the activity's iotDevice cast to CommonDevice.
     * This requires IotDeviceFactory to have returned a CommonDevice; otherwise each cast throws
     * ClassCastException.
     */
    private class DeviceDetectPresenter extends BaseDetectPresenter {

        public DeviceDetectPresenter(com.zennetra.picamera.iotdevice.control.IotDevice iotDeviceApi) {
            super(iotDeviceApi);
        }

        @Override
        public void onConfirm() {
            super.onConfirm();
        }

        @Override
        public void onInit() {
            super.onInit();
            // Runs after super.onInit, so the face switch is shown even when
            // isHumanDetectSupported is false. The face rows then follow the loaded enable state
            // through setEnabled, which now sees a visible switch.
            faceRecognitionSwitch.setVisibility(View.VISIBLE);
        }

        /**
         * Fetches the six detection configs in parallel on an io thread and stores each one into
         * cameraInfo's media config. It waits for all of them or for 5000 ms, then renders every
         * group on the main thread from the stored values.
         */
        private void loadDetectInfo() {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    // one count per detect info request below
                    final CountDownLatch latch = new CountDownLatch(6);
                    // Each callback counts the latch down on success and on failure alike, so the
                    // wait ends as soon as all six have answered. Adding or removing a request
                    // means changing the count of 6 too; otherwise the wait either runs to the
                    // timeout or ends early.
                    CommonDevice commonDevice = (CommonDevice) iotDevice;
                    // People-detect data is stored in the human detect config, which is what the
                    // face group is rendered from.
                    commonDevice.getPeopleDetectInfo(new ObjectPanelCallback<JCPPeopleDetectInfo>() {
                        @Override
                        public Class<JCPPeopleDetectInfo> getDataClass() {
                            return JCPPeopleDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {
                            // Only a successful, non-null response replaces the stored value.
                            // Otherwise the value from an earlier load, or null, stays and is what
                            // onSuccess renders.
                            if (response.isSuccess() && response.getData() != null) {
                                cameraInfo.getMediaConfig().getHumanDetectConfig().setValue(response.getData());
                            } else {
                                Logger.error(TAG, String.format("getPeopleDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    commonDevice.getMotionDetectInfo(new ObjectPanelCallback<JCPMotionDetectInfo>() {
                        @Override
                        public Class<JCPMotionDetectInfo> getDataClass() {
                            return JCPMotionDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                cameraInfo.getMediaConfig().getMotionDetectInfo().setValue(response.getData());
                            } else {
                                Logger.error(TAG, String.format("getMotionDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    commonDevice.getAreaDetectInfo(new ObjectPanelCallback<JCPAreaDetectInfo>() {
                        @Override
                        public Class<JCPAreaDetectInfo> getDataClass() {
                            return JCPAreaDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPAreaDetectInfo> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                cameraInfo.getMediaConfig().getAreaDetectConfig().setValue(response.getData());
                            } else {
                                Logger.error(TAG, String.format("getAreaDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    commonDevice.getCrossBorderDetectInfo(new ObjectPanelCallback<JCPCrossBorderDetectInfo>() {
                        @Override
                        public Class<JCPCrossBorderDetectInfo> getDataClass() {
                            return JCPCrossBorderDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPCrossBorderDetectInfo> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                cameraInfo.getMediaConfig().getCrossBorderDetectInfo().setValue(response.getData());
                            } else {
                                Logger.error(TAG, String.format("getCrossBorderDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    commonDevice.getPetDetectInfo(new ObjectPanelCallback<CarDetectAlarmInfo>() {
                        @Override
                        public Class<CarDetectAlarmInfo> getDataClass() {
                            return CarDetectAlarmInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<CarDetectAlarmInfo> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                cameraInfo.getMediaConfig().getPetDetectConfig().setValue(response.getData());
                            } else {
                                Logger.error(TAG, String.format("getCrossBorderDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    commonDevice.getCarDetectInfo(new ObjectPanelCallback<CarDetectConfig>() {
                        @Override
                        public Class<CarDetectConfig> getDataClass() {
                            return CarDetectConfig.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                            if (response.isSuccess() && response.getData() != null) {
                                cameraInfo.getMediaConfig().getCarDetectConfig().setValue(response.getData());
                            } else {
                                Logger.error(TAG, String.format("getCrossBorderDetectInfo() failure response:%s", response.getData()));
                            }
                            latch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    // The boolean returned by await is not checked, so a timeout and an interrupt
                    // both fall through to onSuccess. Groups whose response has not arrived are
                    // drawn from whatever value is stored, and a response that arrives later
                    // updates the stored value but not the views.
                    try {
                        latch.await(5000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The emitted true carries no status; it only triggers rendering.
                    emitter.onSuccess(true);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean ignore) {
                    // The wait can take up to five seconds, so this check stops view work once the
                    // activity has been destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    // Also hides the loading view that a detection toggle leaves up, because a
                    // toggle shows it and calls loadInfo without hiding it on success.
                    loadingView.setVisibility(View.INVISIBLE);
                    // A group counts as on only when its stored config exists and getEnable() is
                    // 1; any other value, including null, renders it off. The sensitivity label is
                    // refreshed only for groups that are on, because setEnabled(false) hides that
                    // row.
                    if (cameraInfo.getMediaConfig().getHumanDetectConfig().getValue() != null && cameraInfo.getMediaConfig().getHumanDetectConfig().getValue().getEnable() == 1) {
                        faceGroup.setEnabled(true, iotDeviceApi.isAlarmSoundSupported());
                        faceGroup.refreshSensitivityText(cameraInfo.getMediaConfig().getHumanDetectConfig().getValue().getSensitivity());
                    } else {
                        faceGroup.setEnabled(false, iotDeviceApi.isAlarmSoundSupported());
                    }

                    if (cameraInfo.getMediaConfig().getMotionDetectInfo().getValue() != null && cameraInfo.getMediaConfig().getMotionDetectInfo().getValue().getEnable() == 1) {
                        motionGroup.setEnabled(true, iotDeviceApi.isAlarmSoundSupported());
                        motionGroup.refreshSensitivityText(cameraInfo.getMediaConfig().getMotionDetectInfo().getValue().getSensitivity());
                    } else {
                        motionGroup.setEnabled(false, iotDeviceApi.isAlarmSoundSupported());
                    }

                    if (cameraInfo.getMediaConfig().getCrossBorderDetectInfo().getValue() != null && cameraInfo.getMediaConfig().getCrossBorderDetectInfo().getValue().getEnable() == 1) {
                        crossBorderGroup.setEnabled(true, iotDeviceApi.isAlarmSoundSupported());
                        crossBorderGroup.refreshSensitivityText(cameraInfo.getMediaConfig().getCrossBorderDetectInfo().getValue().getSensitivity());
                    } else {
                        crossBorderGroup.setEnabled(false, iotDeviceApi.isAlarmSoundSupported());
                    }

                    if (cameraInfo.getMediaConfig().getAreaDetectConfig().getValue() != null && cameraInfo.getMediaConfig().getAreaDetectConfig().getValue().getEnable() == 1) {
                        areaGroup.setEnabled(true, iotDeviceApi.isAlarmSoundSupported());
                        areaGroup.refreshSensitivityText(cameraInfo.getMediaConfig().getAreaDetectConfig().getValue().getSensitivity());
                    } else {
                        areaGroup.setEnabled(false, iotDeviceApi.isAlarmSoundSupported());
                    }

                    if (cameraInfo.getMediaConfig().getPetDetectConfig().getValue() != null && cameraInfo.getMediaConfig().getPetDetectConfig().getValue().getEnable() == 1) {
                        petGroup.setEnabled(true, iotDeviceApi.isAlarmSoundSupported());
                        petGroup.refreshSensitivityText(cameraInfo.getMediaConfig().getPetDetectConfig().getValue().getSensitivity());
                    } else {
                        petGroup.setEnabled(false, iotDeviceApi.isAlarmSoundSupported());
                    }

                    if (cameraInfo.getMediaConfig().getCarDetectConfig().getValue() != null && cameraInfo.getMediaConfig().getCarDetectConfig().getValue().getEnable() == 1) {
                        carGroup.setEnabled(true, iotDeviceApi.isAlarmSoundSupported());
                        carGroup.refreshSensitivityText(cameraInfo.getMediaConfig().getCarDetectConfig().getValue().getSensitivity());
                    } else {
                        carGroup.setEnabled(false, iotDeviceApi.isAlarmSoundSupported());
                    }

                }

                // Anything thrown inside subscribe, such as the CommonDevice cast, is delivered
                // here by Single.create. Only the stack trace is printed and no view changes.
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Fetches the sound flags without waiting for them. Each callback sets its group's sound
         * switch as soon as its response arrives, independent of loadDetectInfo's latch.
         */
        private void loadLinkageInfo() {

            CommonDevice commonDevice = (CommonDevice) iotDevice;
            // 移动侦测联动
            commonDevice.getMotionDetectLinkageInfo(new ObjectPanelCallback<JCPMotionDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPMotionDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPMotionDetectLinkageInfo> response) {
                    // A sound switch is checked only when getSoundEnable() is exactly 1. A failed
                    // response leaves the switch as it was.
                    if (response.isSuccess() && response.getData() != null) {
                        motionGroup.setSoundChecked(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.error(TAG, String.format("getMotionDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

            // 区域侦测联动
            commonDevice.getAreaDetectLinkageInfo(new ObjectPanelCallback<JCPAreaDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPAreaDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPAreaDetectLinkageInfo> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        areaGroup.setSoundChecked(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.error(TAG, String.format("getAreaDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

            // 人形检测联动
            commonDevice.getPeopleDetectLinkageInfo(new ObjectPanelCallback<JCPPeopleDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPPeopleDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPPeopleDetectLinkageInfo> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        faceGroup.setSoundChecked(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.error(TAG, String.format("getPeopleDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
            // 绊线侦测联动
            commonDevice.getCrossBorderDetectLinkageInfo(new ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPCrossBorderDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPCrossBorderDetectLinkageInfo> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        crossBorderGroup.setSoundChecked(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.error(TAG, String.format("getCrossBorderDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

            commonDevice.getCrossBorderDetectLinkageInfo(new ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPCrossBorderDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPCrossBorderDetectLinkageInfo> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        petGroup.setSoundChecked(response.getData().getSoundEnable() == 1);
                    } else {
                        Logger.error(TAG, String.format("getCrossBorderDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

            // The car sound switch is read from getAlarmEnable of the car detect config, the same
            // field that toggleCarSound writes through the alarm_enable key.
            commonDevice.getCarDetectInfo(new ObjectPanelCallback<CarDetectConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return CarDetectConfig.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        carGroup.setSoundChecked(response.getData().getAlarmEnable() == 1);
                    } else {
                        Logger.error(TAG, String.format("getCrossBorderDetectLinkageInfo() failure response:%s", response.getData()));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * The detection and linkage loads run side by side, and only the detection load hides the
         * loading view when it finishes.
         */
        @Override
        protected void loadInfo() {
            loadDetectInfo();
            loadLinkageInfo();
        }

        /**
         * Sets the alarm sound row label from getSoundType: 1 gives sound_alarm, 2 gives sound_dog
         * and 3 gives sound_custom. Any other value, or a failed response, only logs and keeps the
         * old label.
         */
        @Override
        protected void loadAlarmSound() {
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.getAlarmAudioConfig(new ObjectPanelCallback<JCPAlarmSoundInfo>() {
                @Override
                public Class<JCPAlarmSoundInfo> getDataClass() {
                    return JCPAlarmSoundInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPAlarmSoundInfo> response) {
                    if (response.isSuccess() && response.getData() != null) {
                        if (response.getData().getSoundType() == 1) {
                            // 报警声
                            alarmSoundItem.setOptionText(getString(R.string.sound_alarm));
                        } else if (response.getData().getSoundType() == 2) {
                            // 狗叫声
                            alarmSoundItem.setOptionText(getString(R.string.sound_dog));
                        } else if (response.getData().getSoundType() == 3) {
                            // 自定义
                            alarmSoundItem.setOptionText(getString(R.string.sound_custom));
                        } else {
                            Logger.error(TAG, "wrong sounden value from device, check please.");
                        }
                    } else {
                        Logger.error(TAG, "switch infrared mode failure.");
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Sends the sound row's checked state, as read at click time, under the sounden key.
         * Success hides the loading view and leaves the switch as it is without a reload; failure
         * inverts the switch and shows setting_failed.
         */
        @Override
        protected void toggleAreaSound() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = areaSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setAreaDetectSound(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("toggleAreaDetectionSoundSwitch() response:%s", response.getData()));
                        // Inverting with !isChecked() restores the pre-click state only if nothing
                        // else changed the switch while the request was pending.
                        areaSoundSwitch.setChecked(!areaSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Optimistic toggle: the switch's selected state is flipped before the request and sent as
         * enable 1 or 0. Example: an unselected switch becomes selected and 1 is sent. On success
         * loadInfo reloads all state, which hides the loading view and shows or hides the child
         * rows; on failure the switch flips back to unselected.
         */
        @Override
        protected void toggleAreaDetect() {
            loadingView.setVisibility(View.VISIBLE);
            areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
            int passed = areaDetectSwitch.isSelected() ? 1 : 0;
            CommandParams params = new CommandParams();
            params.putInt("enable", passed);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setAreaDetectConfig(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    // The loading view stays up on success until loadDetectInfo's onSuccess hides
                    // it.
                    if (response.isSuccess()) {
                        loadInfo();
                    } else {
                        areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        Logger.error(TAG, "setAreaDetectConfig:" + response);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Follows the same pattern as the other sound toggles, but writes through
         * setCarDetectConfig with the key alarm_enable, the field the car sound switch is loaded
         * from.
         */
        @Override
        protected void toggleCarSound() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = carSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("alarm_enable", enable);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setCarDetectConfig(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("togglePeopleDetectionSoundSwitch() response:%s", response.getData()));
                        carSoundSwitch.setChecked(!carSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Shares setCarDetectConfig with toggleCarSound. This call sends only enable, the field
         * that loadDetectInfo reads through getEnable.
         */
        @Override
        protected void toggleCarDetect() {
            loadingView.setVisibility(View.VISIBLE);
            carDetectSwitch.setSelected(!carDetectSwitch.isSelected());
            int passed = carDetectSwitch.isSelected() ? 1 : 0;
            CommandParams params = new CommandParams();
            params.putInt("enable", passed);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setCarDetectConfig(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (response.isSuccess()) {
                        loadInfo();
                    } else {
                        carDetectSwitch.setSelected(!carDetectSwitch.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        Logger.error(TAG, "setPeopleDetectConfig:" + response);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Same flow as toggleAreaSound, sent through setCrossBorderDetectSound with the sounden
         * key.
         */
        @Override
        protected void toggleCrossBorderSound() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = crossBorderSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setCrossBorderDetectSound(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("toggleCrossBorderDetectionSoundSwitch() response:%s", response.getData()));
                        crossBorderSoundSwitch.setChecked(!crossBorderSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Same flip, send, and reload-or-revert flow as toggleAreaDetect, sent through
         * setCrossBorderDetectConfig.
         */
        @Override
        protected void toggleCrossBorderDetect() {
            loadingView.setVisibility(View.VISIBLE);
            crossBorderSwitch.setSelected(!crossBorderSwitch.isSelected());
            int passed = crossBorderSwitch.isSelected() ? 1 : 0;
            CommandParams params = new CommandParams();
            params.putInt("enable", passed);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setCrossBorderDetectConfig(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (response.isSuccess()) {
                        loadInfo();
                    } else {
                        crossBorderSwitch.setSelected(!crossBorderSwitch.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        Logger.error(TAG, "setCrossBorderDetectConfig:" + response);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Same flow as toggleAreaSound, sent through setMotionDetectSound with the sounden key.
         */
        @Override
        protected void toggleMotionSound() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = motionSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setMotionDetectSound(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("toggleMotionDetectionSoundSwitch() response:%s", response.getData()));
                        motionSoundSwitch.setChecked(!motionSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Same flip, send, and reload-or-revert flow as toggleAreaDetect, sent through
         * setMotionDetectConfig.
         */
        @Override
        protected void toggleMotionDetect() {
            loadingView.setVisibility(View.VISIBLE);
            motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
            int passed = motionDetectSwitch.isSelected() ? 1 : 0;
            CommandParams params = new CommandParams();
            params.putInt("enable", passed);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setMotionDetectConfig(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (response.isSuccess()) {
                        loadInfo();
                    } else {
                        motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        Logger.error(TAG, "setMotionDetectConfig:" + response);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Same flow as toggleAreaSound, sent through setPeopleDetectSound with the sounden key.
         */
        @Override
        protected void toggleFaceSound() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = faceSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setPeopleDetectSound(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("togglePeopleDetectionSoundSwitch() response:%s", response.getData()));
                        faceSoundSwitch.setChecked(!faceSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Face state is written through the people-detect config, the same source loadDetectInfo
         * reads for the face group through getHumanDetectConfig.
         */
        @Override
        protected void toggleFaceDetect() {
            loadingView.setVisibility(View.VISIBLE);
            faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
            int passed = faceRecognitionSwitch.isSelected() ? 1 : 0;
            CommandParams params = new CommandParams();
            params.putInt("enable", passed);
            CommonDevice commonDevice = (CommonDevice) iotDevice;
            commonDevice.setPeopleDetectConfig(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (response.isSuccess()) {
                        loadInfo();
                    } else {
                        faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
                        loadingView.setVisibility(View.INVISIBLE);
                        Logger.error(TAG, "setPeopleDetectConfig:" + response);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

}
