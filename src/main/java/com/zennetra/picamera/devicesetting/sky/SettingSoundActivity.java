/*
 * Shows and edits a camera's sound settings: mic switch, speaker volume, call ringtone, and audio
 * input and output modes. On creation it looks up the camera by the id that launch passes, then
 * requests its capacity. Once that succeeds, a PropertyViewUpdater shows only the controls the
 * device supports, loads the properties, and redraws every view from the camera's cached
 * CameraProperties on load success and on each later resume. User changes are sent through the
 * DeviceProperties object; a 200 response writes the new value into that same cache, and a failed
 * toggle redraws from it so the switch shows the cached value again. The audio mode rows open
 * SettingAudioModeActivity instead of changing anything here.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingSoundActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String LOG_TAG = SettingSoundActivity.class.getSimpleName();

    /**
     * Looked up in getData from the device store. Its getDeviceState() is the CameraProperties
     * cache that every refresh reads and every successful set writes.
     */
    private CameraInfo cameraInfo = null;

    private TurnOnOffSettingItemView micSwitchView;
    private SoundSettingItemView speakerVolumeView;
    private TurnOnOffSettingItemView phoneCallToneView; // 呼叫提示音
    private CommonSettingItemView2 audioInView;
    private CommonSettingItemView2 audioOutView;

    private LoadingView loadingView;
    /**
     * Sends property changes to the device; created in getData from cameraInfo and cast to
     * DeviceProperties.
     */
    private DeviceProperties cameraDevice = null;

    /**
     * Null until a capacity request succeeds and bindDevice runs, which is why onResume and the
     * failure paths check it before refreshing.
     */
    private ActionCallback refresher;

    /**
     * 传入带类型的设备对象，创建界面刷新对象
     */
    private PropertyViewUpdater createPropertyUpdater(IotDevice iotDevice) {
        return new PropertyViewUpdater(iotDevice);
    }



    /**
     * Passes only the device's IoT id; getData reads the same "extra_iot_id" key to find the
     * CameraInfo again.
     */
    public static void launch(Context context, CameraInfo info) {
        Intent intent = new Intent(context, SettingSoundActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Runs only after a successful capacity request. refresher must be assigned before
     * loadDeviceProperties, because that load's success handler calls refresher.onConfirm. onInit
     * hides unsupported rows before any values arrive.
     */
    private void bindDevice(IotDevice iotDevice) {

        // 设备属性刷新对象
        this.refresher = createPropertyUpdater(iotDevice);
        this.refresher.onInit();

        loadDeviceProperties();
    }

    /**
     * Sends the volume the seek bar was released at. Unlike the two toggles, it shows no loading
     * indicator and no failure toast.
     */
    private void setSpeakerVolume(int volume) {
        cameraDevice.setSpeakerVolume(volume, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse result) {
                Logger.info(LOG_TAG, "updateSpeakerVolume, isSuccess:" + result.isSuccess() + ",code:" + result.getCode());

                // The cached state changes only on success with code 200. Any other result leaves
                // the cache at the old volume; with no state loaded yet there is nothing to change.
                if (result.isSuccess()) {
                    if (result.getCode() == 200) {

                        CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
                        if (cameraProperties == null) {
                            return;
                        }
                        IntValue speakerVolume = cameraProperties.getSpeakerVolume();
                        if (speakerVolume != null) {
                            speakerVolume.setValue(volume);
                        }
                        else {
                            IntValue newSpeakerVolume = new IntValue();
                            newSpeakerVolume.setValue(volume);
                            cameraProperties.setSpeakerVolume(newSpeakerVolume);
                        }
                    }
                }
            }

            @Override
            public boolean isSuccessOnly() { return true; }
        });
    }

    /**
     * Draws the controls from cached state. onInit sets speaker and mic visibility once from the
     * device's hardware flags, and onConfirm copies each cached property into its view.
     */
    private class PropertyViewUpdater implements ActionCallback {
        private IotDevice device;

        public PropertyViewUpdater(IotDevice iotDevice){
            device = iotDevice;
        }

        @Override
        public void onConfirm() {
            refreshMicSwitch();
            refreshSpeakerVolume();
            refreshPhoneCallTone();
            refreshAudioOptions();
        }

        @Override
        public void onInit() {
            // GONE rather than INVISIBLE, so a missing speaker or mic leaves no empty row.
            speakerVolumeView.setVisibility(device.hasSpeaker() ? View.VISIBLE : View.GONE);
            micSwitchView.setVisibility(device.hasMic() ? View.VISIBLE : View.GONE);
        }

        protected void refreshMicSwitch() {
            CameraProperties propertyValue = (CameraProperties) cameraInfo.getDeviceState();
            if (propertyValue == null) {
                Logger.warn(LOG_TAG, "propertyValue is null");
                return;
            }
            if (propertyValue.getMicSwitch() != null) {
                // Only the value 1 shows the switch on; 0 or any other number shows it off.
                boolean isOn = (propertyValue.getMicSwitch().getValue() == 1);
                micSwitchView.setChecked(isOn);
            }
        }

        protected void refreshSpeakerVolume() {
            CameraProperties propertyValue = (CameraProperties) cameraInfo.getDeviceState();
            if (propertyValue == null) {
                Logger.warn(LOG_TAG, "propertyValue is null");
                return;
            }
            // A property missing from the cache leaves the view as it was, with no log.
            if (propertyValue.getSpeakerVolume() != null) {
                // The cached number goes to setProgress unchanged, so the device's volume and the
                // bar's progress share one scale.
                speakerVolumeView.setProgress(propertyValue.getSpeakerVolume().getValue());
            }
        }

        private void refreshPhoneCallTone() {
            CameraProperties propertyValue = (CameraProperties) cameraInfo.getDeviceState();
            if (propertyValue == null) {
                Logger.warn(LOG_TAG, "propertyValue is null");
                return;
            }
            if (propertyValue.getVoiceCallRingtone() != null) {
                IntValue voiceCallRingtone = propertyValue.getVoiceCallRingtone();
                // An invalid value hides the row. A missing property leaves the row's visibility
                // untouched.
                if (voiceCallRingtone.isValid()) {
                    phoneCallToneView.setVisibility(View.VISIBLE);
                    phoneCallToneView.setChecked(voiceCallRingtone.getValue() == 1);
                } else {
                    phoneCallToneView.setVisibility(View.GONE);
                }
            }
        }

        private void refreshAudioOptions() {
            CameraProperties propertyValue = (CameraProperties) cameraInfo.getDeviceState();
            if (propertyValue == null) {
                Logger.warn(LOG_TAG, "propertyValue is null");
                return;
            }
            if (propertyValue.getAudioOut() != null) {
                IntValue intValue = propertyValue.getAudioOut();
                if (intValue.isValid()) {
                    audioOutView.setVisibility(View.VISIBLE);
                    // 0 shows the inside speaker; every other value, such as 1, shows the outside
                    // one.
                    if (intValue.getValue() == 0) {
                        audioOutView.setOptionText(getString(R.string.audio_output_speaker_inside));
                    } else {
                        audioOutView.setOptionText(getString(R.string.audio_output_speaker_outside));
                    }
                } else {
                    audioOutView.setVisibility(View.GONE);
                }
            }
            if (propertyValue.getAudioIn() != null) {
                IntValue intValue = propertyValue.getAudioIn();
                if (intValue.isValid()) {
                    audioInView.setVisibility(View.VISIBLE);
                    // Same rule as the output: 0 is the inside input, any other value the outside
                    // one.
                    if (intValue.getValue() == 0) {
                        audioInView.setOptionText(getString(R.string.audio_input_inside));
                    } else {
                        audioInView.setOptionText(getString(R.string.audio_input_outside));
                    }
                } else {
                    audioInView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on an io thread and its result comes back on the main thread, since the
        // handler changes views. loadingView must already be looked up, as it is used at once.
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(LOG_TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // Failure is logged first, even if the activity is destroyed. After that
                        // the UI is left alone, including the loading indicator.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // Only success binds the device. After a failure no refresher exists,
                            // so the screen keeps its layout defaults and resumes redraw nothing.
                            bindDevice((IotDevice)cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * Called only from bindDevice, after refresher is set. Both outcomes hide the loading
     * indicator; only success redraws the views.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager
                .getInstance()
                .loadProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {

                    @Override
                    public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                        // The loaded values are read back from cameraInfo's device state, not from
                        // propertyValue.
                        refresher.onConfirm();

                        loadingView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFailed() {
                        Log.w(LOG_TAG, "initDevicePropertyValue() onFailed");
                        ToastUtils.show(getString(R.string.error_request_device_info));

                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });

    }

    /*
     * 切换呼叫提示音
     */
    private void togglePhoneCallTone() {
        // Nothing is sent until properties have loaded, since the success path writes into this
        // cache.
        final CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
        if (cameraProperties == null) {
            Logger.info(LOG_TAG, "onPhoneCallPromptToneClick, property not init");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        // The switch's checked state when the click handler runs becomes the value sent: checked
        // sends 1, unchecked sends 0.
        final int enable = phoneCallToneView.isChecked() ? 1 : 0;

        cameraDevice.setVoiceCallRingtone(enable, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(LOG_TAG, "onMicSwitchViewClick, response:" + response);

                // Hidden before the code is checked, so the indicator clears on every response.
                loadingView.setVisibility(View.GONE);

                // Only the code is tested here, where setSpeakerVolume also requires isSuccess.
                if (response.getCode() == 200) {

                    IntValue voiceCallRingtone = cameraProperties.getVoiceCallRingtone();
                    if (voiceCallRingtone != null) {
                        voiceCallRingtone.setValue(enable);
                    }
                    else {
                        // A ringtone switch the device never reported is stored new, as setSpeakerVolume does.
                        IntValue newVoiceCallRingtone = new IntValue();
                        newVoiceCallRingtone.setValue(enable);
                        cameraProperties.setVoiceCallRingtone(newVoiceCallRingtone);
                    }

                } else {
                    // On failure the cache still holds the old value, so the refresh puts the
                    // switch back to it.
                    ToastUtils.show(getString(R.string.setting_failed));
                    if (refresher != null) {
                        refresher.onConfirm();
                    }

                }
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });


    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String deviceId = intent.getStringExtra("extra_iot_id");
        Logger.debug(LOG_TAG, "deviceId: " + deviceId);
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceId);
        // The cast requires the factory's device for this camera to implement DeviceProperties.
        cameraDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);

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
        loadDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        // Every view field is assigned here; the loaders, toggles and refreshes all rely on these
        // being set.
        micSwitchView = findViewById(R.id.view_mic_switch);
        speakerVolumeView = findViewById(R.id.view_speaker_volume);
        phoneCallToneView = findViewById(R.id.view_phonecall_prompt_tone);
        audioInView = findViewById(R.id.view_audio_in);
        audioOutView = findViewById(R.id.view_audio_out);
        loadingView = findViewById(R.id.view_loading);


        micSwitchView.setOnClickListener(this);
        phoneCallToneView.setOnClickListener(this);
        audioInView.setOnClickListener(this);
        audioOutView.setOnClickListener(this);

        // Only releasing the thumb sends a volume, so one drag sends one request rather than one
        // per progress step.
        speakerVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Analytics gets the same released progress value that is sent to the device.
                AnalyticsEvents.trackSkyIpcSettingSpeakVolume(SettingSoundActivity.this, seekBar.getProgress());
                setSpeakerVolume(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_phonecall_prompt_tone) {

            togglePhoneCallTone();

        } else if (id == R.id.view_mic_switch) {

            // Tracks the inverse of the switch's current checked state, then toggleMicSwitch reads
            // that state to decide what to send.
            AnalyticsEvents.trackSkyIpcSettingMicVolume(SettingSoundActivity.this, !micSwitchView.isChecked());
            toggleMicSwitch();

        } else if (id == R.id.view_audio_in) {
            // The third argument selects the mode: 1 for the input row here, 0 for the output row
            // below.
            SettingAudioModeActivity.start(this, cameraInfo, 1);
        } else if (id == R.id.view_audio_out) {
            SettingAudioModeActivity.start(this, cameraInfo, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_sound);

        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresher != null) {
            refresher.onConfirm();
        }
    }

    /*
     * 切换麦克风开关：0关闭，1开启
     */
    public void toggleMicSwitch() {

        // Bails out before properties load, because the success path writes into this cache.
        final CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
        if (cameraProperties == null) {
            Logger.info(LOG_TAG, "onFaceFrameSwitchClick, property not init");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        // Checked sends 1 (on), unchecked sends 0 (off), the same scale refreshMicSwitch reads
        // back.
        final int enable = micSwitchView.isChecked() ? 1 : 0;

        cameraDevice.setMicSwitch(enable, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(LOG_TAG, "onMicSwitchViewClick, response:" + response);

                // Cleared on every response before the code is checked, as in togglePhoneCallTone.
                loadingView.setVisibility(View.GONE);

                if (response.getCode() == 200) {

                    IntValue micSwitch = cameraProperties.getMicSwitch();
                    if (micSwitch != null) {
                        micSwitch.setValue(enable);
                    }
                    else {
                        // A switch the device never reported is stored new, as setSpeakerVolume does.
                        IntValue newMicSwitch = new IntValue();
                        newMicSwitch.setValue(enable);
                        cameraProperties.setMicSwitch(newMicSwitch);
                    }

                } else {
                    // The cached value is unchanged on failure, so the refresh returns the switch
                    // to it.
                    ToastUtils.show(getString(R.string.setting_failed));
                    if (refresher != null) {
                        refresher.onConfirm();
                    }

                }
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });
    }

}
