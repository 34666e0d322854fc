/*
 * Runs the NVR settings menu. The device is looked up by the IoT id in the intent and its capacity
 * is requested. Only on success is a SettingsController created; it wires the alarm, storage and
 * password entries and disables entries when the device is offline. The name, IPC and advanced
 * entries use the activity's own listener from initUI onward. Each resume refreshes the displayed
 * name and rechecks for an upgrade, marking the name entry with a red dot when one is available.
 */
package com.zennetra.picamera.nvrsetting.sky;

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
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.nvr.NvrDeviceCapacityV2;
import com.zennetra.picamera.nvrsetting.NvrSettingAdvanceActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingAlarmActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingDeviceInfoActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingPasswordActivity;
import com.zennetra.picamera.nvrsetting.NvrSettingStorageActivity;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SkyNvrSettingsActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = SkyNvrSettingsActivity.class.getSimpleName();
    private CommonSettingItemView nameItem = null;
    private CommonSettingItemView alarmSwitchItem = null;
    private CommonSettingItemView storageItem = null;
    private CommonSettingItemView passwordItem = null;
    private CommonSettingItemView ipcItem = null;
    private CommonSettingItemView advanceItem = null;
    private LoadingView loadingView = null;
    /**
     * Resolved from the device store in getData and read by every later step, including the
     * controller.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Null until the capacity request succeeds, so until then the alarm, storage and password
     * entries have no click listener.
     */
    private SettingsController settingsController = null;

    /**
     * Channel forwarded to the alarm and IPC screens; it is 1 when the intent lacks it, as with
     * start.
     */
    private int selectedChannel;

    /**
     * Carries no channel extra, so getData falls back to channel 1.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SkyNvrSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    public static void startWithChannel(Context context, CameraInfo cameraInfo, int channel) {
        Intent intent = new Intent(context, SkyNvrSettingsActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    private SettingsController createController(final NvrDeviceCapacityV2 deviceCapacity)
    {
        return new SettingsController(deviceCapacity);
    }

    /**
     * The controller must exist before loadDeviceProperties, whose callbacks call
     * settingsController.onConfirm. onInit attaches listeners and sets storage visibility, then
     * onConfirm applies the online check.
     */
    private void onDeviceInfoLoaded(final NvrDeviceCapacityV2 deviceCapacity)
    {
        settingsController = createController(deviceCapacity);
        settingsController.onInit();
        loadDeviceProperties();
    }

    private void requestDeviceCapacity()
    {
        // The spinner covers the capacity request and is hidden below only if the activity is
        // still alive.
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.request(cameraInfo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // The failure is logged before the destroyed check, so it is recorded even when
                // the result arrives after the screen has closed.
                if (!result)
                {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }
                // Skips view updates and controller creation once the activity has been destroyed
                // while the request ran.
                if (isDestroyed())
                {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (result)
                {
                    // The IoT device is cast to NvrDeviceCapacityV2 here, so a successful result
                    // must leave that type in cameraInfo or the cast throws.
                    onDeviceInfoLoaded((NvrDeviceCapacityV2) cameraInfo.getIotDevice());
                }
                else
                {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
    }

    private void loadDeviceProperties()
    {
        // Device state that is already known skips the property load and applies the online check
        // at once.
        if (cameraInfo.getDeviceState() != null)
        {
            loadingView.setVisibility(View.INVISIBLE);
            settingsController.onConfirm();
        }
        else
        {
            loadingView.setVisibility(View.VISIBLE);
            DevicePropertyManager.getInstance()
                    .loadProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2()
            {
                @Override
                public void onSuccess(@NonNull BasePropertyValue value)
                {
                    // onConfirm runs only on success; after onFailed the offline check is not
                    // applied and the entries keep their current enabled state.
                    settingsController.onConfirm();
                    loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed()
                {
                    Log.w(TAG, "initDevicePropertyValue() onFailed");
                    ToastUtils.show(getString(R.string.error_request_device_info));
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void checkUpgrade()
    {
        // Upgrade checks run only for playable devices; otherwise the red dot keeps whatever state
        // it last had.
        if (!cameraInfo.isPlayable())
        {
            return;
        }
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        UpgradeChecker.check(cameraInfo, new UpgradeChecker.UpgradeCallback()
        {
            @Override
            public void onMessage(final String message)
            {

            }

            @Override
            public void onResult(boolean upgradeAvailable, UpgradeInfo latestVersionInfo, UpgradeResponse upgradeResponse, ResponseData currentVersionInfo)
            {
                // The result is shown only as the red dot on the name entry; onMessage and
                // onFailure leave it unchanged.
                nameItem.setRedDotVisible(upgradeAvailable);
            }

            @Override
            public void onFailure()
            {

            }
        });
    }

    /**
     * One is created for each successful capacity load. It listens to the alarm, storage and
     * password entries, while the activity itself listens to name, IPC and advanced.
     */
    private class SettingsController implements ActionCallback, View.OnClickListener
    {
        /**
         * Both this field and hostActivity point at the enclosing activity; this one is used for
         * field access, hostActivity as the Context that launches screens.
         */
        final SkyNvrSettingsActivity activity = SkyNvrSettingsActivity.this;

        protected SkyNvrSettingsActivity hostActivity = SkyNvrSettingsActivity.this;

        private NvrDeviceCapacityV2 deviceInfo;

        public SettingsController(NvrDeviceCapacityV2 deviceInfo)
        {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void onConfirm()
        {
            // Reached from loadDeviceProperties once device state is present or has just loaded.
            disableItemsIfNotOwner();
        }

        @Override
        public void onInit()
        {
            activity.alarmSwitchItem.setOnClickListener(this);
            activity.storageItem.setOnClickListener(this);
            activity.passwordItem.setOnClickListener(this);

            // Capacity is read from cameraInfo again rather than from deviceInfo. Storage is
            // hidden only when neither hasHd nor hasTf is true; for example, hasHd false and hasTf
            // true keeps it visible.
            NvrDeviceCapacityV2 deviceCapacity = (NvrDeviceCapacityV2) activity.cameraInfo.getIotDevice();

            if (!deviceCapacity.hasHd() && !deviceCapacity.hasTf()) {
                activity.storageItem.setVisibility(View.GONE);
            } else {
                activity.storageItem.setVisibility(View.VISIBLE);
            }
        }

        protected void disableItemsIfNotOwner()
        {
            // An offline device gets its alarm, storage, password and IPC entries disabled, while
            // name and advanced stay usable; nothing here re-enables them later.
            if (!activity.cameraInfo.isDeviceOnline())
            {
                activity.alarmSwitchItem.setEnabled(false);
                activity.storageItem.setEnabled(false);
                activity.passwordItem.setEnabled(false);
                activity.ipcItem.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.view_setting_alarm_switch:
                {
                    // Passes the current channel so the alarm screen opens on it.
                    NvrSettingAlarmActivity.start(hostActivity, cameraInfo, selectedChannel);
                    break;
                }
                case R.id.view_setting_storage:
                {
                    NvrSettingStorageActivity.start(hostActivity, activity.cameraInfo);
                    break;
                }
                case R.id.view_setting_password:
                {
                    NvrSettingPasswordActivity.start(hostActivity, activity.cameraInfo);
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_setting);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the name reflects any change made while another screen was on
        // top.
        nameItem.setValueText(cameraInfo.getDisplayName());
        checkUpgrade();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);
            // The capacity request starts right after the lookup and shows the loading view from
            // initUI, so initUI must already have run.
            cameraInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            requestDeviceCapacity();
        } else {
            // With no intent, no device is looked up and no capacity request is made.
            Logger.debug(TAG, "getIntent is null");
        }
    }

    @Override
    protected void initUI() {
        nameItem = (CommonSettingItemView)findViewById(R.id.view_setting_name);
        alarmSwitchItem = (CommonSettingItemView)findViewById(R.id.view_setting_alarm_switch);
        storageItem = (CommonSettingItemView)findViewById(R.id.view_setting_storage);
        passwordItem = (CommonSettingItemView)findViewById(R.id.view_setting_password);
        ipcItem = (CommonSettingItemView)findViewById(R.id.view_setting_ipc);
        advanceItem = (CommonSettingItemView)findViewById(R.id.view_setting_advance);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        // Only these three entries get the activity as listener here; alarm, storage and password
        // get the controller later.
        nameItem.setOnClickListener(this);
        advanceItem.setOnClickListener(this);
        ipcItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.view_setting_name:
            {
                NvrSettingDeviceInfoActivity.launch(this, cameraInfo);
                break;
            }
            case R.id.view_setting_alarm_switch:
            {
                NvrSettingAlarmActivity.start(this, cameraInfo, selectedChannel);
                break;
            }
            case R.id.view_setting_ipc: {
                // The IPC screen receives the selected channel, unlike the name and advanced
                // screens.
                SkyIPCSettingActivity.start(this, cameraInfo, selectedChannel);
                break;
            }
            case R.id.view_setting_advance:
            {
                NvrSettingAdvanceActivity.start(this, cameraInfo);
                break;
            }
        }
    }
}
