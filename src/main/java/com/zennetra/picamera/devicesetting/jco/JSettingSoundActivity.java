/*
 * Shows a camera's microphone and speaker volume as two sliders and writes each slider's value
 * back to the camera when the user releases it. The camera is found by the iot id extra set in
 * start, and a CommonDevice controller is built for it. The device capacity is requested first; on
 * success a SoundPropertyCallback is bound, the audio config is fetched and stored in the camera's
 * media config, and onConfirm copies it into the sliders. The PlayerEventListener hooks carry the
 * setup: onSeekEnd binds the views and listeners, onSeekStart starts the load, and the other hooks
 * are empty.
 */
package com.zennetra.picamera.devicesetting.jco;

import com.zennetra.picamera.iotdevice.control.IotDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.DeviceConfigQueues;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPAudioConfigInfo;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingSoundActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingSoundActivity.class.getSimpleName();
    private SoundSettingItemView micVolumeView;
    private SoundSettingItemView speakerVolumeView;
    private LoadingView loadingView;
    private CameraInfo cameraInfo = null;
    private CommonDevice deviceController = null;
    private ActionCallback propertyCallback;
    /**
     * Set when a capacity result arrives while the screen is not started; onStart clears it and
     * asks for the capacity again.
     */
    private boolean capacityDropped = false;

    private SoundPropertyCallback createPropertyCallback(IotDevice deviceCapability) {
        return new SoundPropertyCallback(deviceCapability);
    }

    /**
     * Only the device's iot id travels in the intent; getData uses it to find the CameraInfo again
     * in the app's device store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingSoundActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        String iotId = intent.getStringExtra("extra_iot_id");
        Logger.debug(TAG, "deviceId: " + iotId);
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        // The cast is needed because getAudioConfig and setAudioConfig are called on CommonDevice.
        deviceController = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        // Of these three hooks only onSeekStart does work: it starts loadDeviceInfo, which uses
        // loadingView, so onSeekEnd must already have assigned the views.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // onSeekEnd finds the sliders and the loading view and attaches the release listeners;
        // onStopPlay does nothing.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes a load whose result was dropped while the screen was in the background; without
        // this the sliders would stay unfilled after returning.
        if (capacityDropped) {
            capacityDropped = false;
            loadDeviceInfo();
        }
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    public void onSeekStart() {
        loadDeviceInfo();
    }

    @Override
    public void onSeekEnd() {
        this.micVolumeView = findViewById(R.id.view_mic_volume);
        this.speakerVolumeView = findViewById(R.id.view_speaker_volume);
        this.loadingView = findViewById(R.id.view_loading);

        // Only onStopTrackingTouch acts, so a drag sends one command with the final position
        // rather than one per progress step.
        micVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateMicVolume(seekBar.getProgress());
            }
        });
        speakerVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The speaker change is reported to analytics before the command is sent; the mic
                // slider sends without tracking.
                AnalyticsEvents.trackSkyIpcSettingSpeakVolume(JSettingSoundActivity.this, seekBar.getProgress());
                updateSpeakerVolume(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_sound);

        getData();
    }

    private void bindDevice(IotDevice deviceCapability) {
        // The callback must be stored before initDevicePropertyValue runs, because its response
        // handler calls propertyCallback.onConfirm.
        propertyCallback = createPropertyCallback(deviceCapability);
        propertyCallback.onInit();
        initDevicePropertyValue();
    }

    /**
     * Sends only the involume key with the raw slider progress; a failed or empty response is just
     * logged and the slider keeps the value the user set.
     */
    private void updateMicVolume(int progress) {
        CommandParams commandParams = new CommandParams();
        commandParams.putInt("involume", progress);

        deviceController.setAudioConfig(commandParams, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<JcpResult> getDataClass() {
                return JcpResult.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (!response.isSuccess() || response.getData() == null) {
                    Logger.warn(TAG, "updateMicVolume: setVolumeMicConfig failure:" + response);
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Same as updateMicVolume but with the outvolume key; for example releasing the speaker slider
     * at 60 sends outvolume 60.
     */
    private void updateSpeakerVolume(int progress) {
        CommandParams commandParams = new CommandParams();
        commandParams.putInt("outvolume", progress);

        deviceController.setAudioConfig(commandParams, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<JcpResult> getDataClass() {
                return JcpResult.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (!response.isSuccess() || response.getData() == null) {
                    Logger.warn(TAG, "updateSpeakerVolume: setVolumeMicConfig failure:" + response);
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    private void loadDeviceInfo() {
        // The loading view stays visible if the result is dropped while the screen is not started;
        // it is hidden only on the paths that go on to bind or toast.
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and the result is handled on the main thread, so
        // the view and toast calls in accept stay on the UI thread.
        CapacityRequester.requestDeviceCapacity(cameraInfo).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // Once the screen is no longer started, nothing is bound until onStart
                        // requests the capacity again.
                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (aBoolean) {
                            // The capability returned by cameraInfo must be a IotDevice for
                            // this cast.
                            bindDevice((IotDevice) cameraInfo.getDeviceCapability());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    private void initDevicePropertyValue() {
        // Shown again because this second request starts after the capacity result has already
        // hidden the loading view.
        loadingView.setVisibility(View.VISIBLE);

        deviceController.getAudioConfig(new ObjectPanelCallback<JCPAudioConfigInfo>() {
            @Override
            public Class<JCPAudioConfigInfo> getDataClass() {
                return JCPAudioConfigInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPAudioConfigInfo> response) {
                if (response.isSuccess() && response.getData() != null) {
                    // The fetched JCPAudioConfigInfo is stored in the camera's media config. Both
                    // slider updates read it back from there, not from the response.
                    cameraInfo.getMediaConfig().getDiskConfigs().setValue(response.getData());
                    // onConfirm reads the value stored on the line above, so storing must come
                    // first.
                    propertyCallback.onConfirm();
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                    Logger.warn(TAG, "initDevicePropertyValue: getVolumeMicInfo failure:" + response);
                }

                // Hidden on both outcomes, after the sliders are updated or the toast is shown.
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Copies the stored JCPAudioConfigInfo into the mic and speaker sliders when onConfirm is called.
     */
    private class SoundPropertyCallback implements ActionCallback {
        private IotDevice device;

        public SoundPropertyCallback(IotDevice deviceCapability) {
            device = deviceCapability;
        }

        @Override
        public void onConfirm() {
            // Both updates read the same stored config, so either both sliders are set or both are
            // left unchanged.
            updateMicVolumeView();
            updateSpeakerVolumeView();
        }

        @Override
        public void onInit() {
        }

        protected void updateMicVolumeView() {
            DeviceConfigQueues deviceConfigQueues = cameraInfo.getMediaConfig();
            // Covers a camera without a media config or one where no audio config has been stored
            // yet; the slider then keeps its current position.
            if (deviceConfigQueues == null || deviceConfigQueues.getDiskConfigs().getValue() == null) {
                Logger.warn(TAG, "propertyValue is null");
                return;
            }

            // The stored value is assumed to be the JCPAudioConfigInfo put there by
            // initDevicePropertyValue.
            JCPAudioConfigInfo volumeMicConfigs = deviceConfigQueues.getDiskConfigs().getValue();
            micVolumeView.setProgress(volumeMicConfigs.getInVolume());
        }

        protected void updateSpeakerVolumeView() {
            DeviceConfigQueues deviceConfigQueues = cameraInfo.getMediaConfig();
            if (deviceConfigQueues == null || deviceConfigQueues.getDiskConfigs().getValue() == null) {
                Logger.warn(TAG, "propertyValue is null");
                return;
            }

            JCPAudioConfigInfo volumeMicConfigs = deviceConfigQueues.getDiskConfigs().getValue();
            // outVolume feeds the speaker slider, mirroring inVolume for the mic slider.
            speakerVolumeView.setProgress(volumeMicConfigs.getOutVolume());
        }
    }
}
