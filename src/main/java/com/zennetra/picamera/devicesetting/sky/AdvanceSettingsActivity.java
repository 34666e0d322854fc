/*
 * Builds the advanced settings screen for one camera, which it finds in the app device store by
 * the IoT id passed in the start intent. Once the views are bound and the click handlers set,
 * getData hides items the camera cannot use and then asks for the device capacity. When that
 * succeeds, a DeviceStateRefresher shows items by feature support and the device properties are
 * loaded, so the regular reboot item can be checked again against the loaded state. The cached
 * device state in deviceInfo is what refreshUI, the status light toggle and the reboot check all
 * read. Clicks open sub-screens or run the status light toggle, the factory reset and the device
 * delete.
 */
package com.zennetra.picamera.devicesetting.sky;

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
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.capacity.CapacityInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.dialog.BottomDialog;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.protocol.request.UnbindRequest;
import com.zennetra.picamera.iotrequest.ota.QueryInfoByUserRequestInfo;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.response.upgrade.UpgradeInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.api.SkyworthApi;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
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

import retrofit2.Response;

/**
 * getData and initUI call the PlayerEventListener methods directly as setup steps. The activity
 * itself is the DialogListener of the delete dialog and the click listener of every settings item.
 */
public class AdvanceSettingsActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener, BaseDialogFragment.DialogListener
{
    private static final String TAG = AdvanceSettingsActivity.class.getSimpleName();
    /**
     * Passed to setTimeout of the upgrade query and the unbind request. The property load uses its
     * own 10 second timeout.
     */
    public static final int REQUEST_TIMEOUT = 10000;
    /**
     * Built by IotDeviceFactory from deviceInfo in getData. The toggle, the reset, the upgrade
     * click and the LAN capacity query use it; the toggle and the reset only act when it is a
     * DeviceProperties. Its type differs from the control IotDevice that DeviceStateRefresher
     * holds.
     */
    private IotDevice device;
    private LoadingView loadingView;
    private TurnOnOffSettingItemView statusLightSwitch;
    private TextView deleteDeviceView;
    private TextView restoreFactoryView;
    private CommonSettingItemView2 rebootItem;
    private CommonSettingItemView2 regularRebootItem;
    private CommonSettingItemView2 soundVolumeItem;
    private CommonSettingItemView2 checkNewVersionItem;
    /**
     * Stays null until the capacity request succeeds and attachDevice runs. loadDeviceProperties
     * is only started after it is set, so its onComplete can call onConfirm without a null check.
     */
    private DeviceStateRefresher uiRefresher = null;
    private CommonSettingItemView2 coverPictureItem;
    /**
     * Camera record from the app device store; its device state, cover info and playable flag
     * drive most of the visibility and UI decisions here.
     */
    private CameraInfo deviceInfo;
    /**
     * Kept so the back key can close it in onKeyDown.
     */
    private DeleteDialogFragment deleteDialog;
    private CommonSettingItemView2 shareDeviceItem;
    private CommonSettingItemView2 mtuSettingItem;
    /**
     * Kept so the reset callback can dismiss it.
     */
    private BottomDialog restoreDialog;
    private CommonSettingItemView2 lanSettingItem;

    /**
     * The iot id goes under extra_iot_id, the key getData reads back. Any other way of starting
     * this screen must supply the same extra.
     */
    public static void start(Context from, CameraInfo deviceInfo){
        Intent intent = new Intent(from, AdvanceSettingsActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getIotId());
        from.startActivity(intent);
    }

    /**
     * Order matters: onInit first sets visibility from feature flags, then the property load runs,
     * and its onConfirm checks regular reboot again once the device state is in.
     */
    private void attachDevice(com.zennetra.picamera.iotdevice.control.IotDevice device){
        uiRefresher = createUiRefresher(device);
        uiRefresher.onInit();

        loadDeviceProperties();
    }

    private DeviceStateRefresher createUiRefresher(com.zennetra.picamera.iotdevice.control.IotDevice device) {
        return new DeviceStateRefresher(device);
    }

    /**
     * Holds the capability object fetched for this camera. onInit shows or hides items by what
     * the device supports, and onConfirm repeats the privilege check after the device state has
     * loaded.
     */
    private class DeviceStateRefresher implements ActionCallback, View.OnClickListener{

        private com.zennetra.picamera.iotdevice.control.IotDevice device;
        /**
         * Outer activity, used to read deviceInfo and to reach the regular reboot item.
         */
        final AdvanceSettingsActivity host = AdvanceSettingsActivity.this;

