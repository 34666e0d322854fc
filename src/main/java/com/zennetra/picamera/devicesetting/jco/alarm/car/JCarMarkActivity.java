/*
 * Lets the user turn the on-screen car detection mark on or off for one camera. getData reads the
 * camera's IoT id and the alarm type from the launch intent and resolves the camera and its
 * device. It then asks for the device's capacity on an IO thread and handles the answer on the
 * main thread. On success a MarkController is built: it selects the view matching the cached
 * screen-enable value, wires the clicks on both views and reads the live config from the device. A
 * click sends the new value, and a fully successful reply triggers another read, so the cache and
 * the selection follow the device.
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
 * 车辆检测标记设置页面类.
 */
public class JCarMarkActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = JCarMarkActivity.class.getSimpleName();

    /**
     * The two choices: enableMarkView stands for screen-enable 1 and disableMarkView for 0. Both
     * are looked up in onSeekEnd.
     */
    private CheckSettingItemView2 enableMarkView, disableMarkView;
    private CameraInfo cameraInfo;
    /**
     * Set to -1 when the intent lacks the extra. Only the value 6 lets setDetectMark send
     * anything.
     */
    private int alarmType; // 报警类型
    /**
     * Built from cameraInfo in getData. In this page, every read or send first checks that it is
     * an Ssc335Device.
     */
    private CommonDevice device;
    private LoadingView loadingView;
    /**
     * Stays null until the capacity request succeeds and bindConfig creates it.
     */
    private MarkController markController = null;

    private MarkController createController(IotDevice config) {
        return new MarkController(config);
    }

    /**
     * Only the camera's IoT id travels in the intent. getData looks the CameraInfo up again in the
     * app's device store, so the camera must be in that store when the page opens.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, JCarMarkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * 根据设备配置信息绑定到UI
     *
     */
    private void bindConfig(IotDevice config) {
        // The order matters. refreshMarkView first shows the cached value, onInit attaches click
        // handling, and onConfirm then asks the device, whose later reply can overwrite the cache
        // and reselect.
        markController = createController(config);
        markController.refreshMarkView();
        markController.onInit();
        markController.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        // loadingView must already have been found by onSeekEnd, which initUI calls, before the
        // request starts.
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io()) // 在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())// 回到主线程处理请求结果
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // Failure is logged before the state check, so it is recorded even when
                        // the page is already destroyed.
                        if (!success) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // The request may finish after the page is destroyed. Views are then left
                        // alone.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        // On failure only a toast is shown. No controller is created, so the two
                        // views get no click handlers.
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
        // Without an intent the fields stay unset and no capacity request is made.
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        final String iotId = intent.getStringExtra("extra_iot_id");
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        // The cast needs the factory to return a CommonDevice. setDetectMark checks for
        // Ssc335Device before it sends.
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        // onPausePlay and onSeekStart are empty here, so only onStartPlay does work.
        onPausePlay();
        onSeekStart();
        onStartPlay(); // 请求设备能力并更新数据
    }

    /**
     * 初始化各个控件的UI
     */
    @Override
    protected void initUI() {
        // onStopPlay is empty, so initUI only looks up the views.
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
        enableMarkView = findViewById(R.id.view_enable_mark);
        disableMarkView = findViewById(R.id.view_disable_mark);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // entrance of page
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_car_detect_mark);
        getData();
    }

    /**
     * 检测标记设置的UI和相关控制的逻辑组件. 用来统一管理跟设备的交互.
     */
    private class MarkController implements ActionCallback, View.OnClickListener {
        private IotDevice config;

        public MarkController(IotDevice config) {
            this.config = config;
        }

        /**
         * Reads the device's car detect config. Only a reply that is non-null, successful, parsed
         * and carries data updates the cache and the selection. Any other reply just hides the
         * loading view and leaves everything as it was.
         */
        private void syncMarkFromDevice() {  // 从设备读取当前检测配置
            if (!(device instanceof Ssc335Device)) {
                Logger.warn(TAG, "syncMarkFromDevice() device not skyworth SSC335");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            ((Ssc335Device) device).getCarDetectConfig(new ObjectPanelCallback<CarDetectConfig>() {
                @Override
                public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                    // Hidden first, so the spinner goes away on every reply, including failed
                    // ones.
                    loadingView.setVisibility(View.INVISIBLE);

                    if (response != null){
                        if (response.isSuccess() && response.isParseSuccess()) {
                            CarDetectConfig detectConfig = response.getData();
                            if (detectConfig != null) {
                                // The reply is cached in cameraInfo before refreshMarkView reads
                                // the config back to pick the view.
                                cameraInfo.getMediaConfig().getOsdConfigs().setValue(detectConfig);
                                refreshMarkView();
                            }
                        }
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
         * Any missing link in the chain (config queue, value holder or config) ends the refresh
         * without touching the views. Example: screenEnable 1 selects enableMarkView, 0 selects
         * disableMarkView, and 2 is logged as invalid with no view changed.
         */
        private void refreshMarkView() {
            DeviceConfigQueues deviceConfig = cameraInfo.getMediaConfigAlias();
            if (deviceConfig == null) {
                return;
            }
            GenericValue<CarDetectConfig> detectEnable = deviceConfig.getOsdConfigs();
            if (detectEnable == null) {
                return;
            }
            CarDetectConfig carDetectConfig = detectEnable.getValue();
            if (carDetectConfig == null) {
                return;
            }
            int enable = carDetectConfig.getScreenEnable();
            CheckSettingItemView2  view;
            switch (enable) {
                case 0:
                    view = disableMarkView;
                    break;
                case 1:
                    view = enableMarkView;
                    break;
                default:
                    Logger.error(TAG, String.format("refreshDetectMark: invalid DetectMark: %d, please check!", enable));
                    return;
            }
            // Only the matching view is marked selected. The other view's state is not changed
            // here.
            view.setSelected(true);
        }

        @Override
        public void onConfirm() {
            // Confirming only re-reads from the device. The selection comes from that reply.
            syncMarkFromDevice();
        }

        /**
         * Sends screenEnable under the key "screenenable", with 1 coming from the enable view and
         * 0 from the disable view. The caller must already have checked that device is an
         * Ssc335Device.
         */
        protected void sendDetectMark(int screenEnable) {
            loadingView.setVisibility(View.VISIBLE);
            CommandParams param = new CommandParams();
            param.putInt("screenenable", screenEnable);
            DeviceConfigQueues deviceConfig = cameraInfo.getMediaConfig();
            if (deviceConfig != null) {
                GenericValue<CarDetectConfig> detectEnable = deviceConfig.getOsdConfigs();
                CarDetectConfig carDetectConfig = detectEnable.getValue();
                if (carDetectConfig != null) {
                    carDetectConfig.getScreenEnable();
                }
            }
            ((Ssc335Device) device).setCarDetectConfig(param, new ObjectPanelCallback<JcpResult>() {
                @Override
                public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);

                    // On a transport failure or any code other than 200, the views are reselected
                    // from the cached config, which still holds the last value read from the
                    // device, and a failure toast is shown.
                    if (!response.isSuccess() || response.getCode() != 200) { // 失败时恢复界面并提示
                        refreshMarkView();
                        ToastUtils.show(getString(R.string.setting_failed));
                        return;
                    }

                    // A 200 reply triggers a re-read only when its JcpResult body exists and
                    // reports success. Otherwise the selection stays as it is and no message is
                    // shown.
                    if (response.getData() != null && response.getData().isSuccess()) {
                        syncMarkFromDevice();
                    }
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
            // Both views share this controller as their listener. onClick tells them apart by view
            // id.
            enableMarkView.setOnClickListener(this);
            disableMarkView.setOnClickListener(this);
        }

        protected void setDetectMark(int enable) {
            // This check guards the Ssc335Device cast in sendDetectMark.
            if (!(device instanceof Ssc335Device)) {
                Logger.warn(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }
            // Only alarm type 6 is sent. Any other value, including the -1 default for a missing
            // extra, is only logged.
            switch (alarmType) {
                case 6:
                    sendDetectMark(enable);
                    break;
                default:
                    Logger.error(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!",
                            alarmType));
            }
        }

        @Override
        public void onClick(View view) {
            // Example: tapping view_enable_mark gives 1 and view_disable_mark gives 0. Clicks from
            // any other view are ignored.
            int nID = view.getId();
            int detectMark;
            switch (nID) {
                case R.id.view_enable_mark:
                    detectMark = 1;
                    break;
                case R.id.view_disable_mark:
                    detectMark = 0;
                    break;
                default:
                    return;
            }
            setDetectMark(detectMark);
        }
    }
}
