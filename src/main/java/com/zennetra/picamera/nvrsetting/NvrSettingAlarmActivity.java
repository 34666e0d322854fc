/*
 * Shows and edits the alarm-detection settings for one channel of a multi-channel parent device.
 * There are six sections (face, motion, cross-border, area, pet and car), each with a switch plus
 * sensitivity, time, area and sound rows. Startup fetches the sub-devices keyed by channel, then
 * the chosen channel's capacity, then builds a presenter that binds every row and paints state
 * from the device's media config. The presenter reloads six detection configs on a worker thread
 * behind a latch and repaints on the main thread. Switch and sound taps each send one command and
 * roll back on failure. Pending flags let onRestart reissue requests that onStop disposed.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.devicesetting.jco.JMonitorAlarmSoundSelectActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingSensitivityActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmTimeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarMarkActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarTypeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.car.JCarVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetMarkActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetTypeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jco.bean.JCPAreaDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectLinkageInfo;

import com.zennetra.picamera.jcp.bean.CarDetectAlarmInfo;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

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
 * Implements PlayerEventListener and reuses its callbacks as setup hooks: initUI runs onSeekEnd
 * and onStopPlay, and getData runs the other three, which are empty here.
 */
public class NvrSettingAlarmActivity extends BaseActivity implements
        PlayerEventListener, View.OnClickListener {
    private static final String TAG = NvrSettingAlarmActivity.class.getSimpleName();
    /**
     * One loading view is shared by every request in the activity and the presenter. Each request
     * shows it and its own callback hides it, so with several requests in flight the first reply
     * to arrive hides it for all of them.
     */
    private LoadingView loadingView = null;
    /**
     * Null until the first capacity reply, and replaced on every later capacity reply, including
     * after a channel pick. That is why onResume and subscribeDeviceStatus check it for null
     * before use.
     */
    private AlarmPresenter alarmPresenter = null;

    /**
     * Keyed by channel number, not by position: selectedChannel is used directly as the key, and
     * list rows sit one below it. Each successful sub-device reply replaces the whole map.
     */
    private SparseArray<CameraInfo> subDevices = new SparseArray<>();
    /**
     * The device named by the launching intent, resolved through the app's device store; only
     * requestSubDeviceInfo reads it.
     */
    private CameraInfo parentDevice;
    /**
     * The channel device whose media config the presenter reads and writes, and which every
     * settings screen is opened for; reassigned on each channel pick.
     */
    private CameraInfo currentDevice;
    /**
     * Sends every get and set command for the channel. It is rebuilt from IotDeviceFactory at both
     * places that reassign currentDevice, so the two stay on the same channel.
     */
    private CommonDevice currentDeviceController;
    private DeviceListAdapter subDeviceAdapter;

    /**
     * One-based channel key into subDevices. It defaults to 1 here and also when the intent
     * carries no channel extra.
     */
    private int selectedChannel = 1;

    /**
     * Set while a sub-device or capacity request is outstanding, so onRestart can issue it again
     * after onStop has cleared it.
     */
    private boolean subDeviceRequestPending = false;
    /**
     * onRestart checks this only when no sub-device request is pending, because a successful
     * sub-device reply starts the capacity request by itself.
     */
    private boolean capacityRequestPending = false;

    /**
     * Shows the selected channel's title. A tap reaches the activity's onClick, which opens
     * subDeviceListLayout.
     */
    private CommonSettingItemView2 nvrChannelItem;
    /**
     * Overlay holding the channel list. It is hidden after a pick, and by the title back button
     * before that button would finish the activity.
     */
    private ConstraintLayout subDeviceListLayout;
    private ListView subDeviceListView;

    /**
     * Section switches are driven through setSelected, not setChecked; the selected state is what
     * the presenter sends as enable 1 or 0.
     */
    private CheckSettingItemView faceRecognitionSwitch;
    private CheckSettingItemView motionDetectSwitch;
    private CheckSettingItemView crossBorderDetectSwitch;
    private CheckSettingItemView areaDetectSwitch;
    private CheckSettingItemView petDetectSwitch;
    private CheckSettingItemView carDetectSwitch;

    /**
     * The presenter groups each section's rows below into a DetectSection. They are shown only
     * while that section's switch is both selected and visible.
     */
    private CommonSettingItemView2 faceRecognitionSensitivity;
    private CommonSettingItemView2 faceRecognitionTime;
    private CommonSettingItemView2 faceRecognitionArea;
    private TurnOnOffSettingItemView faceRecognitionSoundSwitch;

    private CommonSettingItemView2 motionDetectSensitivity;
    private CommonSettingItemView2 motionDetectTime;
    private CommonSettingItemView2 motionDetectArea;
    private TurnOnOffSettingItemView motionDetectSoundSwitch;

    private CommonSettingItemView2 crossBorderDetectSensitivity;
    private CommonSettingItemView2 crossBorderDetectTime;
    private CommonSettingItemView2 crossBorderDetectArea;
    private TurnOnOffSettingItemView crossBorderDetectSoundSwitch;

    private CommonSettingItemView2 areaDetectSensitivity;
    private CommonSettingItemView2 areaDetectTime;
    private CommonSettingItemView2 areaDetectArea;
    private TurnOnOffSettingItemView areaDetectSoundSwitch;

    private CommonSettingItemView2 petDetectSensitivity;
    private CommonSettingItemView2 petDetectTime;
    private CommonSettingItemView2 petDetectArea;
    /**
     * Pet and car sections also carry type and mark rows, handed to PetDetectSection as its mark
     * and extra items.
     */
    private CommonSettingItemView2 petDetectType;
    private CommonSettingItemView2 petDetectMark;
    private TurnOnOffSettingItemView petDetectSoundSwitch;

    private CommonSettingItemView2 carDetectSensitivity;
    private CommonSettingItemView2 carDetectTime;
    private CommonSettingItemView2 carDetectArea;
    private CommonSettingItemView2 carDetectType;
    private CommonSettingItemView2 carDetectMark;
    private TurnOnOffSettingItemView carDetectSoundSwitch;

    /**
     * onInit shows or hides these two together, depending on the device's alarm-sound support.
     */
    private TextView reminderSoundText;
    private CommonSettingItemView2 alarmSoundItem;

    /**
     * The single place where the presenter type is chosen; initPresenter calls it on every
     * capacity reply, with a null device when capacity failed.
     */
    private AlarmPresenter createPresenter(IotDevice iotDevice) {
        return new DeviceAlarmPresenter(iotDevice);
    }

    /**
     * Passes only the parent's iot id and the channel number. getData resolves the device again
     * from the app's device store instead of receiving the object.
     */
    public static void start(Context context, CameraInfo cameraInfo, int selectedChannel) {
        Intent startIntent = new Intent(context, NvrSettingAlarmActivity.class);
        startIntent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        startIntent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(startIntent);
    }

    /**
     * Runs after each capacity reply, with the channel's device on success or null on failure.
     * With null there is no initialize call and no status request, and the sections fall back to
     * the defaults that onInit picks for a null device.
     */
    private void initPresenter(IotDevice iotDevice) {
        if (iotDevice != null) {
            // initialize runs before the presenter is built, because the presenter's onInit
            // reads the device's support flags straight away.
            iotDevice.initialize();
        }
        alarmPresenter = createPresenter(iotDevice);
        // onInit binds the section click listeners and applies support-based visibility. It
        // must run before onConfirm paints any state.
        alarmPresenter.onInit();
        // Only a real device gets a property request. When its reply arrives it calls onConfirm
        // again, after the onConfirm that requestDeviceCapacity makes right away.
        if (iotDevice != null) {
            subscribeDeviceStatus();
        }
    }

    /**
     * Works on currentDevice, so setupSubDeviceList or a channel pick must have set it first. The
     * pending flag is raised before subscribing, so an onStop before the reply leaves it set for
     * onRestart.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        capacityRequestPending = true;
        Disposable disposable = CapacityRequester.requestCapacity(currentDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // Cleared before the started check, so a reply that is dropped there still
                        // stops onRestart from asking again.
                        capacityRequestPending = false;
                        if (!result) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + currentDevice.toDebugString());
                        }

                        // A reply outside the started state is ignored: no presenter is built, the
                        // switches keep their enabled state and the loading view stays as it was.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        // On success the device's iot object is cast to IotDevice and handed to a
                        // fresh presenter. The controls are then enabled and painted through
                        // onConfirm.
                        if (result) {
                            IotDevice iotDevice = (IotDevice) currentDevice.getIotDevice();
                            // A new presenter is built for every capacity result, including after
                            // a channel change. Its onInit rebinds every section's click
                            // listener to itself, replacing the previous presenter.
                            initPresenter(iotDevice);
                            setSwitchesEnabled(true);
                            alarmPresenter.onConfirm();
                        } else {
                            // The failure message depends on the device: a channel whose device is
                            // not player-ready gets the empty-channel text, anything else the
                            // generic capacity-failure text.
                            int stringId = R.string.get_capacity_failed;
                            if (!currentDevice.isPlayerReady()) {
                                stringId = R.string.there_is_not_any_device_in_channel;
                            }
                            ToastUtils.show(getString(stringId));
                            // Without capacity the presenter gets a null device. onInit then
                            // shows every section by default, and the controls are disabled just
                            // below.
                            initPresenter(null);
                            setSwitchesEnabled(false);
                        }
                    }
                });

        // subscribe with a Consumer returns the Disposable directly; adding it here lets onStop's
        // clear cancel the request.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * First step of loading. On success it stores the channel map, builds the list and chains into
     * requestDeviceCapacity. On failure or error it hides the loading view and leaves the screen
     * without a presenter.
     */
    private void requestSubDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        subDeviceRequestPending = true;
        CapacityRequester.requestSubDevices(parentDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered as soon as the subscription starts, so onStop's clear can
                        // dispose it before a reply. In that case subDeviceRequestPending stays
                        // true and onRestart asks again.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(ApiResult<SparseArray<CameraInfo>> subDevicesResult) {
                        subDeviceRequestPending = false;
                        Logger.info(TAG, "initSubDeviceInfo, accept：" +
                                subDevicesResult.isSuccess());
                        if (subDevicesResult.isSuccess()) {
                            // The map is replaced outright, and the adapter built next wraps this
                            // new instance.
                            subDevices = subDevicesResult.getData();

                            setupSubDeviceList();
                            requestDeviceCapacity();
                        } else {
                            // The pending flag was cleared above, so onRestart does not retry a
                            // failed reply. No presenter exists, so onResume does nothing either.
                            loadingView.setVisibility(View.GONE);
                            Logger.error(TAG, "get sub device info failed");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        subDeviceRequestPending = false;
                        loadingView.setVisibility(View.GONE);
                        Logger.error(TAG, "onError, get sub device info failed:" + e.toString());
                    }
                });
    }

    /**
     * Builds the channel list from the current map and selects selectedChannel in it. It runs once
     * per successful sub-device reply, each time replacing the adapter and the item listener.
     */
    private void setupSubDeviceList() {
        subDeviceAdapter = new DeviceListAdapter(this, subDevices);
        subDeviceListView.setAdapter(subDeviceAdapter);
        // SparseArray.get returns null when no sub-device sits at that channel key.
        currentDevice = subDevices.get(selectedChannel);
        currentDeviceController = (CommonDevice) IotDeviceFactory.createDevice(currentDevice);
        // The adapter's selected index is zero-based while channels start at 1, so channel 1 is
        // row 0 and channel 3 is row 2.
        subDeviceAdapter.setSelectedIndex(selectedChannel - 1);
        String channelTitle = subDeviceAdapter.getChannelTitle(selectedChannel);
        nvrChannelItem.setOptionText(channelTitle);
        subDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is asked for position + 1, matching the one-based channel offset;
                // tapping row 2 reads item 3. indexOfValue then finds that object's slot by
                // reference, and keyAt turns the slot back into its channel number.
                CameraInfo selectedDevice = subDeviceAdapter.getItem(position + 1);
                int keyIndex = subDevices.indexOfValue(selectedDevice);
                // If the object is not found, selectedChannel keeps its old value, while
                // currentDevice below still follows the tapped item.
                if (keyIndex >= 0 && keyIndex < subDevices.size()) {
                    selectedChannel = subDevices.keyAt(keyIndex);
                }
                String channelTitle = subDeviceAdapter.getChannelTitle(selectedChannel);
                nvrChannelItem.setOptionText(channelTitle);
                // currentDevice comes from the device store by iot id rather than from the map
                // entry, and the controller is rebuilt to match before capacity is requested for
                // the new channel.
                currentDevice = App.getInstance().getDeviceStore().getDevice(selectedDevice.getDeviceIotId());
                currentDeviceController = (CommonDevice) IotDeviceFactory.createDevice(currentDevice);
                requestDeviceCapacity();
                subDeviceListLayout.setVisibility(View.GONE);
                // The highlight uses the tapped row position as given.
                subDeviceAdapter.setSelectedIndex(position);
            }
        });
    }

    /**
     * Asks DevicePropertyManager for currentDevice's properties and repaints through the presenter
     * on success. Both outcomes hide the loading view, but only while the activity is started.
     */
    private void subscribeDeviceStatus() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperty(currentDevice, new DevicePropertyManager.PropertyCallback2 () {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (alarmPresenter != null) {
                    // Uses whichever presenter is current when the reply lands; after a channel
                    // change that can be a newer presenter than the one that made the request.
                    alarmPresenter.onConfirm();
                }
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
    }

    @Override
    public void onPausePlay() {
    }

    /**
     * Reused as a setup hook from initUI. It binds the alarm-sound row to the activity's onClick,
     * so alarmSoundItem must already have been found by onSeekEnd.
     */
    @Override
    public void onStopPlay() {
        alarmSoundItem.setOnClickListener(this);
    }

    /**
     * Called from onCreate after setContentView. requestSubDeviceInfo shows loadingView straight
     * away, so the view lookups in onSeekEnd must have run before this point.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String parentDeviceId = intent.getStringExtra("extra_iot_id");
            // Without the extra, channel 1 is used, the same default as the field.
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);
            parentDevice = App.getInstance().getDeviceStore().getDevice(parentDeviceId);

            // onCreate reaches this through getData. If onStop clears the pending request before
            // it completes, onRestart issues it again; onResume only refreshes an existing
            // presenter.
            requestSubDeviceInfo();
            // All three of these player callbacks are empty in this class.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * This changes only whether controls are enabled. Visibility stays as onInit set it.
     */
    public void setSwitchesEnabled(boolean enable) {
        // Covers all six switches, their sensitivity, time, area and sound rows, and the alarm
        // sound row. The pet and car type and mark rows are not touched here.
        faceRecognitionSwitch.setEnabled(enable);
        motionDetectSwitch.setEnabled(enable);
        crossBorderDetectSwitch.setEnabled(enable);
        areaDetectSwitch.setEnabled(enable);
        petDetectSwitch.setEnabled(enable);
        carDetectSwitch.setEnabled(enable);
        faceRecognitionSensitivity.setEnabled(enable);
        faceRecognitionTime.setEnabled(enable);
        faceRecognitionArea.setEnabled(enable);
        faceRecognitionSoundSwitch.setEnabled(enable);
        motionDetectSensitivity.setEnabled(enable);
        motionDetectTime.setEnabled(enable);
        motionDetectArea.setEnabled(enable);
        motionDetectSoundSwitch.setEnabled(enable);
        crossBorderDetectSensitivity.setEnabled(enable);
        crossBorderDetectTime.setEnabled(enable);
        crossBorderDetectArea.setEnabled(enable);
        crossBorderDetectSoundSwitch.setEnabled(enable);
        areaDetectSensitivity.setEnabled(enable);
        areaDetectTime.setEnabled(enable);
        areaDetectArea.setEnabled(enable);
        areaDetectSoundSwitch.setEnabled(enable);
        petDetectSensitivity.setEnabled(enable);
        petDetectTime.setEnabled(enable);
        petDetectArea.setEnabled(enable);
        petDetectSoundSwitch.setEnabled(enable);
        carDetectSensitivity.setEnabled(enable);
        carDetectTime.setEnabled(enable);
        carDetectArea.setEnabled(enable);
        carDetectSoundSwitch.setEnabled(enable);
        alarmSoundItem.setEnabled(enable);
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        nvrChannelItem = findViewById(R.id.view_setting_nvr_channel);
        nvrChannelItem.setOnClickListener(this);
        subDeviceListLayout = findViewById(R.id.layout_sub_device_list);
        subDeviceListView = findViewById(R.id.listview_sub_device);

        faceRecognitionSwitch = findViewById(R.id.view_face_recognition);
        motionDetectSwitch = findViewById(R.id.view_motion_detect);
        crossBorderDetectSwitch = findViewById(R.id.view_cross_border_detect);
        areaDetectSwitch = findViewById(R.id.view_area_detect);
        petDetectSwitch = findViewById(R.id.view_pet_detect);
        carDetectSwitch = findViewById(R.id.view_car_detect);

        faceRecognitionSensitivity = findViewById(R.id.view_face_recognition_sensitivity);
        faceRecognitionTime = findViewById(R.id.view_face_recognition_time);
        faceRecognitionArea = findViewById(R.id.view_face_recognition_area);
        faceRecognitionSoundSwitch = findViewById(R.id.view_face_recognition_sound);

        motionDetectSensitivity = findViewById(R.id.view_motion_detect_sensitivity);
        motionDetectTime = findViewById(R.id.view_motion_detect_time);
        motionDetectArea = findViewById(R.id.view_motion_detect_area);
        motionDetectSoundSwitch = findViewById(R.id.view_motion_detect_sound);

        crossBorderDetectSensitivity = findViewById(R.id.view_cross_border_detect_sensitivity);
        crossBorderDetectTime = findViewById(R.id.view_cross_border_detect_time);
        crossBorderDetectArea = findViewById(R.id.view_cross_border_detect_area);
        crossBorderDetectSoundSwitch = findViewById(R.id.view_cross_border_detect_sound);

        areaDetectSensitivity = findViewById(R.id.view_area_detect_sensitivity);
        areaDetectTime = findViewById(R.id.view_area_detect_time);
        areaDetectArea = findViewById(R.id.view_area_detect_area);
        areaDetectSoundSwitch = findViewById(R.id.view_area_detect_sound);

        petDetectSensitivity = findViewById(R.id.view_pet_detect_sensitivity);
        petDetectTime = findViewById(R.id.view_pet_detect_time);
        petDetectArea = findViewById(R.id.view_pet_detect_area);
        petDetectType = findViewById(R.id.view_pet_detect_type);
        petDetectMark = findViewById(R.id.view_pet_detect_mark);
        petDetectSoundSwitch = findViewById(R.id.view_pet_detect_sound);

        carDetectSensitivity = findViewById(R.id.view_car_detect_sensitivity);
        carDetectTime = findViewById(R.id.view_car_detect_time);
        carDetectArea = findViewById(R.id.view_car_detect_area);
        carDetectType = findViewById(R.id.view_car_detect_type);
        carDetectMark = findViewById(R.id.view_car_detect_mark);
        carDetectSoundSwitch = findViewById(R.id.view_car_detect_sound);

        reminderSoundText = findViewById(R.id.view_reminder_sound);
        alarmSoundItem = findViewById(R.id.view_alarm_sound);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the list is all this tap does; the choice takes effect in the list's item
            // listener.
            case R.id.view_setting_nvr_channel:
                subDeviceListLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.view_alarm_sound:
                // Opens the sound picker for whatever currentDevice is at the moment of the tap.
                JMonitorAlarmSoundSelectActivity.start(this, currentDevice);
                break;
            default:
                Logger.error(TAG, "onClick: unHandle event, please check!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_alarm);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (alarmPresenter != null) {
            alarmPresenter.onConfirm();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (subDeviceRequestPending) {
            requestSubDeviceInfo();
        } else if (capacityRequestPending) {
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }

    @Override
    protected void setBackButtonId(@IdRes int id) {
        View view = findViewById(id);
        if (view instanceof CommonTitleView) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subDeviceListLayout.getVisibility() == View.VISIBLE) {
                        subDeviceListLayout.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Groups one detection type's switch with its sensitivity, time, area and sound rows so that
     * visibility and labels change together. switchView is protected because PetDetectSection
     * reads it.
     */
    private class DetectSection {
        protected CheckSettingItemView switchView;
        private CommonSettingItemView2 sensitivityView;
        private CommonSettingItemView2 timeView;
        private CommonSettingItemView2 areaView;
        private TurnOnOffSettingItemView soundView;

        public DetectSection(CheckSettingItemView switchView,
                             CommonSettingItemView2 sensitivityView,
                             CommonSettingItemView2 timeView,
                             CommonSettingItemView2 areaView,
                             TurnOnOffSettingItemView soundView) {
            this.switchView = switchView;
            this.sensitivityView = sensitivityView;
            this.timeView = timeView;
            this.areaView = areaView;
            this.soundView = soundView;
        }

        /**
         * Maps the raw value to one of three labels. Values 0 to 30 are low, 31 to 69 medium, and
         * 70 and up high; -1 and below give level -1. For example, 30 is low, 31 medium and 70
         * high.
         */
        protected void refreshSensitivity(int humanSensitivity) {
            int sensitivityLevel = -1;
            if (humanSensitivity > -1 && humanSensitivity <= 30) {
                sensitivityLevel = 1;
            } else if (humanSensitivity >= 70) {
                sensitivityLevel = 3;
            } else if (humanSensitivity > -1){
                sensitivityLevel = 2;
            }
            Logger.debug(TAG, "refreshAlarmSwitches: sensitivityLevel = " + sensitivityLevel);
            // Level -1 falls to the default branch, which only logs; the previous label text
            // stays.
            switch (sensitivityLevel) {
                case 1:
                    sensitivityView.setOptionText(App.getInstance().getString(R.string.level_low));
                    break;
                case 2:
                    sensitivityView.setOptionText(App.getInstance().getString(R.string.level_medium));
                    break;
                case 3:
                    sensitivityView.setOptionText(App.getInstance().getString(R.string.level_high));
                    break;
                default:
                    Logger.error(TAG, String.format("refreshAlarmSwitches: invalid jco sensitivity" +
                            " level: %s, humanSensitivity: %s, please check!", sensitivityLevel, humanSensitivity));
            }
        }

        /**
         * Sets only the toggle state; visibility is left to refreshViewsCheckStatus and
         * setSwitchVisible.
         */
        protected void setSoundChecked(boolean isChecked) {
            soundView.setChecked(isChecked);
        }

        /**
         * Marks the switch, then shows the sensitivity, time and area rows only when checked and
         * the switch itself is visible; the sound row also needs soundSupported. For example, a
         * checked but hidden switch hides all rows, and checked with soundSupported false shows
         * three rows and no sound row.
         */
        public void refreshViewsCheckStatus(boolean isChecked, boolean soundSupported) {
            Log.d(TAG, "refreshViewsCheckStatus: " + this.toString() +
                    ",check = " + isChecked + ",hasSound = " + soundSupported);
            switchView.setSelected(isChecked);
            boolean isSectionVisible = switchView.getVisibility() == View.VISIBLE ? true : false;
            switchView.setSelected(isChecked);
            // Folding in visibility keeps a section hidden by setSwitchVisible(false) from
            // reappearing through a refresh.
            isChecked &= isSectionVisible;

            sensitivityView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            timeView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            areaView.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            soundView.setVisibility(isChecked && soundSupported ? View.VISIBLE : View.GONE);
        }

        /**
         * Unlike the other methods here, this one tolerates a null sound view.
         */
        protected void setSoundVisible(boolean visible) {
            Log.d(TAG, "refreshSoundVisibility: " + this.toString() +",visible = " + visible);
            if (null != soundView) {
                soundView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Hiding the switch also hides every child row. Showing it brings back only the switch,
         * leaving the rows for refreshViewsCheckStatus to decide.
         */
        public void setSwitchVisible(boolean visible) {
            switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                sensitivityView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                areaView.setVisibility(View.GONE);
                soundView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for both the pet and car sections. The mark and extra rows are optional and
     * null-checked: each sets the mark row (petDetectType, carDetectType) and the extra row
     * (petDetectMark, carDetectMark).
     */
    private class PetDetectSection extends DetectSection {
        /**
         * Row whose text refreshMarkType fills with a trigger-type label.
         */
        private CommonSettingItemView2 markItem;
        /**
         * Row whose text refreshMarkEnable sets to on or off.
         */
        private CommonSettingItemView2 extraItem;

        public PetDetectSection(CheckSettingItemView toggleView,
                                CommonSettingItemView2 sensitivityView,
                                CommonSettingItemView2 timeView,
                                CommonSettingItemView2 areaView,
                                TurnOnOffSettingItemView musicToggleView) {
            super(toggleView, sensitivityView, timeView, areaView, musicToggleView);
        }

        public void setExtraItem(CommonSettingItemView2 item) {
            this.extraItem = item;
        }

        /**
         * Turns the three known trigger strings into labels; any other string leaves the text
         * unchanged. type must be non-null whenever markItem is set, because switching on a null
         * String throws NullPointerException.
         */
        protected void refreshMarkType(String type) {
            Logger.debug(TAG, "refreshDetectMark: type = " + type);
            if (this.markItem != null) {
                switch (type) {
                    case "vehicle":
                        markItem.setOptionText(NvrSettingAlarmActivity.this.getString(R.string.detect_type_vehicle));
                        break;
                    case "motor":
                        markItem.setOptionText(NvrSettingAlarmActivity.this.getString(R.string.detect_type_motor));
                        break;
                    case "non-motor":
                        markItem.setOptionText(NvrSettingAlarmActivity.this.getString(R.string.detect_type_non_motor));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void refreshViewsCheckStatus(boolean isChecked, boolean soundSupported) {
            // The base class has already handled the switch and the child rows. This repeats the
            // same checked-and-visible rule for the mark and extra rows, each of which may be
            // absent.
            super.refreshViewsCheckStatus(isChecked, soundSupported);

            boolean isSectionVisible = switchView.getVisibility() == View.VISIBLE ? true : false;
            switchView.setSelected(isChecked);
            isChecked &= isSectionVisible;

            if (this.markItem != null) {
                this.markItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }

            if (this.extraItem != null) {
                this.extraItem.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * An enableValue of 1 shows the switch_on text and any other value switch_off; for
         * example, 0 and 2 both read as off.
         */
        protected void refreshMarkEnable(int enableValue) {
            Logger.debug(TAG, "refreshDetectMark: enable = " + enableValue);
            if (this.extraItem != null) {
                this.extraItem.setOptionText(enableValue == 1 ? NvrSettingAlarmActivity.this.getString(R.string.switch_on) : NvrSettingAlarmActivity.this.getString(R.string.switch_off));
            }
        }

        public void setMarkItem(CommonSettingItemView2 item) {
            this.markItem = item;
        }

        /**
         * When hiding, the mark and extra rows go too, so a hidden pet or car section leaves no
         * stray rows.
         */
        @Override
        public void setSwitchVisible(boolean visible) {
            super.setSwitchVisible(visible);
            if (!visible) {
                if (this.markItem != null) {
                    markItem.setVisibility(View.GONE);
                }
                if (this.extraItem != null) {
                    extraItem.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Base presenter. It builds the six sections, binds every section row to itself and opens the
     * per-setting screens, while switch and sound taps go to hook methods that do nothing here.
     */
    private class AlarmPresenter implements ActionCallback, View.OnClickListener {
        /**
         * Used as the context for starting the settings screens from onClick.
         */
        protected NvrSettingAlarmActivity activity = NvrSettingAlarmActivity.this;
        /**
         * Null when capacity failed. onInit and DeviceAlarmPresenter both treat a null device as
         * supporting everything.
         */
        protected IotDevice device;

        protected DetectSection faceSection;
        protected DetectSection motionSection;
        protected DetectSection crossBorderSection;
        protected DetectSection areaSection;
        protected PetDetectSection petSection;
        protected PetDetectSection carSection;

        /**
         * Reads the activity's view fields, so onSeekEnd must have run before any presenter is
         * built. Every new presenter wraps the same views in new section objects.
         */
        public AlarmPresenter(IotDevice iotDevice) {
            this.device = iotDevice;
            this.faceSection = new DetectSection(faceRecognitionSwitch, faceRecognitionSensitivity,
                    faceRecognitionTime, faceRecognitionArea, faceRecognitionSoundSwitch);
            this.motionSection = new DetectSection(motionDetectSwitch, motionDetectSensitivity,
                    motionDetectTime, motionDetectArea, motionDetectSoundSwitch);
            this.crossBorderSection = new DetectSection(crossBorderDetectSwitch,
                    crossBorderDetectSensitivity, crossBorderDetectTime, crossBorderDetectArea,
                    crossBorderDetectSoundSwitch);
            this.areaSection = new DetectSection(areaDetectSwitch, areaDetectSensitivity,
                    areaDetectTime, areaDetectArea, areaDetectSoundSwitch);

            this.petSection = new PetDetectSection(petDetectSwitch, petDetectSensitivity,
                    petDetectTime, petDetectArea, petDetectSoundSwitch);
            this.petSection.setMarkItem(petDetectType);
            this.petSection.setExtraItem(petDetectMark);

            this.carSection = new PetDetectSection(carDetectSwitch, carDetectSensitivity,
                    carDetectTime, carDetectArea, carDetectSoundSwitch);
            this.carSection.setMarkItem(carDetectType);
            this.carSection.setExtraItem(carDetectMark);
        }

        @Override
        public void onConfirm() {
            refreshSwitches();
            onFaceSwitchClick();
        }

        @Override
        public void onInit() {
            faceRecognitionSwitch.setOnClickListener(this);
            faceRecognitionSensitivity.setOnClickListener(this);
            faceRecognitionTime.setOnClickListener(this);
            faceRecognitionArea.setOnClickListener(this);
            faceRecognitionSoundSwitch.setOnClickListener(this);

            motionDetectSwitch.setOnClickListener(this);
            motionDetectSensitivity.setOnClickListener(this);
            motionDetectTime.setOnClickListener(this);
            motionDetectArea.setOnClickListener(this);
            motionDetectSoundSwitch.setOnClickListener(this);

            crossBorderDetectSwitch.setOnClickListener(this);
            crossBorderDetectSensitivity.setOnClickListener(this);
            crossBorderDetectTime.setOnClickListener(this);
            crossBorderDetectArea.setOnClickListener(this);
            crossBorderDetectSoundSwitch.setOnClickListener(this);

            areaDetectSwitch.setOnClickListener(this);
            areaDetectSensitivity.setOnClickListener(this);
            areaDetectTime.setOnClickListener(this);
            areaDetectArea.setOnClickListener(this);
            areaDetectSoundSwitch.setOnClickListener(this);

            petDetectSwitch.setOnClickListener(this);
            petDetectSensitivity.setOnClickListener(this);
            petDetectTime.setOnClickListener(this);
            petDetectArea.setOnClickListener(this);
            petDetectSoundSwitch.setOnClickListener(this);
            petDetectType.setOnClickListener(this);
            petDetectMark.setOnClickListener(this);

            carDetectSwitch.setOnClickListener(this);
            carDetectSensitivity.setOnClickListener(this);
            carDetectTime.setOnClickListener(this);
            carDetectArea.setOnClickListener(this);
            carDetectSoundSwitch.setOnClickListener(this);
            carDetectType.setOnClickListener(this);
            carDetectMark.setOnClickListener(this);

            // With a null device every section is shown; otherwise each switch follows its support
            // flag, and hiding a switch also hides its rows.
            motionSection.setSwitchVisible(device != null ? device.isMotionDetectSupported() : true);
            faceSection.setSwitchVisible(device != null ? device.isHumanDetectSupported() : true);
            crossBorderSection.setSwitchVisible(device != null ? device.isCrossBorderDetectSupported() : true);
            areaSection.setSwitchVisible(device != null ? device.isAreaDetectSupported() : true);
            petSection.setSwitchVisible(device != null ? device.isPetDetectSupported() : true);
            carSection.setSwitchVisible(device != null ? device.isCarDetectSupported() : true);

            // The reminder text and the alarm sound row share one visibility: shown for a null
            // device or when alarm sound is supported, GONE otherwise.
            int soundVisible = View.VISIBLE;
            soundVisible = device != null ? (device.isAlarmSoundSupported() ? View.VISIBLE : View.GONE) : View.VISIBLE;
            NvrSettingAlarmActivity.this.reminderSoundText.setVisibility(soundVisible);
            NvrSettingAlarmActivity.this.alarmSoundItem.setVisibility(soundVisible);
        }

        /**
         * This hook and the ones after it are empty here; DeviceAlarmPresenter overrides all of
         * them except onFaceSwitchClick with device commands or an explicit empty body.
         */
        protected void refreshSwitches() {

        }

        protected void onFaceSwitchClick() {
        }

        protected void onFaceRecognitionClick() {
        }

        protected void onPeopleSoundClick() {
        }

        protected void onMotionSwitchClick() {
        }

        protected void onMotionSoundClick() {
        }

        protected void onCrossBorderSwitchClick() {
        }

        protected void onCrossBorderSoundClick() {
        }

        protected void onAreaSwitchClick() {
        }

        protected void onAreaSoundClick() {
        }

        protected void onPetSoundClick() {
        }

        protected void onCarDetectClick() {
        }

        protected void onCarSwitchClick() {
        }

        protected void onCarSoundClick() {
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_face_recognition:
                    onFaceRecognitionClick();
                    break;
                case R.id.view_face_recognition_sensitivity:
                    JSettingSensitivityActivity.start(activity, currentDevice, 1);
                    break;
                case R.id.view_face_recognition_time:
                    JSettingAlarmTimeActivity.start(activity, currentDevice, 2);
                    break;
                case R.id.view_face_recognition_area:
                    JHumanVideoActivity.start(activity, currentDevice);
                    break;
                case R.id.view_face_recognition_sound:
                    onPeopleSoundClick();
                    break;
                case R.id.view_motion_detect:
                    onMotionSwitchClick();
                    break;
                case R.id.view_motion_detect_sensitivity:
                    JSettingSensitivityActivity.start(activity, currentDevice, 0);
                    break;
                case R.id.view_motion_detect_time:
                    JSettingAlarmTimeActivity.start(activity, currentDevice, 1);
                    break;
                case R.id.view_motion_detect_area:
                    JMotionVideoActivity.start(activity, currentDevice);
                    break;
                case R.id.view_motion_detect_sound:
                    onMotionSoundClick();
                    break;
                case R.id.view_cross_border_detect:
                    onCrossBorderSwitchClick();
                    break;
                case R.id.view_cross_border_detect_sensitivity:
                    JSettingSensitivityActivity.start(activity, currentDevice, 3);
                    break;
                case R.id.view_cross_border_detect_time:
                    JSettingAlarmTimeActivity.start(activity, currentDevice, 4);
                    break;
                case R.id.view_cross_border_detect_area:
                    JVGLineVideoActivity.start(activity, currentDevice);
                    break;
                case R.id.view_cross_border_detect_sound:
                    onCrossBorderSoundClick();
                    break;
                case R.id.view_area_detect:
                    onAreaSwitchClick();
                    break;
                case R.id.view_area_detect_sensitivity:
                    JSettingSensitivityActivity.start(activity, currentDevice, 2);
                    break;
                case R.id.view_area_detect_time:
                    JSettingAlarmTimeActivity.start(activity, currentDevice, 3);
                    break;
                case R.id.view_area_detect_area:
                    JVGRectVideoActivity.start(activity, currentDevice);
                    break;
                case R.id.view_area_detect_sound:
                    onAreaSoundClick();
                    break;
                // The pet switch is routed to onCarSwitchClick, whose override toggles
                // petDetectSwitch.
                case R.id.view_pet_detect:
                    onCarSwitchClick();
                    break;
                case R.id.view_pet_detect_sensitivity:
                    JSettingSensitivityActivity.start(activity, currentDevice, 4);
                    break;
                case R.id.view_pet_detect_time:
                    JSettingAlarmTimeActivity.start(activity, currentDevice, 5);
                    break;
                case R.id.view_pet_detect_area:
                    JPetVideoActivity.start(activity, currentDevice);
                    break;
                case R.id.view_pet_detect_type:
                    JPetTypeActivity.start(activity, currentDevice, 6);
                    break;
                case R.id.view_pet_detect_mark:
                    JPetMarkActivity.start(activity, currentDevice, 6);
                    break;
                case R.id.view_pet_detect_sound:
                    onPetSoundClick();
                    break;
                // The car switch uses onCarDetectClick, which toggles carDetectSwitch.
                case R.id.view_car_detect:
                    onCarDetectClick();
                    break;
                case R.id.view_car_detect_sensitivity:
                    JSettingSensitivityActivity.start(activity, currentDevice, 5);
                    break;
                case R.id.view_car_detect_time:
                    JSettingAlarmTimeActivity.start(activity, currentDevice, 6);
                    break;
                case R.id.view_car_detect_area:
                    JCarVideoActivity.start(activity, currentDevice);
                    break;
                case R.id.view_car_detect_type:
                    JCarTypeActivity.start(activity, currentDevice, 6);
                    break;
                case R.id.view_car_detect_mark:
                    JCarMarkActivity.start(activity, currentDevice, 6);
                    break;
                case R.id.view_car_detect_sound:
                    onCarSoundClick();
                    break;
                default:
                    Logger.info(TAG, "onClick: unHandle click event, may handle by inherit presenter");
            }
        }
    }

    /**
     * Fills the hooks with device commands. It reads six detection configs and four linkage
     * configs, paints them, and writes switch and sound changes through currentDeviceController.
     */
    private class DeviceAlarmPresenter extends AlarmPresenter {
        /**
         * Computed once per presenter; since each capacity reply builds a new presenter, it
         * follows the current channel.
         */
        private boolean soundSupported;

        public DeviceAlarmPresenter(IotDevice iotDevice) {
            super(iotDevice);
            // A null device counts as sound-supported, matching onInit's default of showing the
            // sound rows.
            soundSupported = (device == null) || device.isAlarmSoundSupported();
        }


        /**
         * Issues six get requests from an io thread and blocks that thread on a latch of six, one
         * count per reply whether it succeeded or not. The wait is capped at 5000 ms, and the
         * Single succeeds even on timeout or interrupt, so refreshViews paints whatever config
         * values have arrived by then.
         */
        private void loadDetectInfo() {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    final CountDownLatch countDownLatch = new CountDownLatch(6);
                    // 1.装填人形检测信息
                    currentDeviceController.getHumanDetect(new ObjectPanelCallback<JCPPeopleDetectInfo>() {
                        @Override
                        public Class<JCPPeopleDetectInfo> getDataClass() {
                            return JCPPeopleDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {
                            // A reply is stored only while the activity is started, but the
                            // count-down below runs in every case so the latch can still reach
                            // zero.
                            if (isStartedState()) {
                                if (!response.isSuccess()
                                        || response.getData() == null) {
                                    Logger.error(TAG, String.format("getPeopleDetectInfo() failure response:%s",
                                            response.getData()));
                                } else {
                                    // The stored value is what refreshViews reads for this
                                    // section, both now and on later repaints before the next
                                    // reload.
                                    currentDevice.getMediaConfig().getHumanDetectProperty().setValue(response.getData());
                                }
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    // 2.装填移动侦测信息
                    currentDeviceController.getMdmbConfig(new ObjectPanelCallback<JCPMotionDetectInfo>() {
                        @Override
                        public Class<JCPMotionDetectInfo> getDataClass() {
                            return JCPMotionDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                            if (isStartedState()) {
                                if (!response.isSuccess()
                                        || response.getData() == null) {
                                    Logger.error(TAG, String.format("getMotionDetectInfo() failure response:%s",
                                            response.getData()));
                                } else {
                                    currentDevice.getMediaConfig().getMotionDetectProperty().setValue(response.getData());
                                }
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    // 3.装填区域侦测信息
                    currentDeviceController.getVgRectList(new ObjectPanelCallback<JCPAreaDetectInfo>() {
                        @Override
                        public Class<JCPAreaDetectInfo> getDataClass() {
                            return JCPAreaDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPAreaDetectInfo> response) {
                            if (isStartedState()) {
                                if (!response.isSuccess()
                                        || response.getData() == null) {
                                    Logger.error(TAG, String.format("getAreaDetectInfo() failure response:%s",
                                            response.getData()));
                                } else {
                                    currentDevice.getMediaConfig().getAreaDetectProperty().setValue(response.getData());
                                }
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    // 4.装填跨界侦测信息
                    currentDeviceController.getVgLineConfig(new ObjectPanelCallback<JCPCrossBorderDetectInfo>() {
                        @Override
                        public Class<JCPCrossBorderDetectInfo> getDataClass() {
                            return JCPCrossBorderDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPCrossBorderDetectInfo> response) {
                            if (isStartedState()) {
                                if (!response.isSuccess()
                                        || response.getData() == null) {
                                    Logger.error(TAG, String.format("getCrossBorderDetectInfo() failure response:%s",
                                            response.getData()));
                                } else {
                                    currentDevice.getMediaConfig().getCrossBorderDetectProperty().setValue(response.getData());
                                }
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    // 5.装填宠物侦测信息
                    currentDeviceController.getVgLineList(new ObjectPanelCallback<CarDetectAlarmInfo>() {
                        // The getVgLineList reply is read as CarDetectAlarmInfo and stored as the
                        // pet detect property, which refreshViews reads for the pet section.
                        @Override
                        public Class<CarDetectAlarmInfo> getDataClass() {
                            return CarDetectAlarmInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<CarDetectAlarmInfo> response) {
                            if (isStartedState()) {
                                if (!response.isSuccess()
                                        || response.getData() == null) {
                                    Logger.error(TAG, String.format("getPetDetectInfo() failure response:%s",
                                            response.getData()));
                                } else {
                                    currentDevice.getMediaConfig().getPetDetectProperty().setValue(response.getData());
                                }
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    // 6.装填车辆侦测信息
                    currentDeviceController.getCarDetect(new ObjectPanelCallback<CarDetectConfig>() {
                        @Override
                        public Class<CarDetectConfig> getDataClass() {
                            return CarDetectConfig.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                            if (isStartedState()) {
                                if (!response.isSuccess()
                                        || response.getData() == null) {
                                    Logger.error(TAG, String.format("getCarDetectInfo() failure response:%s",
                                            response.getData()));
                                } else {
                                    currentDevice.getMediaConfig().getCarDetectProperty().setValue(response.getData());
                                }
                            }

                            countDownLatch.countDown();
                        }

                        @Override
                        public boolean isParsed() {
                            return false;
                        }
                    });

                    try {
                        // The boolean result is ignored, so a timeout and a full set of replies
                        // both continue to onSuccess.
                        countDownLatch.await(5000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The emitted value is not read by the observer; only the fact of completion
                    // matters.
                    emitter.onSuccess(true);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // Only a destroyed activity is skipped. Otherwise refreshViews
                            // repaints and the loading view is hidden, including the one left
                            // visible by a successful switch command.
                            if (NvrSettingAlarmActivity.this.isDestroyed()) {
                                return;
                            }

                            refreshViews();
                            loadingView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        /**
         * Four linkage requests cover the motion, area, face and cross-border sounds. Each success
         * sets that section's sound toggle from soundEnable == 1, with no latch and no started
         * check; failures only log. Pet and car sound are not read here; car sound comes from
         * refreshViews.
         */
        private void loadLinkageInfo() {
            currentDeviceController.getMotionDetectLinkageInfo(new ObjectPanelCallback<JCPMotionDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPMotionDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPMotionDetectLinkageInfo> response) {
                    if (!response.isSuccess()
                            || response.getData() == null) {
                        Logger.error(TAG, String.format("getMotionDetectLinkageInfo() failure response:%s",
                                response.getData()));
                    } else {
                        // A soundEnable of 1 checks the toggle, and any other value unchecks it.
                        motionSection.setSoundChecked(response.getData().getSoundEnable() == 1 ? true : false);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

            currentDeviceController.getCaVgRectList(new ObjectPanelCallback<JCPAreaDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPAreaDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPAreaDetectLinkageInfo> response) {
                    if (!response.isSuccess()
                            || response.getData() == null) {
                        Logger.error(TAG, String.format("getAreaDetectLinkageInfo() failure response:%s",
                                response.getData()));
                    } else {
                        areaSection.setSoundChecked(response.getData().getSoundEnable() == 1 ? true : false);
                    }

                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

            currentDeviceController.getCaHumanDetect(new ObjectPanelCallback<JCPPeopleDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPPeopleDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPPeopleDetectLinkageInfo> response) {
                    if (!response.isSuccess()
                            || response.getData() == null) {
                        Logger.error(TAG, String.format("getPeopleDetectLinkageInfo() failure response:%s",
                                response.getData()));
                    } else {
                        faceSection.setSoundChecked(response.getData().getSoundEnable() == 1 ? true : false);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

            currentDeviceController.getCaVgLineInfo(new ObjectPanelCallback<JCPCrossBorderDetectLinkageInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPCrossBorderDetectLinkageInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPCrossBorderDetectLinkageInfo> response) {
                    if (!response.isSuccess()
                            || response.getData() == null) {
                        Logger.error(TAG, String.format("getCrossBorderDetectLinkageInfo() failure response:%s",
                                response.getData()));
                    } else {
                        crossBorderSection.setSoundChecked(response.getData().getSoundEnable() == 1 ? true : false);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        public void onConfirm() {
            super.onConfirm();
        }

        @Override
        public void onInit() {
            super.onInit();
            faceRecognitionSwitch.setVisibility(View.VISIBLE);
        }

        @Override
        protected void refreshSwitches() {
            refreshViews();
            loadDetectInfo();
            loadLinkageInfo();
        }

        @Override
        protected void onFaceSwitchClick() {
        }

        @Override
        protected void onAreaSoundClick() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = areaDetectSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            currentDeviceController.setCaVgRect(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("toggleAreaDetectionSoundSwitch() response:%s",
                                response.getData()));
                        areaDetectSoundSwitch.setChecked(!areaDetectSoundSwitch.isChecked());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onAreaSwitchClick() {
            loadingView.setVisibility(View.VISIBLE);
            areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
            int enable = areaDetectSwitch.isSelected() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("enable", enable);
            currentDeviceController.setVgRectParams(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        Logger.error(TAG, "setAreaDetectConfig:" + response);

                        // On a failed response, code 6300 shows the unsupported toast and any
                        // other code flips the switch back. Both cases then fall through to the
                        // common ending below.
                        if (response.getCode() != 6300) {
                            areaDetectSwitch.setSelected(!areaDetectSwitch.isSelected());
                        } else {
                            String message = getString(R.string.setting_no_support_device);
                            ToastUtils.show(message);
                        }
                    } else {
                        String message;
                        JcpResult result = response.getData();
                        // The reply arrived but carried no result or a failed one. isNoSuchCommand
                        // selects the unsupported message, and anything else the generic failure
                        // message.
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_no_support_device);

                            } else {

                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_failed);
                            }
                            ToastUtils.show(message);
                        } else {
                            // On success the whole screen is reloaded instead of keeping the
                            // optimistic flip, and loading stays visible until the repaint in
                            // loadDetectInfo hides it.
                            refreshSwitches();
                            return;
                        }
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    // Every failure path ends here, so a failed command leaves the switch
                    // unselected. For example, turning a section off fails: the flip-back makes it
                    // selected again, then this line unselects it.
                    areaDetectSwitch.setSelected(false);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onCarSoundClick() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = carDetectSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("alarm_enable", enable);
            currentDeviceController.setObjectDetect(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("togglePetDetectionSoundSwitch() response:%s",
                                response.getData()));
                        carDetectSoundSwitch.setChecked(!carDetectSoundSwitch.isChecked());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onCarDetectClick() {
            loadingView.setVisibility(View.VISIBLE);
            carDetectSwitch.setSelected(!carDetectSwitch.isSelected());
            int enable = carDetectSwitch.isSelected() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("enable", enable);
            currentDeviceController.setObjectDetect(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        Logger.error(TAG, "setAreaDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            carDetectSwitch.setSelected(!carDetectSwitch.isSelected());
                        } else {
                            String message = getString(R.string.setting_no_support_device);
                            ToastUtils.show(message);
                        }
                    } else {
                        String message;
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_no_support_device);

                            } else {
                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_failed);
                            }
                            ToastUtils.show(message);
                        } else {
                            refreshSwitches();
                            return;
                        }
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    carDetectSwitch.setSelected(false);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onCrossBorderSoundClick() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = crossBorderDetectSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            currentDeviceController.setCaVgLine(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("toggleCrossBorderDetectionSoundSwitch() response:%s",
                                response.getData()));
                        crossBorderDetectSoundSwitch.setChecked(!crossBorderDetectSoundSwitch.isChecked());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onCrossBorderSwitchClick() {
            loadingView.setVisibility(View.VISIBLE);
            crossBorderDetectSwitch.setSelected(!crossBorderDetectSwitch.isSelected());
            int enable = crossBorderDetectSwitch.isSelected() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("enable", enable);
            currentDeviceController.setVgLineParams(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        Logger.error(TAG, "setCrossBorderDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            crossBorderDetectSwitch.setSelected(!crossBorderDetectSwitch.isSelected());
                        } else {
                            String message = getString(R.string.setting_no_support_device);
                            ToastUtils.show(message);
                        }
                    } else {
                        String message;
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_no_support_device);

                            } else {

                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_failed);
                            }
                            ToastUtils.show(message);
                        } else {
                            refreshSwitches();
                            return;
                        }
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    crossBorderDetectSwitch.setSelected(false);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onMotionSoundClick() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = motionDetectSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            currentDeviceController.setCaMotionParams(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("toggleMotionDetectionSoundSwitch() response:%s",
                                response.getData()));
                        motionDetectSoundSwitch.setChecked(!motionDetectSoundSwitch.isChecked());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onMotionSwitchClick() {
            loadingView.setVisibility(View.VISIBLE);
            motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
            int enable = motionDetectSwitch.isSelected() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("enable", enable);
            currentDeviceController.setMdmbParams(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        Logger.error(TAG, "setMotionDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            motionDetectSwitch.setSelected(!motionDetectSwitch.isSelected());
                        } else {
                            String message = getString(R.string.setting_no_support_device);
                            ToastUtils.show(message);
                        }
                    } else {
                        String message;
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_no_support_device);

                            } else {

                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_failed);
                            }
                            ToastUtils.show(message);
                        } else {
                            refreshSwitches();
                            return;
                        }
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    motionDetectSwitch.setSelected(false);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onPeopleSoundClick() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = faceRecognitionSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            currentDeviceController.setCaHumanDetect(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("togglePeopleDetectionSoundSwitch() response:%s",
                                response.getData()));
                        faceRecognitionSoundSwitch.setChecked(!faceRecognitionSoundSwitch.isChecked());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onFaceRecognitionClick() {
            loadingView.setVisibility(View.VISIBLE);
            faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
            int enable = faceRecognitionSwitch.isSelected() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("enable", enable);
            currentDeviceController.setHumanDetectParams(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        Logger.error(TAG, "setPeopleDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            faceRecognitionSwitch.setSelected(!faceRecognitionSwitch.isSelected());
                        } else {
                            String message = getString(R.string.setting_no_support_device);
                            ToastUtils.show(message);
                        }
                    } else {
                        String message;
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_no_support_device);

                            } else {

                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_failed);
                            }
                            ToastUtils.show(message);
                        } else {
                            refreshSwitches();
                            return;
                        }
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    faceRecognitionSwitch.setSelected(false);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onPetSoundClick() {
            loadingView.setVisibility(View.VISIBLE);
            int enable = petDetectSoundSwitch.isChecked() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("sounden", enable);
            currentDeviceController.setCaVgRectFromParams(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        Logger.error(TAG, String.format("togglePetDetectionSoundSwitch() response:%s",
                                response.getData()));
                        petDetectSoundSwitch.setChecked(!petDetectSoundSwitch.isChecked());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        protected void onCarSwitchClick() {
            loadingView.setVisibility(View.VISIBLE);
            petDetectSwitch.setSelected(!petDetectSwitch.isSelected());
            int enable = petDetectSwitch.isSelected() ? 1 : 0;

            CommandParams commandParams = new CommandParams();
            commandParams.putInt("enable", enable);
            currentDeviceController.setVgRectFromParams(commandParams, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) {
                        return;
                    }

                    if (!response.isSuccess()) {
                        Logger.error(TAG, "setAreaDetectConfig:" + response);

                        if (response.getCode() != 6300) {
                            petDetectSwitch.setSelected(!petDetectSwitch.isSelected());
                        } else {
                            String message = getString(R.string.setting_no_support_device);
                            ToastUtils.show(message);
                        }
                    } else {
                        String message;
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            if (result != null && result.isNoSuchCommand()) {
                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_no_support_device);

                            } else {

                                Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                                message = getString(R.string.setting_failed);
                            }
                            ToastUtils.show(message);
                        } else {
                            refreshSwitches();
                            return;
                        }
                    }

                    loadingView.setVisibility(View.INVISIBLE);
                    petDetectSwitch.setSelected(false);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Repaints every section from currentDevice's media config. A section counts as on only
         * when its value exists and getEnable() is 1, so a missing value paints it off. Runs on
         * the main thread, both from refreshSwitches and after loadDetectInfo.
         */
        protected void refreshViews() {
            boolean enable = (null != currentDevice.getMediaConfig().getHumanDetectProperty().getValue())
                    && (1 == currentDevice.getMediaConfig().getHumanDetectProperty().getValue().getEnable());
            // The face section shows no sensitivity label; only its rows and sound toggle are
            // refreshed.
            if(enable) {
                faceSection.refreshViewsCheckStatus(true, soundSupported);
                // The face sound comes from JCPPeopleDetectInfo here and is also written by the
                // getCaHumanDetect linkage reply; whichever arrives last is shown.
                faceSection.setSoundChecked(currentDevice.getMediaConfig().getHumanDetectProperty().getValue().isSoundEnabled());
            } else {
                faceSection.refreshViewsCheckStatus(false, soundSupported);
            }

            if(null!=currentDevice.getMediaConfig().getMotionDetectProperty().getValue() &&
                    1 == currentDevice.getMediaConfig().getMotionDetectProperty().getValue().getEnable()) {
                motionSection.refreshViewsCheckStatus(true, soundSupported);
                motionSection.refreshSensitivity(currentDevice.getMediaConfig().getMotionDetectProperty().getValue().getSensitivity());
            } else {
                motionSection.refreshViewsCheckStatus(false, soundSupported);
            }

            if(null!= currentDevice.getMediaConfig().getCrossBorderDetectProperty().getValue() &&
                    1==currentDevice.getMediaConfig().getCrossBorderDetectProperty().getValue().getEnable()) {
                crossBorderSection.refreshViewsCheckStatus(true, soundSupported);
                crossBorderSection.refreshSensitivity(currentDevice.getMediaConfig().getCrossBorderDetectProperty().getValue().getSensitivity());
            } else {
                crossBorderSection.refreshViewsCheckStatus(false, soundSupported);
            }

            if(null!= currentDevice.getMediaConfig().getAreaDetectProperty().getValue() &&
                    1== currentDevice.getMediaConfig().getAreaDetectProperty().getValue().getEnable()) {
                areaSection.refreshViewsCheckStatus(true, soundSupported);
                areaSection.refreshSensitivity(currentDevice.getMediaConfig().getAreaDetectProperty().getValue().getSensitivity());
            } else {
                areaSection.refreshViewsCheckStatus(false, soundSupported);
            }

            if(null!= currentDevice.getMediaConfig().getPetDetectProperty().getValue() &&
                    1== currentDevice.getMediaConfig().getPetDetectProperty().getValue().getEnable()) {
                // The pet refresh covers only the switch rows and sensitivity; its type and mark
                // text are not filled here.
                petSection.refreshViewsCheckStatus(true, soundSupported);
                petSection.refreshSensitivity(currentDevice.getMediaConfig().getPetDetectProperty().getValue().getSensitivity());
            } else {
                petSection.refreshViewsCheckStatus(false, soundSupported);
            }

            // The car section reads one CarDetectConfig for all its rows. The trigger string goes
            // to the type row, alarmEnable 1 checks the sound toggle, and markEnable sets the mark
            // row's on or off text.
            final CarDetectConfig carAlarm = currentDevice.getMediaConfig().getCarDetectProperty().getValue();
            if (null != carAlarm && 1 == carAlarm.getEnable()) {
                carSection.refreshViewsCheckStatus(true, soundSupported);
                carSection.refreshMarkType(carAlarm.getTrigger());
                carSection.setSoundChecked(carAlarm.getAlarmEnable() == 1 ? true : false);
                carSection.refreshSensitivity(carAlarm.getSensitivity());
                carSection.refreshMarkEnable(carAlarm.getMarkEnable());
            } else {
                carSection.refreshViewsCheckStatus(false, soundSupported);
            }
        }
    }
}