        protected AdvanceSettingsActivity activity = AdvanceSettingsActivity.this;

        public DeviceStateRefresher(com.zennetra.picamera.iotdevice.control.IotDevice dev){
            device = dev;
        }

        /**
         * Called from loadDeviceProperties after the property load completes, when deviceInfo
         * holds the loaded state, so the reboot plan check now sees real values.
         */
        @Override
        public void onConfirm() {
            updatePrivilegeVisibility();
        }

        public void setActive(boolean active) {

        }

        /**
         * Called from attachDevice. Each check sets VISIBLE or GONE explicitly, so the result does
         * not depend on the layout's default visibility.
         */
        @Override
        public void onInit() {
            if(device.isStatusLightSupported()){
                statusLightSwitch.setVisibility(View.VISIBLE);
            }else{
                statusLightSwitch.setVisibility(View.GONE);
            }
            // The sound item covers both volume and sound settings, so either flag is enough to
            // show it.
            if(device.supportsVolumeSetting() || device.supportsSoundSetting()){
                soundVolumeItem.setVisibility(View.VISIBLE);

            }else{
                soundVolumeItem.setVisibility(View.GONE);
            }
            if(device.supportsFactoryReset()){
                restoreFactoryView.setVisibility(View.VISIBLE);
            }else{
                restoreFactoryView.setVisibility(View.GONE);
            }
            // The property load has not run yet at this point, so this check may find no loaded
            // state and hide the item; onConfirm repeats it later.
            updatePrivilegeVisibility();
            // Also asks the device for the LAN access capacity, through the activity's own device
            // field, not the refresher's.
            loadLocalAccessVisibility();
        }

        @Override
        public void onClick(View view) {

        }

        // regular reboot is shown only when supported, its plan is enabled and the device is playable
        private void updatePrivilegeVisibility(){
            boolean supportRegularReboot = device.supportsRegularReboot();
            boolean isRebootOpen = false;
            // The state can be null or another property type before loading; either case counts as
            // the plan being off. Example: support true, plan enable 1 and playable true give
            // VISIBLE, while plan enable 0 with the rest true gives GONE.
            BasePropertyValue property = host.deviceInfo.getDeviceState();
            if(property != null && property instanceof CameraProperties){
                CameraProperties cmr = (CameraProperties) property;
                if(cmr.getRebootPlan() != null && cmr.getRebootPlan().getValue() != null && cmr.getRebootPlan().getValue().getEnable() == 1) {
                    isRebootOpen = true;
                }
            }
            if(supportRegularReboot && isRebootOpen && host.deviceInfo.isPlayable()){
                host.regularRebootItem.setVisibility(View.VISIBLE);
            }else {
                host.regularRebootItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The capacity lookup runs on the io scheduler and reports back on the main thread. A false
     * result is logged even if the screen has stopped, but the UI is only touched while the
     * activity is started; in the stopped case the loading view is left as it was.
     */
    private void requestDeviceCapacity(){
        loadingView.setVisibility(View.VISIBLE);
        Disposable capacityDisposable = CapacityRequester.requestCapacity(deviceInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if(!aBoolean) {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + deviceInfo.toDebugString());
                }
                if(!isStartedState()){
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if(aBoolean){
                    // The refresher gets deviceInfo's own IoT device, cast to the control type,
                    // rather than the device field built in getData.
                    attachDevice((com.zennetra.picamera.iotdevice.control.IotDevice) deviceInfo.getIotDevice());
                }else{
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
        // compositeDisposable is inherited from BaseActivity. When it is null, the subscription is
        // simply not tracked.
        if(compositeDisposable != null) {
            compositeDisposable.add(capacityDisposable);
        }
    }

    /**
     * Wraps the callback-based property load in a Completable so it gets a 10 second timeout and
     * delivery on the main thread. A timeout and a load failure both end in onError, which shows
     * the same error toast; only success calls onConfirm.
     */
    private void loadDeviceProperties(){
        loadingView.setVisibility(View.VISIBLE);
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                DevicePropertyManager.getInstance().loadProperties(deviceInfo, new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue result) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed() {
                        Logger.warn(TAG, "initDevicePropertyValue() onFailed");
                        emitter.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
                    }
                });
            }
        }).timeout(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                if(compositeDisposable != null) {
                    compositeDisposable.add(d);
                }
            }

