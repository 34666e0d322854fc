/*
 * Shows a camera's identity, network and firmware details and offers reboot, unbind, rename,
 * upgrade and network-diagnosis actions. The camera is looked up by the IoT id passed in the
 * launch intent, and `initUI` drives setup by calling the player-listener methods in a fixed
 * order: bind views, fill cached values and build dialogs, then request capacity. When the
 * capacity request succeeds, a `DeviceInfoRefresher` is created, device properties are loaded, and
 * its `onConfirm` fills IP, serial, SIM, signal and firmware rows. `onResume` repeats the cached
 * fill, checks for firmware updates, and re-runs `onConfirm` once a refresher exists.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.aiot.lv.netdetect.DevNetDetectManager;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.QueryWirelessQuality;
import com.zennetra.picamera.bean.SimCardInfo;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.iotrequest.ota.QueryInfoByUserRequestInfo;
import com.zennetra.picamera.protocol.request.UnbindRequest;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.response.upgrade.UpgradeInfo;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SignalItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Serves as its own click listener for the delete, reboot, firmware and diagnosis buttons. It is
 * also the dialog listener of the delete dialog, whose `onShow` callback performs the unbind. The
 * `PlayerEventListener` callbacks are not tied to playback here; `initUI` calls them one after
 * another as setup steps.
 */
public class SettingDeviceInfoActivity extends BaseActivity implements View.OnClickListener, PlayerEventListener, BaseDialogFragment.DialogListener {
    private static final String TAG = SettingDeviceInfoActivity.class.getSimpleName();

    /**
     * Looked up from the app's device store by the intent's IoT id in `getData`, and read by
     * nearly every method afterwards.
     */
    private CameraInfo cameraInfo;
    /**
     * Built by `IotDeviceFactory` from `cameraInfo`; `DeviceInfoRefresher` casts it to
     * `DeviceProperties` for firmware and signal queries.
     */
    private IotDevice iotDevice;
    private CommonSettingItemView3 deviceNameView;
    private CommonSettingItemView3 deviceModelView;
    private CommonSettingItemView3 modelView;
    private CommonSettingItemView3 insideModelView;
    private CommonSettingItemView3 firmwareVersionView;
    private CommonSettingItemView3 ipAddressView;
    private CommonSettingItemView3 deviceSnView;
    private CommonSettingItemView3 iccidView;
    private CommonSettingItemView3 imeiView;

    private SignalItemView wifiSignalView;
    private SignalItemView cellularSignalView;

    private CommonSettingItemView2 settingNameView;
    private TextView confirmButton;
    private TextView actionButton;
    private TextView netDiagnoseButton;
    private ConfirmDialog rebootDialog;
    private DeleteDialogFragment deleteDialog;
    /**
     * Stays null until `requestDeviceCapacity` succeeds, so `onResume` and the reboot listener
     * test it before use.
     */
    private DeviceInfoRefresher refresher = null;
    /**
     * Bound in `onSeekEnd`; shown while the capacity or property requests run, and hidden by their
     * callbacks only if the activity is still started.
     */
    private LoadingView loadingView = null;

    /**
     * Every refresher is an inner-class instance, so it reads the activity's views and
     * `cameraInfo` directly; the argument only decides SIM row visibility in `onInit`.
     */
    private DeviceInfoRefresher createRefresher(com.zennetra.picamera.iotdevice.control.IotDevice info) {
        return new DeviceInfoRefresher(info);
    }

