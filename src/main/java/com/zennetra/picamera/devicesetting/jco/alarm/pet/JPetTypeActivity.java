/*
 * Shows a three-option page that sets which kind of object triggers detection, using the strings
 * vehicle, motor or non-motor, and keeps that choice in step with the device. getData finds the
 * camera and device from the intent and requests device capacity off the main thread. A
 * PetTypePresenter is bound only when that request succeeds. The presenter registers tap handlers,
 * draws the trigger cached in cameraInfo's media config and fetches the current one. A tap sends
 * the trigger through Ssc335Device when alarmType is 6, and a successful send is followed by a
 * read-back that updates the cache and redraws.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.pet;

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
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.DeviceConfigQueues;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.control.Ssc335Device;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JPetTypeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JPetTypeActivity.class.getSimpleName();

    private PetTypePresenter presenter = null;

    private CameraInfo cameraInfo;
    private CommonDevice device;
    /**
     * Read from the intent with a default of -1. Only 6 lets a tapped option be sent.
     */
    private int alarmType;

    private CheckSettingItemView2 vehicleView, motorView, nonMotorView;
    /**
     * Assigned only in onSeekEnd, which initUI calls. onStartPlay and sendTrigger show it.
     */
    private LoadingView loadingView;

    /**
     * Hands over the camera as its iot id, which getData resolves again from the device store.
     */
    public static void start(Context context, CameraInfo info, int alarmType) {
        Intent intent = new Intent(context, JPetTypeActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    private PetTypePresenter createPresenter(IotDevice iotDevice){
        return new PetTypePresenter(iotDevice);
    }

    /**
     * onInit registers the listeners, and onConfirm then draws the cached trigger and fetches
     * the current one.
     */
    private void bindPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);

        // Listeners are set before onConfirm starts the fetch, so taps work while the fetch is
        // outstanding. onStartPlay's callback has already hidden the loading view before this
        // runs.
        presenter.onInit();
        presenter.onConfirm();

        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Binds the three option views and the loading view. These fields must be set before
        // onStartPlay or any tap reads them.
        vehicleView = findViewById(R.id.view_vehicle);
        motorView = findViewById(R.id.view_motor);
        nonMotorView = findViewById(R.id.view_non_motor);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onStartPlay() {
        loadingView.setVisibility(View.VISIBLE);
        // Runs on the io scheduler and delivers on the main thread. The result is dropped without
        // touching views if the page was destroyed meanwhile. A false result only shows a toast
        // and binds no presenter.
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.d(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if (isDestroyed()) { //防止页面被关闭
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            bindPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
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

        // Without an intent no camera is looked up and no capacity request starts.
        if (getIntent() == null) {
            return;
        }

        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

        // onPausePlay and onSeekStart are empty, and onStartPlay is the step that starts the
        // capacity request.
        onPausePlay();

        onSeekStart();

        onStartPlay();
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData ends in onStartPlay, which shows loadingView, so initUI must already have bound
        // that view.
        setContentView(R.layout.activity_jco_camera_setting_car_detect_type);
        getData();
    }


    private class PetTypePresenter implements ActionCallback, View.OnClickListener {

        private IotDevice iotDevice;

        public PetTypePresenter(IotDevice iotDevice){
            this.iotDevice = iotDevice;
        }
        /*
         * 页面刷新
         */
        @Override
        public void onConfirm() {
            // The cached trigger is drawn at once, then replaced by the device's value if the
            // fetch succeeds.
            refreshTypeView();
            fetchDetectType();
        }

        /*
         * 触发器
          */
        @Override
        public void onInit() {
            vehicleView.setOnClickListener(this);
            motorView.setOnClickListener(this);
            nonMotorView.setOnClickListener(this);
        }

         /*
         * 检测类型选择
         */
        protected void setDetectionType(String detectionType) {
            // setObjectDetect is reached through the Ssc335Device type, so other devices only log.
            if (!(device instanceof Ssc335Device)) {
                Logger.c(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }

            // Example: tapping the motor option with alarmType 6 sends trigger motor. With the
            // default -1, only a log is written.
            if (alarmType == 6) {
                sendTrigger(detectionType);
                return;
            } else {
                Logger.d(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
                return;
            }
        }
        /*
         * 向设备端发送truiger参数设置命令
         */
        protected void sendTrigger(String trigger) {
            loadingView.setVisibility(View.VISIBLE);
            CommandParams params = new CommandParams();
            // Sent under the key trigger, which is the field refreshTypeView reads back through
            // getTrigger.
            params.putString("trigger", trigger);

            ((Ssc335Device) device).setObjectDetect(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // A failed call or a code other than 200 only shows a toast. The views keep
                    // whatever they showed before the tap.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        return;
                    }

                    // Any success with code 200 re-reads the config; the JcpResult data itself is
                    // not checked.
                    fetchDetectType();
                }

                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /*
         * 检测类型获取
         */
        private void fetchDetectType() {
            // Called through CommonDevice with no Ssc335Device check and no loading view. A failed
            // response returns silently and leaves the cache as it was.
            device.getCarDetect(new ObjectPanelCallback<CarDetectConfig>() {
                @Override
                public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                    if (!response.isSuccess() || response.getCode() != 200) {
                        return;
                    }
                    CarDetectConfig config = response.getData();
                    if(config != null){
                        // Caches the config first and then redraws, because refreshTypeView reads
                        // only from cameraInfo's media config.
                        cameraInfo.getMediaConfig().getOsdConfigs().setValue(config);
                        refreshTypeView();
                    }
                }

                @Override
                public Class<?> getDataClass() {
                    return CarDetectConfig.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /*
         * 刷新勾选
         */
        private void refreshTypeView() {
            //开关
            DeviceConfigQueues mediaData = cameraInfo.getMediaConfig();
            // If the media config, its value or the trigger is missing, the views stay as they are.
            if (mediaData == null) {
                return;
            }
            GenericValue<CarDetectConfig> detectType= mediaData.getOsdConfigs();
            if (detectType == null) {
                return;
            }
            CarDetectConfig config = detectType.getValue();
            if (config == null || config.getTrigger() == null) {
                return;
            }
            String doorOpen = config.getTrigger();
            CheckSettingItemView2 tempView = null;
            // A switch on a String throws NullPointerException for null, which is why the trigger
            // is checked above. Unknown values log and return before setSelected, so tempView is
            // never null at the end.
            switch(doorOpen){
                case "vehicle":
                    tempView = vehicleView;
                    break;
                case "motor":
                    tempView = motorView;
                    break;
                case "non-motor":
                    tempView = nonMotorView;
                    break;
                default:
                    Logger.d(TAG, String.format("refreshUI: invalid detectType: %s, please check!", doorOpen));
                    return;
            }
            // Only the matching view gets setSelected(true); the other two are not cleared here.
            tempView.setSelected(true);
        }

        @Override
        public void onClick(View v) {
            // Each id sends the same string that refreshTypeView matches. For example, a motor tap
            // that is accepted and read back ends with motorView selected. Other ids do nothing.
            switch (v.getId()) {
                case R.id.view_vehicle:
                    setDetectionType("vehicle");
                    break;
                case R.id.view_motor:
                    setDetectionType("motor");
                    break;
                case R.id.view_non_motor:
                    setDetectionType("non-motor");
                    break;
            }
        }
    }
}