            @Override
            public void onComplete() {
                uiRefresher.onConfirm();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Sends the switch's current checked state as the new status light value, 1 for checked and 0
     * for not. The loading view is hidden on the early return for devices that are not
     * DeviceProperties and again first thing in the callback.
     */
    private void toggleImageFlip(){
        loadingView.setVisibility(View.VISIBLE);
        if(!(device instanceof DeviceProperties)){
            Logger.info(TAG, "onImageFlipClick() device not skyworth");
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }

        final int imageFlipValue = statusLightSwitch.isChecked()?1:0;
        DeviceProperties skDevice = (DeviceProperties) this.device;
        skDevice.setStatusLightSwitch(imageFlipValue, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse result) {
                loadingView.setVisibility(View.INVISIBLE);
                // Only a successful result with code 200 updates the cached state. The state is
                // edited in place, which is what refreshUI reads next.
                if (result.isSuccess() && result.getCode() == 200){
                    CameraProperties property = (CameraProperties) deviceInfo.getDeviceState();
                    // With no cached state there is nothing to update, and this return also skips
                    // refreshUI.
                    if (property==null){
                        return;
                    }
                    if (property.getStatusLightSwitch()!=null){
                        property.getStatusLightSwitch().setValue(imageFlipValue);
                    }else {
                        // A state loaded without this property gets a new IntValue holding the
                        // sent value.
                        IntValue flipModel= new IntValue();
                        flipModel.setValue(imageFlipValue);
                        property.setStatusLightSwitch(flipModel);
                    }
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                // refreshUI sets the switch from the cached state, so after a failure the switch
                // goes back to the last stored value when one exists.
                refreshUI();
            }

            @Override
            public boolean isSuccessOnly() { return true; }
        });
    }

    /**
     * Reads only from deviceInfo, so it shows cached values and sends nothing to the device.
     */
    private void refreshUI(){
        // cover
        DeviceEntity coverInfo = deviceInfo.getCoverInfo();
        if(coverInfo!=null){
            int coverType = coverInfo.getCoverType();
            // Types 0, 2 and 3 show the default cover label and 1 shows the custom one. Any other
            // type leaves the label as it was.
            switch (coverType){
                case 0:
                    coverPictureItem.setOptionText(getString(R.string.default_cover));
                    break;
                case 1:
                    coverPictureItem.setOptionText(getString(R.string.custom_cover));
                    break;
                case 2:
                case 3:
                    coverPictureItem.setOptionText(getString(R.string.default_cover));
                    break;
            }
        }
        // status light
        CameraProperties property = (CameraProperties) deviceInfo.getDeviceState();
        // Without a loaded state, the status light switch keeps whatever it shows.
        if(property == null){
            Logger.info(TAG, "refreshUI property is null, return");
            return;
        }
        IntValue imageFlipSwitch = property.getStatusLightSwitch();  // value: 1 -> on, 0 -> off
        if(imageFlipSwitch != null){
            // Any value other than 1 counts as off; for example, 0 or 2 leaves the switch
            // unchecked.
            statusLightSwitch.setChecked(imageFlipSwitch.getValue() == 1);
        }
    }

    /**
     * Skipped for cameras that are not playable. The red dot on the version item only changes on a
     * code 200 reply; other codes, failures and timeouts are just logged and leave it as it was.
     */
    private void requestUpgradeSoftwareInfo(){
        if(!deviceInfo.isPlayable()){
            return;
        }
        Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
        IoTRequestHelper<QueryInfoByUserRequestInfo> helper = new IoTRequestHelper<>();
        QueryInfoByUserRequestInfo request = new QueryInfoByUserRequestInfo();
        request.setIotId(deviceInfo.getIotId());
        helper.setRequestInfo(request).setTimeout(REQUEST_TIMEOUT).send(new ResponseCallback<QueryInfoByUserRequestInfo, UpgradeInfo>() {
            @Override
            public Class<UpgradeInfo> getDataType() {
                return UpgradeInfo.class;
            }

            @Override
            public void onSuccess3(ApiRequest<QueryInfoByUserRequestInfo> request, IoTResponse2<UpgradeInfo> response) {
                if (response.getCode() == 200) {
                    UpgradeInfo info = response.getData();
                    final String currentVersion = info.getCurrentVersion();  // 获取固件当前版本号
                    final String latestVersion = info.getLatestVersion(); // 获取最新版本号
                    // TextUtils.equals counts two null versions as equal, so no red dot is shown;
                    // one null and one set version shows it.
                    checkNewVersionItem.setRedDotVisible(!TextUtils.equals(currentVersion, latestVersion));  // 版本不一致显示红点
                } else {
                    Logger.debug(TAG, "request upgrade info failed,"+"code = " + response.getCode() + ", msg = " + response.getLocalizedMsg());
                }
            }

            @Override
            public void onFailure2(ApiRequest<QueryInfoByUserRequestInfo> request, Exception e) {
                Logger.debug(TAG, "request upgrade info failed");
            }

            @Override
            public void onTimeout(ApiRequest<QueryInfoByUserRequestInfo> request) {
                Logger.debug(TAG, "request upgrade info timeout");
            }

            @Override
            public boolean isPostToMainThread() {
                return true;
            }
        });
    }

