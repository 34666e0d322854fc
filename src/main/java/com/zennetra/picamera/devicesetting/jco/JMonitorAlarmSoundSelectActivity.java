/*
 * Shows which alarm sound a camera uses (warning, dog or no prompt) and lets the user change it.
 * getData resolves the camera, and onStartPlay starts a capacity request on a background thread.
 * When that succeeds, an AlarmSoundSelector is created and wires the three option views. The
 * device properties are then loaded, after which the selector reads the current alarm type and
 * marks the matching view. A tap sends the new type to the device and marks it once the device
 * confirms. A capacity result that arrives while the activity is not started is dropped and
 * requested again in onStart.
 */
package com.zennetra.picamera.devicesetting.jco;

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
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPAlarmSoundInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JMonitorAlarmSoundSelectActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = "JMonitorAlarmSoundSelectActivity";
    private CameraInfo cameraInfo;
    private CheckSettingItemView2 warningView, dogView, noPromptView;
    private LoadingView loadingView = null;
    /**
     * Set when a capacity result arrives while the activity is not started. onStart then clears it
     * and requests again.
     */
    private boolean capacityDropped = false;

    /**
     * Null until a capacity request succeeds. The success path of loadDeviceProperties
     * dereferences it, so applySetting must create it first.
     */
    private AlarmSoundSelector presenter = null;


    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JMonitorAlarmSoundSelectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private AlarmSoundSelector createPresenter(IotDevice setting) {
        return new AlarmSoundSelector(setting);
    }


    /**
     * The order matters: the selector must exist and have its listeners attached before properties
     * load, because the load's success callback calls presenter.onConfirm.
     */
    private void applySetting(IotDevice setting) {
        this.presenter = createPresenter(setting);
        this.presenter.onInit();
        loadDeviceProperties();
    }


    /**
     * Runs the request on the io scheduler and handles its Boolean result on the main thread,
     * where views can be changed. loadingView must already be bound by onSeekEnd.
     */
    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept (Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }

                        // A result that reaches a stopped activity is dropped rather than applied.
                        // The loading view stays visible, and onStart repeats the whole request.
                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);

                        if (!aBoolean) {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        } else {
                            // Only a successful capacity request builds the selector and loads
                            // properties. On failure the option views get no click listeners.
                            applySetting((IotDevice) cameraInfo.getIotDevice());
                        }
                    }
                });
    }


    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        // On success the selector reads the current alarm type from the device. On failure only a
        // toast is shown, and no option is marked.
        DevicePropertyManager.getInstance().initPropertyValue(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue event) {
                presenter.onConfirm();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Logger.error(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onStartPlay() {
        requestCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
    }

    @Override
    protected void getData() {
        // onStartPlay below starts the capacity request, and the other two hooks are empty.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().findCameraInfo(iotId);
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
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        warningView = (CheckSettingItemView2) findViewById(R.id.view_warning);
        dogView = (CheckSettingItemView2) findViewById(R.id.view_dog);
        noPromptView = (CheckSettingItemView2) findViewById(R.id.view_no_prompt);

        loadingView = findViewById(R.id.view_loading);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_monitor_alarm_sound_select);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the retry, so each dropped result leads to exactly one new
        // request.
        if (capacityDropped) {
            capacityDropped = false;
            requestCapacity();
        }
    }


    /**
     * Links the three option views to the device: it reads the current alarm type to mark an
     * option and writes the tapped type back. It reaches the activity's views through
     * ownerActivity, so it must be created only after onSeekEnd has bound them.
     */
    private class AlarmSoundSelector implements ActionCallback, View.OnClickListener {

        protected CommonDevice device = null;
        protected IotDevice setting;
        protected JMonitorAlarmSoundSelectActivity ownerActivity = JMonitorAlarmSoundSelectActivity.this;

        public AlarmSoundSelector(IotDevice setting) {
            this.setting = setting;
            // Builds its own device handle from the activity's cameraInfo, and uses it both to
            // read and to write the alarm sound type.
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        /**
         * Asks the device for its alarm audio setting and marks the matching option. A failed or
         * empty reply is only logged, and nothing is marked.
         */
        private void requestInfraredMode() {
            device.getAlarmAudio(new ObjectPanelCallback<JCPAlarmSoundInfo>() {
                @Override
                public Class<JCPAlarmSoundInfo> getDataClass() {
                    return JCPAlarmSoundInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }


                @Override
                public void onResponse(PanelObjectResponse<JCPAlarmSoundInfo> response) {
                    if (!response.isSuccess() || (response.getData() == null)) {
                        Logger.error(TAG, "switch infrared mode failure.");
                        return;
                    }
                    JCPAlarmSoundInfo config = response.getData();
                    showSelected(config.getAlarmType());
                }
            });
        }


        @Override
        public void onConfirm() {
            requestInfraredMode();
        }


        /**
         * Maps device type codes to views: 1 to warning, 2 to dog, 3 to no prompt. Any other code
         * is logged and changes nothing. Only the matching view is set selected, and the other two
         * keep whatever state they had.
         */
        public void showSelected(int type) {
            CheckSettingItemView2 selectedView;
            switch (type) {
                case 1:
                    selectedView = ownerActivity.warningView;
                    break;
                case 2:
                    selectedView = ownerActivity.dogView;
                    break;
                case 3:
                    selectedView = ownerActivity.noPromptView;
                    break;
                default:
                    Logger.error(TAG, "wrong sounden value from device, check please:" + type);
                    return;
            }

            selectedView.setSelected(true);
        }


        @Override
        public void onInit() {
            ownerActivity.warningView.setOnClickListener(this);
            ownerActivity.dogView.setOnClickListener(this);
            ownerActivity.noPromptView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This is the reverse of showSelected's mapping, and an unknown view id falls back to
            // type 1 after logging. For example, tapping dogView sends 2, and on success
            // showSelected(2) marks dogView.
            int type;
            switch (v.getId()) {
                case R.id.view_warning:
                    type = 1;
                    break;
                case R.id.view_dog:
                    type = 2;
                    break;
                case R.id.view_no_prompt:
                    type = 3;
                    break;
                default:
                    type = 1;
                    Logger.error(TAG, "onClick: unHandle click event, please check!");
                    break;
            }

            // The loading view stays visible until the device replies.
            ownerActivity.loadingView.setVisibility(View.VISIBLE);

            final int selectedType = type;

            device.setAlarmAudioType(type, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }


                @Override
                public boolean isParsed() {
                    return true;
                }


                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    // Hidden before the result is checked, so it clears in every outcome.
                    ownerActivity.loadingView.setVisibility(View.GONE);
                    if (!response.isSuccess() || (response.getData() == null)) {
                        Logger.error(TAG, "setVolumeMicConfig: failure:" + response);
                        ToastUtils.show(ownerActivity.getString(R.string.setting_failed));
                        return;
                    }
                    JcpResult result = response.getData();
                    // A device that does not recognise the command gets a separate "not supported"
                    // toast, and other failures get the generic one. The marked option changes
                    // only on success.
                    if (result.isSuccess()) {
                        showSelected(selectedType);
                    } else if (result.isNoSuchCommand()) {
                        Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                        ToastUtils.show(ownerActivity.getString(R.string.setting_no_support_device));
                    } else {
                        Logger.error(TAG, "setVolumeMicConfig: failure:" + result);
                        ToastUtils.show(ownerActivity.getString(R.string.setting_failed));
                    }
                }
            });
        }
    }
}
