/*
 * Audio settings screen for one NVR channel. The base channel-setting class calls bindDevice with
 * the chosen channel, which resets the controls, builds a CommonDevice for it and requests its
 * capacity. The capacity result decides whether the audio-in row is shown, then the current audio
 * config and audio-out mode are read. Those results fill in the codec choice, the two volume bars
 * (device value divided by ten) and the input and output mode labels. Each user change sends a
 * one-key setAudioConfig command and puts the old value back on the control if the device rejects
 * it. onResume reads the config again so edits made on the mode screen show up.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.JSettingAudioModeActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SoundSettingItemView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jco.bean.JCPAudioConfigInfo;
import com.zennetra.picamera.jcp.bean.AudioIoConfig;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrAudioSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener {
    private CheckSettingItemView2 audioG711aView;
    private CheckSettingItemView2 audioG711uView;
    private SoundSettingItemView inVolumeView;
    private SoundSettingItemView outVolumeView;
    private CommonSettingItemView2 audioInView;
    private CommonSettingItemView2 audioOutView;
    private LoadingView loadingView;


    /**
     * Built by bindDevice for the current channel; every command and query on this screen goes
     * through it.
     */
    private CommonDevice audioDevice;
    /**
     * Channel currently bound; null until the first bindDevice call, which onResume relies on.
     */
    private CameraInfo cameraInfo;
    /**
     * Cleared on every channel switch.
     */
    private JCPFillLightInfo channelConfig;

    private static final String EXTRA_ID = "extra_iot_id";
    private static final String EXTRA_SELECTED_CHANNEL = "extra_nvr_selected_channel";

    public static void start(Context context, CameraInfo cameraInfo, int selectedIndex) {
        Intent intent = new Intent(context, NvrAudioSettingActivity.class);
        intent.putExtra(EXTRA_ID, cameraInfo.getDeviceIotId());
        intent.putExtra(EXTRA_SELECTED_CHANNEL, selectedIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_sound_setting);
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    /**
     * Capacity is fetched first so the audio-in row can be hidden for channels that lack audio
     * input. The config request runs afterwards whether or not the capacity request succeeded; on
     * failure the row keeps its previous visibility.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester.requestDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + (cameraInfo != null ? cameraInfo.toDebugString() : ""));
                        }
                        // When the activity is not started, both the UI update and the config
                        // request are skipped. onResume will then read the config, because
                        // cameraInfo has already been set.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (isSuccess) {
                            // Relies on the device created for this channel being an IotDevice,
                            // since the cast is unchecked.
                            IotDevice iotDevice = (IotDevice) cameraInfo.getIotDevice();
                            audioInView.setVisibility(iotDevice.isAudioInSupported() ? View.VISIBLE : View.GONE);
                        }

                        requestAudioConfig();
                    }
                }));
    }

    /**
     * Sends two independent queries. Only the audio-config reply hides the loading view and
     * enables or disables the controls. The audio-out reply only decides whether the output row is
     * visible.
     */
    private void requestAudioConfig() {
        loadingView.setVisibility(View.VISIBLE);

        if (audioDevice != null) {
            audioDevice.getAudioConfig(new ObjectPanelCallback<JCPAudioConfigInfo>() {
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<JCPAudioConfigInfo> getDataClass() {
                    return JCPAudioConfigInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPAudioConfigInfo> response) {
                    if (isDestroyed()) {
                        return;
                    }

                    // Both transport success and a parsed body are required; otherwise the
                    // controls stay disabled so stale values can't be sent.
                    if (response.isSuccess() && response.isParseSuccess()) {
                        JCPAudioConfigInfo data = response.getData();
                        setControlsEnabled(true);
                        refreshUiStatus(data);
                    } else {
                        ToastUtils.show(getString(R.string.error_request_device_info));
                        Logger.error(TAG, "requestAudioConfig: getAudioConfig failure:" + response);
                        setControlsEnabled(false);
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                }
            });
            audioDevice.getAudioOut(new ObjectPanelCallback<AudioIoConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return AudioIoConfig.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<AudioIoConfig> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    boolean validData = response.isSuccess() && response.isParseSuccess();
                    if (validData) {
                        AudioIoConfig data = response.getData();
                        if (data != null) {
                            // Mode 0 is shown as the built-in speaker; any other value is shown as
                            // the external one.
                            audioOutView.setOptionText(data.getAudioOutMode() == 0 ? getString(R.string.audio_output_speaker_inside) : getString(R.string.audio_output_speaker_outside));
                        } else {
                            validData = false;
                        }
                    } else {
                        validData = false;
                    }

                    // The output row appears only when the reply succeeded, parsed and carried
                    // data; every failure path lands on GONE.
                    audioOutView.setVisibility(validData ? View.VISIBLE : View.GONE);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

    @Override
    protected void onSubDevicesFailed() {
        loadingView.setVisibility(View.GONE);
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    /**
     * Disabled while a channel is switching and after a failed config read; enabled again only by
     * a successful config reply.
     */
    private void setControlsEnabled(boolean enabled) {
        audioG711aView.setEnabled(enabled);
        audioG711uView.setEnabled(enabled);
        inVolumeView.setEnabled(enabled);
        outVolumeView.setEnabled(enabled);
        audioInView.setEnabled(enabled);
        audioOutView.setEnabled(enabled);
    }

    /**
     * Reselecting the channel that is already bound returns early without fetching again.
     * deviceInfo itself must not be null because its id is read first.
     */
    @Override
    protected void bindDevice(CameraInfo deviceInfo) {
        if (cameraInfo != null && TextUtils.equals(deviceInfo.getDeviceIotId(), cameraInfo.getDeviceIotId())) {
            Logger.debug(TAG, "current is select");
            return;
        }
        setControlsEnabled(false);
        channelConfig = null;
        cameraInfo = deviceInfo;
        // The cast assumes the factory returns a CommonDevice for NVR channels; any other type
        // throws here.
        audioDevice = (CommonDevice) IotDeviceFactory.createDevice(deviceInfo);

        requestDeviceCapacity();
    }


    /**
     * Shared by both seek bars: it holds the progress at the start of the latest drag, which
     * becomes the value to restore if the device rejects the new volume.
     */
    private int lastProgress = 0;

    @Override
    protected void initUI() {
        super.initUI();
        audioG711aView = findViewById(R.id.view_audio_g711a);
        audioG711uView = findViewById(R.id.view_audio_g711u);
        inVolumeView = findViewById(R.id.view_in_volume);
        outVolumeView = findViewById(R.id.view_out_volume);
        audioInView = findViewById(R.id.view_audio_in);
        audioOutView = findViewById(R.id.view_audio_out);
        loadingView = findViewById(R.id.view_loading);

        audioG711aView.setOnClickListener(this);
        audioG711uView.setOnClickListener(this);
        audioInView.setOnClickListener(this::onClick);
        audioOutView.setOnClickListener(this::onClick);

        inVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the starting value so the command is sent only once, when the drag ends.
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int curProgress = seekBar.getProgress();
                // Dragging back to the starting value sends nothing. For example, a drag from 3 to
                // 7 sends involume=70.
                if (curProgress != lastProgress) {
                    sendVolume(lastProgress, curProgress, "involume");
                }
            }
        });
        outVolumeView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int curProgress = seekBar.getProgress();
                if (curProgress != lastProgress) {
                    sendVolume(lastProgress, curProgress, "outvolume");
                }
            }
        });
    }

    /**
     * The lastProgress parameter shadows the field, so a rollback uses the value captured when
     * this command was sent even if a later drag changes the field.
     */
    private void sendVolume(int lastProgress, int curProgress, String type) {
        if (audioDevice == null || !(audioDevice instanceof CommonDevice)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        CommandParams params = new CommandParams();
        // the device volume is ten times the seek bar progress
        params.putInt(type, curProgress * 10);
        audioDevice.setAudioConfig(params, new ObjectPanelCallback<JcpResult>() {
            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JcpResult.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Any of a transport failure, an empty body or a device-side failure counts as
                // rejection, and the bar that sent the value goes back to its starting progress.
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    boolean isInVolume = android.text.TextUtils.equals(type, "involume");
                    if (isInVolume) {
                        inVolumeView.setProgress(lastProgress);
                    } else {
                        outVolumeView.setProgress(lastProgress);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Codec codes follow selectCodec: 1 is G711a and 2 is G711u.
        int selectedCodec = 2;
        switch (v.getId()) {
            case R.id.view_audio_g711a:
                // The previous codec is inferred from the other row. Clicking G711a while G711u is
                // selected sends 1 with a rollback to 2; otherwise G711a is taken as already
                // active and nothing is sent.
                selectedCodec = audioG711uView.isSelected() ? 2 : 1;
                if (selectedCodec != 1) {
                    setCodecType(selectedCodec, 1);
                }
                // The row is marked selected right away, before the device replies; a failed reply
                // restores the previous choice through selectCodec.
                audioG711aView.setSelected(true);
                break;
            case R.id.view_audio_g711u:
                selectedCodec = audioG711aView.isSelected() ? 1 : 2;
                if (selectedCodec != 2) {
                    setCodecType(selectedCodec, 2);
                }
                audioG711uView.setSelected(true);
                break;
            case R.id.view_audio_in:
                // The third argument picks the mode screen: 1 for audio input, 0 for audio output.
                JSettingAudioModeActivity.start(this, cameraInfo, 1);
                break;
            case R.id.view_audio_out:
                JSettingAudioModeActivity.start(this, cameraInfo, 0);
                break;
        }
    }

    /**
     * Sends only the "codetype" key. On rejection both codec rows are reset to lastCodec so
     * exactly one is selected again.
     */
    private void setCodecType(int lastCodec, int targetCodec) {
        if (audioDevice == null || !(audioDevice instanceof CommonDevice)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        CommandParams params = new CommandParams();
        params.putInt("codetype", targetCodec);
        audioDevice.setAudioConfig(params, new ObjectPanelCallback<JcpResult>() {
            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JcpResult.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!response.isSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    selectCodec(lastCodec);
                }
            }
        });
    }


    /**
     * Device volumes are ten times the bar progress and are cut down by integer division, e.g. a
     * device value of 75 shows as 7. Input mode 0 is shown as the built-in source.
     */
    private void refreshUiStatus(@NonNull JCPAudioConfigInfo data) {
        Logger.info(TAG, "refreshUIStatus:" + data);
        selectCodec(data.getCodeType());
        inVolumeView.setProgress(data.getInVolume() / 10);
        outVolumeView.setProgress(data.getOutVolume() / 10);
        audioInView.setOptionText(data.getAudioInMode() == 0 ? getString(R.string.audio_input_inside) : getString(R.string.audio_input_outside));
    }

    /**
     * Code 1 selects G711a; every other value, including 2, selects G711u. Exactly one row ends up
     * selected.
     */
    private void selectCodec(int localCodeType) {
        CheckSettingItemView2 current;
        if (localCodeType == 1) {
            current = audioG711aView;
        } else {
            current = audioG711uView;
        }
        audioG711aView.setSelected(current == audioG711aView);
        audioG711uView.setSelected(current == audioG711uView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped before any channel is bound. Otherwise the config is read again so changes made
        // on the mode screen or missed while stopped are shown.
        if (cameraInfo != null) {
            requestAudioConfig();
        }
    }
}
