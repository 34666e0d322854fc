/*
 * Shows a two-option page that switches a camera's screen-enable setting between 1 and 0 and keeps
 * that setting in step with the device. onCreate calls getData, which finds the camera from the
 * intent's iot id, builds the device and requests its capacity off the main thread. A
 * PetMarkPresenter is bound only when that request succeeds. The presenter draws the choice from
 * the config cached in cameraInfo's media config and sends a change when an option is tapped.
 * After a confirmed change it reads the setting back from the device into that cache and redraws.
 * Both the send and the read-back go through Ssc335Device, and for any other device type they only
 * log.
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
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JPetMarkActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JPetMarkActivity.class.getSimpleName();

    /**
     * Stays null until bindPresenter runs, which happens only after a successful capacity request.
     */
    private PetMarkPresenter presenter = null;

    /**
     * Looked up from the device store by the intent's iot id in getData. Its media config serves
     * as the local cache of the device's detect settings.
     */
    private CameraInfo cameraInfo;

    private CommonDevice device;
    /**
     * Read from the intent with a default of -1. Only the value 6 lets a tapped option be sent to
     * the device.
     */
    private int alarmType;

    private CheckSettingItemView2 enableMarkView;
    private CheckSettingItemView2 disableMarkView;
    /**
     * Assigned only in onSeekEnd, which initUI calls. It is shown while a capacity, set or fetch
     * request is outstanding.
     */
    private LoadingView loadingView;

    private PetMarkPresenter createPresenter(IotDevice iotDevice){
        return new PetMarkPresenter(iotDevice);
    }

    /**
     * Hands over the camera only as its iot id, so getData resolves it again from the device
     * store. alarmType must be 6 for taps to reach the device.
     */
    public static void start(Context context, CameraInfo info, int alarmType) {
        Intent intent = new Intent(context, JPetMarkActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Order: refreshMarkView first shows the cached config, onInit then registers the click
     * listeners, and onConfirm asks the device for the current value.
     */
    private void bindPresenter(IotDevice iotDevice) {
        loadingView.setVisibility(View.INVISIBLE);

        presenter = createPresenter(iotDevice);
        presenter.refreshMarkView();
        presenter.onInit();
        presenter.onConfirm();
    }


    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Binds the title and the views that the rest of the page reads. Because of that it must
        // have run before onStartPlay or any tap uses these fields.
        CommonTitleView view = findViewById(R.id.view_title);
        view.setTitle(getString(R.string.alarm_pet_mark));

        enableMarkView = findViewById(R.id.view_enable_mark);
        disableMarkView = findViewById(R.id.view_disable_mark);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onStartPlay() {
        loadingView.setVisibility(View.VISIBLE);
        // Requests capacity on the io scheduler and handles the result on the main thread. The
        // destroyed check comes before any view is touched, because the page may have closed while
        // the request ran. A false result only shows a toast, leaving no presenter and no click
        // listeners.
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

        // Without an intent nothing is looked up and no capacity request starts, so the page stays
        // without a presenter.
        if (getIntent() == null) {
            return;
        }

        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        // setDetectionEnable later checks whether this is a Ssc335Device before it sends
        // anything.
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);


        // onPausePlay and onSeekStart have empty bodies, and onStartPlay is the call that starts
        // the capacity request.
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
        setContentView(R.layout.activity_jco_camera_setting_car_detect_mark);
        // getData ends in onStartPlay, which shows loadingView, so that view must already be bound
        // through initUI by this point.
        getData();
    }


    /**
     * Presenter for the mark page. onConfirm reloads the setting from the device, and onInit
     * registers this presenter as the click listener for both options.
     */
    private class PetMarkPresenter implements ActionCallback, View.OnClickListener{

        private IotDevice iotDevice;

        public PetMarkPresenter(IotDevice iotDevice){
            this.iotDevice = iotDevice;
        }
        /*
         * 页面刷新
         */
        @Override
        public void onConfirm() { fetchDetectMark(); }

        /*
         * 触发器
          */
        @Override
        public void onInit() {
            enableMarkView.setOnClickListener(this);
            disableMarkView.setOnClickListener(this);
        }
        /*
         * 检测方式选择
         */
        protected void setDetectionEnable(int detectionEnable) {
            // setObjectDetect is called through the Ssc335Device type, so for any other device a
            // tap only writes a log.
            if (!(device instanceof Ssc335Device)) {
                Logger.c(TAG, "setDetectionType() device not skyworth SSC335");
                return;
            }

            // Example: with alarmType 6, tapping the disable option calls setDetectionEnable(0),
            // which sends screenenable 0. With the default -1, nothing is sent.
            if (alarmType == 6) {
                sendScreenEnable(detectionEnable);
                return;
            } else {
                Logger.d(TAG, String.format("setDetectionType: invalid alarmType:%s,please check!", alarmType));
                return;
            }
        }

        /*
         * 向设备端发送screenenable参数设置命令
         */
        protected void sendScreenEnable(int screenEnable) {
            // Stays visible until onResponse hides it, whatever the outcome.
            loadingView.setVisibility(View.VISIBLE);
            CommandParams params = new CommandParams();
            // The value goes out under the key screenenable, which is the field refreshMarkView
            // reads back through getScreenEnable.
            params.putInt("screenenable", screenEnable);

            CarDetectConfig config = null;
            DeviceConfigQueues deviceConfigQueues = cameraInfo.getMediaConfig();
            if (deviceConfigQueues != null) {
                config = deviceConfigQueues.getOsdConfigs().getValue();
            }
            int originEnable = -1;
            if (config != null) {
                originEnable = config.getScreenEnable();
            }

            ((Ssc335Device) device).setObjectDetect(params, new ObjectPanelCallback<JcpResult>() {
                @Override
                public void onResponse(@NonNull PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // A failed call or any code other than 200 redraws from the unchanged cache
                    // and shows a failure toast. The cache is not altered on this path.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        refreshMarkView();
                        ToastUtils.show(getString(R.string.setting_failed));
                        return;
                    }

                    // On success the sent value is not written into the cache directly. Instead it
                    // is read back from the device, so the page shows what the device reports. If
                    // the result data is null or not successful, nothing more happens after the
                    // loading view is hidden.
                    if (response.getData() != null && response.getData().isSuccess()) {
                        fetchDetectMark();
                        return;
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
        /*
         * 从设备端获取检测方案
         */
        private void fetchDetectMark(){
            // Other device types return here with a log, before the loading view is shown.
            if (!(device instanceof Ssc335Device)) {
                Logger.c(TAG, "fetchDetectMark() device not skyworth SSC335");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            ((Ssc335Device) device).getCarDetect(new ObjectPanelCallback<CarDetectConfig>() {
                @Override
                public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // A null, failed or unparsed response, or a null config, leaves the cache and
                    // the checked option unchanged and shows no toast.
                    if(response != null && response.isSuccess() && response.isParseSuccess()){
                        CarDetectConfig config = response.getData();
                        if(config != null){
                            // Writes the fetched config into cameraInfo's media config and then
                            // redraws. refreshMarkView reads its value through
                            // getMediaConfigAlias, not getMediaConfig.
                            cameraInfo.getMediaConfig().getOsdConfigs().setValue(config);
                            refreshMarkView();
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

        /*
         * 刷新勾选
         */
        private void refreshMarkView() {
            //开关
            DeviceConfigQueues mediaData = cameraInfo.getMediaConfigAlias();
            // A missing media config, value holder or value leaves the views exactly as they are.
            if (mediaData == null) {
                return;
            }
            GenericValue<CarDetectConfig> detectMark= mediaData.getOsdConfigs();
            if (detectMark == null) {
                return;
            }
            CarDetectConfig config = detectMark.getValue();
            if (config == null) {
                return;
            }
            int markValue = config.getScreenEnable();

            // 1 checks the enable option and 0 checks the disable option; any other value is only
            // logged. Only setSelected(true) is called, on a single view, so this method never
            // deselects the other view.
            switch(markValue){
                case 1:
                    enableMarkView.setSelected(true);
                    break;
                case 0:
                    disableMarkView.setSelected(true);
                    break;
                default:
                    Logger.d(TAG, String.format("refreshDetectMark: invalid DetectMark: %d, please check!", markValue));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Ids other than the two option views fall through with no action.
            switch (v.getId()) {
                case R.id.view_enable_mark:
                    setDetectionEnable(1);
                    break;
                case R.id.view_disable_mark:
                    setDetectionEnable(0);
                    break;
            }
        }
    }
}
