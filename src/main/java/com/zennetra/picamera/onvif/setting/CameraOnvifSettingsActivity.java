/*
 * Main settings menu for one ONVIF camera: it shows the device name and the password-verification
 * state, and opens a separate screen for each setting row. Setup runs through the
 * PlayerEventListener callbacks as plain steps. initUI calls onSeekEnd to bind views and
 * onStopPlay to attach click listeners. getData calls onPausePlay to query the camera, then
 * onStartPlay to build the SettingsController that owns the storage and password rows. The views
 * must be bound before getData runs, since onPausePlay writes to them, and device queries run on
 * the io scheduler and land on the main thread.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.devicesetting.sky.SettingNetworkActivity;
import com.zennetra.picamera.onvif.OnvifActivity;
import com.zennetra.picamera.onvif.bean.LoginModeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView4;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CameraOnvifSettingsActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String logTag = CameraOnvifSettingsActivity.class.getSimpleName();

    private CommonTitleView titleView = null;
    private CommonSettingLayout settingLayout = null;
    private CommonSettingItemView nameView = null;

    private CommonSettingItemView alarmSwitchView = null;
    private CommonSettingItemView cruiseView = null;
    private CommonSettingItemView storageView = null;
    private CommonSettingItemView imageView = null;
    private CommonSettingItemView passwordView = null;
    private CommonSettingItemView timeZoneView = null;
    private CommonSettingItemView cloudServiceView = null;
    private CommonSettingItemView networkView = null;
    private CommonSettingItemView videoSettingView = null;
    private CommonSettingItemView infraredView = null;
    private CommonSettingItemView volumeView = null;
    private CommonSettingItemView changeApNameView = null;
    private CommonSettingItemView changeApPasswordView = null;
    private CommonSettingItemView advanceView = null;

    private TurnOnOffSettingItemView4 movingTrackView = null;
    private TextView disconnectView = null;

    private CommonSettingItemView deviceVerificationView = null;

    private LoadingView loadingView = null;

    private CameraInfo skyDevice = null;

    private SettingsController presenter = null;

    private int settingsType; // 跳转到设置页的类型

    /**
     * Serializes the device to JSON under the key that OnvifBaseActivity.getData reads back;
     * settingsType decides which rows the screen shows, as handled in onPausePlay.
     */
    public static void start(Context context, OnvifDevice onvifDevice, int settingsType) {
        Intent intent = new Intent(context, CameraOnvifSettingsActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_type", settingsType);
        context.startActivity(intent);
    }

    private void openNetworkSetting() {
        SettingNetworkActivity.start(this, skyDevice);
    }

    private void requestDeviceName() {
        Logger.info(logTag, "requestDeviceName");
        // Emits no items: the blocking OSD lookup runs on the io scheduler, stores the name on the
        // shared device only when it is non-empty, then completes so onComplete can refresh the
        // row on the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String osdName = OnvifUtils.getOsdName(onvifDevice);
                Logger.info(logTag, String.format("response osdName is:%s, field osd:%s", osdName, onvifDevice.getOsdName()));

                // An empty or null reply keeps the name already on the device, so the row shows
                // the last known value rather than going blank.
                if (!TextUtils.isEmpty(osdName)) {
                    onvifDevice.setOsdName(osdName);
                }

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that onPause can cancel the lookup; a cancelled query never
                // reaches onComplete, and onResume starts a fresh one.
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the name row keeps whatever text it had.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                nameView.setValueText(onvifDevice.getOsdName());
            }
        });
    }

    private void requestLoginMode() {
        // Round-tripping through JsonParser yields the built command as compact JSON text for the
        // request.
        JsonElement request = JsonParser.parseString(CommandBuilder.build("SK_SETTING_GET_LOGINMODE"));
        requestData(onvifDevice, request.toString(), LoginModeResponse.class, new Consumer<LoginModeResponse>() {
            @Override
            public void accept(LoginModeResponse resp) throws Exception {
                // Only the exact string "1" counts as on; "0", any other value or a missing field
                // shows off.
                boolean needPassword = TextUtils.equals(resp.getLoginMode(), "1");
                deviceVerificationView.setValueText(getString(needPassword ? R.string.on : R.string.off));
            }
        }, new Consumer<Throwable>() {
            // Errors are dropped, so a failed query leaves the row's text unchanged.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * Handles clicks for the storage and password rows only and hides the rows this screen does
     * not offer; every other row is routed to the activity's onClick. Both activity and
     * ownerActivity point at the enclosing instance.
     */
    private class SettingsController implements ActionCallback, View.OnClickListener {
        final CameraOnvifSettingsActivity activity = CameraOnvifSettingsActivity.this;
        /**
         * Set true by onInit and false by onDestroy through setEnabled.
         */
        private boolean enabled = false;
        protected CameraOnvifSettingsActivity ownerActivity = CameraOnvifSettingsActivity.this;

        @Override
        public void onInit() {
            this.enabled = true;
            activity.storageView.setOnClickListener(this);
            activity.passwordView.setOnClickListener(this);

            // Runs on every onInit, so these four rows end up hidden whatever visibility the
            // layout gives them.
            hideUnsupportedItems();
        }

        private void hideUnsupportedItems() {
            activity.cruiseView.setVisibility(View.GONE);
            activity.movingTrackView.setVisibility(View.GONE);
            activity.cloudServiceView.setVisibility(View.GONE);
            activity.networkView.setVisibility(View.GONE);
        }

        /**
         * Empty body, so the call from onResume has no effect.
         */
        @Override
        public void onConfirm() {
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        public void onClick(View v) {
            // Compares view identity rather than id, because these two rows get this controller as
            // their listener, not the activity.
            if (activity.passwordView == v) {
                OnvifModifyDevicePasswordActivity.start(this.ownerActivity, activity.onvifDevice);
            } else if (activity.storageView == v) {
                OnvifStorageSettingActivity.launch(this.ownerActivity, activity.onvifDevice);
            }
        }
    }

    @Override
    public void onStartPlay() {
        // Called from getData after onPausePlay; a new controller replaces any earlier one, and
        // onInit needs storageView and passwordView already bound.
        presenter = new SettingsController();
        presenter.onInit();
    }

    /**
     * Refreshes everything read from the camera along with row visibility; it is called from
     * getData on creation and again from onResume, so on first launch both queries are sent twice.
     */
    @Override
    public void onPausePlay() {
        // 设备名
        requestDeviceName();

        // 修改AP/STA的名称和密码开关
        if (settingsType == OnvifActivity.TYPE_SOFT_AP) {
            changeApPasswordView.setVisibility(View.VISIBLE);
            changeApNameView.setVisibility(View.VISIBLE);
        } else {
            changeApPasswordView.setVisibility(View.GONE);
            changeApNameView.setVisibility(View.GONE);
        }

        // The verification row is shown only for devices passing this check, but the login-mode
        // query below is still sent for every device.
        if (!onvifDevice.isSkyworthDevice()) {
            deviceVerificationView.setVisibility(View.GONE);
        } else {
            deviceVerificationView.setVisibility(View.VISIBLE);
        }

        requestLoginMode(); // 查询密码验证开关
    }

    /**
     * Routes the remaining rows to this activity's onClick; the storage and password rows take
     * SettingsController as listener, and the rows it hides get none.
     */
    @Override
    public void onStopPlay() {
        nameView.setOnClickListener(this);
        timeZoneView.setOnClickListener(this);
        advanceView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        disconnectView.setOnClickListener(this);

        videoSettingView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
        volumeView.setOnClickListener(this);
        changeApNameView.setOnClickListener(this);
        changeApPasswordView.setOnClickListener(this);
        alarmSwitchView.setOnClickListener(this);
        deviceVerificationView.setOnClickListener(this);
    }


    @Override
    protected void getData() {
        super.getData();
        // A missing extra falls back to soft-AP mode, so the AP name and password rows appear.
        settingsType = getIntent().getIntExtra("extra_type", OnvifActivity.TYPE_SOFT_AP);

        // Order matters: super.getData must have loaded onvifDevice first, because both queries
        // and the controller's clicks use it, and requestData throws if it is still null.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // Binds views before attaching listeners; in the other order setOnClickListener would be
        // called on null fields.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        // Each field below stays null until this runs, and every method that touches a row depends
        // on it.
        titleView = findViewById(R.id.layout_title);
        settingLayout = findViewById(R.id.layout_settings);
        nameView = findViewById(R.id.view_setting_name);
        alarmSwitchView = findViewById(R.id.view_setting_alarm_switch);
        cruiseView = findViewById(R.id.view_setting_cruise);
        storageView = findViewById(R.id.view_setting_storage);
        imageView = findViewById(R.id.view_setting_image);
        passwordView = findViewById(R.id.view_setting_password);
        timeZoneView = findViewById(R.id.view_setting_time_zone);
        cloudServiceView = findViewById(R.id.view_setting_cloud_service);
        networkView = findViewById(R.id.view_setting_network);
        videoSettingView = findViewById(R.id.view_video_setting);
        infraredView = findViewById(R.id.view_infrared_setting);
        volumeView = findViewById(R.id.view_setting_volume);
        changeApNameView = findViewById(R.id.view_change_ap_name);
        changeApPasswordView = findViewById(R.id.view_change_ap_password);
        advanceView = findViewById(R.id.view_setting_advance);
        movingTrackView = findViewById(R.id.view_moving_track);
        disconnectView = findViewById(R.id.view_disconnect);
        deviceVerificationView = findViewById(R.id.view_device_verification);

        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        // Every target screen receives the same onvifDevice, and only the device-info screen also
        // gets settingsType; ids without a case fall to default and are ignored.
        switch (v.getId()) {
            case R.id.view_setting_name:
                OnvifSettingDeviceInfoActivity.start(this, onvifDevice, settingsType);
                break;

            case R.id.view_setting_alarm_switch:
                OnvifSettingAlarmActivity.start(this, onvifDevice);
                break;
            case R.id.view_setting_image:
                OnvifSettingImageActivity.start(this, onvifDevice);
                break;

            case R.id.view_video_setting:
                OnvifVideoSettingActivity.start(this, onvifDevice);
                break;

            // 夜视设置
            case R.id.view_infrared_setting:
                OnvifInfraredSettingActivity.start(this, onvifDevice);
                break;

            case R.id.view_setting_volume:
                OnvifSoundActivity.start(this, onvifDevice);
                break;

            case R.id.view_change_ap_name:
                OnvifModifyApNameActivity.start(this, onvifDevice);
                break;

            case R.id.view_change_ap_password:
                OnvifModifyApPasswordActivity.start(this, onvifDevice);
                break;

            case R.id.view_setting_advance:
                OnvifAdvanceSettingsActivity.start(this, onvifDevice);
                break;

            case R.id.view_device_verification:
                OnvifPasswordVerificationActivity.start(this, onvifDevice);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_onvif_setting);
        // getData must follow setContentView, since the steps it triggers write to views from this
        // layout.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Disabling the controller is the only cleanup here; pending queries are cancelled in
            // onPause instead.
            presenter.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the name lookup still in flight so its onComplete does not write to the screen
        // while it is hidden; onResume queries again.
        compositeDisposable.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every return, so a name or login mode changed in a child screen shows up
        // here.
        onPausePlay();
        onSeekStart();
        if (presenter != null) {
            presenter.onConfirm();
        }
    }
}