    /**
     * Does nothing when the device is not a DeviceProperties.
     */
    private void restoreFactorySettings(){
        if(device instanceof DeviceProperties){
            ((DeviceProperties) device).resetDevice(new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    // If the screen has stopped before the reply arrives, the result is dropped
                    // with no toast.
                    if(!isStartedState()){
                        return;
                    }
                    restoreDialog.dismiss();
                    if(result.isSuccess()){
                        ToastUtils.show(getString(R.string.restore_factory_success));
                        // On success the app returns to the home screen with false as the flag,
                        // whereas a completed delete passes true.
                        HomeActivity.launchWithCamera(AdvanceSettingsActivity.this,false);
                    } else {
                        ToastUtils.show(getString(R.string.restore_factory_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }
    }

    /**
     * A new fragment is made on each call and stored for onKeyDown. The activity is its listener,
     * so its onShow starts the unbind and its onDismiss closes the dialog.
     */
    private void showDeleteDialog() {
        deleteDialog = new DeleteDialogFragment();
        deleteDialog.setListener(this);
        deleteDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog,
                "deleteDialog");
    }



    /**
     * The BottomDialog is rebuilt on each call. Its listener's onShow dismisses the dialog and
     * then starts the reset; onDismiss only logs.
     */
    private void showRestoreDialog(){
        restoreDialog = new BottomDialog().setTitle(getString(R.string.restore_factory_setting))
        .setConfirmText(getString(R.string.confirm)).setContentText(getString(R.string.restore_factory_setting_hint))
        .setCancelText(getString(R.string.cancel));
        restoreDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialog) {
                dialog.dismiss();
                restoreFactorySettings();
                Logger.info(TAG, "restoreDialog onSubmit");
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                Logger.info(TAG,"restoreDialog onCancel");
            }
        });
        restoreDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    /**
     * getData runs right after the layout is set and uses the item views through onPausePlay and
     * refreshUI, so onSeekEnd must have bound them by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_advance);
        getData();
    }

    /**
     * uiRefresher only exists once the capacity request has succeeded, hence the null check.
     */
    @Override
    protected void onDestroy() {
        if(uiRefresher!=null){
            uiRefresher.setActive(false);
        }
        super.onDestroy();
    }

    /**
     * Runs on every return to this screen, so the version red dot, the cover label and the status
     * light are read again after a sub-screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestUpgradeSoftwareInfo();
        refreshUI();
    }

    /**
     * Called by the delete dialog. The unbind uses the id from aliDeviceInfo. Any reply code other
     * than 200, a failure or a timeout shows a toast, restores the loading hint and hides the
     * loading view, with no change to the store.
     */
    @Override
    public void onShow(BaseDialogFragment dialog) {
        AnalyticsEvents.trackSkyIpcSettingDeleteDevice(this);
        loadingView.setHint(getString(R.string.deleting));
        dialog.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        final String iotId = deviceInfo.getAliDeviceInfo().getIotId();
        IoTRequestHelper<UnbindRequest> helper = new IoTRequestHelper<>();
        UnbindRequest request = new UnbindRequest();
        request.setIotId(iotId);
        helper.setRequestInfo(request).setTimeout(REQUEST_TIMEOUT).send(new ResponseCallback<UnbindRequest, Object>() {
            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onSuccess3(ApiRequest<UnbindRequest> request, IoTResponse2<Object> response) {
                // On code 200, the camera is removed from the store, its unread count is dropped
                // and the unread refresh broadcast is sent before the action is logged.
                if (response.getCode() == 200){
                    ToastUtils.show(getString(R.string.unbind_success));

                    App.getInstance().getDeviceStore().removeCamera(AdvanceSettingsActivity.this.deviceInfo);
                    MessageUnreadCounter.getInstance().remove(deviceInfo.getIotId());
                    LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast
                            (new Intent("com.zennetra.picamera.ACTION_REFRESH_UNREAD_MESSAGE_COUNT"));
                    // After logging, privilege recycling runs on the io scheduler with retry(3),
                    // so the request is sent up to four times. Each retry runs the Completable
                    // body again and so makes a new HTTP call.
                    ActionLogger.log(String.format(getString(R.string.log_device_delete),
                            deviceInfo.getDeviceName()));
                    // Recycle Device Privilege
                    recycleDevicePrivilege(iotId).retry(3).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }

                                // Completion and error both reset the hint, hide the loading view
                                // and go home with true, so the user leaves this screen even if
                                // recycling fails after every retry.
                                @Override
                                public void onComplete() {
                                    loadingView.setHint(getString(R.string.loading));
                                    loadingView.setVisibility(View.GONE);
                                    Logger.debug(TAG, "onComplete: recycle privilege success");
                                    HomeActivity.launchWithCamera(AdvanceSettingsActivity.this,true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    loadingView.setHint(getString(R.string.loading));
                                    loadingView.setVisibility(View.GONE);
                                    Logger.debug(TAG, "onError: recycle privilege failed");
                                    HomeActivity.launchWithCamera(AdvanceSettingsActivity.this,true);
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

            @Override
            public void onTimeout(ApiRequest<UnbindRequest> request) {
                ToastUtils.show(getString(R.string.connect_failed));
                loadingView.setHint(getString(R.string.loading));
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public boolean isPostToMainThread() {
                return true;
            }
        });
    }

    /**
     * Only closes the dialog; no request is made on this path.
     */
    @Override
    public void onDismiss(BaseDialogFragment dialog) { dialog.dismiss(); }

    /**
     * Serves as the step that starts the capacity request, which leads on to attachDevice.
     */
    @Override
    public void onStartPlay() {
        requestDeviceCapacity();
    }

    /**
     * Only hides items; nothing in this method shows them again.
     */
    @Override
    public void onPausePlay() {
        if(!deviceInfo.isPlayable()){
            shareDeviceItem.setVisibility(View.GONE);
            rebootItem.setVisibility(View.GONE);
            checkNewVersionItem.setVisibility(View.GONE);
        }
        if(PicameraUtils.isMtuUnsupported(deviceInfo.getProductModel())){
            mtuSettingItem.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the activity as click listener on all eleven items that onClick handles. It has to
     * run after onSeekEnd has bound the views.
     */
    @Override
    public void onStopPlay() {
        coverPictureItem.setOnClickListener(this);
        statusLightSwitch.setOnClickListener(this);
        checkNewVersionItem.setOnClickListener(this);
        shareDeviceItem.setOnClickListener(this);
        rebootItem.setOnClickListener(this);
        regularRebootItem.setOnClickListener(this);
        deleteDeviceView.setOnClickListener(this);
        mtuSettingItem.setOnClickListener(this);
        soundVolumeItem.setOnClickListener(this);
        restoreFactoryView.setOnClickListener(this);
        lanSettingItem.setOnClickListener(this);
    }

    /**
     * Returns early without an intent, leaving deviceInfo and device null. The steps after the
     * lookup all read deviceInfo, so the id must match a camera in the store.
     */
    @Override
    protected void getData() {
        if(getIntent()==null){
            return;
        }
        String iotDeviceId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotDeviceId);
        deviceInfo = App.getInstance().getDeviceStore().getCamera(iotDeviceId);
        device = IotDeviceFactory.createDevice(deviceInfo);

        // start data process
        onPausePlay();
        onSeekStart();
        onStartPlay();
        refreshUI();
    }

    /**
     * Binds the views with onSeekEnd and then sets click listeners with onStopPlay; that order is
     * required because onStopPlay uses the bound fields.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Blocks on a synchronous Retrofit execute, so it has to be subscribed on a background
     * scheduler, as the delete flow does with io. It completes only when the HTTP call succeeds,
     * has a body and that body reports success. Any other reply becomes an IOException carrying
     * the response text, and an exception thrown by execute also reaches onError through
     * Completable.create.
     */
    Completable recycleDevicePrivilege(String iotId){
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                SkyworthApi skyworthApi = RetrofitProvider.getAppGatewayApi();
                JsonObject json = new JsonObject();
                json.addProperty("iotId", iotId);
                Response<BaseResponse> responseCall = skyworthApi.recyclePrivilege(RequestBodyFactory.create(json)).execute();
                if (responseCall.isSuccessful() && responseCall.body() != null && responseCall.body().isSuccess()) {
                    emitter.onComplete();
                }else {
                    emitter.onError(new IOException(responseCall.toString()));
                }
            }
        });
    }

    /**
     * Binds every item field. onStopPlay, onPausePlay and refreshUI use these fields, so this must
     * run before them.
     */
    @Override
    public void onSeekEnd() {
        coverPictureItem = findViewById(R.id.view_setting_cover_picture);
        statusLightSwitch = findViewById(R.id.view_status_light);
        checkNewVersionItem = findViewById(R.id.view_check_new_version);
        shareDeviceItem = findViewById(R.id.view_share_device);
        soundVolumeItem = findViewById(R.id.view_sound_volume);
        rebootItem = findViewById(R.id.view_reboot);
        regularRebootItem = findViewById(R.id.view_regular_reboot);
        lanSettingItem = findViewById(R.id.view_lan_setting);
        mtuSettingItem = findViewById(R.id.view_mtu_setting);
        deleteDeviceView = (TextView) findViewById(R.id.view_delete_device);
        restoreFactoryView = (TextView)findViewById(R.id.view_restore_factory);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Dispatches by view id for the items registered in onStopPlay. The status light runs the
     * toggle here, delete and restore open confirm dialogs, and the rest open sub-screens with
     * deviceInfo. Unknown ids are only logged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.view_setting_cover_picture:
                AnalyticsEvents.trackSkyIpcSettingCover(this);
                SettingCoverActivity.start(this, deviceInfo);
                break;
            case R.id.view_status_light:
                toggleImageFlip();
                break;
            case R.id.view_check_new_version:
                if(device instanceof DetectConfigSender){
                    JSettingUpgradeActivity.start(AdvanceSettingsActivity.this, deviceInfo,false);
                }else {
                    JSettingUpgradeActivity.start(AdvanceSettingsActivity.this, deviceInfo,false);
                }
                break;
            case R.id.view_share_device:
                AnalyticsEvents.trackSkyIpcSettingShare(this);
                FriendShareActivity.start(this, deviceInfo);
                break;
            case R.id.view_sound_volume:
                AnalyticsEvents.trackSkyIpcSettingSound(this);
                SettingSoundActivity.launch(this, deviceInfo);
                break;
            case R.id.view_reboot:
                SettingShutdownActivity.start(this, deviceInfo);
                break;
            case R.id.view_regular_reboot:
                SettingRegularRebootActivity.start(this, deviceInfo);
                break;
            case R.id.view_delete_device:
                showDeleteDialog();
                break;
            case R.id.view_mtu_setting:
                MtuSettingActivity.start(AdvanceSettingsActivity.this, deviceInfo);
                break;
            case R.id.view_restore_factory:
                showRestoreDialog();
                break;
            case R.id.view_lan_setting:
                SettingLocalAccessActivity.start(AdvanceSettingsActivity.this, deviceInfo);
                break;
            default:
                Logger.warn(TAG,"unhandle event,please check.");
                break;
        }
    }


    /**
     * The back key closes only the delete dialog, and only when it is added and visible. The
     * restore dialog and all other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            if (deleteDialog != null && deleteDialog.isAdded() && deleteDialog.isVisible()) {
                deleteDialog.dismiss();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Asks the device itself for its capacity list. A failed command hides the LAN item. A
     * successful one shows it only when the parsed data lists local_access_setting, so a parse
     * failure also hides it.
     */
    void loadLocalAccessVisibility(){
        String command = CommandBuilder.build("SK_SETTING_GET_CAPACITY");
        device.sendCommand(command, new ObjectPanelCallback<CapacityInfo>() {
            @Override
            public Class<?> getDataClass() {
                return CapacityInfo.class;
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<CapacityInfo> result) {
                if(!result.isSuccess()){
                    lanSettingItem.setVisibility(View.GONE);
                    return;
                }
                boolean visible = false;
                if(result.isParseSuccess()) {
                    CapacityInfo data = result.getData();
                    visible = data.hasCapacity("local_access_setting");
                }
                lanSettingItem.setVisibility(visible ? View.VISIBLE: View.GONE);
            }
        });
    }

}
