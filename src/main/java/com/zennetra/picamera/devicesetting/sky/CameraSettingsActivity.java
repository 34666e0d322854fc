/*
 * Shows and edits the settings of one camera, found by the IoT id passed in the launch intent.
 * Setup runs through getData (called from onCreate) and initUI, which call the PlayerEventListener
 * methods directly as steps: binding views, wiring clicks, hiding items the device cannot use and
 * fetching the unattended call package. A capacity request then creates the inner
 * DeviceSettingsController. The controller wires the remaining items, loads device properties
 * under a ten-second timeout and fills the items from the CameraProperties held in cameraInfo. The
 * three tracking switches write that shared state ahead of the device's reply, send it through
 * cameraDevice, roll it back on cancel or failure, and poll the device twice after a success.
 */
package com.zennetra.picamera.devicesetting.sky;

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
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.relevance.RelevanceSettingUtil;
import com.zennetra.picamera.iotdevice.support.DeviceCapabilities;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.CallPackage;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.utils.CameraUtil;
import com.zennetra.picamera.utils.CloudStorageHelper;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView4;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

/**
 * Implements PlayerEventListener without playing anything: getData and initUI call its callbacks
 * as setup steps. As View.OnClickListener it handles only the items wired in onStopPlay.
 */
public class CameraSettingsActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = CameraSettingsActivity.class.getSimpleName();

    /**
     * Resolved in getData from the app's device store by IoT id. Nearly every method reads it, and
     * its device state, a CameraProperties, is the shared model that the controller reads and
     * changes.
     */
    private CameraInfo cameraInfo = null;

    /**
     * Built from cameraInfo in getData. The controller queries fresh property values through it
     * while polling, and sends pet and vehicle tracking changes through it.
     */
    private DeviceProperties cameraDevice;
    /**
     * 提供 UI 和 数据操作 方面业务
     */
    private DeviceSettingsController controller = null;

    /**
     * 组件
     */
    private CommonTitleView titleView = null;

    private CommonSettingLayout settingLayout = null;
    private CommonSettingItemView nameItem = null;
    private CommonSettingItemView alarmSwitchItem = null;

    private CommonSettingItemView timeZoneItem = null;
    private CommonSettingItemView cloudServiceItem = null;
    private CommonSettingItemView flow4gItem = null;
    private CommonSettingItemView flowMarketItem = null;
    private CommonSettingItemView networkItem = null;
    private CommonSettingItemView simManageItem = null;
    private CommonSettingItemView videoItem = null;
    private CommonSettingItemView advanceItem = null;

    /**
     * Its value text comes from updateUnattendedStatus, and its click is handled by the
     * controller.
     */
    private CommonSettingItemView unattendedSwitch = null;
    private CommonSettingItemView cruiseItem = null;
    private CommonSettingItemView storageItem = null;
    private CommonSettingItemView imageItem = null;
    private CommonSettingItemView passwordItem = null;
    /**
     * The checked state of these three switches mirrors the moving, pet and vehicle tracking
     * values in the device state. They are disabled until onInit, and applyEnabledState disables
     * them again when the device is offline.
     */
    private TurnOnOffSettingItemView4  movingTrackSwitch;
    private TurnOnOffSettingItemView4  petTrackSwitch;
    private TurnOnOffSettingItemView4  vehicleTrackSwitch;
    /**
     * Shown at the start of the capacity, property, polling and track-setting flows. Each flow
     * hides it again when its own result arrives.
     */
    private LoadingView loadingView = null;

    /**
     * Only the IoT id travels in the intent. getData looks the CameraInfo up again in the device
     * store, so the device must already be in that store.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Gives bindController a fresh controller for the given device on each call.
     */
    private DeviceSettingsController createController(IotDevice info) {
        return new DeviceSettingsController(info);
    }

    /**
     * Turns the unattended call package into the unattended item's text. No expiry means the
     * service is not opened, an expiry in the future shows the remaining call count, and a past
     * expiry shows the out-of-date text.
     */
    private void updateUnattendedStatus(CallPackage callPackage) {
        String expireTime = callPackage.getExpireTime();
        if (TextUtils.isEmpty(expireTime)) {
            unattendedSwitch.setValueText(getString(R.string.unattended_not_open));
        } else {
            // The expiry string is parsed as local time in the default locale, so it must match
            // this pattern exactly.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                long expireTimestamp = dateFormat.parse(expireTime).getTime();
                if (System.currentTimeMillis() < expireTimestamp) {
                    int times = callPackage.getSurplusCallCount();
                    // A negative remaining count is shown as zero; for example, -3 becomes 0 in
                    // the surplus-times text.
                    if (times < 0) {
                        times = 0;
                    }
                    unattendedSwitch.setValueText(String.format(getString(R.string.surplus_times), times));
                } else {
                    unattendedSwitch.setValueText(getString(R.string.out_of_date));
                }
            } catch (ParseException e) {
                Logger.info(TAG, "expireTime parse error:" + e.toString());
                e.printStackTrace();
            }
        }
    }
    /**
     * 网络连接
     */
    private void openNetworkSettings() {
        // Reached from onClick only when the network item's right title is not the wired-network
        // label.
        SettingNetworkActivity.start(this, cameraInfo);
    }

    /**
     * 绑定显示业务控制器
     *
     * @param iotDevice iot device info
     */
    private void bindController(IotDevice iotDevice) {

        // The order matters. The controller must exist before initDeviceProperties, whose
        // completion calls controller.onConfirm. onInit wires the controller's clicks and reruns
        // the visibility pass before the property load starts.
        controller = createController(iotDevice);

        controller.onInit();

        initDeviceProperties();

    }

    /**
     * 请求 设备 信息
     */
    private void requestDeviceCapacity() {
        // Hidden again in the result handler, unless the activity has been destroyed by then.
        loadingView.setVisibility(VISIBLE);
        // The capacity request runs on the io scheduler and reports success as a Boolean on the
        // main thread. Only a success leads to bindController, so the controller stays null when
        // the request fails.
        CapacityRequester.requestCapacity(this.cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        // A failure is logged with the camera's debug string before the destroyed
                        // check, so it is recorded even when the result is then discarded.
                        if (! isSuccess) {
                            Logger.warn(TAG,
                                    "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }

                        // If the screen is destroyed, the result is dropped: the loading view
                        // stays visible and the controller is not bound for this request.
                        if (isDestroyed()) {
                            // 已经销毁了，不再继续后续动作
                            return;
                        }

                        CameraSettingsActivity.this.loadingView.setVisibility(INVISIBLE);
                        if (isSuccess) {
                            // Casts cameraInfo's IoT device to the control IotDevice type that the
                            // controller takes.
                            bindController((IotDevice) cameraInfo.getIotDevice());
                        } else {

                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Decides item visibility in layers. The capability checks on the IoT device come first and
     * later rules override them, so the last matching rule wins. For example, a playable device in
     * test mode ends with time zone shown and cloud, 4G flow, flow market and unattended hidden,
     * whatever the device supports.
     */
    private void refreshItemVisibility() {
        IotDevice device = (IotDevice) cameraInfo.getIotDevice();

        // While the IoT device is still null, the capability-driven items keep their current
        // visibility; only the playable and test-mode rules below apply.
        if (device != null) {
            if (device.isMovingTrackSupported()) {
                movingTrackSwitch.setVisibility(VISIBLE);
            } else {
                movingTrackSwitch.setVisibility(GONE);
            }

            if (device.isPetTrackSupported()) {
                petTrackSwitch.setVisibility(VISIBLE);
            } else {
                petTrackSwitch.setVisibility(GONE);
            }

            if (device.isVehicleTrackSupported()) {
                vehicleTrackSwitch.setVisibility(VISIBLE);
            } else {
                vehicleTrackSwitch.setVisibility(GONE);
            }

            if (device.isCruiseSupported()) {
                cruiseItem.setVisibility(VISIBLE);
            } else {
                cruiseItem.setVisibility(GONE);
            }

            // Either storage capability is enough to show the storage item, and either wifi or
            // wired support shows the network item.
            if (device.isStorageSupported() || device.isExtendedStorageSupported()) {
                storageItem.setVisibility(VISIBLE);
            } else {
                storageItem.setVisibility(GONE);
            }

            if (device.isWifiSupported() || device.isWiredSupported()) {
                networkItem.setVisibility(VISIBLE);
            } else {
                networkItem.setVisibility(GONE);
            }

            if (device.is4gSupported()) {
                flow4gItem.setVisibility(VISIBLE);
            } else {
                flow4gItem.setVisibility(GONE);
            }

            // Flow market depends on CameraUtil.isTargetDevice for the whole CameraInfo, not on a
            // capability of the IoT device.
            if (CameraUtil.isTargetDevice(this.cameraInfo)) {
                this.flowMarketItem.setVisibility(VISIBLE);
            } else {
                this.flowMarketItem.setVisibility(GONE);
            }

            if (device.isCloudServiceSupported()) {
                cloudServiceItem.setVisibility(VISIBLE);
            } else {
                cloudServiceItem.setVisibility(GONE);
            }

            // SIM management needs at least two SIMs: a count of 1 hides the item and a count of 2
            // shows it.
            if (device.getSimCount() >= 2) {
                this.simManageItem.setVisibility(VISIBLE);
            } else {
                this.simManageItem.setVisibility(GONE);
            }
            // Overrides the capability check above: when cloud service is disabled app-wide, the
            // cloud item is hidden even for a device that supports it.
            if (!CloudStorageHelper.isCloudServiceEnabled()) {
                cloudServiceItem.setVisibility(GONE);
            }
            // Unattended needs both a playable camera and support on the device.
            if (cameraInfo.isPlayable() && device.isUnattendedSupported()) {
                unattendedSwitch.setVisibility(VISIBLE);
            } else {
                unattendedSwitch.setVisibility(GONE);
            }
        }

        // A non-playable camera hides these four items even when the IoT device is null.
        if (!cameraInfo.isPlayable()) {
            cloudServiceItem.setVisibility(GONE);
            networkItem.setVisibility(GONE);
            timeZoneItem.setVisibility(GONE);
            unattendedSwitch.setVisibility(GONE);
        }

        // Test mode is checked last, so it wins over every earlier rule. Time zone is the only
        // item it can make visible, and only for a playable camera.
        if(PicameraUtils.isTestMode()) {
            cloudServiceItem.setVisibility(GONE);
            flow4gItem.setVisibility(GONE);
            flowMarketItem.setVisibility(GONE);
            unattendedSwitch.setVisibility(GONE);
            if (cameraInfo.isPlayable()) {
                timeZoneItem.setVisibility(VISIBLE);
            } else {
                timeZoneItem.setVisibility(GONE);
            }
        }
    }

    /**
     * Loads the device properties, and on completion lets the controller fill every item from the
     * camera's device state. It is called only from bindController, so controller is non-null in
     * the handlers.
     */
    private void initDeviceProperties() {
        loadingView.setVisibility(VISIBLE);
        // Wraps the callback-based property request in a Completable with a ten-second timeout.
        // The result comes back on the main thread.
        Completable
                .create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(final CompletableEmitter emitter) throws Exception {
                        DevicePropertyManager.getInstance()
                                .requestPropertyValue(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                                    @Override
                                    public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                                        // A success only completes the Completable. The returned
                                        // value is not used here; the items are read from
                                        // cameraInfo's device state afterwards.
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFailed() {
                                        Log.w(TAG, "initDevicePropertyValue() onFailed");
                                        // When the timeout has already disposed the emitter, a
                                        // late failure is only logged and is not passed to the
                                        // disposed emitter.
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

                    }

                    @Override
                    public void onComplete() {
                        // onConfirm's tracking and network updaters read cameraInfo's device state
                        // without a null check, so they rely on it being set by this point.
                        controller.onConfirm();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "initDevicePropertyValue() error: " + e.getMessage());
                        // A TimeoutException from the ten-second timeout gets the timeout message.
                        // Any other error, including the IOException from onFailed, gets the
                        // device-info error.
                        ToastUtils.show(
                                e instanceof TimeoutException ? getString(R.string.request_timeout) : getString(R.string.error_request_device_info));
                        loadingView.setVisibility(INVISIBLE);
                    }
                });
    }

    private void requestUpgradeSoftwareInfo() {
        // Skipped for a non-playable camera, so no red dot is set for it.
        if (! this.cameraInfo.isPlayable()) {
            return;
        }
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");

        // Only onResult acts: the red dot on the name item follows maybeUpdated. Debug info and
        // failures are ignored, leaving the dot as it was.
        UpgradeChecker.checkUpgrade(this.cameraInfo,
                new UpgradeChecker.UpgradeCallback() {

                    @Override
                    public void onDebugInfo(String debugInfo) {
                    }

                    @Override
                    public void onResult(
                            boolean maybeUpdated,
                            UpgradeInfo upgradeInfo,
                            UpgradeResponse upgradeResponse,
                            ResponseData response
                    ) {
                        // 有可能升级时显示红点
                        CameraSettingsActivity.this.nameItem.setRedDotVisible(maybeUpdated);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    @Override
    public void onStartPlay() {
        // Called from getData as the last setup step. It starts the capacity request that ends in
        // binding the controller.
        requestDeviceCapacity();
    }

    @Override
    public void onPausePlay() {
        // Called from getData as a setup step. It applies item visibility once from whatever IoT
        // device cameraInfo already has; onInit repeats this pass after the capacity request. It
        // then fetches the unattended call package for the device name.
        refreshItemVisibility();

        RetrofitProvider.getInstance()
                .getUnattendedDeviceDetail(cameraInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse2<CallPackage>>() {
                    @Override
                    public void accept(BaseResponse2<CallPackage> baseResponse) throws Exception {
                        Logger.info(TAG, "getUnattendedDeviceDetail:" + baseResponse);
                        // Only a 200 code with a non-null package updates the item. Other codes
                        // and errors leave its text unchanged and are only logged.
                        if (baseResponse.getCode() == 200) {
                            if (baseResponse.getData() != null) {
                                Logger.debug(TAG, "response.getData().isOpenStatus()="+String.valueOf(baseResponse.getData()));
                                updateUnattendedStatus(baseResponse.getData());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.info(TAG, "getUnattendedDeviceDetail error:" + throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Called from initUI after onSeekEnd, so the item fields are already bound when the listeners
     * are attached.
     */
    @Override
    public void onStopPlay() {
        // Wires the activity's own click handling. The alarm, unattended, cruise, storage,
        // password and tracking items belong to the controller and get their listeners only in
        // onInit.
        nameItem.setOnClickListener(this);
        timeZoneItem.setOnClickListener(this);
        cloudServiceItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        networkItem.setOnClickListener(this);
        simManageItem.setOnClickListener(this);
        videoItem.setOnClickListener(this);
        imageItem.setOnClickListener(this);
        flow4gItem.setOnClickListener(this);
        flowMarketItem.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // Without an intent, cameraInfo stays null. With one, it is whatever the device store
        // returns for the id.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        // Created before the setup steps below, because the controller later uses cameraDevice to
        // query and send tracking values.
        cameraDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
        // Runs the setup steps in order: visibility and unattended status, the name text, then the
        // capacity request. They use the item fields bound in onSeekEnd.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // Binds the views first and then wires the click listeners, because onStopPlay
        // dereferences the fields that onSeekEnd assigns.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        // Sets the name item from cameraInfo's display name. It also runs on every onResume, so
        // the text is re-read each time the screen comes back.
        nameItem.setValueText(cameraInfo.getDisplayName());
    }

    @Override
    public void onSeekEnd() {
        // Looks up every item by id in the layout set in onCreate. Each later method relies on
        // these fields being non-null.
        titleView = (CommonTitleView) findViewById(R.id.layout_title);
        settingLayout = (CommonSettingLayout) findViewById(R.id.layout_settings);
        nameItem = (CommonSettingItemView) findViewById(R.id.view_setting_name);
        alarmSwitchItem = (CommonSettingItemView) findViewById(R.id.view_setting_alarm_switch);
        unattendedSwitch = (CommonSettingItemView) findViewById(R.id.view_setting_unattended_switch);
        cruiseItem = (CommonSettingItemView) findViewById(R.id.view_setting_cruise);
        storageItem = (CommonSettingItemView) findViewById(R.id.view_setting_storage);
        imageItem = (CommonSettingItemView) findViewById(R.id.view_setting_image);
        passwordItem = (CommonSettingItemView) findViewById(R.id.view_setting_password);
        timeZoneItem = (CommonSettingItemView) findViewById(R.id.view_setting_time_zone);
        cloudServiceItem = (CommonSettingItemView) findViewById(R.id.view_setting_cloud_service);
        flow4gItem = (CommonSettingItemView) findViewById(R.id.view_setting_4g_flow);
        flowMarketItem = (CommonSettingItemView) findViewById(R.id.view_setting_flow_market);
        networkItem = (CommonSettingItemView) findViewById(R.id.view_setting_network);
        simManageItem = (CommonSettingItemView) findViewById(R.id.view_setting_sim_manage);
        videoItem = (CommonSettingItemView) findViewById(R.id.view_setting_video);
        advanceItem = (CommonSettingItemView) findViewById(R.id.view_setting_advance);
        movingTrackSwitch = (TurnOnOffSettingItemView4) findViewById(R.id.view_moving_track);
        petTrackSwitch = (TurnOnOffSettingItemView4) findViewById(R.id.view_pet_track);
        vehicleTrackSwitch = (TurnOnOffSettingItemView4) findViewById(R.id.view_vehicle_track);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        // The track switches stay disabled until the controller enables them in onInit.
        movingTrackSwitch.setEnabled(false);
        petTrackSwitch.setEnabled(false);
        vehicleTrackSwitch.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view by identity with each item wired in onStopPlay and opens the
        // matching screen, most of them after an analytics event. A view that matches none of them
        // is ignored.
        if(nameItem == v) {
            AnalyticsEvents.trackSkyIpcSettingDeviceInfo(this);
            SettingDeviceInfoActivity.start(this, this.cameraInfo);
        }else if(timeZoneItem == v) {
            SettingTimeZoneActivity.start(this, cameraInfo);
        }else if (cloudServiceItem == v) {
            AnalyticsEvents.trackSkyIpcSettingCloud(this);
            CloudMarketActivity.startForDevice(this, this.cameraInfo);
        }else if (advanceItem == v) {
            AnalyticsEvents.trackSkyIpcSettingAdvantage(this);
            AdvanceSettingsActivity.start(this, this.cameraInfo);
        }else if (networkItem == v) {
            AnalyticsEvents.trackSkyIpcSettingNetwork(this);
            // When the network item's right title shows the wired-network label, a toast is shown
            // instead of opening network settings. updateNetworkUI sets that label as the value
            // text for a network type of 0.
            if (getString(R.string.wired_network).equals(networkItem.getRightTitle())) {
                ToastUtils.show(getString(R.string.already_connect_wired_network));
            } else {
                this.openNetworkSettings();
            }

        }else if (simManageItem == v) {
            SettingSimManageActivity.start(this, cameraInfo);
        }
        else if(imageItem == v) {
            AnalyticsEvents.trackSkyIpcSettingImage(this);
            SettingImageActivity.start(this, this.cameraInfo);
        }
        else if(videoItem == v) {
            SettingVideoEncoderActivity.start(this, this.cameraInfo);
        }
        else if(flow4gItem == v) {
            // The 4G flow query needs the SIM card id from the camera's host info, as well as the
            // IoT id and the device name.
            CloudMarketActivity.startQuery4G(this,
                    cameraInfo.getDeviceIotId(),
                    cameraInfo.getHostInfo().getSimCardId(),
                    cameraInfo.getDeviceName());
        }
        else if (flowMarketItem == v) {
            CloudMarketActivity.startPackagesList4G(this,
                    cameraInfo.getDeviceIotId(),
                    cameraInfo.getDeviceName());
        }
    }

    /*******************************************************
     ***************** Activity instance methods **********
     ******************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before getData, because the setup steps it runs update views.
        setContentView(R.layout.activity_camera_setting);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marks the controller as not ready. The controller is null when the capacity request had
        // not succeeded.
        if (controller != null) {
            controller.setReady(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the compositeDisposable inherited from BaseActivity.
        compositeDisposable.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume re-reads the name. Once a controller exists and device state is present, it
        // refreshes every item through onConfirm, then asks for upgrade info.
        onSeekStart();

        // 设置数据绑定到组建
        if (controller != null) {
            // The device-state check guards onConfirm, whose tracking and network updaters read
            // the state without checking it.
            if (cameraInfo.getDeviceState() != null) {
                controller.onConfirm();
            }
        }

        // 请求设备 升级信息
        this.requestUpgradeSoftwareInfo();
    }

    /******************************************
     * DeviceSettingsController inner class
     ******************************************/

    /**
     * 控制器：联系 UI 和 数据操作
     */
    private class DeviceSettingsController
            implements ActionCallback, View.OnClickListener {

        /**
         * This field and context both refer to the enclosing activity; the controller reaches
         * every view and cameraInfo through them.
         */
        final CameraSettingsActivity activity = CameraSettingsActivity.this;

        // 在 Controller 中要用到的 Activity
        protected CameraSettingsActivity context = CameraSettingsActivity.this;

        /**
         * Set true in onInit and false from the activity's onDestroy, and read through isReady.
         */
        private boolean ready = false;

        // 设备信息
        private IotDevice deviceInfo;

        /**
         * 构造
         *
         * @param info 设备信息
         */
        public DeviceSettingsController(IotDevice info) {

            // Kept as given. The methods below read capabilities through cameraInfo instead.
            this.deviceInfo = info;
        }

        /**
         * Used by the cancel paths after they have restored the original value. It inverts the
         * given switch, then re-syncs all three track switches from the device state, so each
         * switch whose value is present ends up matching the stored value.
         */
        private void toggleSwitch(TurnOnOffSettingItemView4 itemView) {
            final boolean checked = itemView.isChecked();
            // 改变按钮的 状态
            itemView.setChecked(! checked);
            updateMovingTrackUI();
            updatePetTrackUI();
            updateVehicleTrackUI();
        }

        /**
         * Reads the cruise state with null checks: with no device state, or no cruise switch
         * value, the text is left unchanged. A switch of 0 shows off. Otherwise mode 1 shows
         * panoramic, mode 2 shows preset path and any other mode shows off, while a missing mode
         * leaves the text unchanged.
         */
        private void updateCruiseUI() {

            final CameraProperties
                    propertyValue = (CameraProperties) activity.cameraInfo.getDeviceState();
            if (propertyValue == null) {
                Logger.error(TAG, "updateCruiseModeUI, propertyValue is null");
                return;
            }

            final IntValue cruisesSwitch
                    = propertyValue.getCruisesSwitch();
            if (cruisesSwitch != null) {
                if (cruisesSwitch.getValue() != 0) {
                    final IntValue cruiseMode
                            = propertyValue.getCruiseMode();
                    if (cruiseMode == null) {
                        return;
                    }
                    switch (cruiseMode.getValue()) {
                        case 1:
                            activity.cruiseItem.setValueText(
                                    activity.getString(R.string.cruise_panoramic));
                            break;
                        case 2:
                            activity.cruiseItem.setValueText(
                                    activity.getString(R.string.cruise_preset_path));
                            break;
                        default:
                            activity.cruiseItem.setValueText(
                                    activity.getString(R.string.cruise_turn_off));
                            break;
                    }
                } else {
                    activity.cruiseItem.setValueText(
                            activity.getString(R.string.cruise_turn_off));
                }
            }
        }

        private void updateMovingTrackUI() {
            final CameraProperties
                    propertyValue = (CameraProperties) activity.cameraInfo.getDeviceState();
            // Unlike updateCruiseUI, this updater dereferences the device state without a null
            // check, so callers must make sure it is set. The same holds for the pet and vehicle
            // updaters and for updateNetworkUI.
            Log.d(TAG, "updateMovingTrackingUI: " + propertyValue.toString());

            final IntValue movingObjectTracking
                    = propertyValue.getMovingObjectTracking();
            if (movingObjectTracking != null) {
                // 1 checks the switch, 0 unchecks it, and any other value unchecks it and logs. A
                // missing value leaves the switch as it is. The pet and vehicle updaters use the
                // same mapping.
                switch (movingObjectTracking.getValue()) {
                    case 0:
                        activity.movingTrackSwitch.setChecked(false);
                        break;
                    case 1:
                        activity.movingTrackSwitch.setChecked(true);
                        break;
                    default:
                        activity.movingTrackSwitch.setChecked(false);
                        Logger.debug(TAG, "update moving tracking UI: default branch");
                }
            }
        }

        /**
         * Online with a known network type, any nonzero type shows the Wi-Fi SSID and makes the
         * item clickable; with no SSID stored, the text is empty. Type 0 shows the wired label,
         * which onClick uses to skip network settings. When the device is offline or has no type,
         * the item shows the offline text and is made clickable.
         */
        private void updateNetworkUI() {
            final CameraProperties
                    propertyValue = (CameraProperties) activity.cameraInfo.getDeviceState();

            final IntValue networkType = propertyValue.getNetworkType();
            if (activity.cameraInfo.isDeviceOnline() && networkType != null) {
                if (networkType.getValue() != 0) {
                    GenericValue<String> wifiSsid = propertyValue.getWifiSsid();
                    String ssid = (wifiSsid != null ? wifiSsid.getValue() : "");
                    activity.networkItem.setClickable(true);
                    activity.networkItem.setValueText(ssid);
                } else {
                    activity.networkItem.setValueText(
                            activity.getString(R.string.wired_network));
                }
            } else {
                /*
                 * 离线
                 */
                activity.networkItem.setClickable(true);
                activity.networkItem.setValueText(
                        activity.getString(R.string.offline));
            }
        }

        private void updatePetTrackUI() {
            final CameraProperties
                    propertyValue = (CameraProperties) activity.cameraInfo.getDeviceState();

            final IntValue petTrackingSwitch
                    = propertyValue.getPetTrackingSwitch();
            if (petTrackingSwitch != null) {

                switch (petTrackingSwitch.getValue()) {
                    case 0:
                        activity.petTrackSwitch.setChecked(false);
                        break;
                    case 1:
                        activity.petTrackSwitch.setChecked(true);
                        break;
                    default:
                        activity.petTrackSwitch.setChecked(false);
                        Logger.debug(TAG, "update pet tracking UI: default branch");
                }
            }
        }

        /**
         * Re-reads the device after a successful tracking change, so that the switches show what
         * the device reports.
         */
        private void pollTrackingState() {
            activity.loadingView.setVisibility(VISIBLE);

            // intervalRange(0, 2, 1000, 2000 ms) emits two ticks, about 1 s and 3 s after
            // subscribing, and then completes. Each tick queries the properties through
            // cameraDevice off the main thread and stores them as cameraInfo's device state.
            Observable.intervalRange(0, 2, 1000, 2000, TimeUnit.MILLISECONDS)
                    .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(Long aLong) throws Exception {
                            // An exception thrown here ends the poll through onError, which hides
                            // the loading view.
                            BasePropertyValue propertyValue = activity.cameraDevice.queryPropertyValue();
                            //更新cameraInfo的deviceState
                            activity.cameraInfo.setDeviceState(propertyValue);
                            return Observable.just(true);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean result) {
                            // Each tick refreshes the three track switches only while the screen
                            // is resumed; a tick that arrives otherwise is dropped. The loading
                            // view is still hidden on completion either way.
                            if(!isResumedState()) return;

                            Log.d(TAG, "onNext: updateTrackingUI");
                            if (result) {
                                updateMovingTrackUI();
                                updatePetTrackUI();
                                updateVehicleTrackUI();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "onError: updateTrackingUI");
                            activity.loadingView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "onComplete: updateTrackingUI");
                            activity.loadingView.setVisibility(View.INVISIBLE);
                        }
                    });
        }

        private void updateVehicleTrackUI() {
            final CameraProperties
                    propertyValue = (CameraProperties) activity.cameraInfo.getDeviceState();

            final IntValue vehicleTrackingSwitch
                    = propertyValue.getVehicleTrackingSwitch();
            if (vehicleTrackingSwitch != null) {
                switch (vehicleTrackingSwitch.getValue()) {
                    case 0:
                        activity.vehicleTrackSwitch.setChecked(false);
                        break;
                    case 1:
                        activity.vehicleTrackSwitch.setChecked(true);
                        break;
                    default:
                        activity.vehicleTrackSwitch.setChecked(false);
                        Logger.debug(TAG, "update vehicle tracking UI: default branch");
                }
            }
        }

        @Override
        public void onConfirm() {
            // Refreshes every item driven by the device state: enabled state first, then cruise,
            // network and the three track switches. The network and track updaters need a non-null
            // device state.
            applyEnabledState();
            updateCruiseUI();
            updateNetworkUI();
            updateMovingTrackUI();
            updatePetTrackUI();
            updateVehicleTrackUI();

            IotDevice iotDeviceInfo = (IotDevice)activity.cameraInfo.getIotDevice();
            // Video is hidden first and shown only when the IoT device supports the encoder and
            // the device state reports video as supported. A later call with less support
            // therefore hides it again.
            activity.videoItem.setVisibility(GONE);
            if (iotDeviceInfo != null && iotDeviceInfo.isVideoEncoderSupported()) {
                CameraProperties propertyValue = (CameraProperties) activity.cameraInfo.getDeviceState();
                if (propertyValue != null && propertyValue.getVideo() != null && propertyValue.getVideo().isSupported()) {
                    activity.videoItem.setVisibility(VISIBLE);
                }
            }
        }

        /**
         * Called with false from the activity's onDestroy.
         */
        public void setReady(boolean ready) {

            this.ready = ready;
        }

        @Override
        public void onInit() {
            // Marks the controller ready, wires the items whose actions it owns and enables the
            // track switches that onSeekEnd disabled. It then reruns the visibility pass, now that
            // the capacity request has filled in the IoT device.
            this.ready = true;

            activity.alarmSwitchItem.setOnClickListener(this);
            activity.unattendedSwitch.setOnClickListener(this);
            activity.cruiseItem.setOnClickListener(this);
            activity.storageItem.setOnClickListener(this);
            activity.passwordItem.setOnClickListener(this);
            activity.movingTrackSwitch.setOnClickListener(this);
            activity.movingTrackSwitch.setEnabled(true);
            activity.petTrackSwitch.setOnClickListener(this);
            activity.petTrackSwitch.setEnabled(true);
            activity.vehicleTrackSwitch.setOnClickListener(this);
            activity.vehicleTrackSwitch.setEnabled(true);

            refreshItemVisibility();
        }

        public boolean isReady() {
            return this.ready;
        }

        /**
         * Flips moving-object tracking between 0 and 1 through RelevanceSettingUtil's human-detect
         * prompt. On a cancel or a non-200 result it rolls back the stored value and the switch;
         * after a success it polls the device.
         */
        public void onMovingTrackClick() {
            // Without device state, no change is sent: a property request is fired with empty
            // callbacks, the switch is inverted, and the click ends there.
            if (activity.cameraInfo.getDeviceState() == null) {
                DevicePropertyManager.getInstance()
                        .requestPropertyValue(activity.cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                            @Override
                            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                            }

                            @Override
                            public void onFailed() {
                            }
                        });

                boolean enabled = activity.movingTrackSwitch.isChecked();
                activity.movingTrackSwitch.setChecked(!enabled);
                return;
            }

            final CameraProperties propertyValue
                    = (CameraProperties) activity.cameraInfo.getDeviceState();

            // Assumes the moving tracking value is present. The value read here is kept for
            // rollback.
            final int originalValue = propertyValue.getMovingObjectTracking().getValue();

            // 0 becomes 1 and any other value becomes 0; for example, an original value of 1 sends
            // 0, and an original value of 2 also sends 0.
            int newValue = (originalValue == 0 ? 1 : 0);
            // The new value is written into the shared device state before the device confirms it.
            // Every failure path below writes originalValue back.
            propertyValue.getMovingObjectTracking().setValue(newValue);


            // Shared by the prompt call and by the right-button path, so one result handler serves
            // whichever route sends the change.
            BasePanelCallback callback = new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
                
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    Logger.info(TAG, "movingTrackingViewOnClick, response:" + result);
                    // When the screen is not resumed, the result is dropped: the loading view, the
                    // stored value and the switch are all left as they are.
                    if(!isResumedState()) return;
                    activity.loadingView.setVisibility(INVISIBLE);
                    // Any code other than 200 counts as failure: the stored value returns to the
                    // original, the switch is inverted back and a failure toast is shown. On 200
                    // the device is polled twice to refresh the switches.
                    if (200 != result.getCode()) {
                        propertyValue.getMovingObjectTracking().setValue(originalValue);
                        boolean enabled = activity.movingTrackSwitch.isChecked();
                        activity.movingTrackSwitch.setChecked(!enabled);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    } else {
                        pollTrackingState();
                    }
                }
            };

            // Receives the new value, the current human-detect setting, cameraDevice, the result
            // callback and a listener for the three dialog outcomes handled below.
            RelevanceSettingUtil.promptHumanDetect(
                    activity, RelevanceSettingUtil.DetectMode.HUMAN_TRACK,
                    newValue, propertyValue.getHumanDetect(),
                    activity.cameraDevice,
                    callback,
                    new CenterDialog.CancelListener() {
                        @Override
                        public void onLeftClick(CenterDialog dialog) {
                            // Left button: the dialog is closed and the change is undone locally
                            // without contacting the device.
                            dialog.dismiss();
                            activity.loadingView.setVisibility(GONE);

                            propertyValue.getMovingObjectTracking().setValue(originalValue);
                            toggleSwitch(activity.movingTrackSwitch);
                        }

                        @Override
                        public void onRightClick(CenterDialog dialog) {
                            // Right button: sends the new value, with the current human-detect
                            // setting, through dispatchHumanDetect; the result arrives in
                            // callback.
                            dialog.dismiss();
                            RelevanceSettingUtil.dispatchHumanDetect(
                                    RelevanceSettingUtil.DetectMode.HUMAN_TRACK,
                                    newValue, propertyValue.getHumanDetect(),
                                    activity.cameraDevice,
                                    callback
                            );
                        }

                        @Override
                        public void onCancel() {
                            // Cancel undoes the change the same way as the left button, without
                            // dismissing a dialog itself.
                            activity.loadingView.setVisibility(GONE);

                            propertyValue.getMovingObjectTracking().setValue(originalValue);
                            toggleSwitch(activity.movingTrackSwitch);
                        }
                    }
            );
            // Shown once the prompt has started. The cancel paths hide it with GONE, and the
            // result handler hides it with INVISIBLE.
            activity.loadingView.setVisibility(VISIBLE);
        }

        /**
         * Runs the same toggle flow as the moving-track handler for the pet tracking switch, using
         * the pet-detect prompt. The right button sends the value straight through
         * cameraDevice.setPetTrackingSwitch with the current pet-detect setting.
         */
        public void onPetTrackClick() {
            if (activity.cameraInfo.getDeviceState() == null) {
                DevicePropertyManager.getInstance()
                        .requestPropertyValue(activity.cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                            @Override
                            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                            }

                            @Override
                            public void onFailed() {
                            }
                        });

                boolean enabled = activity.petTrackSwitch.isChecked();
                activity.petTrackSwitch.setChecked(!enabled);
                return;
            }
            
            // Shown only after the device-state check, so the early return above leaves the
            // loading view untouched.
            activity.loadingView.setVisibility(VISIBLE);

            final CameraProperties propertyValue
                    = (CameraProperties) activity.cameraInfo.getDeviceState();

            final int originalValue = propertyValue.getPetTrackingSwitch().getValue();

            int newValue = (originalValue == 0 ? 1 : 0);
            propertyValue.getPetTrackingSwitch().setValue(newValue);

            BasePanelCallback callback = new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    Logger.info(TAG, "petTrackingViewOnClick, response:" + result);
                    if(!isResumedState()) return;
                    activity.loadingView.setVisibility(INVISIBLE);
                    if (200 != result.getCode()) {
                        propertyValue.getPetTrackingSwitch().setValue(originalValue);
                        boolean enabled = activity.petTrackSwitch.isChecked();
                        activity.petTrackSwitch.setChecked(!enabled);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }else {
                        pollTrackingState();
                    }
                }
            };

            RelevanceSettingUtil.promptPetDetect(
                    activity,
                    newValue, propertyValue.getPetDetect(),
                    activity.cameraDevice,
                    callback,
                    new CenterDialog.CancelListener() {
                        @Override
                        public void onLeftClick(CenterDialog dialog) {
                            dialog.dismiss();
                            activity.loadingView.setVisibility(GONE);

                            propertyValue.getPetTrackingSwitch().setValue(originalValue);
                            toggleSwitch(activity.petTrackSwitch);
                        }

                        @Override
                        public void onRightClick(CenterDialog dialog) {
                            dialog.dismiss();
                            activity.cameraDevice.setPetTrackingSwitch(newValue, propertyValue.getPetDetect(), callback);
                        }

                        @Override
                        public void onCancel() {
                            activity.loadingView.setVisibility(GONE);

                            propertyValue.getPetTrackingSwitch().setValue(originalValue);
                            toggleSwitch(activity.petTrackSwitch);
                        }
                    }
            );
        }

        /**
         * Handles only the offline case, disabling every device-dependent item and the three track
         * switches. When the device is online it changes nothing, so items keep the enabled state
         * they already had, such as the track switches enabled in onInit.
         */
        protected void applyEnabledState() {

            if (! activity.cameraInfo.isDeviceOnline()) {

                activity.alarmSwitchItem.setEnabled(false);
                activity.cruiseItem.setEnabled(false);
                activity.storageItem.setEnabled(false);
                activity.imageItem.setEnabled(false);
                activity.timeZoneItem.setEnabled(false);
                activity.passwordItem.setEnabled(false);

                activity.cloudServiceItem.setEnabled(false);
                activity.networkItem.setEnabled(false);
                activity.videoItem.setEnabled(false);
                activity.movingTrackSwitch.setEnabled(false);
                activity.petTrackSwitch.setEnabled(false);
                activity.vehicleTrackSwitch.setEnabled(false);
                activity.simManageItem.setEnabled(false);
            }
        }

        /**
         * Runs the same toggle flow for vehicle tracking, using the vehicle-detect prompt. The
         * right button sends the value through cameraDevice.setVehicleTrackingSwitch with the
         * current vehicle-detect setting.
         */
        public void onVehicleTrackClick() {
            if (activity.cameraInfo.getDeviceState() == null) {
                DevicePropertyManager.getInstance()
                        .requestPropertyValue(activity.cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                            @Override
                            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                            }

                            @Override
                            public void onFailed() {
                            }
                        });

                boolean enabled = activity.vehicleTrackSwitch.isChecked();
                activity.vehicleTrackSwitch.setChecked(!enabled);
                return;
            }

            activity.loadingView.setVisibility(VISIBLE);

            final CameraProperties propertyValue
                    = (CameraProperties) activity.cameraInfo.getDeviceState();

            final int originalValue = propertyValue.getVehicleTrackingSwitch().getValue();

            int newValue = (originalValue == 0 ? 1 : 0);
            propertyValue.getVehicleTrackingSwitch().setValue(newValue);

            BasePanelCallback callback = new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    Logger.info(TAG, "petTrackingViewOnClick, response:" + result);
                    if(!isResumedState()) return;
                    activity.loadingView.setVisibility(INVISIBLE);
                    if (200 != result.getCode()) {
                        propertyValue.getVehicleTrackingSwitch().setValue(originalValue);
                        boolean enabled = activity.vehicleTrackSwitch.isChecked();
                        activity.vehicleTrackSwitch.setChecked(!enabled);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }else {
                        pollTrackingState();
                    }
                }
            };

            RelevanceSettingUtil.promptVehicleDetect(
                    activity, newValue,
                    propertyValue.getVehicleDetect(),
                    activity.cameraDevice,
                    callback,
                    new CenterDialog.CancelListener() {
                        @Override
                        public void onLeftClick(CenterDialog dialog) {
                            dialog.dismiss();
                            activity.loadingView.setVisibility(GONE);

                            propertyValue.getVehicleTrackingSwitch().setValue(originalValue);
                            toggleSwitch(activity.vehicleTrackSwitch);
                        }

                        @Override
                        public void onRightClick(CenterDialog dialog) {
                            dialog.dismiss();
                            activity.cameraDevice.setVehicleTrackingSwitch(newValue, propertyValue.getVehicleDetect(), callback);
                        }

                        @Override
                        public void onCancel() {
                            activity.loadingView.setVisibility(GONE);

                            propertyValue.getVehicleTrackingSwitch().setValue(originalValue);
                            toggleSwitch(activity.vehicleTrackSwitch);
                        }
                    }
            );
        }

        @Override
        public void onClick(View v) {
            // Dispatches clicks on the items wired in onInit by view identity. Most of them open
            // another screen after an analytics event, while the track switches start a change on
            // the device.
            if (activity.cruiseItem == v) {
                AnalyticsEvents.trackSkyIpcSettingCruise(activity);
                SettingCruiseActivity.start(context, activity.cameraInfo);
            } else if (activity.alarmSwitchItem == v) {
                AnalyticsEvents.trackSkyIpcSettingAlarm(activity);
                // The alarm screen depends on the device family. A device built here from
                // cameraInfo is checked for Jco first, then for Sky, and any other family is only
                // logged.
                final com.zennetra.picamera.iotdevice.IotDevice deviceInfo = IotDeviceFactory.createDevice(activity.cameraInfo);

                if (DeviceCapabilities.isJcoDevice(deviceInfo)) {
                    JSettingAlarmActivity.start(context, activity.cameraInfo);
                }

                else if (DeviceCapabilities.isSkyDevice(deviceInfo)) {

                    // For Sky devices, a known product key opens the standard alarm screen and any
                    // other key opens the enhanced one.
                    if(PicameraUtils.isKnownProductId(activity.cameraInfo.getProductKey())) {
                        SettingAlarmActivity.start(context, activity.cameraInfo);
                    }else {
                        EnhanceSettingAlarmActivity.start(context, activity.cameraInfo);
                    }

                }

                else {
                    DeviceLogger.logUnsupported(
                            TAG,
                            deviceInfo,
                            "settingAlarmSwitchView onClick"
                    );
                }
            } else if (activity.unattendedSwitch == v) {
                CloudMarketActivity.startUnattendedDevice(context, context.cameraInfo.getDeviceName());
            }if (activity.passwordItem == v) {
                SettingPasswordActivity.start(context, activity.cameraInfo);
            }
            else if (activity.storageItem == v){
                AnalyticsEvents.trackSkyIpcSettingStorage(activity);
                SettingStorageActivity.launch(context, activity.cameraInfo);
            }
            else if(activity.movingTrackSwitch == v) {
                // The analytics value is the inverse of the switch's checked state at the moment
                // of the click.
                AnalyticsEvents.trackSkyIpcSettingHumanTracking(this.activity, ! activity.movingTrackSwitch.isChecked());
                onMovingTrackClick();
            }
            if(activity.petTrackSwitch == v) {
                AnalyticsEvents.trackSkyIpcSettingPetTracking(this.activity, ! activity.petTrackSwitch.isChecked());
                onPetTrackClick();
            }
            if(activity.vehicleTrackSwitch == v) {
                // Vehicle tracking starts its toggle without sending an analytics event first.
                onVehicleTrackClick();
            }
        }
    }
}
