/*
 * Shows the main settings list for one camera and sends each entry to its own detail screen.
 * Startup runs getData from onCreate: it resolves the camera from the intent's IoT id, hides
 * entries that do not apply, fills in the name and asks for the device's capacity. A successful
 * capacity reply creates SettingsPresenter, which wires the device-dependent entries, and then
 * loads the device's property values with a ten-second limit. Once they arrive the presenter greys
 * out entries for an offline device and sets the network text. On every resume the name, the
 * offline state and the firmware-update dot are refreshed, and a dropped capacity reply is
 * retried.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.sky.SettingPasswordActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.iotrequest.ota.QueryInfoByUserRequestInfo;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.response.upgrade.UpgradeInfo;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView4;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 设置功能界面 包含PlayerEventListener 接口，在接口方法中控制其他控件。
 */
public class JSettingsActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = JSettingsActivity.class.getSimpleName();
    private CommonTitleView titleView = null;
    private CommonSettingLayout settingLayout = null;
    private CommonSettingItemView nameItem = null;
    private CommonSettingItemView alarmItem = null;
    private CommonSettingItemView storageItem = null;
    private CommonSettingItemView imageItem = null;
    private CommonSettingItemView passwordItem = null;
    private CommonSettingItemView timeZoneItem = null;
    private CommonSettingItemView cloudServiceItem = null;
    private CommonSettingItemView networkItem = null;
    private CommonSettingItemView advanceItem = null;
    private TurnOnOffSettingItemView4 movingTrackSwitch;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private CommonDevice iotDevice;
    private SettingsPresenter presenter = null;
    /**
     * Handle to the property load, set in onSubscribe; onDestroy disposes it so a late reply or
     * timeout no longer reaches the views.
     */
    private Disposable propertyDisposable = null;
    /**
     * Set when a capacity reply arrives while the activity is not started; onResume clears it and
     * asks again.
     */
    private boolean capacityDropped = false;

    /**
     * Handles the entries that depend on the device: alarm, storage, password and the moving-track
     * switch. It is created only after a successful capacity request; onInit runs in
     * bindPresenter, and onConfirm runs when properties load and again on each resume.
     */
    private class SettingsPresenter implements ActionCallback, View.OnClickListener {

        final JSettingsActivity outerActivity = JSettingsActivity.this;
        protected JSettingsActivity activity;
        private IotDevice device;
        /**
         * True from onInit until onDestroy calls setReady(false).
         */
        private boolean ready = false;

        public SettingsPresenter(IotDevice device) {
            this.activity = JSettingsActivity.this;
            this.device = device;
        }

        /**
         * Reads capacity flags from the device held by cameraInfo: storage shows if local or cloud
         * storage is supported, and the moving-track switch shows only if tracking is supported.
         * With no device both entries keep their current visibility.
         */
        private void refreshVisibility() {
            IotDevice device = (IotDevice) outerActivity.cameraInfo.getIotDevice();
            if (device != null) {
                if (device.supportsLocalStorage() || device.supportsCloudStorage()) {
                    outerActivity.storageItem.setVisibility(View.VISIBLE);
                } else {
                    outerActivity.storageItem.setVisibility(View.GONE);
                }

                if (device.supportsMovingTrack()) {
                    outerActivity.movingTrackSwitch.setVisibility(View.VISIBLE);
                } else {
                    outerActivity.movingTrackSwitch.setVisibility(View.GONE);
                }
            }
        }

        /**
         * An online device gets the wired-network text; an offline one gets the offline text and
         * is made clickable. The online branch leaves clickability unchanged.
         */
        private void refreshNetworkItem() {
            if (outerActivity.cameraInfo.isDeviceOnline()) {
                outerActivity.networkItem.setValueText(outerActivity.getString(R.string.wired_network));
            } else {
                outerActivity.networkItem.setClickable(true);
                outerActivity.networkItem.setValueText(
                        outerActivity.getString(R.string.offline));
            }
        }

        @Override
        public void onConfirm() {
            // This runs after onInit, once properties load, so an offline device disables items
            // that onInit had just enabled.
            disableItemsIfOffline();

            refreshNetworkItem();
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        /**
         * Attaches this presenter as click listener for its four entries, enables the moving-track
         * switch and disables the network entry, then applies visibility from the capacity.
         */
        @Override
        public void onInit() {
            ready = true;
            outerActivity.alarmItem.setOnClickListener(this);
            outerActivity.storageItem.setOnClickListener(this);
            outerActivity.passwordItem.setOnClickListener(this);
            outerActivity.movingTrackSwitch.setOnClickListener(this);
            outerActivity.movingTrackSwitch.setEnabled(true);
            outerActivity.networkItem.setEnabled(false);
            refreshVisibility();
        }

        public boolean isReady() {
            return ready;
        }

        public void onMovingTrackToggled() {
        }

        /**
         * Acts only when the device is offline, greying out eight entries, including the
         * activity-handled image, time-zone, cloud and network entries. An online device leaves
         * the enabled states as they are, so this method never re-enables anything.
         */
        protected void disableItemsIfOffline() {
            if (!outerActivity.cameraInfo.isDeviceOnline()) {
                outerActivity.alarmItem.setEnabled(false);
                outerActivity.storageItem.setEnabled(false);
                outerActivity.imageItem.setEnabled(false);
                outerActivity.timeZoneItem.setEnabled(false);
                outerActivity.passwordItem.setEnabled(false);
                outerActivity.cloudServiceItem.setEnabled(false);
                outerActivity.networkItem.setEnabled(false);
                outerActivity.movingTrackSwitch.setEnabled(false);
            }
        }

        /**
         * Compares by identity against the entries wired in onInit; every navigation except
         * password is preceded by its analytics event. For the switch, the event gets the negation
         * of the current isTurnedOn value, and then onMovingTrackToggled is called.
         */
        @Override
        public void onClick(View v) {
            if (outerActivity.alarmItem == v) {
                AnalyticsEvents.trackSkyIpcSettingAlarm(outerActivity);
                JSettingAlarmActivity.start(activity, outerActivity.cameraInfo);
            } else if (outerActivity.passwordItem == v) {
                SettingPasswordActivity.start(activity, outerActivity.cameraInfo);
            } else if (outerActivity.storageItem == v) {
                AnalyticsEvents.trackSkyIpcSettingStorage(outerActivity);
                JSettingStorageActivity.start(activity, outerActivity.cameraInfo);
            } else if (outerActivity.movingTrackSwitch == v) {
                AnalyticsEvents.trackSkyIpcSettingHumanTracking(outerActivity, !outerActivity.movingTrackSwitch.isTurnedOn());
                onMovingTrackToggled();
            }
        }
    }

    /**
     * Only the IoT id goes in the intent, under extra_iot_id; getData reads that key and looks the
     * camera up in the device store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private SettingsPresenter createPresenter(IotDevice device) {
        return new SettingsPresenter(device);
    }

    /**
     * onInit wires the entries before the property load starts, so the onConfirm that follows the
     * load can override their enabled state.
     */
    private void bindPresenter(IotDevice device) {
        this.presenter = createPresenter(device);
        presenter.onInit();
        initDevicePropertyValue();
    }

    private void openNetworkSettings() {
        JSettingNetworkActivity.start(this, cameraInfo);
    }

    /**
     * Capacity is fetched on the IO scheduler and handled on the main thread, since the consumer
     * touches views. A false result is always logged; if the activity is not started the result is
     * dropped with the loading view still shown, and onResume retries.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }
                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The presenter gets the device held by cameraInfo, the same one
                            // refreshVisibility reads.
                            bindPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(
                                    getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Wraps the callback-based property load in a Completable so it can carry a ten-second timeout
     * and be disposed. Success completes whatever value arrives, and failure becomes an
     * IOException. The observer runs on the main thread: completion calls presenter.onConfirm and
     * hides the loading view, while an error shows a toast and hides it.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                DevicePropertyManager.getInstance().loadPropertyValues(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue value) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                        // Once the subscription is disposed, by onDestroy or by the timeout, the
                        // failure is only logged; calling onError on a disposed emitter would send
                        // the error to RxJava's global error handler.
                        if (emitter.isDisposed()) {
                            Logger.info(TAG, "initDevicePropertyValue() onFailed emitter is dispose");
                            return;
                        }
                        emitter.onError(new IOException(getString(R.string.error_request_device_info)));
                    }
                });
            }
        })
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        propertyDisposable = d;
                    }

                    @Override
                    public void onComplete() {
                        presenter.onConfirm();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(
                                getString(e instanceof TimeoutException ? R.string.request_timeout : R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Asks the server whether newer firmware exists and shows a red dot on the name entry when it
     * does, skipping cameras that are not playable. Only a response code of 200 changes the dot.
     * It shows when the current and new firmware strings differ, with two nulls counting as equal,
     * and hides when they match; failures and timeouts leave it as it was.
     */
    private void requestUpgradeSoftwareInfo() {
        if (!cameraInfo.isPlayable()) {
            return;
        }
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        IoTRequestHelper<QueryInfoByUserRequestInfo> requestHelper = new IoTRequestHelper<>();

        QueryInfoByUserRequestInfo upgradeRequest = new QueryInfoByUserRequestInfo();
        upgradeRequest.setIotId(cameraInfo.getDeviceIotId());

        requestHelper.setRequestInfo(upgradeRequest)
                .send(new ResponseCallback<QueryInfoByUserRequestInfo, UpgradeInfo>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<UpgradeInfo> getDataType() {
                        return UpgradeInfo.class;
                    }

                    @Override
                    public void onSuccess3(ApiRequest<QueryInfoByUserRequestInfo> request, IoTResponse2<UpgradeInfo> response) {
                        if (response.getCode() == 200) {
                            UpgradeInfo data = response.getData();
                            String currentBinVersion = data.getCurrentBinVersion();
                            String newBinVersion = data.getNewBinVersion();
                            nameItem.setRedDotVisible(!TextUtils.equals(currentBinVersion, newBinVersion));
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<QueryInfoByUserRequestInfo> request, Exception exception) {

                    }

                    @Override
                    public void onTimeout(ApiRequest<QueryInfoByUserRequestInfo> request) {

                    }
                });
    }

    @Override
    public void onStartPlay() {
        requestDeviceCapacity();
    }

    @Override
    public void onPausePlay() {
        // 判断是否显示“云市场”
        if (!cameraInfo.isPlayable()) {
            cloudServiceItem.setVisibility(View.GONE);
        }
        if (PicameraUtils.isCloudServiceDisabled()) {
            cloudServiceItem.setVisibility(View.GONE);
        }
        // 隐藏网络设置选项
        networkItem.setVisibility(View.GONE);
    }

    @Override
    public void onStopPlay() {

        nameItem.setOnClickListener(this);
        timeZoneItem.setOnClickListener(this);
        cloudServiceItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        networkItem.setOnClickListener(this);
        imageItem.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        this.iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        nameItem.setValueText(cameraInfo.getDisplayName());
    }

    @Override
    public void onSeekEnd() {
        titleView = findViewById(R.id.layout_title);
        settingLayout = findViewById(R.id.layout_settings);
        nameItem = findViewById(R.id.view_setting_name);
        alarmItem = findViewById(R.id.view_setting_alarm_switch);
        storageItem = findViewById(R.id.view_setting_storage);
        imageItem = findViewById(R.id.view_setting_image);
        passwordItem = findViewById(R.id.view_setting_password);
        timeZoneItem = findViewById(R.id.view_setting_time_zone);
        cloudServiceItem = findViewById(R.id.view_setting_cloud_service);
        networkItem = findViewById(R.id.view_setting_network);
        advanceItem = findViewById(R.id.view_setting_advance);
        movingTrackSwitch = findViewById(R.id.view_moving_track);
        loadingView = findViewById(R.id.view_loading);
        // Stays disabled until onInit enables it after the capacity is known.
        movingTrackSwitch.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (nameItem == v) {
            // 设备信息界面
            AnalyticsEvents.trackSkyIpcSettingDeviceInfo(this);
            JSettingDeviceInfoActivity.start(this, cameraInfo);
        } else if (cloudServiceItem == v) {
            // 云市场界面
            AnalyticsEvents.trackSkyIpcSettingCloud(this);
            CloudMarketActivity.startForDevice(this, cameraInfo);
        } else if (advanceItem == v) {
            // 高级设置界面
            AnalyticsEvents.trackSkyIpcSettingAdvantage(this);
            JAdvanceSettingActivity.start(this, cameraInfo);
        } else if (networkItem == v) {
            // 网络设置界面
            AnalyticsEvents.trackSkyIpcSettingNetwork(this);
            // When the entry's right title reads the wired-network string, a toast says the wired
            // connection is already in use instead of opening network settings; any other title
            // opens the network screen.
            if (getString(R.string.wired_network).equals(networkItem.getRightTitle())) {
                ToastUtils.show(getString(R.string.already_connect_wired_network));
            } else {
                openNetworkSettings();
            }
        } else if (imageItem == v) {
            // 图像设置界面
            AnalyticsEvents.trackSkyIpcSettingImage(this);
            JSettingImageActivity.start(this, cameraInfo);
        } else if (timeZoneItem == v) {
            JSettingDeviceTimeActivity.start(this, cameraInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (propertyDisposable != null) {
            propertyDisposable.dispose();
        }
        if (presenter != null) {
            presenter.setReady(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销所有请求
        compositeDisposable.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capacityDropped) {
            capacityDropped = false;
            requestDeviceCapacity();
        }
        onSeekStart();
        // The presenter is null until a capacity reply succeeds, and onConfirm is skipped while
        // the camera's device state is null.
        if (presenter != null && cameraInfo.getDeviceState() != null) {
            presenter.onConfirm();
        }
        requestUpgradeSoftwareInfo();
    }

}
