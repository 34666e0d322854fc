/*
 * Shows and changes a camera's local (LAN) access setting and opens its access password screens.
 * Creating the activity resolves the camera and its command device from the iot id extra and
 * requests device capacity. On success the controller is bound and a get command fetches
 * LocalAccessInfo, which updateViews stores in accessInfo and uses to enable and show the
 * controls. Toggling the LAN switch opens a validation dialog whose confirmation calls
 * saveLanAccess, which writes the new state and rolls both the switch and accessInfo back on
 * failure. The origin-password item fetches the current password from the device and shows it in a
 * dialog, and the new-password item opens a separate activity.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.settings.LocalAccessInfo;
import com.zennetra.picamera.bean.settings.PasswordResponse;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.dialog.OriginPasswordDialog;
import com.zennetra.picamera.dialog.PasswordValidateDialog;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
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

import java.util.concurrent.TimeUnit;

public class SettingLocalAccessActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private CameraInfo cameraInfo;
    /**
     * Command channel for the get and set commands; this is a different IotDevice type from the
     * control one passed to AccessController.
     */
    private com.zennetra.picamera.iotdevice.IotDevice deviceManager;
    private AccessController accessController = null;

    private TurnOnOffSettingItemView lanSwitch = null;
    private CommonSettingItemView2 originPasswordItem = null;
    private CommonSettingItemView2 newPasswordItem = null;


    private LoadingView loadingView;

    /**
     * Last LocalAccessInfo received from the device. saveLanAccess mutates and sends this same
     * object, and updateViews(null) leaves it unchanged.
     */
    private LocalAccessInfo accessInfo;

    /**
     * Both dialogs are created in onStopPlay, so the clicks that open them rely on initUI having
     * run.
     */
    private OriginPasswordDialog originPasswordDialog;

    private PasswordValidateDialog passwordDialog;


    private AccessController createController(IotDevice iotDevice) {
        return new AccessController(iotDevice);
    }


    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingLocalAccessActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private void bindController(IotDevice iotDevice) {
        accessController = createController(iotDevice);
        accessController.onInit();
        requestLocalAccessInfo();
    }


    /**
     * Passes the device name under "sn" and the fetched password as fragment arguments, then shows
     * the dialog in the fragment_dialog container.
     */
    private void showOriginPasswordDialog(String accessPassword) {
        String deviceSn = cameraInfo.getDeviceName();
        Bundle bundle = new Bundle();
        bundle.putString("sn", deviceSn);
        bundle.putString("password", accessPassword);
        originPasswordDialog.setArguments(bundle);
        originPasswordDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "OriginPasswordDialog");
    }


    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.d(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }

                // If the activity is no longer started, the result is ignored after logging and
                // the spinner stays visible.
                if(!isStartedState()){
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    // Success binds the controller, which in turn starts the local access query.
                    bindController((IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        }));

    }

    /**
     * Wraps the callback-based property load in a Completable so that a 10-second timeout can end
     * it; a timeout reaches onError just like a load failure. Completion calls
     * accessController.onConfirm, so the controller must already be bound.
     */
    private void initDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                DevicePropertyManager.getInstance().loadProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed() {
                        Logger.d(TAG, "initDevicePropertyValue() onFailed");
                        // The exception's message is never shown; onError shows its own toast
                        // instead.
                        emitter.onError(new Exception("SkyToast.show(getString(R.string.error_request_device_info));"));
                    }
                });
            }
        }).timeout(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is added to compositeDisposable only when that collection
                // exists.
                if (compositeDisposable != null) {
                    compositeDisposable.add(d);
                }
            }

            @Override
            public void onComplete() {
                accessController.onConfirm();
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
     * Three outcomes reach updateViews: parsed data enables the controls, while a failed send or a
     * failed parse passes null and disables them.
     */
    private void requestLocalAccessInfo() {
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildGetCommand("SK_SETTING_GET_LOCALACCESS");
        deviceManager.sendCommand(command, new ObjectPanelCallback<LocalAccessInfo>() {
            @Override
            public Class<?> getDataClass() {
                return LocalAccessInfo.class;
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<LocalAccessInfo> response) {
                Logger.i(TAG, "requestImageSettingInfo:" + response);
                // Drops the reply after the activity is destroyed, before any view is touched.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                LocalAccessInfo localAccessInfo = null;
                if (response.isSuccess()) {
                    localAccessInfo = response.getData();
                    // A reply can succeed at transport level yet fail to parse; its data is then
                    // logged for its message and discarded.
                    if (!response.isParseSuccess()) {
                        Logger.e(TAG, "requestImageSettingInfo failed:" + (localAccessInfo != null ? localAccessInfo.getMsg() : "response is null"));
                        ToastUtils.show(getString(R.string.request_fail));
                        localAccessInfo = null;
                    }
                } else {
                    ToastUtils.show(getString(R.string.request_fail));
                }
                updateViews(localAccessInfo);
            }
        });
    }


    /**
     * The password is shown only when transport, parsing, a non-null body and the body's own
     * success flag all hold; every other case ends in the request_fail toast.
     */
    private void requestOriginPassword() {
        String command = CommandBuilder.buildGetCommand("SK_SETTING_GET_PASSWORD");
        loadingView.setVisibility(View.VISIBLE);
        deviceManager.sendCommand(command, new ObjectPanelCallback<PasswordResponse>() {
            @Override
            public Class<?> getDataClass() {
                return PasswordResponse.class;
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<PasswordResponse> response) {
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess() && response.isParseSuccess()) {
                    PasswordResponse accessPassword = response.getData();
                    if (accessPassword != null && accessPassword.isSuccess() == true) {
                        String password = accessPassword.getPassword();
                        showOriginPasswordDialog(password);
                        return;
                    }
                }
                ToastUtils.show(getString(R.string.request_fail));
            }
        });
    }

    private void showSecurityDialog() {
        passwordDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "SecurityDialog");
    }


    /**
     * Non-null info becomes the new accessInfo and enables every control, and the two password
     * items are shown only while LAN access is on. Null disables and hides the controls without
     * clearing accessInfo.
     */
    public void updateViews(LocalAccessInfo localAccessInfo) {
        if (localAccessInfo != null) {
            accessInfo = localAccessInfo;
            lanSwitch.setChecked(accessInfo.isLanEnabled());
            lanSwitch.setEnabled(true);
            originPasswordItem.setEnabled(true);
            newPasswordItem.setEnabled(true);
            if (localAccessInfo.isLanEnabled()) {
                originPasswordItem.setVisibility(View.VISIBLE);
                newPasswordItem.setVisibility(View.VISIBLE);
            } else {
                originPasswordItem.setVisibility(View.GONE);
                newPasswordItem.setVisibility(View.GONE);
            }
        } else {
            lanSwitch.setEnabled(false);
            originPasswordItem.setEnabled(false);
            newPasswordItem.setEnabled(false);
            originPasswordItem.setVisibility(View.GONE);
            newPasswordItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartPlay() {
        loadDeviceCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // The activity handles clicks for all three items, and onClick tells them apart by view
        // id.
        lanSwitch.setOnClickListener(this);
        originPasswordItem.setOnClickListener(this);
        newPasswordItem.setOnClickListener(this);

        passwordDialog = new PasswordValidateDialog();
        // The dialog's onShow callback acts as confirmation: the dialog is closed and the switch
        // state is written. onDismiss resets the switch to the stored accessInfo value, so a
        // toggle that was not written is undone.
        passwordDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment fragment) {
                fragment.dismiss();
                saveLanAccess();
            }

            @Override
            public void onDismiss(BaseDialogFragment fragment) {
                if (accessInfo != null) {
                    boolean newLanAccess = accessInfo.isLanEnabled();
                    lanSwitch.setChecked(newLanAccess);
                }
                fragment.dismiss();
            }
        });

        originPasswordDialog = new OriginPasswordDialog();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.i(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            // deviceManager must exist before onStartPlay, because a successful capacity request
            // leads to requestLocalAccessInfo sending through it.
            deviceManager = IotDeviceFactory.createDevice(cameraInfo);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Views are found before onStopPlay attaches listeners and creates the dialogs.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        lanSwitch = findViewById(R.id.view_lan_switcher);
        originPasswordItem = findViewById(R.id.view_origin_password);
        newPasswordItem = findViewById(R.id.view_set_new_password);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        // A click on the switch goes through the validation dialog instead of writing immediately.
        if (v.getId() == R.id.view_lan_switcher) {
            showSecurityDialog();
        } else if (v.getId() == R.id.view_origin_password) {
            requestOriginPassword();
        } else if (v.getId() == R.id.view_set_new_password) {
            SettingAlterLocalPasswordActivity.start(SettingLocalAccessActivity.this, cameraInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_local_access);
        getData();
    }


    @Override
    protected void onDestroy() {
        // accessController is set only after a successful capacity request, hence the null check.
        if (accessController != null) {
            accessController.setLanEnabled(false);
        }
        super.onDestroy();
    }

    /**
     * Writes optimistically: accessInfo takes the switch state before sending, and on any failure
     * both the switch and accessInfo revert to oldLanAccess. Example: with LAN off and the switch
     * now checked, a device reply with isSuccess false sets both back to off and keeps the
     * password items hidden. updateViews runs on every reply, so item visibility follows the final
     * state.
     */
    public void saveLanAccess() {
        // There is nothing to send before the first successful query has filled accessInfo.
        if (accessInfo == null) {
            return;
        }
        boolean oldLanAccess = accessInfo.isLanEnabled();

        boolean newLanAccess = lanSwitch.isChecked();
        accessInfo.setLanEnabled(newLanAccess);
        String command = CommandBuilder.buildSetCommand("SK_SETTING_SET_LOCALACCESS", accessInfo);
        deviceManager.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                if (response.isSuccess() && response.isParseSuccess()) {
                    CommonResponse commonResponse = response.getData();
                    if (commonResponse == null || !commonResponse.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        lanSwitch.setChecked(oldLanAccess);
                        accessInfo.setLanEnabled(oldLanAccess);
                    }
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                    lanSwitch.setChecked(oldLanAccess);
                    accessInfo.setLanEnabled(oldLanAccess);
                }
                updateViews(accessInfo);
            }
        });
    }


    /**
     * Holds the control device passed to bindController; parentActivity and hostActivity both
     * refer to the enclosing activity.
     */
    private class AccessController implements ActionCallback, View.OnClickListener {
        final SettingLocalAccessActivity parentActivity = SettingLocalAccessActivity.this;
        protected SettingLocalAccessActivity hostActivity = parentActivity;
        private IotDevice deviceData;

        public AccessController(IotDevice deviceData) {
            this.deviceData = deviceData;
        }

        @Override
        public void onConfirm() {

        }

        public void setLanEnabled(boolean enabled) {

        }

        @Override
        public void onInit() {

        }

        @Override
        public void onClick(View v) {

        }
    }

}
