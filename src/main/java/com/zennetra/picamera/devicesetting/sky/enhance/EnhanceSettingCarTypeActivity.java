/*
 * Shows a three-choice screen that picks which kind of vehicle the camera's vehicle detection
 * looks for and sends the choice to the device. onCreate sets the layout and calls getData.
 * getData reads the camera id and alarm type from the intent, looks the camera up, builds its
 * device and starts the capacity request in onStartPlay. When that request returns true, the inner
 * presenter attaches click handling to the three options and selects the one matching the stored
 * type. A click maps to 0, 1 or 2 and is sent only for alarm type 6 and a device with the sender
 * interface; if the device reply fails, the stored config goes back to its previous type.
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
 * The player listener hooks act as setup steps: onSeekEnd finds the views and onStartPlay starts
 * the capacity request, while the other hooks are empty.
 */
public class EnhanceSettingCarTypeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = EnhanceSettingCarTypeActivity.class.getSimpleName();

    private CarTypePresenter presenter = null;

    /**
     * Built in getData from the camera; changes are sent through it only when it implements
     * DetectConfigSender, which applyType casts it to.
     */
    private BaseDevice2 iotDevice;
    private CheckSettingItemView2 vehicleView;  //机动车
    private CheckSettingItemView2 motorView;    //摩托车
    private CheckSettingItemView2 nonMotorView; //非机动车
    private LoadingView loadingView;
    private CameraInfo cameraInfo;
    /**
     * Set from the intent, -1 when absent; only 6 reads or changes the vehicle config.
     */
    private int alarmType;


    private CarTypePresenter createPresenter(IotDevice iotDevice) {
        return new CarTypePresenter(iotDevice);
    }

    /**
     * Only the iot id and alarm type go into the intent; getData fetches the camera again from the
     * device store with that id.
     */
    public static void start(Context context, CameraInfo cameraInfo,int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingCarTypeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Attaches the click listeners, then selects the current type; before this runs the options
     * have no listener and taps do nothing.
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
        // The request runs on an IO thread and its result arrives on the main thread, where the
        // loading view and presenter are touched.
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
                            // The presenter gets the camera's own device object, but applyType
                            // sends through the iotDevice field created in getData.
                            bindPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            // On failure no presenter exists, so no option is selected and taps
                            // have no effect.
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
            // stored type is never read.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            cameraInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            // Throws ClassCastException if the factory returns something other than a BaseDevice2.
            iotDevice = (BaseDevice2) IotDeviceFactory.createDevice(cameraInfo);
            // Only onStartPlay does work among these calls, and it shows loadingView, which
            // onSeekEnd assigns through initUI; initUI must therefore have run before this point.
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
        // These ids must exist in the layout set in onCreate, since onInit and the presenter call
        // methods on the views found here.
        vehicleView = findViewById(R.id.view_vehicle);
        motorView = findViewById(R.id.view_motor);
        nonMotorView = findViewById(R.id.view_non_motor);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_type);
        getData();

    }

    private class CarTypePresenter implements ActionCallback, View.OnClickListener {

        private IotDevice deviceInfo;

        public CarTypePresenter(IotDevice iotDevice) {
            this.deviceInfo = iotDevice;
        }

        /**
         * Reads the stored vehicle config and selects the view for its type; when alarmType is not
         * 6 the type stays 0, so the vehicle option is selected.
         */
        private void refreshSelectedView() {
            CameraProperties deviceState = (CameraProperties) cameraInfo.getDeviceState();
            // detect type: 0 = vehicle, 1 = motorcycle, 2 = non-motor vehicle
            int type = 0;
            // 6: vehicle detection alarm
            if (alarmType == 6) {
                DetectPetConfig vehicleDetect = deviceState.getVehicleDetect().getValue();
                type = vehicleDetect.getType();
            }
            Logger.debug(TAG, "refreshSensitivity: detectType = " + type);
            CheckSettingItemView2 view = null;
            switch (type) {
                case 0:
                    view = vehicleView;
                    break;
                case 1:
                    view = motorView;
                    break;
                case 2:
                    view = nonMotorView;
                    break;
                // A type outside 0 to 2, such as 3, leaves every option unselected and only logs.
                default:
                    Logger.warn(TAG, String.format("refreshDetectType: invalid detectType: %d, please check!", type));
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
         * Example: with a stored type of 2, a tap on motorcycle calls applyType(1); the config's
         * type becomes 1 and is sent, lastType holds 2, and a failed reply writes 2 back.
         */
        protected void applyType(int detectType) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties deviceState = (CameraProperties) cameraInfo.getDeviceState();
            DetectPetConfig config = deviceState.getVehicleDetect().getValue();
            final int lastType = config.getType();
            // The type is changed in the config before sending, so it holds the new value while
            // the request is pending.
            config.setType(detectType);
            ((DetectConfigSender) iotDevice).setVehicleDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Both the success flag and code 200 are required; a successful reply with any
                    // other code still restores lastType.
                    if (response.isSuccess() && response.getCode() == 200) {
                        refreshSelectedView();
                    } else {
                        // this setting has failed, revert the change
                        config.setType(lastType);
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
            vehicleView.setOnClickListener(this);
            motorView.setOnClickListener(this);
            nonMotorView.setOnClickListener(this);
        }

        protected void onChoose(int detectType) {
            // Without the sender interface nothing is sent, the loading view is not shown, and the
            // stored config is left unchanged.
            if (!(iotDevice instanceof DetectConfigSender)) {
                Logger.info(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            switch (alarmType) {
                case 6:
                    applyType(detectType);
                    break;
                default:
                    Logger.warn(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Holds the chosen type: vehicle gives 0, motorcycle 1 and non-motor 2; taps from any
            // other view return without sending.
            int screen_enable = 0;
            switch (v.getId()) {
                case R.id.view_vehicle:
                    screen_enable = 0;
                    break;
                case R.id.view_motor:
                    screen_enable = 1;
                    break;
                case R.id.view_non_motor:
                    screen_enable = 2;
                    break;
                default:
                    return;
            }
            onChoose(screen_enable);
        }
    }
}
