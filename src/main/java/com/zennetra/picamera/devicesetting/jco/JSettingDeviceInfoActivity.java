/*
 * Shows a camera's device-information screen and runs its rename, unbind, reboot and
 * firmware-upgrade entry points. getData resolves the CameraInfo from the device store by the iot
 * id in the intent, and builds a CommonDevice for it. initUI then binds the views, builds the
 * dialogs and asks for the device capacity set. Only after that request succeeds is a controller
 * created; it fills the IP, serial number, model and firmware rows once device properties have
 * loaded. The activity's lifecycle methods and dialog callbacks share cameraInfo, controller and
 * the view fields, and each onResume refreshes the rows through the same controller.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.iotrequest.ota.QueryInfoByUserRequestInfo;
import com.zennetra.picamera.protocol.request.UnbindRequest;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.response.upgrade.UpgradeInfo;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jco.bean.JCPVersionInfo;
import com.zennetra.picamera.jco.bean.JCPEthConfigInfo;
import com.zennetra.picamera.jco.bean.JCPSystemCtrlAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements PlayerEventListener, but its callbacks act as ordinary setup steps driven by initUI
 * and onResume. Its own DialogListener methods serve the delete dialog, where onShow is the
 * confirm action that unbinds the device.
 */
public class JSettingDeviceInfoActivity extends BaseActivity implements View.OnClickListener, PlayerEventListener, BaseDialogFragment.DialogListener {
    private CommonSettingItemView2 settingNameView;
    private CommonSettingItemView3 modelView;
    private CommonSettingItemView3 insideModelView;
    private CommonSettingItemView3 firmwareVersionView;
    private CommonSettingItemView3 ipAddressView;
    private CommonSettingItemView3 deviceSnView;
    private CameraInfo cameraInfo;
    private DeleteDialogFragment deleteDialog;
    private ConfirmDialog rebootDialog;
    private TextView buttonView;
    private TextView confirmView;
    /**
     * CommonDevice built from cameraInfo in getData; FirmwareAndNetworkController keeps its own
     * reference to it as deviceApi.
     */
    private CommonDevice iotDevice;

    private static final String TAG = JSettingDeviceInfoActivity.class.getSimpleName();

    /**
     * Stays null until the capacity request succeeds, so every use outside the controller chain
     * checks for null first.
     */
    private DeviceController controller = null;
    private LoadingView loadingView = null;
    /**
     * Set when a capacity result arrives while the activity is not started, so that onResume sends
     * the request again.
     */
    private boolean capacityDropped = false;

    /**
     * Every controller created here is a FirmwareAndNetworkController, so its overrides of
     * onConfirm and rebootDevice are the ones that run.
     */
    private DeviceController createController(IotDevice device) {

        return new FirmwareAndNetworkController(device);
    }

    /**
     * Only the iot id travels in the intent. The camera must therefore already be in the app's
     * device store, because getData looks the CameraInfo up there by that id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * 启动能力控制句柄
     * @param iotDevice
     */
    private void startController(IotDevice iotDevice) {
        // The order matters: the controller must be assigned before refreshDeviceState, whose
        // success callback calls controller.onConfirm without a null check.
        controller = createController(iotDevice);
        controller.onInit();
        refreshDeviceState();
    }

