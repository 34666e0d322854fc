/*
 * Shows an NVR's details (name, models, firmware version, serial) and offers rename, firmware
 * upgrade, reboot, network diagnosis and unbinding. The CameraInfo is looked up from the app's
 * device store by the iot id passed in the launch intent, and every view, dialog and request reads
 * from it. initUI calls the player-callback methods in a fixed order to bind views, build the
 * reboot and delete dialogs, fill the model rows and refresh the firmware row, while onCreate
 * starts the network-detection support check. Reboot goes either through an NVR command or through
 * a background reboot request, depending on device type. Unbinding either removes the NVR alone or
 * first removes each child device, waits on a CountDownLatch, and then removes the NVR.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.aliyun.aiot.lv.netdetect.DevNetDetectManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SkyDeviceInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.api.ApiClient;
import com.zennetra.picamera.api.ApiService;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.network.device.SubDeviceList;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.entity.HostInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.panel.model.ota.DeviceSettingsParams;
import com.zennetra.picamera.jco.bean.nvr.JCPDeviceInfo;
import com.zennetra.picamera.protocol.request.UnbindRequest;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The PlayerEventListener methods are not tied to playback here; initUI calls them as ordered
 * setup steps. The DialogListener methods receive the delete dialog's confirm and dismiss events.
 */
public class NvrSettingDeviceInfoActivity extends BaseActivity implements View.OnClickListener, PlayerEventListener, BaseDialogFragment.DialogListener {
    private static final String TAG = NvrSettingDeviceInfoActivity.class.getSimpleName();
    private CommonSettingItemView2 nameItem;
    private CommonSettingItemView3 groupItem;
    private CommonSettingItemView3 modelItem;
    private CommonSettingItemView3 insideModelItem;
    private CommonSettingItemView3 firmwareItem;
    private CommonSettingItemView3 snItem;
    private TextView confirmButton;

    private TextView actionButton;
    private TextView netDiagnoseView;
    private ConfirmDialog rebootDialog;
    private DeleteDialogFragment deleteDialog;
    /**
     * Resolved once in getData from the device store. Nearly every method dereferences it without
     * a null check; checkDeviceBinding and checkNetDetectSupport are the only ones that check.
     */
    private CameraInfo cameraInfo;
    /**
     * Only read, by queryFirmwareUpgrade, which returns early while it is null.
     */
    private DeviceSettingsParams queryParams;
    private LoadingView loadingView = null;


