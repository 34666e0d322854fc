/*
 * Shows a two-choice screen that turns the detection mark of pet detection on or off for one
 * camera and sends the choice to the device. It reuses the vehicle mark layout and replaces its
 * title in onSeekEnd. getData reads the camera id and alarm type from the intent, looks the camera
 * up, builds its device and calls onStartPlay. Its capacity request must return true before the
 * inner presenter wires clicks and selects the option matching the stored detect-mark value. A
 * click becomes 1 or 0 and is sent only for alarm type 5 and a device with the sender interface;
 * the previous value is restored if the reply fails.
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
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The player listener hooks are used as setup steps: onSeekEnd finds the views and sets the title,
 * and onStartPlay starts the capacity request.
 */
public class EnhanceSettingPetMarkActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = EnhanceSettingPetMarkActivity.class.getSimpleName();

    private PetMarkPresenter presenter = null;

    /**
     * Built in getData; pet changes are sent only when it implements DetectConfigSender, the type
     * applyMark casts it to.
     */
    private BaseDevice2 iotDevice;
    private CheckSettingItemView2 enableView;
    private CheckSettingItemView2 disableView;
    private LoadingView loadingView;
    private CameraInfo cameraInfo;
    /**
     * Read from the intent, -1 when absent; only 5 reads or changes the pet config here.
     */
    private int alarmType;

    //获取presenter(创建presenter相关对象)
    private PetMarkPresenter createPresenter(IotDevice iotDevice) {
        return new PetMarkPresenter(iotDevice);
    }

    //启动activity
    public static void start(Context context, CameraInfo cameraInfo,int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingPetMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    //给presenter绑定数据
    private void bindPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity request runs on an IO thread and the result is handled on the main thread,
        // where the views are changed.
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
                            // The presenter gets the camera's own device object, while applyMark
                            // sends through the iotDevice field from getData.
                            bindPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            // With no presenter bound, no option is selected and taps are ignored.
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
            // The default -1 is not 5, so with no extra every tap logs a warning and nothing is
            // sent.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            // Throws ClassCastException if the factory's result is not a BaseDevice2.
            iotDevice = (BaseDevice2) IotDeviceFactory.createDevice(cameraInfo);
            // Only onStartPlay does work here; it shows loadingView, which onSeekEnd assigns from
            // initUI, so initUI must have run before getData reaches this call.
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
        // The shared layout carries a vehicle-oriented title, so the pet title is set here.
        CommonTitleView titleView = findViewById(R.id.view_title);
        titleView.setTitle(getString(R.string.alarm_pet_mark));
        enableView = findViewById(R.id.view_enable_mark);
        disableView = findViewById(R.id.view_disable_mark);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the vehicle mark screen, so the option and loading view ids match those
        // used in onSeekEnd.
        setContentView(R.layout.activity_jco_camera_setting_car_detect_mark);
        getData();

    }

    private class PetMarkPresenter implements ActionCallback, View.OnClickListener {

        private IotDevice deviceInfo;

        public PetMarkPresenter(IotDevice iotDevice) {
            this.deviceInfo = iotDevice;
        }

        /**
         * Reads the stored pet config and selects the view for its detect-mark value; when
         * alarmType is not 5 the value stays 0, so the disable option is selected.
         */
        private void refreshSelectedView() {
            CameraProperties deviceState = (CameraProperties) cameraInfo.getDeviceState();
            // detect mark: 0 = disabled, 1 = enabled
            int detectMark = 0;
            // 5: pet detection alarm
            if (alarmType == 5) {
                DetectPetConfig petDetect = deviceState.getPetDetect().getValue();
                detectMark = petDetect.getDetectMark();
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
                // A value other than 0 or 1, such as 3, selects no option and only logs.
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
         * Example: with a stored mark of 1, a tap on disable calls applyMark(0); the config
         * becomes 0 and is sent, lastDetectMark keeps 1, and a failed reply writes 1 back.
         */
        protected void applyMark(int detectMark) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties deviceState = (CameraProperties) cameraInfo.getDeviceState();
            DetectPetConfig config = deviceState.getPetDetect().getValue();
            final int lastDetectMark = config.getDetectMark();
            // The config carries the new mark while the request is pending, because it is written
            // before the send.
            config.setDetectMark(detectMark);
            ((DetectConfigSender) iotDevice).setPetDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Failure covers any reply without the success flag or with a code other than
                    // 200; both restore the previous mark and show a toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSelectedView();
                    } else {
                        // this setting has failed, revert the change
                        config.setDetectMark(lastDetectMark);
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
            // A device without the sender interface only produces a log line: no request, no
            // loading view, no config change.
            if (!(iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            switch (alarmType) {
                case 5:
                    applyMark(detectMark);
                    break;
                default:
                    Logger.warn(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Enable maps to 1 and disable to 0; taps from other views return without sending.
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