    /**
     * Only the IoT id travels in the intent, so the camera must already be in the app's device
     * store, where `getData` looks it up again.
     */
    public static void start(Context context,CameraInfo cameraInfo) {
        Intent intent=new Intent(context,SettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id",cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Order matters: `onInit` sets ICCID/IMEI visibility, then `loadDeviceProperty` fetches
     * properties whose success callback calls this refresher's `onConfirm`.
     */
    private void refreshDevice(com.zennetra.picamera.iotdevice.control.IotDevice iotDeviceInfo) {
        refresher = createRefresher(iotDeviceInfo);
        refresher.onInit();
        loadDeviceProperty();
    }

    // Inserts a dot after every even-indexed character of undotted strings longer than four
    // characters ("10203" shows as "1.02.03"); a version that has its dots is shown as it is.
    private static String formatDotted(String src) {
        StringBuilder stringBuilder = new StringBuilder();
        // A null version passes through as null, and a string of four or fewer characters, such as
        // "1020", is returned unchanged.
        if (src != null) {
            int srcLen = src.length();
            if (srcLen > 4 && src.indexOf('.') < 0) {
                for (int i = 0; i < srcLen; i++) {
                    stringBuilder.append(src.charAt(i));
                    if (i % 2 == 0 && i != (srcLen - 1)) {
                        stringBuilder.append(".");
                    }
                }
                src = stringBuilder.toString();
            }
        }
        return src;
    }

    /**
     * Without a camera there is no IoT id to ask about, so the button simply keeps its layout
     * visibility.
     */
    private void checkNetDetectSupport() {
        if(cameraInfo == null) {
            Logger.error(TAG, "camera is null");
            return;
        }
        DevNetDetectManager.getInstance().checkDevNetDetectSupport(cameraInfo.getDeviceIotId(), new DevNetDetectManager.DevSupportCallback() {
            @Override
            public void onFail(int i, String s) {
                Logger.error(TAG, "checkDevNetDetectSupport faile:" + s + ", i:" + i);
            }

            @Override
            public void onSuccess(boolean supported) {
                Logger.info(TAG, "checkDevNetDetectSupport:" + supported + ", camera is online:" + cameraInfo.isDeviceOnline());
                // The button is only ever made visible here, when detection is supported and the
                // camera is online; nothing hides it again later.
                if (supported && cameraInfo.isDeviceOnline()) {
                    // The support callback is not guaranteed to arrive on the main thread, so the
                    // view change is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netDiagnoseButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs from `onStartPlay`, the last step of `initUI`. The subscription is registered through
     * `addDisposable`, so the activity's disposables hold it.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester
                .requestDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(!aBoolean) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The failure is logged even when the screen has gone, but the UI is only
                        // touched while the activity is started; otherwise the loading view stays
                        // as it was.
                        if(!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if(aBoolean) {
                            // The capacity result is taken from `cameraInfo`'s own IoT device,
                            // cast to the control-package type that `DeviceInfoRefresher` expects.
                            refreshDevice((com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                }));
    }

    private void initModelView() {
        // Device type "4" shows the device-model row; every other type, including a null type,
        // shows the model row. Both rows get their cached text either way.
        if(TextUtils.equals(cameraInfo.getHostInfo().getDeviceType(), "4")){
            deviceModelView.setVisibility(View.VISIBLE);
            modelView.setVisibility(View.GONE);
        }else {
            deviceModelView.setVisibility(View.GONE);
            modelView.setVisibility(View.VISIBLE);
        }
        deviceModelView.setRightTitle(cameraInfo.getHostInfo().getDeviceModel());
        modelView.setRightTitle(cameraInfo.getHostInfo().getModel());
        insideModelView.setRightTitle(cameraInfo.getHostInfo().getInsideModel());

        final DeviceInfo2 info = cameraInfo.getAliDeviceInfo();

        // The cached model text is shown at once; this server lookup by product key and device
        // name may then replace the model row with a fresher value.
        CapacityRequester
                .requestSkyDeviceInfo(info.getProductKey(), info.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<SkyDeviceInfo>>() {
                    @Override
                    public void accept(ApiResult<SkyDeviceInfo> apiResult) throws Exception {
                        if(!apiResult.isSuccess()) {
                            Logger.warn(TAG, "initModelView. request skyworth device info failed." +
                                    " code: " + apiResult.getCode()
                                    + ", message: " + apiResult.getMessage()
                                    + ", pk: " + info.getProductKey()
                                    + ", dn: " + info.getDeviceName());
                        }

                        // Only a resumed activity takes the result; a response that arrives after
                        // pausing is dropped, and the cached text stays.
                        if(!isResumedState()) {
                            return;
                        }
                        if(apiResult.isSuccess()) {
                            deviceModelView.setRightTitle(cameraInfo.getHostInfo().getDeviceModel());
                            modelView.setRightTitle(apiResult.getData().getModel());
                        }
                    }
                });
    }

    private void loadDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        // The property value passed to `onSuccess` is not used. `onConfirm` reads the properties
        // back from `cameraInfo.getDeviceState()` instead.
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue property) {
                if(!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                // `refresher` is set by `refreshDevice` before this request is sent, so it is
                // non-null here.
                refresher.onConfirm();
            }

            @Override
            public void onFailed() {
                if(!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void requestUpgradeInfo(){
        // Non-playable cameras get no update check, so their firmware row keeps no red dot and no
        // click handler from this method.
        if(!cameraInfo.isPlayable()) {
            return;
        }
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        IoTRequestHelper request =   new IoTRequestHelper<>();
        QueryInfoByUserRequestInfo upgradeRequest = new QueryInfoByUserRequestInfo();
        upgradeRequest.setIotId(cameraInfo.getDeviceIotId());
        request.setRequestInfo(upgradeRequest)
            .send(new ResponseCallback<QueryInfoByUserRequestInfo, UpgradeInfo>() {
                // The callback is delivered on the main thread, which the view changes in
                // `onSuccess3` rely on.
                @Override
                public boolean isPostToMainThread() {
                    return true;
                }

                @Override
                public Class<UpgradeInfo> getDataType() {
                    return UpgradeInfo.class;
                }

                // Timeouts and failures are ignored, leaving the firmware row as the previous
                // check left it.
                @Override
                public void onTimeout(ApiRequest<QueryInfoByUserRequestInfo> request) {

                }

                @Override
                public void onSuccess3(ApiRequest<QueryInfoByUserRequestInfo> request, IoTResponse2<UpgradeInfo> response) {
                    // Only code 200 changes the row. Matching current and latest versions remove
                    // both the red dot and the click handler, so the upgrade screen opens only
                    // when the versions differ.
                    if(response.getCode() == 200){
                        final UpgradeInfo upgradeInfo = response.getData();
                        if(TextUtils.equals(upgradeInfo.getCurrentVersion(),upgradeInfo.getLatestVersion())){
                            firmwareVersionView.setRedDotVisible(false);
                            firmwareVersionView.setOnClickListener(null);
                        }else {
                            firmwareVersionView.setRedDotVisible(true);
                            firmwareVersionView.setOnClickListener(SettingDeviceInfoActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure2(ApiRequest<QueryInfoByUserRequestInfo> request, Exception exception) {

                }
            });
    }


    /**
     * Holds the property-driven part of the screen. `onInit` sets row visibility, and `onConfirm`
     * fills the rows and starts signal polling and the firmware query. `rebootDevice` runs
     * independently of both and also works on a refresher built with a null device.
     */
    private class DeviceInfoRefresher implements ActionCallback,View.OnClickListener{
        final SettingDeviceInfoActivity activity = SettingDeviceInfoActivity.this;
        private com.zennetra.picamera.iotdevice.control.IotDevice iotDeviceInfo;
        private DeviceProperties deviceController = null;
        protected SettingDeviceInfoActivity ownerActivity = SettingDeviceInfoActivity.this;

        public DeviceInfoRefresher(com.zennetra.picamera.iotdevice.control.IotDevice iotDeviceInfo) {
            this.iotDeviceInfo = iotDeviceInfo;
            // The controller comes from the activity's `iotDevice` field, not from the constructor
            // argument, so even a refresher created with null can query firmware.
            deviceController = (DeviceProperties) iotDevice;
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * The type selects the query and the view method: 1 updates a Wi-Fi signal, anything else
         * a cellular signal; `onConfirm` passes 1 or 2.
         */
        private void refreshSignal(final SignalItemView signalView, final int type) {
            final ObjectPanelCallback<QueryWirelessQuality> callback = new ObjectPanelCallback<QueryWirelessQuality>() {
                @Override
                public Class<?> getDataClass() {
                    return QueryWirelessQuality.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<QueryWirelessQuality> response) {
                    // Polling continues in the background, so responses that arrive after the
                    // activity is destroyed are dropped here.
                    if(activity.isDestroyed()) {
                        return;
                    }
                    Logger.info(TAG,"refreshSignal response:" + response);
                    // A failed or empty response leaves the view as it is. A successful response
                    // with null data hides the signal row.
                    if(response.isSuccess() && response.hasData()) {
                        QueryWirelessQuality quality = response.getData();
                        Logger.info(TAG,"quality:" + quality);
                        if(quality != null) {
                            if(type == 1) {
                                signalView.setWifiSignal(quality.getSignalLevel());
                            } else {
                                signalView.setCellularSignal(quality.getSignalLevel());
                            }
                            signalView.setVisibility(View.VISIBLE);
                        } else {
                            signalView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            };
            Logger.info(TAG, "refreshSignal start");
            // Queries start immediately (delay 0) and repeat every 2 seconds on the IO scheduler.
            // Each call adds another polling subscription to the activity's disposables, so every
            // `onConfirm` that reaches this starts a new one.
            Disposable disposable = Observable.interval(0L, 2L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            ((DeviceProperties)iotDevice).queryWirelessQuality(type, callback);
                        }
                    });
            activity.addDisposable(disposable);
        }


        @Override
        public void onConfirm() {
            // Properties are read from the camera's cached device state; if none are cached, no
            // row is filled and the firmware query is skipped.
            CameraProperties cameraProperties = (CameraProperties) activity.cameraInfo.getDeviceState();
            if (cameraProperties == null){
                Logger.warn(TAG, "initPropertyUI, property is null");
                return;
            }
            GenericValue<String> ip = cameraProperties.getIpAddress();

            // A missing IP or serial shows the "unknown" string; the IP row is made visible in
            // either case.
            if (ip != null) {
                ipAddressView.setRightTitle(ip.getValue());
            }else {
                ipAddressView.setRightTitle(getString(R.string.unknown));
            }
            ipAddressView.setVisibility(View.VISIBLE);

            GenericValue<String> sn = cameraProperties.getSerialNumber();
            if (sn != null) {
                deviceSnView.setRightTitle(sn.getValue());
            }else {
                deviceSnView.setRightTitle(getString(R.string.unknown));
            }

            GenericValue<SimCardInfo> simInfo = cameraProperties.getSimCardInfo();
            // SIM fields are written only when present, so a missing ICCID or IMEI keeps whatever
            // text the row already had.
            if(simInfo!= null && simInfo.getValue() != null){
                if(simInfo.getValue().getIccId() !=null) {
                    iccidView.setRightTitle(simInfo.getValue().getIccId());
                }
                if(simInfo.getValue().getImei() !=null) {
                    imeiView.setRightTitle(simInfo.getValue().getImei());
                }
            }

            IntValue networkType = cameraProperties.getNetworkType();
            // Offline cameras or an unknown network type hide both signal rows. Type 1 polls Wi-Fi
            // and type 2 polls cellular; any other value leaves both rows untouched.
            if(!cameraInfo.isDeviceOnline() || networkType == null){
                wifiSignalView.setVisibility(View.GONE);
                cellularSignalView.setVisibility(View.GONE);
            } else if(networkType.getValue() == 1){
                refreshSignal(wifiSignalView, 1);
            } else if(networkType.getValue() == 2){
                refreshSignal(cellularSignalView, 2);
            }

            requestFirmwareVersion();
        }

        @Override
        public void onInit() {
            // The ICCID and IMEI rows are hidden unless the device reports itself as cellular,
            // which includes the null case.
            int visibility = View.GONE;
            if(iotDeviceInfo != null && iotDeviceInfo.isCellularDevice()){
                visibility = View.VISIBLE;
            }
            iccidView.setVisibility(visibility);
            imeiView.setVisibility(visibility);
        }


        public void requestFirmwareVersion() {
            // Both callbacks only change the UI. A failure shows a toast and keeps the version
            // that `onStopPlay` wrote.
            deviceController.queryFirmwareVersion(new DeviceProperties.ExtendedCallback() {
                @Override
                public void onFailed() {
                    ToastUtils.show(activity.getString(R.string.get_firmware_version_fail));
                }

                @Override
                public void onSuccess(int pushReplyCode) {
                    // The reply code is ignored. The text shown is the firmware version held in
                    // `cameraInfo`'s device info, passed through `formatDotted`.
                    String firmWare = formatDotted(activity.cameraInfo.getAliDeviceInfo().getFirmwareVersion());
                    firmwareVersionView.setRightTitle(firmWare);
                }
            });
        }

        protected void rebootDevice() {
            // The reboot call returns a boolean synchronously, so the whole block runs on the IO
            // scheduler, and the result is reported on the main thread.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    if (cameraInfo != null) {
                        DeviceInfo2 deviceInfo2 = cameraInfo.getAliDeviceInfo();
                        Logger.debug(TAG, "subscribe : " + deviceInfo2);
                        if (deviceInfo2 != null) {
                            // A fresh device object is built from `cameraInfo` for this call. If
                            // the factory returns null, false is emitted and a failure toast
                            // follows.
                            DeviceProperties iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
                            boolean success = false;
                            if(iotDevice != null) {
                                success = iotDevice.reboot();
                            }
                            emitter.onNext(success);
                        } else {
                            Logger.debug(TAG, "subscribe: aliDeviceInfo = null");
                        }
                    } else {
                        Logger.debug(TAG, "subscribe: cameraInfo = null");
                    }
                    // The stream always completes. When `cameraInfo` or its device info is null,
                    // nothing is emitted first, so no toast appears.
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean success) {
                            Logger.debug(TAG, "success:" + success);
                            if(success) {
                                ToastUtils.show(activity.getString(R.string.reboot_success), 1);
                            } else {
                                ToastUtils.show(activity.getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.debug(TAG, "onError = " + e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            Logger.debug(TAG, "onComplete: ");
                        }
                    });
        }
    }

    /**
     * Called by the delete dialog as its confirm action. It unbinds the device using the IoT id
     * from the device info, with a 10 000 ms timeout.
     */
    @Override
    public void onShow(BaseDialogFragment dialogFragment) {
        String iotId=cameraInfo.getAliDeviceInfo().getIotId();
        IoTRequestHelper request =   new IoTRequestHelper<>();
        UnbindRequest unbindRequest= new UnbindRequest();
        unbindRequest.setIotId(iotId);
        request
                .setRequestInfo(unbindRequest)
                .setTimeout(10000L)
                .send(new ResponseCallback<UnbindRequest, Object>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<UnbindRequest> request) {
                        ToastUtils.show(getString(R.string.connect_failed));
                    }

                    @Override
                    public void onSuccess3(ApiRequest<UnbindRequest> request, IoTResponse2<Object> response) {
                        // Only code 200 counts as success and returns to the home screen. Any
                        // other code from a completed request shows nothing.
                        if(response.getCode() == 200){
                            ToastUtils.show(getString(R.string.unbind_success));
                            HomeActivity.launchWithCamera(SettingDeviceInfoActivity.this, true);
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<UnbindRequest> request, Exception exception) {
                        ToastUtils.show(getString(R.string.unbind_failure));
                    }
                });
    }

    @Override
    public void onDismiss(BaseDialogFragment dialogFragment) {

    }

    @Override
    public void onStartPlay() {
        // Final `initUI` step; the property and signal rows are filled only after this request
        // succeeds.
        requestDeviceCapacity();
    }

    @Override
    public void onPausePlay() {
    }

    /**
     * Runs from `initUI` and again on every `onResume`, so a name changed on the rename screen
     * appears on return. The dialogs are rebuilt and the model lookup is re-sent each time.
     */
    @Override
    public void onStopPlay() {
        String displayName = cameraInfo.getDisplayName();
        settingNameView.setOptionText(displayName);

        DeviceInfo2 info = cameraInfo.getAliDeviceInfo();
        // The cached firmware version is shown right away, before the controller query in
        // `onConfirm` writes the same field again.
        String firmwareVersion=info.getFirmwareVersion();
        firmwareVersion=formatDotted(firmwareVersion);
        firmwareVersionView.setRightTitle(firmwareVersion);

        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(SettingDeviceInfoActivity.this);
        rebootDialog = new ConfirmDialog();
        rebootDialog.setTitle(getString(R.string.reminder))
                .setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setGravity(Gravity.CENTER);
        // For this dialog, onShow is the confirm action. refresher is null until the capacity
        // request has succeeded; the reboot needs no capacity, so a refresher is made for it then.
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialogFragment) {
                DeviceInfoRefresher rebooter = refresher != null ? refresher : createRefresher(null);
                rebooter.rebootDevice();
                dialogFragment.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });

        // Must run after `onSeekEnd`, which shows the reboot button for playable cameras; an
        // offline camera hides it again here.
        if (!cameraInfo.isDeviceOnline()) {
            confirmButton.setVisibility(View.GONE);
        }

        initModelView();
    }


    @Override
    public void onSeekStart() {

    }

    /**
     * Binds every view and click handler that the later setup steps use, so `initUI` calls it
     * first.
     */
    @Override
    public void onSeekEnd() {
        settingNameView=findViewById(R.id.view_setting_name);
        deviceModelView = findViewById(R.id.view_device_model);
        modelView = findViewById(R.id.view_model);
        insideModelView = findViewById(R.id.view_inside_model);
        firmwareVersionView =findViewById(R.id.view_firmware_version);
        ipAddressView =findViewById(R.id.view_ip_address);
        deviceSnView =findViewById(R.id.view_device_sn);
        iccidView =findViewById(R.id.view_iccid);
        imeiView =findViewById(R.id.view_imei);
        wifiSignalView =findViewById(R.id.view_wifi_signal);
        cellularSignalView =findViewById(R.id.view_4g_signal);
        loadingView =findViewById(R.id.view_loading);

        actionButton = findViewById(R.id.view_button);
        actionButton.setOnClickListener(this);
        // The delete button appears only when the camera is not playable and the cached privileges
        // lack device control; in all other cases it is hidden.
        DevicePrivileges devicePrivileges=CacheManager.getInstance().getPrivileges(cameraInfo.getDeviceIotId());
        if(!cameraInfo.isPlayable()&&!devicePrivileges.isDeviceControl()){
            actionButton.setVisibility(View.VISIBLE);
        }else {
            actionButton.setVisibility(View.GONE);
        }

        netDiagnoseButton = findViewById(R.id.view_net_diagnose);
        netDiagnoseButton.setOnClickListener(this::onClick);

        settingNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenamedDeviceActivity.start(SettingDeviceInfoActivity.this, cameraInfo.getDeviceIotId(), cameraInfo.getDisplayName());
            }
        });

        confirmButton = findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(this);
        // Reboot is offered only for playable cameras; `onStopPlay` may still hide it when the
        // camera is offline.
        if(cameraInfo.isPlayable()){
            confirmButton.setVisibility(View.VISIBLE);
        }else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.view_button){
            // The delete dialog is built in `onStopPlay`, and a click that arrives before that is
            // ignored.
            if(deleteDialog==null){
                return;
            }
            deleteDialog.showDialog(getSupportFragmentManager(), R.id.fragment_delete_dialog, "deleteDialog");
        }else if(view.getId()==R.id.view_firmware_version){
            // This branch is reachable only after `requestUpgradeInfo` finds a newer version and
            // attaches this listener to the firmware row.
            AnalyticsEvents.trackSkyIpcSettingDeviceInfoVersion(this);
            if (iotDevice instanceof DetectConfigSender) {
                JSettingUpgradeActivity.start(this, cameraInfo, false);
            } else {
                JSettingUpgradeActivity.start(this, cameraInfo, false);
            }
        }else if(view.getId()==R.id.view_confirm){
            rebootDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "rebootDialog");
        } else if (view.getId() == R.id.view_net_diagnose) {
            // The deep link carries the camera's IoT id and deviceSupport=true. `setPackage`
            // restricts resolution to activities of this app.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("lv://aliyun.iot.linkvisual/page/detect/dev?deviceSupport=true&iotId=" + cameraInfo.getDeviceIotId()));
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }

    @Override
    protected void getData() {
        // The key matches the extra written by `start`; if the store has no camera for the id,
        // `cameraInfo` is null for the rest of the screen.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        iotDevice = IotDeviceFactory.createDevice(cameraInfo);
    }

    @Override
    protected void initUI() {
        // `onSeekEnd` binds the views that `onStopPlay` fills, and `onStartPlay` last starts the
        // capacity request that creates the refresher.
        onSeekEnd();
        onStopPlay();
        onPausePlay();
        onStartPlay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `cameraInfo` must be loaded before `checkNetDetectSupport`, which returns without a
        // request when it is null.
        getData();
        setContentView(R.layout.activity_camera_setting_info);
        checkNetDetectSupport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows cached name and firmware and checks for updates. If a refresher exists, it
        // re-fills the property rows, which starts another signal poll.
        onStopPlay();
        requestUpgradeInfo();
        if (refresher != null) {
            refresher.onConfirm();
        }
    }
}
