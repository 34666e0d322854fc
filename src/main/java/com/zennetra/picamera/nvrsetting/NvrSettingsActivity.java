/*
 * Settings screen for one NVR device. It looks up the camera by the IoT id in the intent and
 * requests the device capacity in the background, and only after that succeeds does it bind the
 * inner presenter. The presenter first sets up the alarm, storage and password items, then, once a
 * device state is present (fetched if missing), disables items for an offline device. The activity
 * itself handles the name, advanced and IPC items, and on each resume refreshes the shown name and
 * the upgrade red dot. The channel from the intent goes to the alarm and IPC screens.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.nvr.NvrDeviceCapacityV2;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.nvrsetting.sky.SkyIPCSettingActivity;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrSettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = NvrSettingsActivity.class.getSimpleName();

    private CommonSettingItemView nameItem = null;
    private CommonSettingItemView alarmSwitchItem = null;
    private CommonSettingItemView storageItem = null;
    private CommonSettingItemView passwordItem = null;
    private CommonSettingItemView ipcItem = null;
    private CommonSettingItemView advanceItem = null;
    private LoadingView loadingView = null;

    /**
     * Resolved from the device store in getData; when no camera matches, the screen finishes
     * before anything else uses it.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Null until the capacity request succeeds, so until then taps on the alarm, storage and
     * password items do nothing, because they have no listener yet.
     */
    private SettingsPresenter presenter = null;
    /**
     * Taken from the intent in getData, and 1 when the intent carries no channel extra.
     */
    private int selectedChannel;

    private SettingsPresenter createPresenter(NvrDeviceCapacityV2 device) {
        return new SettingsPresenter(device);
    }

    /**
     * Only the IoT id is passed, so the screen falls back to channel 1.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    public static void startWithChannel(Context context, CameraInfo cameraInfo, int channel) {
        Intent intent = new Intent(context, NvrSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    /**
     * Order matters here. onInit wires the click listeners and storage visibility first, then
     * the property step may disable items for an offline device.
     */
    private void bindPresenter(NvrDeviceCapacityV2 device) {
        presenter = createPresenter(device);
        presenter.onInit();
        initDeviceProperties();
    }

    /**
     * The result is handled on the main thread. If the screen is destroyed, it returns before
     * hiding the loading view, and no presenter is bound.
     */
    private void loadDeviceInfo() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity request runs on the io scheduler and emits a single Boolean.
        CapacityRequester.requestDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // The failure is logged before the destroyed check, so it is recorded even
                        // when the screen is already gone.
                        if (!result) {
                            Logger.warn(logTag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (result) {
                            // The cast relies on the device that the capacity request stored in
                            // cameraInfo being an NvrDeviceCapacityV2.
                            bindPresenter((NvrDeviceCapacityV2) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * If a device state is already cached, the presenter is confirmed at once. Otherwise the
     * property values are fetched first and onConfirm runs only on success, so after a failed
     * fetch the offline check never runs and every item stays enabled.
     */
    private void initDeviceProperties() {
        if (cameraInfo.getDeviceState() != null) {
            loadingView.setVisibility(View.INVISIBLE);
            presenter.onConfirm();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            DevicePropertyManager.getInstance().requestPropertyValue(this.cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                @Override
                public void onSuccess(@NonNull BasePropertyValue basePropertyValue) {
                    presenter.onConfirm();
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed() {
                    Log.w(logTag, "initDevicePropertyValue() onFailed");
                    ToastUtils.show(getString(R.string.error_request_device_info));
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Skipped when the camera is not playable. For hosts where isNvrDeviceType22 is true the dot
     * is always hidden without a check. Other hosts ask UpgradeChecker and show the dot only when
     * hasUpgrade is true; on failure the dot keeps its previous state.
     */
    private void requestUpgradeSoftwareInfo() {
        if (!cameraInfo.isPlayable()) {
            return;
        }
        Logger.info(logTag, "requestUpgradeSoftwareInfo: ");
        if (PicameraUtils.isNvrDeviceType22(cameraInfo.getHostInfo())) {
            nameItem.setRedDotVisible(false);
        } else {
            UpgradeChecker.checkUpgrade(cameraInfo, new UpgradeChecker.UpgradeCallback() {
                @Override
                public void onVersion(String version) {}

                @Override
                public void onResult(boolean hasUpgrade,
                                            UpgradeInfo upgradeInfo,
                                            UpgradeResponse upgradeResponse,
                                            ResponseData gsonResponseData) {
                    nameItem.setRedDotVisible(hasUpgrade);
                }

                @Override
                public void onFailure() {}
            });
        }
    }

    /**
     * Acts as the ActionCallback for this screen: onInit must run before onConfirm. host and
     * activity both refer to the same outer activity.
     */
    private class SettingsPresenter implements ActionCallback, View.OnClickListener {

        final NvrSettingsActivity host = NvrSettingsActivity.this;
        protected NvrSettingsActivity activity = NvrSettingsActivity.this;
        private NvrDeviceCapacityV2 device;

        public SettingsPresenter(NvrDeviceCapacityV2 device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {
            disableItemsWhenOffline();
        }

        @Override
        public void onInit() {
            host.alarmSwitchItem.setOnClickListener(this);
            host.storageItem.setOnClickListener(this);
            host.passwordItem.setOnClickListener(this);

            // Reads the capacity from the camera info again rather than from the stored device,
            // using the same cast as loadDeviceInfo.
            NvrDeviceCapacityV2 capacity = (NvrDeviceCapacityV2) host.cameraInfo.getIotDevice();
            // The storage item is shown when either hasHd() or hasTf() is true. A device where
            // both are false gets GONE, which takes no layout space.
            if (capacity.hasHd() || capacity.hasTf()) {
                host.storageItem.setVisibility(View.VISIBLE);
            } else {
                host.storageItem.setVisibility(View.GONE);
            }
        }

        /**
         * This only ever disables items and never re-enables them, so a state seen once as offline
         * holds for the life of the screen. The name and advanced items are left enabled either
         * way.
         */
        protected void disableItemsWhenOffline() {
            if (!host.cameraInfo.isDeviceOnline()) {
                host.alarmSwitchItem.setEnabled(false);
                host.storageItem.setEnabled(false);
                host.passwordItem.setEnabled(false);
                host.ipcItem.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the alarm screen receives the selected channel; storage and password work on
            // the whole device.
            switch (id) {
                case R.id.view_setting_alarm_switch:
                    NvrSettingAlarmActivity.start(activity, host.cameraInfo, host.selectedChannel);
                    break;
                case R.id.view_setting_storage:
                    NvrSettingStorageActivity.start(activity, host.cameraInfo);
                    break;
                case R.id.view_setting_password:
                    NvrSettingPasswordActivity.start(activity, host.cameraInfo);
                    break;
            }
        }
    }

    /**
     * The activity listens only to the name, advanced and IPC items; the other three get the
     * presenter as their listener later, in onInit.
     */
    @Override
    protected void initUI() {
        nameItem = (CommonSettingItemView) findViewById(R.id.view_setting_name);
        alarmSwitchItem = (CommonSettingItemView) findViewById(R.id.view_setting_alarm_switch);
        storageItem = (CommonSettingItemView) findViewById(R.id.view_setting_storage);
        passwordItem = (CommonSettingItemView) findViewById(R.id.view_setting_password);
        ipcItem = (CommonSettingItemView) findViewById(R.id.view_setting_ipc);
        advanceItem = (CommonSettingItemView) findViewById(R.id.view_setting_advance);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        nameItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        ipcItem.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting);
        getData();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            // An unknown IoT id ends the screen without starting the capacity request.
            if (cameraInfo == null) {
                finish();
            } else {
                loadDeviceInfo();
            }
        } else {
            Logger.error(logTag, "getIntent is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so a display-name change made while the screen was in the
        // background shows when it returns.
        nameItem.setValueText(cameraInfo.getDisplayName());
        // The upgrade check is repeated on every resume, so the red dot follows the current state.
        requestUpgradeSoftwareInfo();
    }

    @Override
    public void onClick(View v) {
        // Handles only the three items the activity owns; the IPC screen also receives the
        // selected channel.
        int id = v.getId();
        switch (id) {
            case R.id.view_setting_name:
                NvrSettingDeviceInfoActivity.launch(this, cameraInfo);
                break;
            case R.id.view_setting_advance:
                NvrSettingAdvanceActivity.start(this, cameraInfo);
                break;
            case R.id.view_setting_ipc:
                SkyIPCSettingActivity.start(this, cameraInfo, selectedChannel);
                break;
        }
    }
}
