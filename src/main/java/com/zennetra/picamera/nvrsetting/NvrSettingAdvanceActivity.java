/*
 * Shows the advanced settings screen for one NVR device, found in the app's device store by the
 * IoT id passed in the intent. getData looks up the CameraInfo, sets which entries are visible and
 * starts a capacity request; when that request succeeds, a SettingAdvanceTask is created and the
 * device property values are loaded. Each onResume re-checks firmware: product type "03" asks the
 * device for its version and then the OTA server, and other types ask the cloud, and both paths
 * set or clear a red dot on the upgrade entry. Clicks open other settings screens or confirmation
 * dialogs, and a confirmed delete unbinds the device through IoT requests.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ota.DeviceInfo2;
import com.zennetra.picamera.bean.ota.OtaInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.SettingCoverActivity;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrDeviceCapacityV2;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.entity.HostInfo;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.network.device.SubDeviceList;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.protocol.request.UnbindRequest;
import com.zennetra.picamera.iotrequest.ota.QueryInfoByUserRequestInfo;
import com.zennetra.picamera.response.upgrade.UpgradeInfo;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.FirmwarePackage;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeWrapper;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.SignUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The PlayerEventListener callbacks serve as setup steps here: onSeekEnd binds the view fields,
 * onStopPlay attaches click listeners, onPausePlay sets visibility, onStartPlay starts the
 * capacity request, and onSeekStart does nothing.
 */
public class NvrSettingAdvanceActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener, BaseDialogFragment.DialogListener {
    private static final String TAG = NvrSettingAdvanceActivity.class.getSimpleName();

    private CommonSettingItemView2 upgradeItem;
    private CommonSettingItemView2 subDeviceUpgradeItem;
    private CommonSettingItemView2 coverItem;
    private CommonSettingItemView2 shareItem;
    private CommonSettingItemView2 shutdownItem;
    private CommonSettingItemView2 timeSettingItem;
    private Button deleteDeviceButton;
    private Button restoreFactoryButton;

    /**
     * Set in getData from the device store, and read by almost every method, including callbacks
     * that arrive later.
     */
    private CameraInfo deviceInfo;
    /**
     * Version info the device reports about itself through SK_SETTING_GET_DEVICE_INFO, filled only
     * on the product type "03" path; isOtaVersionCurrent compares it with otaInfo.
     */
    private DeviceInfo2 deviceProductInfo;
    private LoadingView loadingView = null;

    /**
     * Latest package returned by the OTA server in queryNewOtaVersion; null until a successful
     * reply carries upgrade info.
     */
    private FirmwarePackage otaInfo;

    /**
     * Stays null until the capacity request succeeds, which is why onDestroy checks it before use.
     */
    private SettingAdvanceTask deviceTask = null;
    private DeleteDialogFragment deleteDialog;
    /**
     * Kept as a field so the factory reset callback can dismiss it after a successful reset.
     */
    private BottomDialog restoreDialog;

    /**
     * Runs on a new thread because latch.await blocks until every child unbind request has
     * finished, and that wait must stay off the main thread.
     */
    private void unbindSubDevices() {
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> iotIdList = new ArrayList<>();
                // Child cameras cached on the CameraInfo are used first; only when none are cached
                // are the children listed remotely with the NVR's IoT id and 64.
                if (deviceInfo.getChildCameras() == null || deviceInfo.getChildCameras().size() == 0) {
                    List<DeviceSummary> subDeviceList = SubDeviceList.listSubDevices(deviceInfo.getDeviceIotId(), 64);
                    if (subDeviceList != null && !subDeviceList.isEmpty()) {
                        for (DeviceSummary item : subDeviceList) {
                            iotIdList.add(item.getIotId());
                        }
                    }
                } else {
                    SparseArray<CameraInfo> cameraInfoArrays = deviceInfo.getChildCameras();
                    // SparseArray keys can be sparse, so entries are walked by index and fetched
                    // by keyAt; null entries are skipped and add no id.
                    for (int i = 0; i < cameraInfoArrays.size(); i++) {
                        CameraInfo item = cameraInfoArrays.get(cameraInfoArrays.keyAt(i));
                        if (item != null) {
                            iotIdList.add(item.getDeviceIotId());
                        }
                    }
                }

                if (!iotIdList.isEmpty()) {
                    int count = iotIdList.size();
                    // The latch starts at the number of ids, and each UnbindCallback counts down
                    // once. For example, three children give a count of 3, and await returns after
                    // the third response, failure or timeout.
                    final CountDownLatch latch = new CountDownLatch(count);
                    for (int j = 0; j < iotIdList.size(); j++) {
                        // Each request is sent without waiting for the one before, so the child
                        // unbinds run at the same time.
                        unbindSubDevice(iotIdList.get(j), latch);
                    }
                    try {
                        latch.await();
                        Logger.info(TAG, "unbind sub device finish, unbind NVR device");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "unbindSubDevice:" + e.toString());
                    }
                }