    /**
     * Shared by both upgrade screens started from onClick; onActivityResult matches it to refresh
     * the firmware row on return.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Only the iot id travels in the intent; the receiving activity resolves the full CameraInfo
     * again in getData.
     */
    public static void launch(Context context, CameraInfo info) {
        Intent intent = new Intent(context, NvrSettingDeviceInfoActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    public void onShow(BaseDialogFragment dlg) {
        dlg.dismiss();
        if (cameraInfo.isPlayable()) {
            unbindDevice();
        } else {
            //先删除子设备 再删除NVR
            unbindSubDevicesAndNvr();
        }
    }

    @Override
    public void onDismiss(BaseDialogFragment dlg) {
    }

    @Override
    public void onStartPlay() {
        snItem.setRightTitle(cameraInfo.getDeviceName());
        refreshFirmwareState();
    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Must run after onSeekEnd, because it hides confirmButton when the device is offline. This
     * overrides the VISIBLE state onSeekEnd gives a playable device. It also calls initModelView,
     * which writes into rows found there.
     */
    @Override
    public void onStopPlay() {
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        rebootDialog = new ConfirmDialog();
        rebootDialog.setTitle(getString(R.string.reminder))
                .setHintText(getString(R.string.confirm_reboot_device))
                .setConfirmText(getString(R.string.confirm))
                .setCancelText(getString(R.string.cancel))
                .setGravity(Gravity.CENTER);
        // Confirming the reboot dialog sends the reboot before dismissing. Cancelling only
        // dismisses.
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dlg) {
                rebootDevice();
                dlg.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment dlg) {
                dlg.dismiss();
            }
        });
        netDiagnoseView = (TextView) findViewById(R.id.view_net_diagnose);
        netDiagnoseView.setOnClickListener(this::onClick);

        if (!cameraInfo.isDeviceOnline()) {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        initModelView();
    }

    @Override
    protected void getData() {
        // Uses the same extra key that launch writes.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
    }


    @Override
    protected void initUI() {
        // Order matters. onSeekEnd finds the views that onStopPlay and onStartPlay write into, so
        // calling those first would dereference null fields. onPausePlay is empty.
        onSeekEnd();
        onStopPlay();
        onPausePlay();
        onStartPlay();
    }

    @Override
    public void onSeekStart() {

    }


    /**
     * Inserts a dot after every even-indexed character except the last, but only for strings
     * longer than 4; null or short input comes back unchanged. Example: "ABCDEF" gives dots after
     * indices 0, 2 and 4, yielding "A.BC.DE.F".
     */
    protected String formatSerial(String source){
        StringBuilder sb = new StringBuilder();
        if (source != null) {
            int len = source.length();
            if (len > 4) {
                for (int i = 0 ;i< len; i++) {
                    sb.append(source.charAt(i));
                    if (i%2 == 0 && i != len-1) {
                        sb.append(".");
                    }
                }
                return sb.toString();
            }
        }
        return source;
    }

    @Override
    public void onSeekEnd() {
        nameItem = findViewById(R.id.view_setting_name);
        groupItem = findViewById(R.id.view_group);
        modelItem = findViewById(R.id.view_model);
        insideModelItem = findViewById(R.id.view_inside_model);
        firmwareItem = findViewById(R.id.view_firmware_version);
        snItem = findViewById(R.id.view_device_sn);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenamedDeviceActivity.start(NvrSettingDeviceInfoActivity.this,
                        cameraInfo.getDeviceIotId(),
                        cameraInfo.getDisplayName());
            }
        });


        actionButton = (TextView) findViewById(R.id.view_button);
        actionButton.setOnClickListener(this);
        // The delete button shows only for a non-playable device whose cached privileges lack
        // device control; in every other case it is gone.
        DevicePrivileges devicePrivileges = CacheManager.getInstance().getPrivileges(cameraInfo.getDeviceIotId());
        if (!cameraInfo.isPlayable() && !devicePrivileges.isDeviceControl()) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        confirmButton = (TextView) findViewById(R.id.view_confirm);
        confirmButton.setOnClickListener(this);

        // The reboot button starts visible only for playable devices; onStopPlay may still hide it
        // when the device is offline.
        if (cameraInfo.isPlayable()) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any return from an upgrade screen, whatever the resultCode, re-queries the firmware
        // state so the red dot and version reflect a completed upgrade.
        if (requestCode == REQUEST_CODE) {
            refreshFirmwareState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_button) {
            // Null until onStopPlay has created the dialog, so a click before setup does nothing.
            if (deleteDialog != null) {
                deleteDialog.showDialog(this.getSupportFragmentManager(), R.id.fragment_delete_dialog, "deleteDialog");
            }
        } else if (v.getId() == R.id.view_firmware_version) {
            HostInfo hostInfo = cameraInfo.getHostInfo();
            // NVR type "03" opens the upgrade screen variant that starts for a result. Every other
            // type, including a null HostInfo, uses NvrSettingUpgradeActivity.
            if (hostInfo != null && "03".equals(hostInfo.getNvrType())) {
                SkyNvrSettingUpgradeActivity.startForResult(this, cameraInfo, REQUEST_CODE);
            } else {
                NvrSettingUpgradeActivity.start(this, cameraInfo, REQUEST_CODE);
            }
        } else if (v.getId() == R.id.view_confirm) {
            showRebootDialog();
        } else if (v.getId() == R.id.view_net_diagnose) {
            // The iot id is appended to the deep link's query string. setPackage limits resolution
            // to this app's own components, so the link cannot open in another app.
            Uri uri = Uri.parse("lv://aliyun.iot.linkvisual/page/detect/dev" + "?deviceSupport=true&iotId=" + cameraInfo.getDeviceIotId());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(this.getPackageName());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData must run before anything reads cameraInfo, including checkNetDetectSupport just
        // below.
        getData();
        setContentView(R.layout.activity_nvr_setting_info);
        checkNetDetectSupport();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the row shows whatever display name cameraInfo holds after
        // returning from the rename screen.
        String deviceName = cameraInfo.getDisplayName();
        nameItem.setOptionText(deviceName);
    }

    /**
     * Bound to one child-device unbind. Every outcome (timeout, success or failure) counts the
     * shared latch down exactly once, so the waiting thread is released even when some unbinds
     * fail.
     */
    private class UnbindCallback implements ResponseCallback<UnbindRequest, Object> {
        private String iotId;
        private CountDownLatch latch;

        public UnbindCallback(String iotId, CountDownLatch latch) {
            this.iotId = iotId;
            this.latch = latch;
        }

        @Override
        public boolean isPostToMainThread() {
            // Callbacks are not posted to the main thread; they only log and count down, which
            // needs no UI thread.
            return false;
        }

        @Override
        public Class<Object> getDataType() {
            return Object.class;
        }

        @Override
        public void onTimeout(ApiRequest<UnbindRequest> apiRequest) {
            Logger.warn(TAG, "unbind time out:" + iotId);
            latch.countDown();
        }

        @Override
        public void onSuccess3(ApiRequest<UnbindRequest> apiRequest, IoTResponse2<Object> response) {
            // A success callback counts down regardless of the response code, so a rejected unbind
            // still releases the latch.
            Logger.info(TAG, "response:" + response);
            latch.countDown();
        }

        @Override
        public void onFailure2(ApiRequest<UnbindRequest> apiRequest, Exception e) {
            Logger.warn(TAG, "unbind failure:" + iotId);
            latch.countDown();
        }
    }

    /**
     * Each child gets its own helper and request with a 5 second timeout. The call does not block;
     * completion is signalled only through the latch.
     */
    private void unbindSubDevice(String iotId, CountDownLatch latch) {
        Logger.info(TAG, "unbindSubDevice:" + iotId);
        IoTRequestHelper<UnbindRequest> helper = new IoTRequestHelper<>();
        UnbindRequest request = new UnbindRequest();
        request.setIotId(iotId);
        helper.setRequestInfo(request).setTimeout(5000L).send(new UnbindCallback(iotId, latch));
    }

    private void checkNetDetectSupport() {
        if (cameraInfo == null) {
            Logger.error(TAG, "camera is null");
            return;
        }
        // The result arrives through a callback. A failure only logs and leaves the diagnose view
        // hidden.
        DevNetDetectManager.getInstance().checkDevNetDetectSupport(cameraInfo.getDeviceIotId(), new DevNetDetectManager.DevSupportCallback() {
            @Override
            public void onFail(int code, String message) {
                Logger.error(TAG, "checkDevNetDetectSupport faile:" + message + ", i:" + code);
            }

            @Override
            public void onSuccess(boolean support) {
                Logger.info(TAG, "checkDevNetDetectSupport:" + support + ", camera is online:" + cameraInfo.isDeviceOnline());
                // The view is shown only when the device supports detection and is online at
                // callback time. The change is posted with runOnUiThread because the callback
                // thread is not guaranteed to be the main one.
                if (support && cameraInfo.isDeviceOnline()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            netDiagnoseView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    private void initModelView() {
        // NVR型号
        modelItem.setRightTitle(cameraInfo.getHostInfo().getDeviceModel());
        // NVR内部型号
        insideModelItem.setRightTitle(cameraInfo.getHostInfo().getDisplayModel());

        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();

        // Runs on an io thread and delivers on the main thread. A successful result replaces the
        // model row with the server's model name.
        CapacityRequester.requestDeviceInfo(
                aliDeviceInfo.getProductKey()
                , aliDeviceInfo.getDeviceName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<SkyDeviceInfo>>() {
                    @Override
                    public void accept(ApiResult<SkyDeviceInfo> skyDeviceInfoApiResult) throws Exception {
                        // Failures are logged before the resumed-state check, so they are recorded
                        // even when the screen is no longer shown.
                        if (!skyDeviceInfoApiResult.isSuccess()) {
                            Logger.warn(TAG, "initModelView. request skyworth device info failed. " +
                                    "code: " + skyDeviceInfoApiResult.getCode() +
                                    ", message: " + skyDeviceInfoApiResult.getMessage() +
                                    ", pk: " + aliDeviceInfo.getProductKey() +
                                    ", dn: " + aliDeviceInfo.getDeviceName());
                        }
                        // UI updates are skipped once the activity has left the resumed state,
                        // which avoids writing into a screen that is paused or gone.
                        if (!isResumedState()) {
                            return;
                        }
                        if (skyDeviceInfoApiResult.isSuccess()) {
                            modelItem.setRightTitle(skyDeviceInfoApiResult.getData().getModelName());
                        }
                    }
                });
    }

    private void queryOtaInfo() {
        // The factory result is cast to NvrIotDevice, so this assumes the factory returns that
        // type for this camera.
        NvrIotDevice iotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(cameraInfo);
        if (iotDevice == null) {
            Log.d(TAG, "queryOtaInfo: iotDevice is null");
            return;
        }
        iotDevice.listDeviceInfo(new ObjectPanelCallback<JCPDeviceInfo>() {

            @Override
            public Class<?> getDataClass() {
                return JCPDeviceInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPDeviceInfo> response) {
                // On a successful parse, the serial row and the model row are overwritten with the
                // device-reported serial number and device type. This replaces whatever
                // initModelView wrote.
                if (response.isParseSuccess()) {
                    JCPDeviceInfo otaInfo = response.getData();
                    Log.d(TAG, "onResponse: " + otaInfo);
                    snItem.setRightTitle(otaInfo.getSerialNo());
                    modelItem.setRightTitle(otaInfo.getDevType());
                } else {
                    Logger.debug(TAG, "onResponse: parse failed");
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    private void queryFirmwareUpgrade() {
        if(queryParams == null){
            return;
        }
        ApiService service = ApiClient.getService();
        Gson gson = new Gson();
        // queryParams is serialized to JSON and read back as Map<String, String>, turning its
        // fields into flat string pairs for the service call.
        service.queryFirmwareUpgrade(gson.fromJson(gson.toJson(queryParams), new TypeToken<Map<String, String>>() {
        }.getType())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse<ResponseData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is added to the activity's composite disposable when one
                // exists.
                if (compositeDisposable != null) {
                    compositeDisposable.add(d);
                }
            }

            @Override
            public void onNext(ApiResponse<ResponseData> apiRet) {
                // Only a 200 response changes the row. A non-empty version enables the red dot and
                // makes the row clickable; an empty one clears both. Other codes leave the row as
                // it was.
                if (apiRet.getCode() == 200) {
                    if(!TextUtils.isEmpty(apiRet.getData().getVersion())){
                        firmwareItem.setRedDotVisible(true);
                        firmwareItem.setOnClickListener(NvrSettingDeviceInfoActivity.this);
                    }else{
                        firmwareItem.setRedDotVisible(false);
                        firmwareItem.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                //如果请求失败，省略掉这个消息，不做处理
            }

            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete: ");
            }
        });
    }

    private void refreshFirmwareState() {
        // Callbacks from UpgradeChecker drive both the red dot and click state and the version
        // text of the firmware row.
        UpgradeChecker.checkUpgrade(cameraInfo, new UpgradeChecker.UpgradeCallback() {
            @Override
            public void onResult(boolean hasNew, UpgradeInfo info, UpgradeResponse response, ResponseData
                    responseData) {
                // NVRs matched by isNvrDeviceType22 never get the red dot or a clickable firmware
                // row, whatever hasNew says.
                if(PicameraUtils.isNvrDeviceType22(cameraInfo.getHostInfo())){
                    firmwareItem.setRedDotVisible(false);
                    firmwareItem.setOnClickListener(null);
                    return;
                }
                // Other devices are marked only when playable and an update exists. Clearing the
                // listener in the else branch keeps a stale update prompt from staying tappable
                // after a refresh.
                if (cameraInfo.isPlayable() && hasNew) {
                    firmwareItem.setRedDotVisible(true);
                    firmwareItem.setOnClickListener(NvrSettingDeviceInfoActivity.this);
                } else {
                    firmwareItem.setRedDotVisible(false);
                    firmwareItem.setOnClickListener(null);
                }

            }

            @Override
            public void onCurrentVersion(String currentVersion) {
                HostInfo hostInfo = cameraInfo.getHostInfo();
                // Both paths set the same title, so every device type shows the current version.
                if(PicameraUtils.isNvrDeviceType22(hostInfo)){
                    firmwareItem.setRightTitle(currentVersion);
                    return;
                }
                firmwareItem.setRightTitle(currentVersion);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void rebootDevice() {
        // Devices matched by isNvrDeviceType22 reboot through a direct NVR command. All others go
        // through checkDeviceBinding, which also issues a reboot.
        if (PicameraUtils.isNvrDeviceType22(cameraInfo.getHostInfo())) {
            NvrIotDevice iotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(cameraInfo);
            if (iotDevice == null) {
                ToastUtils.showToast( getString(R.string.setting_failed));
                return;
            }
            iotDevice.reboot(new ResultCommand() {
                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    // Success needs both the transport response and the command result to report
                    // success. Only then does the app go home and close this screen.
                    if (response.isSuccess() && response.getData().isSuccess()) {
                        ToastUtils.showToast( getString(R.string.setting_success));
                        HomeActivity.launchWithCamera(NvrSettingDeviceInfoActivity.this, false);
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        ToastUtils.showToast( getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        } else {
            checkDeviceBinding();
        }
    }

    private void showRebootDialog() {
        rebootDialog.showDialog(this.getSupportFragmentManager(), R.id.dialog_fragment, "rebootDialog");
    }

    private void unbindDevice() {
        loadingView.setVisibility(View.VISIBLE);
        // The id comes from the Ali device info rather than getDeviceIotId, which the rest of the
        // activity uses.
        String deviceId = cameraInfo.getAliDeviceInfo().getIotId();
        IoTRequestHelper<UnbindRequest> helper = new IoTRequestHelper<>();
        UnbindRequest request = new UnbindRequest();
        request.setIotId(deviceId);
        // The timeout is 10 seconds. Callbacks are posted to the main thread because they change
        // the loading view and may finish the activity.
        helper.setRequestInfo(request).setTimeout(10 * 1000L).send(new ResponseCallback<UnbindRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<UnbindRequest> apiRequest) {
                ToastUtils.showToast( getString(R.string.connect_failed));
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess3(ApiRequest<UnbindRequest> unbindRequestApiRequest, IoTResponse2<Object> objectIoTResponse2) {
                // Only code 200 counts as unbound. Any other code hides the loading view without a
                // toast or navigation.
                if (objectIoTResponse2.getCode() == 200) {
                    ToastUtils.showToast( getString(R.string.unbind_success));
                    // Passes true to launchWithCamera; the reboot paths pass false.
                    HomeActivity.launchWithCamera(NvrSettingDeviceInfoActivity.this.getBaseContext(), true);
                    if (!isFinishing()) {
                        finish();
                    }
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure2(ApiRequest<UnbindRequest> unbindRequestApiRequest, Exception e) {
                ToastUtils.showToast( getString(R.string.unbind_failure));
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void unbindSubDevicesAndNvr() {
        loadingView.setVisibility(View.VISIBLE);
        // A plain thread is used because latch.await blocks until every child callback has fired.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> cameraIds = new ArrayList<>();

                //没有子设备信息时 通过请求获取子设备列表
                SparseArray<CameraInfo> cameras = cameraInfo.getChildCameras();
                // If cameraInfo holds no children, up to the limit passed to SubDeviceList are
                // fetched by request. A null or empty reply leaves cameraIds empty, and the NVR is
                // then unbound with no child step.
                if (cameras == null || cameras.size() == 0) {
                    List<DeviceSummary> childs = SubDeviceList.listSubDevices(cameraInfo.getDeviceIotId(), 64);
                    if (childs != null && !childs.isEmpty()) {
                        for (DeviceSummary summary : childs) {
                            cameraIds.add(summary.getIotId());
                        }
                    }
                } else {
                    //通过CameraInfo获取子设备ID列表
                    SparseArray<CameraInfo> camerasList = cameraInfo.getChildCameras();
                    // SparseArray keys are sparse, so entries are read through keyAt. Null entries
                    // are skipped so they do not add an id.
                    for (int i = 0; i < camerasList.size(); i++) {
                        CameraInfo tempCamera = camerasList.get(camerasList.keyAt(i));
                        if (tempCamera != null) {
                            cameraIds.add(tempCamera.getDeviceIotId());
                        }
                    }
                }
                if (!cameraIds.isEmpty()) {
                    // The latch count equals the number of requests sent. Example: 3 children give
                    // a count of 3, and await returns only after the third callback counts down.
                    CountDownLatch latch = new CountDownLatch(cameraIds.size());
                    for (int i = 0; i < cameraIds.size(); i++) {
                        unbindSubDevice(cameraIds.get(i), latch);
                    }
                    try {
                        latch.await();
                        Logger.info(TAG, "unbind sub device finish, unbind NVR device");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "unbindSubDevice:" + e.toString());
                    }
                }
                // Runs on this background thread; unbindDevice's own callbacks are posted to the
                // main thread.
                unbindDevice();
            }
        }).start();
    }

    /**
     * Despite its name, this sends a reboot: requestReboot runs on an io thread and its boolean
     * becomes the Single's value. A missing cameraInfo, Ali device info or factory device yields
     * false instead of an error.
     */
    protected void checkDeviceBinding() {
        addDisposable(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Boolean> emitter) throws Exception {
                if (cameraInfo == null) {
                    Logger.debug(TAG, "subscribe: cameraInfo = null");
                    emitter.onSuccess(false);
                    return;
                }
                DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
                Logger.debug(TAG, "subscribe : " + aliDeviceInfo);
                if (aliDeviceInfo == null) {
                    Logger.debug(TAG, "subscribe: aliDeviceInfo = null");
                    emitter.onSuccess(false);
                    return;
                }
                IotDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
                if (iotDevice != null) {
                    emitter.onSuccess(iotDevice.requestReboot());
                } else {
                    emitter.onSuccess(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                Logger.debug(TAG, "success:" + success);
                // True shows success, returns to home and closes the screen. False, or any thrown
                // error in the handler below, shows the failure toast.
                if (success) {
                    ToastUtils.showToast( getString(R.string.setting_success));
                    HomeActivity.launchWithCamera(NvrSettingDeviceInfoActivity.this, false);
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    ToastUtils.showToast( getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                ToastUtils.showToast( getString(R.string.setting_failed));
                e.printStackTrace();
            }
        }));
    }
}