    /**
     * 请求设备能力集
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // Capacity must load before a controller exists. If it fails, controller stays null and
        // onResume skips the refresh. A result that came while stopped is requested again there.
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // The failure is logged before the state check, so it is recorded even
                        // when the result is then dropped.
                        if (!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }
                        // When the result is dropped, the loading view is left visible; the
                        // repeated request from onResume sets it visible again anyway.
                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            startController((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void initModelView() {
        // Both rows are first filled from the locally cached host info, so they show a value
        // before the network reply arrives.
        modelView.setRightTitle(cameraInfo.getHostInfo().getModel());
        insideModelView.setRightTitle(cameraInfo.getHostInfo().getInsideModel());
        final DeviceInfo2 deviceInfo = cameraInfo.getAliDeviceInfo();
        CapacityRequester.requestDeviceInfo(deviceInfo.getProductKey(), deviceInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<SkyDeviceInfo>>() {
                    @Override
                    public void accept(ApiResult<SkyDeviceInfo> result) throws Exception {
                        if (!result.isSuccess()) {
                            Logger.warn(TAG, "initModelView. request acme device info failed. code: " + result.getCode() + ", message: " + result.getMessage()
                                    + ", pk: " + deviceInfo.getProductKey() + ", dn: " + deviceInfo.getDeviceName());
                        }

                        // Unlike the other callbacks, this one checks for the resumed state, so a
                        // reply that arrives while paused leaves the cached model in place.
                        if (!isResumedState()) return;
                        if (result.isSuccess()) {
                            // This server-side model replaces the cached one.
                            // FirmwareAndNetworkController.onConfirm writes the host-info model
                            // back on its next run.
                            modelView.setRightTitle(result.getData().getModel());
                        }
                    }
                });
    }

    /**
     * 刷新设备属性
     */
    private void refreshDeviceState() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                // Both outcomes hide the loading view. Only success calls onConfirm, which is what
                // fills the IP, serial number, model and firmware rows.
                if (!isStartedState()) return;
                loadingView.setVisibility(View.INVISIBLE);
                controller.onConfirm();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) return;
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 请求是否有新得可更新版本
     */
    private void requestUpgradeSoftwareInfo() {
        // The upgrade check runs only for playable cameras; for others the firmware row keeps no
        // red dot and no click handler from here.
        if (!cameraInfo.isPlayable() ) return;
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        QueryInfoByUserRequestInfo upgradeRequest = new QueryInfoByUserRequestInfo();
        upgradeRequest.setIotId(cameraInfo.getDeviceIotId());
        new IoTRequestHelper<QueryInfoByUserRequestInfo>()
                .setRequestInfo(upgradeRequest)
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
                    public void onTimeout(ApiRequest<QueryInfoByUserRequestInfo> request) {

                    }

                    @Override
                    public void onSuccess3(ApiRequest<QueryInfoByUserRequestInfo> request, IoTResponse2<UpgradeInfo> response) {
                        // Any code other than 200 leaves the firmware row as it was; timeouts and
                        // failures are ignored too.
                        if (response.getCode() == 200) {
                            UpgradeInfo upgradeInfo = response.getData();

                            // Take current "1.0.2" and latest "1.0.3": they differ, so the red dot
                            // shows and tapping the row reaches onClick, which opens
                            // JSettingUpgradeActivity. When both are equal, including both null
                            // under TextUtils.equals, the dot is hidden and the row is no longer
                            // clickable.
                            if (TextUtils.equals(upgradeInfo.getCurrentVersion(), upgradeInfo.getLatestVersion())) {
                                firmwareVersionView.setRedDotVisible(false);
                                firmwareVersionView.setOnClickListener(null);
                            } else {
                                firmwareVersionView.setRedDotVisible(true);
                                firmwareVersionView.setOnClickListener(JSettingDeviceInfoActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<QueryInfoByUserRequestInfo> request, Exception e) {

                    }
                });
    }

    /**
     * Base controller with empty onInit, onConfirm and onClick hooks. Its rebootDevice builds a
     * fresh device from cameraInfo and reboots it on an io thread. outerActivity and hostActivity
     * both refer to the enclosing activity.
     */
    private class DeviceController implements ActionCallback, View.OnClickListener {
        final private JSettingDeviceInfoActivity outerActivity = JSettingDeviceInfoActivity.this;
        protected JSettingDeviceInfoActivity hostActivity;
        private IotDevice device;
        public DeviceController(IotDevice iotDevice) {
            hostActivity = outerActivity;
            device = iotDevice;
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {

        }

        protected void rebootDevice() {
            // Runs the blocking reboot call on Schedulers.io and delivers the Boolean on the main
            // thread, where the toast is shown.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                    if (outerActivity.cameraInfo!=null) {
                        DeviceProperties deviceOperations;
                        DeviceInfo2 aliDeviceInfo = outerActivity.cameraInfo.getAliDeviceInfo();
                        Logger.debug(TAG, "subscribe : "+aliDeviceInfo);
                        boolean success = false;
                        // If cameraInfo or its device info is null, nothing is emitted and only
                        // onComplete runs, so the user sees no toast at all.
                        if (aliDeviceInfo!=null) {
                            deviceOperations = (DeviceProperties) IotDeviceFactory.createDevice(outerActivity.cameraInfo);
                            if (deviceOperations!=null){
                                success = deviceOperations.reboot();
                            }
                            // Emitted even when the factory returned null. In that case success
                            // stays false, and onNext shows the setting_failed toast.
                            e.onNext(success);
                        }else{
                            Logger.debug(TAG, "subscribe: aliDeviceInfo = null");
                        }
                    }else{
                        Logger.debug(TAG, "subscribe: cameraInfo = null");
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            Logger.debug(TAG, "success:" + aBoolean);
                            if (aBoolean) {
                                ToastUtils.show(outerActivity.getString(R.string.reboot_success), 1);
                            } else {
                                ToastUtils.show(outerActivity.getString(R.string.setting_failed));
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

        @Override
        public void onClick(View view) {

        }
    }


    /**
     * Fills the information rows from the CommonDevice panel API, and replaces the base reboot
     * with a command-based one. deviceApi is captured from the activity's iotDevice at
     * construction.
     */
    private class FirmwareAndNetworkController extends DeviceController {
        private IotDevice deviceHolder;
        private CommonDevice deviceApi = null;
        public FirmwareAndNetworkController(IotDevice iotDevice) {
            super(iotDevice);
            deviceHolder = iotDevice;
            deviceApi = JSettingDeviceInfoActivity.this.iotDevice;
        }

        private void requestFirmwareVersion() {
            Logger.info(TAG, "getFirmwareVersion");
            // The callback carries only an error code, so on success the version shown is read
            // from cameraInfo.getAliDeviceInfo() rather than from the callback.
            iotDevice.getFirmwareVersion(new DeviceProperties.ExtendedCallback() {
                @Override
                public void onFailed() {
                    ToastUtils.show(getString(R.string.get_firmware_version_fail));
                }

                @Override
                public void onSuccess(int errcode) {
                    firmwareVersionView.setRightTitle(cameraInfo.getAliDeviceInfo().getFirmwareVersion());
                }
            });
        }

        private void requestIpAddress() {
            // The IP row is made visible before any reply arrives, so it can show stale or empty
            // text while both queries are pending.
            ipAddressView.setVisibility(View.VISIBLE);
            deviceApi.getSysCtrlApp(new ObjectPanelCallback<JCPSystemCtrlAppInfo>() {
                @Override
                public Class<JCPSystemCtrlAppInfo> getDataClass() {
                    return JCPSystemCtrlAppInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPSystemCtrlAppInfo> response) {
                    // If the system-control query fails or returns no data, the address is looked
                    // up again through the ethernet config query. A successful reply shows its
                    // ethEthIp-style field from getEthIp.
                    if (!response.isSuccess() || response.getData() == null) {
                        requestWifiInfo();
                    } else {
                        JCPSystemCtrlAppInfo ipAddress = response.getData();
                        if (ipAddress != null) {
                            ipAddressView.setRightTitle(ipAddress.getEthIp());
                        } else {
                            ipAddressView.setRightTitle(getString(R.string.unknown));
                        }
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        private void requestDeviceSn() {
            iotDevice.getVersion(new ObjectPanelCallback<JCPVersionInfo>() {
                @Override
                public Class<JCPVersionInfo> getDataClass() {
                    return JCPVersionInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPVersionInfo> response) {
                    // On failure, only a warning is logged and the serial-number row keeps
                    // whatever text it already had.
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "getDeviceInfo failure onResponse: " + response);
                    } else {
                        deviceSnView.setRightTitle(response.getData().getSn());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        private void requestWifiInfo() {

            deviceApi.getEthernetConfig(new ObjectPanelCallback<JCPEthConfigInfo>() {

                @Override
                public Class<JCPEthConfigInfo> getDataClass() {
                    return JCPEthConfigInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPEthConfigInfo> response) {
                    // The empty branch means a failed fallback leaves the IP row unchanged; there
                    // is no "unknown" text on failure.
                    if (!response.isSuccess() || response.getData() == null) {
                    } else {
                        JCPEthConfigInfo ipAddress = response.getData();
                        if (ipAddress != null) {
                            ipAddressView.setRightTitle(ipAddress.getIpAddress());
                        } else {
                            ipAddressView.setRightTitle(getString(R.string.unknown));
                        }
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
            // The IP lookup is asynchronous and finishes after the synchronous serial-number and
            // model writes below. This method runs on every resume once a controller exists, so
            // these rows are rewritten each time.
            requestIpAddress();
            // The serial number comes from cached host info here, not from the getVersion query in
            // requestDeviceSn.
            deviceSnView.setRightTitle(cameraInfo.getHostInfo().getSerialNumber());
            modelView.setRightTitle(cameraInfo.getHostInfo().getModel());
            requestFirmwareVersion();
        }

        @Override
        public void onInit() {
            super.onInit();
        }

        @Override
        protected void rebootDevice() {

            // A success toast is shown only when the panel response succeeds and its JcpResult
            // payload also reports success. Every other outcome, including a null response, only
            // logs a warning.
            deviceApi.reboot(new ResultCommand() {
                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (response != null &&  response.isSuccess() && response.getData() != null &&response.getData().isSuccess()) {
                        ToastUtils.show(getString(R.string.reboot_success));
                    } else {
                        Logger.warn(TAG, "jco device reboot failure.");
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData must run first: onSeekEnd and onStopPlay read cameraInfo, and the controller
        // later uses iotDevice.
        getData();
        setContentView(R.layout.activity_jco_camera_setting_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling onStopPlay again rebuilds both dialogs and rereads the display name. A new name
        // set in RenamedDeviceActivity therefore shows when the user returns. This needs the view
        // fields that onSeekEnd assigns.
        onStopPlay();
        requestUpgradeSoftwareInfo();
        if (capacityDropped) {
            capacityDropped = false;
            requestDeviceCapacity();
        }
        // On the first resume after launch the capacity request is usually still pending, so
        // controller is null and startController does the first refresh instead.
        if(controller != null) {
            controller.onConfirm();
        }
    }

    @Override
    public void onShow(BaseDialogFragment fragment) {
        // Confirming the delete dialog lands here and unbinds the device by its iot id, with a 10
        // * 1000 = 10000 ms request timeout.
        String iotId = cameraInfo.getAliDeviceInfo().getIotId();
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setIotId(iotId);
        new IoTRequestHelper<UnbindRequest>()
                .setRequestInfo(unbindRequest)
                .setTimeout(10 * 1000)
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
                    public void onTimeout(ApiRequest<UnbindRequest> outerActivity) {
                        ToastUtils.show(getString(R.string.connect_failed));
                    }

                    @Override
                    public void onSuccess3(ApiRequest<UnbindRequest> requestInfo, IoTResponse2<Object> response) {
                        // Only code 200 counts as unbound: the user gets a toast and is sent to
                        // HomeActivity. Any other code gives no feedback.
                        if (response.getCode() == 200) {
                            ToastUtils.show(getString(R.string.unbind_success));
                            HomeActivity.launchWithCamera(JSettingDeviceInfoActivity.this, true);
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<UnbindRequest> requestInfo, Exception e) {
                        ToastUtils.show(getString(R.string.unbind_failure));
                    }
                });
    }

    @Override
    public void onDismiss(BaseDialogFragment dialog) {

    }

    @Override
    public void onStartPlay() {
        // This is the step that starts the capacity request, and through it the controller; initUI
        // reaches it last, after the views exist.
        requestDeviceCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        String displayName = cameraInfo.getDisplayName();
        settingNameView.setOptionText(displayName);

        // Both dialogs are created anew on every call, so the delete button's null check in
        // onClick only matters before the first call.
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);

        rebootDialog = new ConfirmDialog();
        rebootDialog.setTitle(getString(R.string.reminder))
                .setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setGravity(Gravity.CENTER);
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialog) {
                // A reboot is only possible once capacity has loaded; before that, confirming
                // simply closes the dialog.
                if (controller != null) {
                    controller.rebootDevice();
                }
                dialog.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });

        // An offline camera hides the reboot button, and an online, playable one shows it. An
        // online camera that is not playable keeps the visibility set in onSeekEnd, which is GONE.
        if (!cameraInfo.isDeviceOnline()) {
            confirmView.setVisibility(View.INVISIBLE);
        } else if (cameraInfo.isPlayable()) {
            confirmView.setVisibility(View.VISIBLE);
        }
        initModelView();
    }

    @Override
    protected void getData() {
        // The key must match the extra written by start(). The cast assumes the factory returns a
        // CommonDevice for this camera.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
    }

    @Override
    protected void initUI() {
        // The order is needed: onSeekEnd binds the views and click handlers, onStopPlay uses them
        // to build the dialogs, and onStartPlay shows loadingView while it requests capacity.
        onSeekEnd();
        onStopPlay();
        onPausePlay();
        onStartPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        settingNameView = findViewById(R.id.view_setting_name);
        modelView = findViewById(R.id.view_model);
        insideModelView = findViewById(R.id.view_inside_model);
        firmwareVersionView = findViewById(R.id.view_firmware_version);
        ipAddressView = findViewById(R.id.view_ip_address);
        deviceSnView = findViewById(R.id.view_device_sn);
        loadingView = findViewById(R.id.view_loading);

        buttonView = findViewById(R.id.view_button);
        buttonView.setOnClickListener(this);
        // Privileges come from CacheManager by iot id; the result is used without a null check.
        DevicePrivileges devicePrivileges = CacheManager.getInstance().getDevicePrivileges(cameraInfo.getDeviceIotId());

        // The delete button shows only when the camera is not playable and the user lacks device
        // control. For example, playable=false with isDeviceControl=false gives VISIBLE; any
        // playable camera gives GONE.
        if (!cameraInfo.isPlayable() && !devicePrivileges.isDeviceControl()) {
            buttonView.setVisibility(View.VISIBLE);
        } else {
            buttonView.setVisibility(View.GONE);
        }


        settingNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenamedDeviceActivity.start(JSettingDeviceInfoActivity.this,
                        cameraInfo.getDeviceIotId(), cameraInfo.getDisplayName());
            }
        });

        confirmView = findViewById(R.id.view_confirm);
        confirmView.setOnClickListener(this);

        // This sets the reboot button's initial visibility. onStopPlay may then hide it as
        // INVISIBLE when the device is offline.
        if (cameraInfo.isPlayable()) {
            confirmView.setVisibility(View.VISIBLE);
        } else {
            confirmView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onClick(View view) {
        // The activity handles the delete button, the reboot button and the firmware row. The
        // firmware row only reaches this method after requestUpgradeSoftwareInfo has registered
        // the activity as its listener.
        if (view.getId() == R.id.view_button) {
            if (deleteDialog == null) return;
            deleteDialog.showDialog(getSupportFragmentManager(), R.id.fragment_delete_dialog, "delete");
        } else if (view.getId() == R.id.view_confirm) {
            // No null check is needed on this path, because initUI runs onStopPlay, which builds
            // rebootDialog, before the user can tap.
            rebootDialog.showDialog(getSupportFragmentManager(), R.id.dialog_fragment, "reboot");
        } else if (view.getId() == R.id.view_firmware_version) {
            AnalyticsEvents.trackSkyIpcSettingDeviceInfoVersion(this);
            JSettingUpgradeActivity.start(this, cameraInfo, false);
        }
    }
}