                // Reached in every case, including when no children were found, so the NVR itself
                // is always unbound last.
                unbindNvrDevice();
            }
        }).start();
    }

    private SettingAdvanceTask createDeviceTask(NvrDeviceCapacityV2 result) {
        return new SettingAdvanceTask(result);
    }

    /**
     * Only the IoT id is put in the intent; getData resolves the full CameraInfo from the device
     * store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingAdvanceActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Every outcome (response, failure or timeout) counts the shared latch down exactly once, so
     * unbindSubDevices resumes once every request has ended, whether it succeeded or not.
     */
    private class UnbindCallback implements ResponseCallback<UnbindRequest, Object> {
        private String unbindDeviceId;
        private CountDownLatch latch;

        public UnbindCallback(String iotId, CountDownLatch cdl) {
            unbindDeviceId = iotId;
            latch = cdl;
        }

        @Override
        public boolean isMainThreadCallback() {
            // Callbacks are delivered off the main thread; they only log and count down, so they
            // never touch views.
            return false;
        }

        @Override
        public Class<Object> getResponseClass() {
            return Object.class;
        }

        @Override
        public void onTimeout(final ApiRequest<UnbindRequest> request) {
            Logger.warn(TAG, "unbind time out:" + unbindDeviceId);
            latch.countDown();
        }

        @Override
        public void onResponse(final ApiRequest<UnbindRequest> request, final IoTResponse2<Object> result) {
            Logger.info(TAG, "response:" + result);
            latch.countDown();
        }

        @Override
        public void onFailure(final ApiRequest<UnbindRequest> request, final Exception e) {
            Logger.warn(TAG, "unbind failure:" + unbindDeviceId);
            latch.countDown();
        }
    }

    /**
     * Each child request has its own 5-second timeout, which bounds how long a silent device can
     * hold the latch.
     */
    private void unbindSubDevice(final String iotId, CountDownLatch cdl) {
        Logger.info(TAG, "unbindSubDevice:" + iotId);
        IoTRequestHelper helper = new IoTRequestHelper<>();
        UnbindRequest request = new UnbindRequest();
        request.setIotId(iotId);
        helper.setRequest(request).setTimeout(5000L).execute(new UnbindCallback(iotId, cdl));
    }

    /**
     * Playability decides the share, upgrade, sub-device upgrade and restore entries first. The
     * product-type checks then override that: type 03 hides restore and time setting, and type 22
     * hides both upgrade entries. Shutdown and cover are hidden in every case, so their click
     * handlers cannot be reached from this screen.
     */
    @Override
    public void onPausePlay() {
        if (deviceInfo.isPlayable()) {
            shareItem.setVisibility(View.VISIBLE);
            upgradeItem.setVisibility(View.VISIBLE);
            subDeviceUpgradeItem.setVisibility(View.VISIBLE);
            restoreFactoryButton.setVisibility(View.VISIBLE);
        } else {
            shareItem.setVisibility(View.GONE);
            upgradeItem.setVisibility(View.GONE);
            subDeviceUpgradeItem.setVisibility(View.GONE);
            restoreFactoryButton.setVisibility(View.GONE);
        }
        // This check must come after the playable branch, or the playable branch would make the
        // entries it hides visible again.
        if (PicameraUtils.isNvrDeviceType03(deviceInfo.getHostInfo())) {
            restoreFactoryButton.setVisibility(View.GONE);
            timeSettingItem.setVisibility(View.GONE);
        } else if (PicameraUtils.isNvrDeviceType22(deviceInfo.getHostInfo())) {
            upgradeItem.setVisibility(View.GONE);
            subDeviceUpgradeItem.setVisibility(View.GONE);
        }
        shutdownItem.setVisibility(View.GONE);
        coverItem.setVisibility(View.GONE);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + deviceId);
            deviceInfo = App.getInstance().getDeviceStore().findCamera(deviceId);
            onPausePlay();
            onSeekStart();
            // The loading view appears here until the capacity result arrives on the main thread.
            onStartPlay();

            updateCoverOptionText();
        }
    }

    /**
     * Created once the device capacity request has succeeded.
     */
    private class SettingAdvanceTask implements ActionCallback, View.OnClickListener {
        /**
         * Set true by onInit in startDeviceTask and cleared in onDestroy.
         */
        private boolean running = false;
        /**
         * Holds the enclosing activity instance.
         */
        protected NvrSettingAdvanceActivity activityRef = NvrSettingAdvanceActivity.this;

        private NvrDeviceCapacityV2 device;

        public SettingAdvanceTask(NvrDeviceCapacityV2 device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {

        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void onInit() {
            running = true;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onStartPlay() {
        requestDeviceCapacity();
    }

    @Override
    public void onStopPlay() {
        coverItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        upgradeItem.setOnClickListener(this);
        subDeviceUpgradeItem.setOnClickListener(this);
        shutdownItem.setOnClickListener(this);
        timeSettingItem.setOnClickListener(this);
        restoreFactoryButton.setOnClickListener(this);
        deleteDeviceButton.setOnClickListener(this);
        // The infrared entry has no field; it is looked up here only to attach the shared click
        // handler.
        findViewById(R.id.view_setting_infrared).setOnClickListener(this);
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        coverItem = (CommonSettingItemView2) findViewById(R.id.view_setting_cover_picture);
        upgradeItem = (CommonSettingItemView2) findViewById(R.id.view_check_new_version);
        subDeviceUpgradeItem = (CommonSettingItemView2) findViewById(R.id.view_sub_device_upgrade);
        shareItem = (CommonSettingItemView2) findViewById(R.id.view_share_device);
        shutdownItem = (CommonSettingItemView2) findViewById(R.id.view_shutdown_setting);
        timeSettingItem = (CommonSettingItemView2) findViewById(R.id.view_time_setting);
        deleteDeviceButton = (Button) findViewById(R.id.view_delete_device);
        restoreFactoryButton = (Button) findViewById(R.id.view_restore_factory);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: " + v);
        switch (v.getId()) {
            case R.id.view_setting_cover_picture:
                SettingCoverActivity.start(this, deviceInfo);
                break;
            case R.id.view_check_new_version:
                // A local HostInfo that shadows the DeviceInfo2 field of the same name; a null
                // value logs and ignores the click.
                HostInfo deviceProductInfo = deviceInfo.getHostInfo();
                if (deviceProductInfo == null) {
                    Logger.warn(TAG, "onClick: DeviceProductInfo is null");
                    return;
                }
                // Product type "03" opens the Sky upgrade screen and every other type opens the
                // generic NVR one, which matches the "03" split in onResume.
                if ("03".equals(deviceProductInfo.getProductType())) {
                    SkyNvrSettingUpgradeActivity.start(this, deviceInfo, false);
                } else {
                    NvrSettingUpgradeActivity.start(this, deviceInfo, false);
                }
                break;
            case R.id.view_setting_infrared:
                NvrSettingInfraredActivity.start(this, deviceInfo);
                break;
            case R.id.view_share_device:
                FriendShareActivity.start(this, deviceInfo);
                break;
            case R.id.view_sub_device_upgrade:
                NVRSubDeviceUpgradeActivity.start(this, deviceInfo);
                break;
            case R.id.view_shutdown_setting:
                NvrSettingRebootActivity.start(this, deviceInfo);
                break;
            case R.id.view_time_setting:
                NvrSettingTimeSettingActivity.start(this, deviceInfo);
                break;
            case R.id.view_restore_factory:
                showRestoreDialog();
                break;
            case R.id.view_delete_device:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call binds the view fields.
        setContentView(R.layout.activity_nvr_setting_advance);
        getData();
    }

    @Override
    protected void onDestroy() {
        // Only the task's flag is cleared; the pending capacity subscription and IoT callbacks are
        // not cancelled, which is why those callbacks check isDestroyed or isStartedState.
        if (deviceTask != null) {
            deviceTask.setRunning(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The upgrade dot is refreshed each time the screen resumes, but only for playable
        // devices, the same ones whose upgrade entry onPausePlay shows.
        if (deviceInfo.isPlayable()) {
            HostInfo hostInfo =  deviceInfo.getHostInfo();
            if (hostInfo != null && "03".equals(hostInfo.getProductType())) {
                requestDeviceInfo();
            } else {
                requestUpgradeSoftwareInfo();
            }
        }
        // Re-reads the cover info on every resume, so a change made on another screen appears when
        // this one returns.
        updateCoverOptionText();
    }

    // 先获取设备当前版本信息，获取到之后才能查询设备有无新升级版本
    public void requestDeviceInfo() {
        String command = CommandBuilder.build("SK_SETTING_GET_DEVICE_INFO");
        // A null device from the factory skips the version check, and the upgrade dot keeps its
        // current state.
        IotDevice iotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(deviceInfo);
        if (iotDevice != null) {
            iotDevice.sendCommand(command, new ObjectPanelCallback<DeviceInfo2>() {

                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<DeviceInfo2> response) {
                    // If the command is not answered or cannot be parsed, nothing happens and
                    // deviceProductInfo keeps its old value.
                    if (response.isResponseReceived() && response.isParseSuccess()) {
                        deviceProductInfo = response.getData();
                        // Playability is checked again because the reply arrives some time after
                        // the request was sent.
                        if (deviceInfo.isPlayable()) {
                            OtaInfo info = new OtaInfo();
                            info.setDeviceInfo(deviceProductInfo);
                            queryNewOtaVersion(info);
                        }
                    }
                }

                @Override
                public Class<DeviceInfo2> getDataClass() {
                    return DeviceInfo2.class;
                }
            });
        }
    }

    /**
     * The task is created and marked running through onInit, and only then are property values
     * loaded. onDestroy later clears the running flag.
     */
    private void startDeviceTask(NvrDeviceCapacityV2 capacity) {
        deviceTask = createDeviceTask(capacity);
        deviceTask.onInit();
        initDevicePropertyValue();
    }

    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and the result arrives on the main thread. Failures
        // are logged even when the activity is destroyed, but views are only touched until it is
        // destroyed.
        CapacityRequester.requestCapacity(deviceInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                if (!result) {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                }
                // The loading view stays visible if the activity is destroyed when the
                // result arrives.
                if (isDestroyed()) return;
                loadingView.setVisibility(View.INVISIBLE);
                if (result) {
                    // The capacity object is read from deviceInfo; the observable's value only
                    // reports whether the request succeeded.
                    startDeviceTask((NvrDeviceCapacityV2) deviceInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
    }

    private void initDevicePropertyValue() {
        // A cached device state skips the network request, and the task is confirmed at once.
        if (deviceInfo.getDeviceState() != null) {
            loadingView.setVisibility(View.INVISIBLE);
            deviceTask.onConfirm();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestPropertyValue(deviceInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue state) {
                deviceTask.onConfirm();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Returns false while either side is missing, so a reply that comes before the device's own
     * version is known is treated as a new version. TextUtils.equals treats two null versions as
     * equal, and "1.2.0" against "1.2.0" gives true.
     */
    private boolean isOtaVersionCurrent() {
        if (deviceProductInfo == null || otaInfo == null) {
            return false;
        }
        return TextUtils.equals(otaInfo.getVersion(), deviceProductInfo.getVersion());
    }

    private void updateCoverOptionText() {
        // Cover type 1 shows the custom text, and types 0, 2 and 3 show the default text. Any
        // other type, or missing cover info, leaves the existing option text unchanged.
        DeviceEntity deviceEntity = deviceInfo.getCoverInfo();
        if (deviceEntity != null) {
            switch (deviceEntity.getCoverType()) {
                case 1:
                    coverItem.setOptionText(getString(R.string.custom_cover));
                    break;
                case 2:
                case 3:
                    coverItem.setOptionText(getString(R.string.default_cover));
                    break;
                case 0:
                    coverItem.setOptionText(getString(R.string.default_cover));
                    break;
                default:
                    break;
            }
        }
    }

    private void requestUpgradeSoftwareInfo() {
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        IoTRequestHelper helper = new IoTRequestHelper<>();
        QueryInfoByUserRequestInfo upgradeRequest = new QueryInfoByUserRequestInfo();
        upgradeRequest.setIotId(deviceInfo.getDeviceIotId());
        // Only a code 200 reply changes the upgrade dot. Timeouts, failures and other codes are
        // ignored, so the dot keeps whatever state it had.
        helper.setRequest(upgradeRequest).execute(new ResponseCallback<QueryInfoByUserRequestInfo, UpgradeInfo>() {
            @Override
            public boolean isMainThreadCallback() {
                return true;
            }

            @Override
            public Class<UpgradeInfo> getResponseClass() {
                return UpgradeInfo.class;
            }

            @Override
            public void onTimeout(ApiRequest<QueryInfoByUserRequestInfo> request) {
            }

            @Override
            public void onResponse(ApiRequest<QueryInfoByUserRequestInfo> request, IoTResponse2<UpgradeInfo> result) {
                // Drops replies that arrive after the activity has left the started state, so
                // hidden or destroyed views are not updated.
                if (!isStartedState()) return;
                if (result.getCode() == 200) {
                    UpgradeInfo info = result.getData();
                    // Matching current and latest versions clear the dot; any difference,
                    // including one side being null, adds the red dot with padding.
                    if (TextUtils.equals(info.getCurrentVersion(), info.getLatestVersion())) {
                        upgradeItem.setMainTitleDrawables(null, null, null, null);
                    } else {
                        upgradeItem.setMainTitleDrawables(null, null, getResources().getDrawable(R.drawable.upgrade_red_dot), null);
                        upgradeItem.setMainTitleDrawablePad(getResources().getDimensionPixelOffset(R.dimen.lazydimen_10));
                    }
                    upgradeItem.postInvalidate();
                }
            }

            @Override
            public void onFailure(ApiRequest<QueryInfoByUserRequestInfo> request, Exception e) {
            }
        });
    }

    private void restoreFactory() {
        // A null device from the factory means no reset is sent and the user gets no feedback.
        NvrIotDevice iotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(deviceInfo);
        if (iotDevice != null) {
            iotDevice.factoryReset(new ResultCommand() {
                @Override
                public boolean isCallbackOnUiThread() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!isStartedState()) return;
                    // An unanswered command gets the network timeout message; an answered command
                    // with no result or a failed result gets the failure message.
                    if (response.isResponseReceived()) {
                        JcpResult res = response.getData();
                        if (res != null && res.isSuccess()) {
                            restoreDialog.dismiss();
                            ToastUtils.show(getString(R.string.restore_factory_success));
                            // After a successful reset, control returns to the home screen.
                            HomeActivity.launchWithCamera(NvrSettingAdvanceActivity.this, false);
                        } else {
                            ToastUtils.show(getString(R.string.restore_factory_failed));
                        }
                    } else {
                        ToastUtils.show(getString(R.string.request_timeout_please_check_your_network));
                    }
                }
            });
        }
    }

    private void showDeleteDialog() {
        deleteDialog = new DeleteDialogFragment();
        // The activity itself is the listener, so confirming this dialog runs onConfirmClick
        // below.
        deleteDialog.setListener(this);
        deleteDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "deleteDialog");
    }

    private void showRestoreDialog() {
        restoreDialog = new BottomDialog().setTitle(getString(R.string.restore_factory_setting))
                .setConfirmText(getString(R.string.confirm))
                .setContentText(getString(R.string.restore_factory_setting_hint))
                .setCancelText(getString(R.string.cancel));
        restoreDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirmClick(BaseDialogFragment dialog) {
                // The dialog is dismissed before the reset command is sent, so it does not stay
                // open during the round trip.
                dialog.dismiss();
                restoreFactory();
            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {
                Logger.info(TAG, "restoreDialog onCancel");
            }
        });
        restoreDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    private void unbindNvrDevice() {
        loadingView.setVisibility(View.VISIBLE);
        // The NVR is unbound by the id from its AliDeviceInfo, not by getDeviceIotId, which the
        // child and upgrade requests use.
        final String iotId = deviceInfo.getAliDeviceInfo().getIotId();
        IoTRequestHelper helper = new IoTRequestHelper<>();
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setIotId(iotId);
        // The NVR unbind allows 10 seconds, twice the per-child timeout, and its callbacks run on
        // the main thread so they can update views.
        helper.setRequest(unbindRequest).setTimeout(10000L).execute(new ResponseCallback<UnbindRequest, Object>() {
            @Override
            public boolean isMainThreadCallback() {
                return true;
            }

            @Override
            public Class<Object> getResponseClass() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<UnbindRequest> request) {
                if (!isStartedState()) return;
                ToastUtils.show(getString(R.string.unbind_failure));
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ApiRequest<UnbindRequest> request, IoTResponse2<Object> result) {
                if (!isStartedState()) return;
                // Success waits 3 seconds before navigating, with the loading view still visible;
                // any other code shows the server's message and hides the loader.
                if (result.getCode() == 200) {
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getString(R.string.unbind_success));
                            // The device's unread count is removed before the broadcast, so
                            // receivers that recount see a total without this device.
                            MessageUnreadCounter.getInstance().remove(iotId);
                            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT"));
                            // Home is launched with the base context and true, and this screen
                            // then finishes unless it is already finishing.
                            HomeActivity.launchWithCamera(getBaseContext(), true);
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, 3000L);
                } else {
                    ToastUtils.show(result.getMessage());
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(ApiRequest<UnbindRequest> request, Exception e) {
                if (!isStartedState()) return;
                ToastUtils.show(getString(R.string.unbind_failure));
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onConfirmClick(BaseDialogFragment dialog) {
        dialog.dismiss();
        // A playable device is unbound directly. Otherwise its children are unbound first on a
        // worker thread, and the NVR is unbound once all of them have ended.
        if (deviceInfo.isPlayable()) {
            unbindNvrDevice();
        } else {
            unbindSubDevices();
        }
    }

    @Override
    public void onCancelClick(BaseDialogFragment dialog) {

    }

    /**
     * Serializes the OtaInfo to JSON with Gson, Base64-encodes it and signs that text with an MD5
     * through SignUtils, then sends both the signature and the encoded data to the OTA check
     * endpoint.
     */
    public void queryNewOtaVersion(OtaInfo ota) {
        if (ota == null) {
            Logger.warn(TAG, "queryNewOtaVersion: current ota info is null.");
            return;
        }

        // getBytes uses the platform default charset, and Base64.DEFAULT wraps long output and
        // ends it with a newline; the signature below is computed over this exact string.
        String dataJson = Base64.encodeToString((new Gson().toJson(ota)).getBytes(), Base64.DEFAULT);
        String data = SignUtils.getMd5(dataJson, "<ota-sign-key>");
        RetrofitProvider.getOtaApi().checkNewVersion(data, dataJson).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<UpgradeResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(UpgradeResponse value) {
                        // Result code 0 is success. A successful reply with no wrapper or upgrade
                        // info logs and returns without touching the dot, while a non-zero code
                        // clears it.
                        if (value.getResultCode() == 0) {
                            UpgradeWrapper upgradeWrapper = value.getData();
                            if (upgradeWrapper == null || upgradeWrapper.getUpgradeInfo() == null) {
                                Logger.warn(TAG, "onNext: new ota version info get failure.");
                                return;
                            }

                            otaInfo = upgradeWrapper.getUpgradeInfo();
                            // When the versions match, any dot already set is cleared before the
                            // method returns.
                            if(isOtaVersionCurrent()) {
                                upgradeItem.setMainTitleDrawables(null, null, null, null);
                                upgradeItem.postInvalidate();
                                return;
                            }

                            Logger.info(TAG, "onNext: has a new version");
                            upgradeItem.setMainTitleDrawables(null, null, getResources().getDrawable(R.drawable.upgrade_red_dot), null);
                            upgradeItem.setMainTitleDrawablePad(getResources().getDimensionPixelOffset(R.dimen.lazydimen_10));
                        } else {
                            upgradeItem.setMainTitleDrawables(null, null, null, null);
                        }
                        upgradeItem.postInvalidate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors are only printed, so the upgrade dot keeps its
                        // previous state.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
