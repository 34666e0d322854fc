/*
 * Shows a two-choice screen that turns the screen mark of vehicle detection on or off for one
 * camera and sends the choice to the device. onCreate sets the layout and calls getData. getData
 * reads the camera id from the intent, looks the camera up, builds a device for it and starts a
 * capacity request through onStartPlay. Only when that request reports true is the inner presenter
 * created; it wires the two option views to clicks and selects the one matching the stored
 * screen-enable value. A click becomes 1 or 0, is checked against the alarm type and the device's
 * sender interface, and is written into the stored vehicle config and sent; a failed reply
 * restores the previous value.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.BaseDevice2;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The player listener hooks serve as setup steps here: onSeekEnd finds the views and onStartPlay
 * starts the capacity request, while the pause, stop and seek-start hooks do nothing.
 */
public class EnhanceSettingCarMarkActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = EnhanceSettingCarMarkActivity.class.getSimpleName();

    private CarMarkPresenter presenter = null;

    /**
     * Built from the camera in getData; onChoose sends changes only if this object also implements
     * DetectConfigSender, and applyMark casts it to that type.
     */
    private BaseDevice2 iotDevice;
    private CheckSettingItemView2 enableView;
    private CheckSettingItemView2 disableView;
    private LoadingView loadingView;
    private CameraInfo cameraInfo;
    /**
     * Read from the intent, -1 if the extra is missing; only 6 makes the presenter read the
     * vehicle config or send a change.
     */
    private int alarmType;


    private CarMarkPresenter createPresenter(IotDevice iotDevice) {
        return new CarMarkPresenter(iotDevice);
    }

    /**
     * Only the camera's iot id and the alarm type travel in the intent; getData uses the id to
     * fetch the CameraInfo again from the app's device store.
     */
    public static void start(Context context, CameraInfo cameraInfo,int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingCarMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * onInit attaches the click listeners and onConfirm then selects the option matching the
     * current value; until this runs, taps on the options do nothing because no listener is set.
     */
    private void bindPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity check runs on an IO thread and delivers its boolean on the main thread, so
        // the view changes inside accept happen on the main thread.
        CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A failure is logged even after the screen is destroyed, but the UI
                        // updates below are skipped in that case.
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            // The presenter receives the camera's own device object, while changes
                            // are sent through the iotDevice field built in getData.
                            bindPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            // Without capacity data no presenter is created, so neither option is
                            // selected or clickable.
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void onPausePlay() {
    }

    @Override
    public void onStopPlay() {
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            // The default -1 is not 6, so with no extra every tap only logs a warning and the
            // stored config is never read.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            // The factory's result must be a BaseDevice2, or this cast throws ClassCastException.
            iotDevice = (BaseDevice2) IotDeviceFactory.createDevice(cameraInfo);
            // Of these three calls only onStartPlay does work; it shows loadingView, which
            // onSeekEnd assigns from initUI, so initUI must already have run when getData reaches
            // this point.
            onPausePlay();
            onSeekStart();
            onStartPlay();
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

    @Override
    public void onSeekEnd() {
        // These ids must exist in the layout set in onCreate, since onInit, the presenter and the
        // loading logic all call methods on the views found here.
        enableView = findViewById(R.id.view_enable_mark);
        disableView = findViewById(R.id.view_disable_mark);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_mark);
        getData();

    }

    private class CarMarkPresenter implements ActionCallback, View.OnClickListener {

        private IotDevice deviceInfo;

        public CarMarkPresenter(IotDevice iotDevice) {
            this.deviceInfo = iotDevice;
        }

        /**
         * Reads the stored vehicle config and selects the view for its screen-enable value; when
         * alarmType is not 6 the value stays 0, so the disable option is selected.
         */
        private void refreshSelectedView() {
            CameraProperties deviceState = (CameraProperties) cameraInfo.getDeviceState();
            // detect mark: 0 = disabled, 1 = enabled
            int detectMark = 0;
            // 6: vehicle detection alarm
            if (alarmType == 6) {
                DetectPetConfig vehicleDetect = deviceState.getVehicleDetect().getValue();
                detectMark = vehicleDetect.getScreenEnable();
            }
            Logger.debug(TAG, "refreshSensitivity: detectMark = " + detectMark);
            CheckSettingItemView2 view = null;
            switch (detectMark) {
                case 0:
                    view = disableView;
                    break;
                case 1:
                    view = enableView;
                    break;
                // A value other than 0 or 1, such as 2, selects no option and only logs.
                default:
                    Logger.warn(TAG, String.format("refreshDetectMark: invalid DetectMark: %d, please check!", detectMark));
                    break;
            }
            if (view != null) {
                view.setSelected(true);
            }
        }

        @Override
        public void onConfirm() {
            refreshSelectedView();
        }

        /**
         * Example: with a stored value of 0, a tap on enable calls applyMark(1); the config is set
         * to 1 and sent, lastDetectMark keeps 0, and the reply decides whether 1 stays or 0 is
         * written back.
         */
        protected void applyMark(int screenEnable) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties deviceState = (CameraProperties) cameraInfo.getDeviceState();
            DetectPetConfig config = deviceState.getVehicleDetect().getValue();
            final int lastDetectMark = config.getScreenEnable();
            // The new value is written into the config before the request is sent, so the config
            // holds it while the request is pending.
            config.setScreenEnable(screenEnable);
            ((DetectConfigSender) iotDevice).setVehicleDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both the success flag and code 200; any other reply, such as
                    // success with code 500, counts as failure and triggers the revert.
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSelectedView();
                    } else {
                        // this setting has failed, revert the change
                        config.setScreenEnable(lastDetectMark);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }


        @Override
        public void onInit() {
            enableView.setOnClickListener(this);
            disableView.setOnClickListener(this);
        }

        protected void onChoose(int detectMark) {
            // A device without the sender interface is skipped with only a log line, so nothing is
            // sent, no loading view is shown and the config stays unchanged.
            if (!(iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            switch (alarmType) {
                case 6:
                    applyMark(detectMark);
                    break;
                default:
                    Logger.warn(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Enable maps to 1 and disable to 0; taps from any other view return without sending.
            int screen_enable = 0;
            switch (v.getId()) {
                case R.id.view_enable_mark:
                    screen_enable = 1;
                    break;
                case R.id.view_disable_mark:
                    screen_enable = 0;
                    break;
                default:
                    return;
            }
            onChoose(screen_enable);
        }
    }
}
