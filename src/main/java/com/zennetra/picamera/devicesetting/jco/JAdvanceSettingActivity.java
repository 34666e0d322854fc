/*
 * Shows the advanced settings screen for one camera, found in the app's device store by the IoT id
 * carried in the start intent. getData resolves the camera and its control device, hides rows that
 * need an online device, starts the capability request and fills the rows; initUI finds the views
 * and registers click listeners. When the capability request succeeds, a StatusLightController is
 * bound: it sets the status light row's visibility and then starts a property request that has a
 * timeout. Deleting unbinds the device on the server, removes it locally, revokes its privileges
 * and returns home; restoring factory settings sends a command to the device instead. The Rx
 * subscriptions are collected in compositeDisposable, which onStop clears.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.bean.aliprotocol.RebootSchedule;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.SettingCoverActivity;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.response.upgrade.UpgradeInfo;
import com.zennetra.picamera.protocol.request.UnbindRequest;
import com.zennetra.picamera.iotrequest.ota.QueryInfoByUserRequestInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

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

import retrofit2.Response;

public class JAdvanceSettingActivity extends BaseActivity
        implements
        PlayerEventListener,
        View.OnClickListener,
        BaseDialogFragment.DialogListener {


    private static final String TAG = JAdvanceSettingActivity.class.getSimpleName();
    /**
     * Timeout in milliseconds (10000 ms is 10 s), used by the property Completable and by both IoT
     * requests on this screen.
     */
    public static final int REQUEST_TIMEOUT = 10000;

    /**
     * 封面设置
     */
    private CommonSettingItemView2 coverPictureItem;

    /**
     * 指示灯
     */
    private TurnOnOffSettingItemView statusLightItem;

    private CommonSettingItemView2 changePasswordItem;
    /**
     * 分享设备
     */
    private CommonSettingItemView2 shareDeviceItem;

    /**
     * 重启
     */
    private CommonSettingItemView2 rebootItem;

    /**
     * 检查新版本
     */
    private CommonSettingItemView2 checkVersionItem;
    private CommonSettingItemView2 timeSettingItem;
    /**
     * 删除设备
     */
    private TextView deleteDeviceView;
    private TextView restoreFactoryView;
    private DeleteDialogFragment deleteDialog;
    private BottomDialog restoreDialog;

    /**
     * 云摄像头设备信息
     */
    private CameraInfo cameraInfo;

    /**
     * Created in getData by IotDeviceFactory and cast to CommonDevice; in this class it is only
     * used to send the restore-factory command.
     */
    private CommonDevice iotDevice = null;
    /**
     * Shared by the capability, property and delete flows. The delete flow switches its hint to
     * the deleting text and always sets it back to the loading text when it finishes, so later
     * loads show the default hint.
     */
    private LoadingView loadingView = null;

    /**
     * Stays null until a capability request succeeds and bindDevice runs; onRestart checks for
     * null to decide whether to request capabilities again.
     */
    private StatusLightController statusLightController = null;

    /**
     * Holds the bound device for the status light item. hostActivity and activity both refer to
     * the enclosing screen. flag becomes true once onInit has run and is set to false in
     * onDestroy.
     */
    private class StatusLightController implements ActionCallback, View.OnClickListener {
        protected JAdvanceSettingActivity hostActivity;
        final JAdvanceSettingActivity activity = JAdvanceSettingActivity.this;
        private IotDevice device;


        private boolean flag = false;

        public StatusLightController(IotDevice device) {
            hostActivity = activity;
            this.device = device;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {
            flag = true;
            // GONE, unlike INVISIBLE, also removes the row from the layout when the device does
            // not support a status light.
            activity.statusLightItem.setVisibility(device.isStatusLightSupported() ? View.VISIBLE : View.GONE);

        }

        public boolean isFlag() {
            return flag;
        }

        @Override
        public void onClick(View view) {

        }
    }


    private StatusLightController createController(IotDevice iotDevice) {
        return new StatusLightController(iotDevice);
    }

    /**
     * The controller must be created before the property request. The completion callback of that
     * request calls statusLightController without a null check. onInit shows or hides the
     * status light item by device support.
     */
    private void bindDevice(IotDevice iotDevice) {
        this.statusLightController = createController(iotDevice);

        statusLightController.onInit();

        initDevicePropertyValue();
    }

    /**
     * Only the IoT id goes into the intent; getData looks the CameraInfo up again from the device
     * store, so the camera must already be in that store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JAdvanceSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * 加载设备能力项
     */
    private void loadDeviceCapacity() {
        // Shown before the request starts; only the main-thread consumer below hides it, and only
        // while the screen is in the started state.
        loadingView.setVisibility(View.VISIBLE);
        // The Boolean reports whether the capabilities were loaded; only on true is
        // cameraInfo.getIotDevice() treated as ready to bind.
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        if (!response) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // Failure is logged even after the screen has left the started state. In
                        // that case the loading view stays visible and no device is bound until
                        // onRestart requests again.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response) {
                            // The cast expects the capability request to have given cameraInfo an
                            // IotDevice.
                            bindDevice((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        // The subscription is dropped by compositeDisposable.clear() in onStop. A reply that
        // arrives after the screen stops is then ignored. onRestart requests the capabilities
        // again while no device is bound.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }


    //rxjava对象回调和属性回调的合并操作
    private void initDevicePropertyValue() {
        // Shown again for the property request; onComplete and onError below both hide it.
        loadingView.setVisibility(View.VISIBLE);

        // Turns the callback-style property request into a Completable so that a timeout and
        // main-thread delivery can be applied to it.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // There is no subscribeOn, so requestProperties is called on the thread that
                // subscribes, which is the caller of bindDevice.
                DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue result) {


                        // The result argument is not read here; the property values that refreshUI
                        // uses come from cameraInfo.getPropertyValue().
                        emitter.onComplete();

                    }

                    @Override
                    public void onFailed() {
                        Logger.warn(TAG, "initDevicePropertyValue() onFailed");
                        // The exception text is never shown to the user; onError below shows a
                        // string resource instead.
                        emitter.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
                    }
                });
            }
        })
                .timeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription here lets onStop's clear() dispose a request
                        // that is still pending.
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onComplete() {


                        statusLightController.onConfirm();
                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs for a failed request and for a timeout alike.
                        ToastUtils.show(getString(R.string.error_request_device_info));
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }


    private void refreshUI() {
        // Cover text is set first because it does not depend on the property value, so it still
        // updates when the early returns below are taken.
        DeviceEntity coverSetting = cameraInfo.getCoverInfo();
        if (coverSetting != null) {
            int coverType = coverSetting.getCoverType();
            // Example: coverType 1 shows the custom-cover text and 0, 2 or 3 show the
            // default-cover text; any other value, such as 4, leaves the current text as it is.
            if (coverType == 1) {
                coverPictureItem.setOptionText(getString(R.string.custom_cover));
            } else if (coverType == 0 || coverType == 2 || coverType == 3) {
                coverPictureItem.setOptionText(getString(R.string.default_cover));
            }
        }
        BasePropertyValue propertyValue = cameraInfo.getPropertyValue();
        // With no property value yet, the reboot and status light rows keep whatever they already
        // show.
        if (propertyValue == null) {
            Logger.debug(TAG, "propertyValue is null, return");
            return;
        }
        // Only CameraProperties carry the reboot plan and the status light switch, so any other
        // property type is logged and skipped.
        if (!DevicePropertyUtil.isCameraProperty(propertyValue)) {
            DeviceLogger.logTypeMismatch(TAG, propertyValue, "refreshUI");
            return;
        }
        CameraProperties cameraProperties = (CameraProperties) propertyValue;
        GenericValue<RebootSchedule> rebootValue = cameraProperties.getRebootPlan();
        if (rebootValue != null && rebootValue.getValue() != null) {
            // Example: a reboot schedule with enable 1 shows the open text; enable 0 or any other
            // value shows the close text.
            rebootItem.setOptionText(getString(rebootValue.getValue().getEnable() == 1 ? R.string.open : R.string.close));
        }
        IntValue statusLightValue = cameraProperties.getStatusLightSwitch();
        if (statusLightValue != null) {
            // Only the value 1 turns the switch on; 0 or any other value shows it as off.
            statusLightItem.setChecked(statusLightValue.getValue() == 1);
        }
    }


    /**
     * 请求固件信息，判断是否需要显示小红点
     */
    private void requestUpgradeInfo() {

        // An offline device is not queried, so the red dot keeps its current state.
        if (!cameraInfo.isDeviceOnline()) {
            return;
        }

        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        IoTRequestHelper<QueryInfoByUserRequestInfo> requestHelper = new IoTRequestHelper<>();

        QueryInfoByUserRequestInfo upgradeRequest = new QueryInfoByUserRequestInfo();
        upgradeRequest.setIotId(cameraInfo.getDeviceIotId());
        requestHelper.setRequestInfo(upgradeRequest)
                .setTimeout(REQUEST_TIMEOUT)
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
                        Logger.debug(TAG, "request upgrade info timeout");
                    }

                    @Override
                    public void onSuccess3(ApiRequest<QueryInfoByUserRequestInfo> request, IoTResponse2<UpgradeInfo> response) {
                        // Any code other than 200 is only logged, and the red dot is left
                        // unchanged.
                        if (response.getCode() == 200) {
                            UpgradeInfo upgradeInfo = response.getData();
                            String currentV = upgradeInfo.getCurrentVersion();
                            String newV = upgradeInfo.getNewVersion();
                            // TextUtils.equals handles nulls, so two null versions count as equal.
                            // Example: current "1.0.2" and new "1.0.3" differ, so the red dot is
                            // shown; when they match it is hidden.
                            checkVersionItem.setRedDotVisible(!TextUtils.equals(currentV, newV));
                        } else {
                            Logger.debug(TAG, "request upgrade info failed,code = " + response.getCode() + ", msg = " + response.getLocalizedMsg());
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<QueryInfoByUserRequestInfo> request, Exception e) {
                        Logger.debug(TAG, "request upgrade info failed");
                    }
                });
    }


    @Override
    public void onShow(BaseDialogFragment baseDialogFragment) {
        // Runs when the delete dialog calls back through this activity as its listener. The dialog
        // is dismissed first and the loading view, now showing the deleting hint, covers the
        // screen while the unbind request runs.
        AnalyticsEvents.trackSkyIpcSettingDeleteDevice(this);
        loadingView.setHint(getString(R.string.deleting));
        baseDialogFragment.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        // The iotId is taken from the Ali device info and is captured as final because the
        // privilege request below also needs it.
        final String iotId = cameraInfo.getAliDeviceInfo().getIotId();
        IoTRequestHelper<UnbindRequest> requestHelper = new IoTRequestHelper<>();
        UnbindRequest unbindRequest = new UnbindRequest();
        unbindRequest.setIotId(iotId);
        requestHelper.setRequestInfo(unbindRequest)
                .setTimeout(REQUEST_TIMEOUT)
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
                        // Every failure branch below sets the hint back to the loading text and
                        // hides the view, leaving the screen usable without navigating away.
                        ToastUtils.show(getString(R.string.connect_failed));
                        loadingView.setHint(getString(R.string.loading));
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess3(ApiRequest<UnbindRequest> request, IoTResponse2<Object> response) {
                        if (response.getCode() == 200) {
                            ToastUtils.show(getString(R.string.unbind_success));
                            // Local cleanup runs only after the server has confirmed the unbind
                            // with code 200.
                            App.getInstance().getDeviceStore().removeDevice(cameraInfo);

                            //更新首页未读消息数
                            MessageUnreadCounter.getInstance().remove(cameraInfo.getDeviceIotId());
                            LocalBroadcastManager.getInstance(App.getInstance())
                                    .sendBroadcast(new Intent("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT"));

                            // retry(3) resubscribes up to three times after an error, which gives
                            // at most four privilege requests before onError runs.
                            recycleDevicePrivilege(iotId)
                                    .retry(3)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            // Registered here, so onStop's clear() disposes this
                                            // subscription if the screen stops while the privilege
                                            // request is still running.
                                            compositeDisposable.add(d);
                                        }

                                        @Override
                                        public void onComplete() {
                                            loadingView.setHint(getString(R.string.loading));
                                            loadingView.setVisibility(View.GONE);
                                            Logger.debug(TAG, "onComplete: recycle privilege success");
                                            // Both outcomes return home, because the device is
                                            // already unbound and removed locally whether or not
                                            // the privilege recycle succeeds.
                                            HomeActivity.launchWithCamera(JAdvanceSettingActivity.this, true);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            loadingView.setHint(getString(R.string.loading));
                                            loadingView.setVisibility(View.GONE);
                                            Logger.debug(TAG, "onError: recycle privilege failed");
                                            HomeActivity.launchWithCamera(JAdvanceSettingActivity.this, true);
                                        }
                                    });


                        } else {
                            ToastUtils.show(getString(R.string.unbind_failure));
                            loadingView.setHint(getString(R.string.loading));
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure2(ApiRequest<UnbindRequest> request, Exception e) {
                        ToastUtils.show(getString(R.string.unbind_failure));
                        loadingView.setHint(getString(R.string.loading));
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void restoreFactorySettings() {
        // Called from the restore dialog's onShow callback once that dialog has been dismissed.
        iotDevice.restoreFactory(new ResultCommand() {

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // Success needs both the success flag and non-null data; any other response only
                // shows the failure toast and stays on this screen.
                if (response.isSuccess() && response.getData() != null) {
                    restoreDialog.dismiss();
                    ToastUtils.show(getString(R.string.restore_factory_success));
                    // Passes false to the home launch, where the delete flow passes true.
                    HomeActivity.launchWithCamera(JAdvanceSettingActivity.this, false);
                } else {
                    ToastUtils.show(getString(R.string.restore_factory_failed));
                }
            }
        });
    }

    private void showDeleteDialog() {
        // A new fragment each time; the field keeps the latest one so that onKeyDown can dismiss
        // it.
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        deleteDialog.showDialog(getSupportFragmentManager(), R.id.fragment_bottom_dialog, "deleteDialog");
    }

    private void showRestoreDialog() {
        restoreDialog = new BottomDialog().setTitle(getString(R.string.restore_factory_setting)).setConfirmText(getString(R.string.confirm))
                .setContentText(getString(R.string.restore_factory_setting_hint)).setCancelText(getString(R.string.cancel));
        // In this listener, onShow is the confirm action: it dismisses the dialog and starts the
        // restore, while onDismiss only logs.
        restoreDialog.setListener(new BaseDialogFragment.DialogListener() {

                    @Override
                    public void onShow(BaseDialogFragment baseDialogFragment) {
                        baseDialogFragment.dismiss();
                        restoreFactorySettings();
                        Logger.info(TAG, "restoreDialog onSubmit");

                    }

                    @Override
                    public void onDismiss(BaseDialogFragment baseDialogFragment) {
                        Logger.info(TAG, "restoreDialog onCancel");
                    }
                });
        restoreDialog.showDialog(getSupportFragmentManager(), R.id.fragment_bottom_dialog, "restoreDialog");

    }

    @Override
    public void onStartPlay() {
        // Starts the capability request that ends in bindDevice.
        loadDeviceCapacity();
    }

    @Override
    public void onPausePlay() {
        // Hides the share, reboot and version rows while the device is offline. It needs the view
        // fields that onSeekEnd assigns.
        if (!cameraInfo.isDeviceOnline()) {
            shareDeviceItem.setVisibility(View.GONE);
            rebootItem.setVisibility(View.GONE);
            checkVersionItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopPlay() {
        // Makes this activity the click listener for all nine rows; onClick tells them apart by
        // view id.
        coverPictureItem.setOnClickListener(this);
        statusLightItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);
        shareDeviceItem.setOnClickListener(this);
        rebootItem.setOnClickListener(this);
        deleteDeviceView.setOnClickListener(this);
        restoreFactoryView.setOnClickListener(this);
        changePasswordItem.setOnClickListener(this);
        timeSettingItem.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        // Needs the view fields from initUI, because onPausePlay and refreshUI touch them.
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            // Looks the camera up by the id that start put into the intent.
            cameraInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            // The order here: hide the offline-only rows, run an empty hook, start the capability
            // request, then fill the rows from whatever cameraInfo already holds.
            onPausePlay();
            onSeekStart();
            onStartPlay();
            refreshUI();
        }
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }


    @Override
    public void onSeekStart() {

    }

    /**
     * Revokes the device's privileges on the app gateway. The call blocks, so the caller
     * subscribes on the io scheduler.
     */
    Completable recycleDevicePrivilege(String iotId) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                SkyworthApi instance = RetrofitProvider.getAppGatewayApi();
                JsonObject invalidPrivilegeRequest = new JsonObject();
                invalidPrivilegeRequest.addProperty("iotId", iotId);
                // execute() is synchronous; an IOException it throws escapes subscribe, and
                // Completable.create passes it to onError, where retry handles it.
                Response<BaseResponse> response = instance
                        .disableDevicePrivileges(RequestBodyFactory.create(invalidPrivilegeRequest))
                        .execute();
                // Completes only when the HTTP call succeeded, a body was parsed and that body
                // reports success; otherwise the response text becomes the error message.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    e.onComplete();
                } else {
                    e.onError(new IOException(response.toString()));
                }
            }
        });
    }

    @Override
    public void onSeekEnd() {
        // Assigns every view field used elsewhere; it must run before onStopPlay, onPausePlay or
        // refreshUI.
        coverPictureItem = findViewById(R.id.view_setting_cover_picture);
        statusLightItem = findViewById(R.id.view_status_light);
        checkVersionItem = findViewById(R.id.view_check_new_version);
        shareDeviceItem = findViewById(R.id.view_share_device);
        changePasswordItem = findViewById(R.id.view_change_device_password);
        timeSettingItem = findViewById(R.id.view_time_setting);
        rebootItem = findViewById(R.id.view_reboot);
        deleteDeviceView = findViewById(R.id.view_delete_device);
        restoreFactoryView = findViewById(R.id.view_restore_factory);
        loadingView = findViewById(R.id.view_loading);

    }

    @Override
    public void onClick(View v) {
        // Each row opens its own screen with the same CameraInfo. The delete and restore rows open
        // confirmation dialogs instead, and ids not listed here are only logged.
        switch (v.getId()) {
            case R.id.view_setting_cover_picture:
                AnalyticsEvents.trackSkyIpcSettingCover(this);
                SettingCoverActivity.start(this, cameraInfo);
                break;
            case R.id.view_share_device:
                AnalyticsEvents.trackSkyIpcSettingShare(this);
                FriendShareActivity.start(this, cameraInfo);
                break;
            case R.id.view_delete_device:
                showDeleteDialog();
                break;
            case R.id.view_restore_factory: {
                showRestoreDialog();
                break;
            }
            case R.id.view_check_new_version: {
                JSettingUpgradeActivity.start(this, cameraInfo, false);
                break;
            }
            case R.id.view_reboot: {

                break;
            }
            case R.id.view_change_device_password: {

                JChangeDevicePasswordActivity.start(this, cameraInfo);

                break;
            }
            case R.id.view_time_setting: {

                JSettingDeviceTimeActivity.start(this, cameraInfo);

                break;
            }
            default:
                Logger.warn(TAG, "onClick: unhandle view id");
                break;
        }
    }

    @Override
    public void onDismiss(BaseDialogFragment baseDialogFragment) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_advance);

        getData();
    }

    @Override
    protected void onDestroy() {

        // Null until a device has been bound, so the check covers a screen closed before the
        // capability request succeeded.
        if (statusLightController != null)
            statusLightController.setFlag(false);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first dismisses a delete dialog that is showing and consumes the key, so the
        // activity itself is not closed.
        if ((KeyEvent.KEYCODE_BACK == keyCode && deleteDialog != null && deleteDialog.isAdded() && deleteDialog.isVisible())) {
            deleteDialog.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, so the red dot and row texts are read
        // again from cameraInfo.
        requestUpgradeInfo();
        refreshUI();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only retries when no controller is bound, which happens when the capability request
        // failed or was disposed by onStop before it answered.
        if (statusLightController == null) {
            loadDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes every subscription that has been added, including pending capability, property
        // and privilege requests; their later results are never delivered.
        compositeDisposable.clear();
    }
}
