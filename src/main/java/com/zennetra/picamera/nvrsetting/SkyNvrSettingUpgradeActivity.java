/*
 * Shows an NVR device's current firmware version, checks whether a newer firmware package exists,
 * and lets the user start and follow an over-the-air upgrade. The upgradeState field drives the
 * single confirm button: CONFIRM starts an upgrade, RECHECK repeats the version check, and
 * UPGRADING means a 1.5-second polling loop is running. Control goes from getData to
 * checkNewVersion; a pending package leads to queryOtaStatus, and device status 1 or a successful
 * upgrade command leads to pollUpgradeProgress. While polling, checkNewVersion(false) runs every
 * third tick so that newVersion is refreshed and the finish can be detected.
 */
package com.zennetra.picamera.nvrsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.data.NvrPropertyValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.skyhttp.model.FirmwarePackage;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeWrapper;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.UpgradeStatusView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SkyNvrSettingUpgradeActivity extends BaseActivity
        implements MessageHandler.HandlerCallback, View.OnClickListener {
    private static final String TAG = SkyNvrSettingUpgradeActivity.class.getSimpleName();
    /**
     * Resolved in getData from the app's device store by the "extra_iot_id" extra.
     */
    private CameraInfo device;

    private MessageHandler clientHelper; // 消息处理

    private CommonSettingItemView3 currentVersionView;                     // 当前版本
    private CommonSettingItemWithHintView newVersionView;    // 新版本
    private TextView confirmButton;                                  // 当前的状态，升级，更新中，重新检查
    private RelativeLayout newestHintLayout;               // 最新根提示
    private UpgradeStatusView upgradeStatusView;           // 升级状态
    private ImageView upgradeAnimView;                     // 升级动画
    private TextView upgradeStateHint;    // 升级状态文字提示

    private NvrIotDevice iotDevice;
    /**
     * Despite its name, holds the version the device currently reports, set by onCurrentVersion;
     * it is compared against the package version to decide whether the upgrade is done.
     */
    private String newVersion; // 设备当前版本
    /**
     * Latest package returned by the last successful check; null until a check returns one.
     */
    private FirmwarePackage newVersionInfo;

    /**
     * Passes only the iot id, so the "extra_upgrade_auto" flag reads as false and no upgrade
     * starts automatically.
     */
    public static void startForResult(Activity context, CameraInfo device, int reqCode) {
        Intent intent = new Intent(context, SkyNvrSettingUpgradeActivity.class);
        Logger.info(TAG, "start: " + device.getDeviceIotId());
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * With upgradeAtOnce true, getData sends the upgrade command right after starting the first
     * version check, without waiting for its result.
     */
    public static void start(Context context, CameraInfo device, boolean upgradeAtOnce) {
        Intent intent = new Intent(context, SkyNvrSettingUpgradeActivity.class);
        Logger.info(TAG, "start: " + device.getDeviceIotId());
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        intent.putExtra("extra_upgrade_auto", upgradeAtOnce);
        context.startActivity(intent);
    }

    /**
     * Stays null until a check, status query or upgrade reply sets it; onClick ignores the button
     * while it is null.
     */
    private UpgradeState upgradeState;
    private enum  UpgradeState {
        CONFIRM,// 显示 confirm
        RECHECK,// 显示 recheck
        UPGRADING,// 显示 upgrading
    }
    /**
     * Used only after a failed upgrade command. CONFIRM and RECHECK set the button text, while
     * UPGRADING would keep the old text. Every call shows the failure status image and text, so it
     * should not be used for a state that is not a failure.
     */
    private void showUpgradeState(UpgradeState upgradeState) {
        this.upgradeState = upgradeState;
        if (upgradeState == UpgradeState.CONFIRM) {
            confirmButton.setText(getString(R.string.confirm_upgrade));
        } else if (upgradeState == UpgradeState.RECHECK) {
            confirmButton.setText(getString(R.string.recheck_upgrade));
        }
        confirmButton.setVisibility(View.VISIBLE);
        upgradeAnimView.setVisibility(View.GONE);
        upgradeStateHint.setVisibility(View.GONE);
        upgradeStatusView.setVisibility(View.VISIBLE);
        upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
        upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed));
    }

    /**
     * Only NVR devices get a version check; any other device type shows a toast and closes the
     * screen.
     */
    private void checkDeviceType() {
        if (device.isNvrDevice()) {
            checkNewVersion(true);
        } else {
            ToastUtils.show(getString(R.string.device_type_not_match));
            finish();
        }
    }

    private void initExtras() {

    }

    @Override
    protected void initUI() {
        initViews();
        initListeners();
    }

    private void initData() {

    }

    private void initListeners() {

    }

    /**
     * The button first reads "recheck", but clicks do nothing until upgradeState has been set.
     */
    private void initViews() {
        currentVersionView = findViewById(R.id.view_current_version);
        newVersionView = findViewById(R.id.view_new_version);
        confirmButton = findViewById(R.id.view_confirm);
        newestHintLayout = findViewById(R.id.layout_hint_newest);
        upgradeStatusView = findViewById(R.id.view_upgrade_status);
        upgradeAnimView = findViewById(R.id.view_upgrade_anim);
        upgradeStateHint = findViewById(R.id.view_upgrade_state_hint);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(R.string.recheck_upgrade);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * iotDevice is created only for NVR devices, so the auto-upgrade guard below checks it before
     * calling startUpgrade, which uses it directly.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + iotId);
            device = App.getInstance().getDeviceStore().getDevice(iotId);
            if (device.isNvrDevice()) {
                iotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
            }
            initData();
            initExtras();
            checkDeviceType();

            // Defaults to false when the extra is missing, as it is for startForResult.
            boolean autoUpgrade = intent.getBooleanExtra("extra_upgrade_auto", false);
            if (autoUpgrade && iotDevice != null) {
                startUpgrade();
            }
        }
    }

    /**
     * The flag is true for the first check and for user rechecks, and false for background checks
     * during polling. False suppresses the empty-version toast and keeps onFailure from resetting
     * the button while an upgrade runs.
     */
    public void checkNewVersion(boolean showCheckFailureHint) {
        UpgradeChecker.checkUpgrade(device, new UpgradeChecker.UpgradeCallback() {
            @Override
            public void onCurrentVersion(String version) {
                if (TextUtils.isEmpty(version) && showCheckFailureHint) {
                    ToastUtils.show(getString(R.string.get_new_version_failed));
                }
                // An empty version leaves the previous newVersion untouched, so a failed
                // background check cannot make the upgrade look finished.
                if (!TextUtils.isEmpty(version)) {
                    newVersion = version;
                    currentVersionView.setRightTitle(newVersion);
                }
            }

            @Override
            public void onResult(boolean isSuccess, UpgradeInfo upgradeInfo,
                           UpgradeResponse response, ResponseData responseData) {
                // If the check succeeds and the latest package is already installed, the newest
                // hint is shown and the button set to recheck, unless an upgrade is polling.
                if (isSuccess) {
                    UpgradeWrapper upgradeWrapper = response.getResult();
                    // Returning here leaves upgradeState as it was; after the first check that
                    // means null, so the button stays inert.
                    if (upgradeWrapper == null || upgradeWrapper.getFirmwarePackage() == null) {
                        Logger.warn(TAG, "onNext: new ota version info get failure.");
                        return;
                    }
                    newVersionInfo = upgradeWrapper.getFirmwarePackage();
                    // check newest version
                    boolean hasNewestVersion = isNewVersionInstalled();
                    // Not installed also covers newVersion still being null, so a pending package
                    // is shown and the device's OTA status decides between confirm and polling.
                    if (!hasNewestVersion) {
                        Logger.info(TAG, "onNext: has a new version");
                        newVersionView.setVisibility(View.VISIBLE);
                        newVersionView.setValueText(formatVersion(newVersionInfo.getPkgVersion()));
                        newVersionView.setHintText(newVersionInfo.getPkgCnDesc());
                        newestHintLayout.setVisibility(View.GONE);
                        queryOtaStatus();
                    } else if (upgradeState != UpgradeState.UPGRADING) {
                        // Reached only when not polling, so a finished upgrade is reported by the
                        // poll loop rather than here.
                        newVersionView.setVisibility(View.GONE);
                        newestHintLayout.setVisibility(View.VISIBLE);
                        upgradeState = UpgradeState.RECHECK;
                        confirmButton.setText(R.string.recheck_upgrade);
                    }
                } else if (upgradeState != UpgradeState.UPGRADING) {
                    // A failed check also shows the newest-version hint and offers a recheck,
                    // unless polling is active.
                    newVersionView.setVisibility(View.GONE);
                    upgradeState = UpgradeState.RECHECK;
                    confirmButton.setText(R.string.recheck_upgrade);
                    newestHintLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
                // Background checks during polling pass false, so a failed request does not make
                // the button reappear mid-upgrade.
                if (showCheckFailureHint) {
                    upgradeState = UpgradeState.RECHECK;
                    confirmButton.setVisibility(View.VISIBLE);
                    confirmButton.setText(R.string.recheck_upgrade);
                }
            }
        });
    }

    /**
     * Versions of four characters or fewer, and null, are returned unchanged. Longer ones get a
     * dot after each even index except the last.
     */
    protected String formatVersion(String version) {
        StringBuilder formatVersion = new StringBuilder();
        if (version != null) {
            int length = version.length();
            if (length > 4) {
                for (int i = 0; i < length; i++) {
                    formatVersion.append(version.charAt(i));
                    // Example: "10203" has length 5. A dot follows index 0 and index 2 but not
                    // index 4, the last one, giving "1.02.03".
                    if (i % 2 == 0 && i != length - 1) {
                        formatVersion.append(".");
                    }
                }
                version = formatVersion.toString();
            }
        }
        return version;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.view_confirm) {
            return;
        }
       // Blocks clicks before any check, status query or upgrade reply has chosen a state.
       if (upgradeState == null) {
            Logger.warn(TAG, "onClick: have not get any version info");
            return;
        }
       Logger.debug(TAG, "onClick: " + upgradeState);
        // There is no UPGRADING case, so a click in that state throws. This relies on the button
        // being hidden whenever polling starts.
        switch (upgradeState) {
            case CONFIRM:
                // upgrade
                startUpgrade();
                break;

            case RECHECK:
                checkNewVersion(true);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + upgradeState);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before getData because getData starts the version check and possibly
        // the upgrade, and their callbacks update views in this layout.
        super.onCreate(savedInstanceState);
        this.clientHelper = new MessageHandler(this);
        setContentView(R.layout.activity_nvr_setting_upgrade);
        getData();
    }

    // True when the device's current version equals the latest package version
    private boolean isNewVersionInstalled() {
        // The package version is formatted first so that it matches the dotted form the device
        // reports. With either side missing, the answer is false.
        if (newVersion != null && newVersionInfo != null) {
            String latestVersion = formatVersion(newVersionInfo.getPkgVersion());
            return TextUtils.equals(latestVersion, newVersion);
        }
        return false;
    }

    /**
     * Reads the device properties to learn the OTA state: 1 means upgrading and starts polling, 0
     * means ready and offers confirm, and 2 means a failed upgrade that offers confirm again. Any
     * other value changes nothing.
     */
    private void queryOtaStatus() {
        DevicePropertyManager.getInstance().getProperty(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                // The reply can arrive after the screen is closed, so views are not touched then.
                if (isDestroyed()) {
                    return;
                }
                NvrPropertyValue nvrPropertyValue = (NvrPropertyValue) propertyValue;
                if (nvrPropertyValue == null) {
                    Logger.debug(TAG, "propertyValue in null");
                    return;
                }
                IntValue otaStatus = nvrPropertyValue.getOtaStatus();
                if (otaStatus != null) {
                    Logger.info(TAG, "otaStatus:" + otaStatus.getValue());
                    // Polling keeps calling checkNewVersion, which calls back here while the
                    // package is still pending. Status 1 then hits the early return in
                    // pollUpgradeProgress instead of starting a second timer.
                    if (otaStatus.getValue() == 1) {
                        // 升级中
                        confirmButton.setVisibility(View.GONE);
                        pollUpgradeProgress();
                    } else if (otaStatus.getValue() == 0) {
                        // 显示升级的状态
                        upgradeState = UpgradeState.CONFIRM;
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(R.string.confirm_upgrade);
                        upgradeAnimView.setVisibility(View.GONE);
                        upgradeStateHint.setVisibility(View.GONE);
                    } else if (otaStatus.getValue() == 2) {
                        // Same screen as a failed or timed-out poll: a failure badge plus a
                        // confirm button so the user can retry.
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.confirm_upgrade));
                        upgradeState = UpgradeState.CONFIRM;
                        upgradeAnimView.setVisibility(View.GONE);
                        upgradeStateHint.setVisibility(View.GONE);
                        upgradeStatusView.setVisibility(View.VISIBLE);
                        upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                        upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed));
                    }
                }
            }

            @Override
            public void onFailed() {
                Logger.debug(TAG, "getProperty Failed:");
                // A failed query during polling is ignored so the upgrade display stays up;
                // otherwise the button offers a recheck and a toast reports the failure.
                if (isDestroyed() || upgradeState == UpgradeState.UPGRADING) {
                    return;
                }
                upgradeState = UpgradeState.RECHECK;
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(R.string.recheck_upgrade);
                ToastUtils.show(getString(R.string.get_new_version_failed));
            }
        });
    }
    /**
     * Guarded so that only one polling timer runs, however often the device reports status 1.
     */
    private void pollUpgradeProgress() {
        if(upgradeState == UpgradeState.UPGRADING) {
            Logger.debug(TAG, "startUpgradeProgress: has started, ignore.");
            return;
        }
        upgradeState = UpgradeState.UPGRADING;
        upgradeAnimView.setVisibility(View.VISIBLE);
        Glide.with(this).asGif().load(R.drawable.upgrade_anim)
                .into(upgradeAnimView);
        upgradeStateHint.setVisibility(View.VISIBLE);
        // The first tick, 0, fires after 1.5 seconds, and its subscription goes into the
        // activity's compositeDisposable. Example: tick 200 arrives after 201 × 1.5 = 301.5
        // seconds, which is the timeout.
        Observable.interval(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(Long tick) {
                        Logger.info(TAG, "startUpgradeProgress:" + tick);
                        // Becomes true only after a background checkNewVersion has stored a new
                        // current version equal to the formatted package version.
                        boolean hasInstallNewVersion = isNewVersionInstalled();
                        // upgrade finished
                        if (hasInstallNewVersion) {
                            upgradeAnimView.setVisibility(View.GONE);
                            upgradeStateHint.setVisibility(View.GONE);
                            newVersionView.setVisibility(View.GONE);
                            newestHintLayout.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.VISIBLE);
                            upgradeState = UpgradeState.RECHECK;
                            confirmButton.setText(getString(R.string.recheck_upgrade));
                            confirmButton.setEnabled(true);
                            // Clears every disposable in compositeDisposable, not only this timer.
                            compositeDisposable.clear();
                        // upgrade timed out
                        } else if (tick >= 200) {
                            // About five minutes without a matching version counts as a timeout,
                            // and confirm is offered again.
                            Logger.error(TAG, "startUpgradeProgress time out");
                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setText(getString(R.string.confirm_upgrade));
                            upgradeState = UpgradeState.CONFIRM;
                            upgradeAnimView.setVisibility(View.GONE);
                            upgradeStateHint.setVisibility(View.GONE);
                            upgradeStatusView.setVisibility(View.VISIBLE);
                            upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                            upgradeStatusView.setStatusHintView(getString(R.string.upgrade_timeout));
                            // Disposes only this timer, unlike the success path.
                            disposable.dispose();
                        } else if (tick > 0 && tick % 3 == 0) {
                            // Rechecks at ticks 3, 6, 9 and so on, which is every 4.5 seconds;
                            // tick 0 is skipped. False keeps failure toasts quiet.
                            checkNewVersion(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A timer error is shown as a failed upgrade and the confirm button comes
                        // back.
                        compositeDisposable.remove(disposable);
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setText(getString(R.string.confirm_upgrade));
                        upgradeState = UpgradeState.CONFIRM;
                        upgradeAnimView.setVisibility(View.GONE);
                        upgradeStateHint.setVisibility(View.GONE);
                        upgradeStatusView.setVisibility(View.VISIBLE);
                        upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                        upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed));
                    }

                    @Override
                    public void onComplete() {
                        // The interval never completes by itself, so this runs only if the stream
                        // ends some other way.
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * Uses iotDevice without a null check; callers reach it only for NVR devices, either through
     * the auto-upgrade guard or through a CONFIRM click.
     */
    public void startUpgrade() {

        String command = CommandBuilder.build("SK_SETTING_SET_UPGRADE");
        iotDevice.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<CommonResponse> getResponseClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                // A transport failure and a rejected command (below) both end in
                // showUpgradeState(CONFIRM), which shows the failure badge and allows a retry.
                if (!response.isSuccess()) {
                    Logger.warn(TAG, "onResponse: fail.");
                    // upgrade request failed
                    showUpgradeState(UpgradeState.CONFIRM);
                    return;
                }
                CommonResponse commonResponse = response.getData();

                // Only an accepted command hides the button and starts polling; an accepted
                // command with no data counts as a failure.
                if (commonResponse != null && commonResponse.isSuccess()) {
                    // upgrading
                    Log.d(TAG, "onNext: upgrade success");
                    confirmButton.setVisibility(View.GONE);
                    upgradeAnimView.setVisibility(View.VISIBLE);
                    Glide.with(SkyNvrSettingUpgradeActivity.this)
                            .asGif().load(R.drawable.upgrade_anim)
                            .into(upgradeAnimView);
                    upgradeStateHint.setVisibility(View.VISIBLE);
                    upgradeStatusView.setVisibility(View.GONE);
                    // The animation and hint are already visible, so pollUpgradeProgress mainly
                    // sets UPGRADING and starts the timer.
                    pollUpgradeProgress();

                } else {
                    Logger.warn(TAG, "onResponse:" + commonResponse);
                    // upgrade failed
                    showUpgradeState(UpgradeState.CONFIRM);
                }
            }

            @Override
            public boolean isMainThreadCallback() {
                // Asks for the reply on the main thread, since every branch above updates views.
                return true;
            }
        });
    }
}
