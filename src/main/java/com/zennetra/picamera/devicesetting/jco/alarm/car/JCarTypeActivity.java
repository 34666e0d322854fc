/*
 * Lets the user choose which kind of vehicle triggers car detection: motor, vehicle or non-motor.
 * getData resolves the camera and its device from the launch intent and starts a capacity request
 * on an IO thread, whose answer is handled on the main thread. On success a TypeController wires
 * the clicks on the three views, selects the view matching the cached trigger and then reads the
 * live config from the device. A click sends the chosen trigger string, and a successful reply
 * triggers a fresh read, so the cache and the selection follow the device.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.car;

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
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.control.Ssc335Device;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.DeviceConfigQueues;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 车辆类型检测设置页面类.
 */
public class JCarTypeActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = JCarTypeActivity.class.getSimpleName();

    /**
     * Each view stands for one trigger string: vehicleView for "vehicle", motorView for "motor"
     * and nonMotorView for "non-motor". The same mapping appears in refreshTypeView and onClick,
     * and the two must stay in step.
     */
    private CheckSettingItemView2 vehicleView, motorView, nonMotorView;
    private CameraInfo cameraInfo;
    /**
     * Set to -1 when the intent lacks the extra. Only 6 lets setDetectType send.
     */
    private int alarmType; // 报警类型
    /**
     * Reads go through CommonDevice directly. Sends cast it to Ssc335Device, after setDetectType
     * has checked the type.
     */
    private CommonDevice device;
    private LoadingView loadingView;
    private TypeController controller = null;

    private TypeController createController(IotDevice config) {
        return new TypeController(config);
    }

    /**
     * The intent carries only the IoT id and the alarm type. getData resolves the CameraInfo from
     * the device store by that id.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JCarTypeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * 根据设备配置信息绑定到UI
     *
     */
    private void bindConfig(IotDevice config) {
        // onInit attaches the clicks before onConfirm, which shows the cached trigger and then
        // asks the device. That reply may reselect later.
        controller = createController(config);
        controller.onInit();
        controller.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        // loadingView must already have been found by onSeekEnd through initUI.
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io()) // 在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())// 回到主线程处理请求结果
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // Failure is logged before the state check, so it is recorded even after
                        // the page is destroyed.
                        if (!success) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A late result for a destroyed page is dropped without touching views.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        // On failure no controller is made, so the three views get no click
                        // handlers.
                        if (success) {
                            IotDevice device = (IotDevice) cameraInfo.getIotDevice();
                            bindConfig(device); // 根据设备配置信息更新UI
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
    protected void getData() {
        super.getData();
        final Intent intent = getIntent();
        // Without an intent nothing is resolved and no request starts.
        if (intent == null) {
            return;
        }
        final String iotId = intent.getStringExtra("extra_iot_id");
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        // The camera must be in the device store for this id. The factory then builds the device
        // from it, and the result is cast to CommonDevice.
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        // Both of these hooks are empty, so only onStartPlay does work.
        onPausePlay();
        onSeekStart();
        onStartPlay(); // 请求设备能力并更新数据
    }

    /**
     * 初始化各个控件的UI
     */
    @Override
    protected void initUI() {
        // onStopPlay is empty, so initUI only finds the views.
        onSeekEnd(); // find UI Controls
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * 查找UI控件
     */
    @Override
    public void onSeekEnd() {
        vehicleView = findViewById(R.id.view_vehicle);
        motorView = findViewById(R.id.view_motor);
        nonMotorView = findViewById(R.id.view_non_motor);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // entrance of page
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_type);
        getData();
    }

    /**
     * 检测类型设置的UI和相关控制的逻辑组件. 用来统一管理跟设备的交互.
     */
    private class TypeController implements ActionCallback, View.OnClickListener {
        private IotDevice config;

        public TypeController(IotDevice config) {
            this.config = config;
        }

        /**
         * This read runs on any CommonDevice with no type check and does not show the loading
         * view. Only a successful reply with code 200 and non-null data is cached and shown. Any
         * other reply is ignored.
         */
        private void syncTypeFromDevice() {  // 从设备读取当前检测配置
            device.getCarDetectConfig(new ObjectPanelCallback<CarDetectConfig>() {
                @Override
                public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                    if (!response.isSuccess() || response.getCode() != 200) {
                        return;
                    }

                    CarDetectConfig detectConfig = response.getData();
                    if (detectConfig != null) {
                        // Cached before refreshTypeView, which reads the value back from
                        // cameraInfo.
                        cameraInfo.getMediaConfig().getOsdConfigs().setValue(detectConfig);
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

        /**
         * Stops quietly at the first missing piece: config queue, value holder, config or trigger.
         */
        private void refreshTypeView() {
            DeviceConfigQueues deviceConfig = cameraInfo.getMediaConfig();
            if (deviceConfig == null) {
                return;
            }
            GenericValue<CarDetectConfig> detectEnable = deviceConfig.getOsdConfigs();
            if (detectEnable == null) {
                return;
            }
            CarDetectConfig carDetectConfig = detectEnable.getValue();
            // The null trigger check is needed because a switch on a null String throws a
            // NullPointerException.
            if (carDetectConfig == null || carDetectConfig.getTrigger() == null) {
                return;
            }
            String detectType = carDetectConfig.getTrigger();
            CheckSettingItemView2  view;
            // Example: "non-motor" selects nonMotorView. An empty or unrecognised string is
            // logged, and no view changes.
            switch (detectType) {
                case "motor":
                    view = motorView;
                    break;
                case "vehicle":
                    view = vehicleView;
                    break;
                case "non-motor":
                    view = nonMotorView;
                    break;
                default:
                    Logger.error(TAG, String.format("refreshUI: invalid detectType: %s, please check!", detectType));
                    return;
            }
            // Only the matching view is marked selected. The others are left as they are.
            view.setSelected(true);
        }

        @Override
        public void onConfirm() {
            // The cached value shows at once, and the device read may replace it when its reply
            // arrives.
            refreshTypeView();
            syncTypeFromDevice();
        }

        /**
         * Sends the trigger string under the key "trigger". The caller must already have checked
         * that device is an Ssc335Device.
         */
        protected void sendDetectType(String type) {
            loadingView.setVisibility(View.VISIBLE);
            CommandParams param = new CommandParams();
            param.putString("trigger", type);
            ((Ssc335Device) device).setCarDetectConfig(param, new ObjectPanelCallback<JcpResult>() {
                @Override
                public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);

                    // On failure only a toast is shown. The views are not reselected here.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        return;
                    }
                    // Any 200 reply re-reads the device, without looking at the JcpResult body.
                    syncTypeFromDevice();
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

        @Override
        public void onInit() {
            // All three views share this controller as their listener. onClick tells them apart by
            // id.
            vehicleView.setOnClickListener(this);
            motorView.setOnClickListener(this);
            nonMotorView.setOnClickListener(this);
        }

        protected void setDetectType(String type) {
            // This check guards the Ssc335Device cast in sendDetectType.
            if (!(device instanceof Ssc335Device)) {
                Logger.warn(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            // Only alarm type 6 is sent. Anything else, including the -1 default, is only logged.
            switch (alarmType) {
                case 6:
                    sendDetectType(type);
                    break;
                default:
                    Logger.error(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!",
                            alarmType));
            }
        }

        @Override
        public void onClick(View view) {
            // Example: tapping view_vehicle gives "vehicle" and view_non_motor gives "non-motor".
            // Clicks from any other view are ignored.
            int nID = view.getId();
            String detectType;
            switch (nID) {
                case R.id.view_motor:
                    detectType = "motor";
                    break;
                case R.id.view_vehicle:
                    detectType = "vehicle";
                    break;
                case R.id.view_non_motor:
                    detectType = "non-motor";
                    break;
                default:
                    return;
            }
            setDetectType(detectType);
        }
    }
}
