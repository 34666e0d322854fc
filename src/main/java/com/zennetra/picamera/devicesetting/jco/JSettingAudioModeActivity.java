/*
 * Shows a two-choice screen that switches a camera's audio input or audio output between an inside
 * and an outside source, picked by the mode passed at launch. start puts the device's IoT id and
 * the mode into the Intent. getData reads them back, looks the device up, asks the device for its
 * current setting and retitles the two rows for that mode. A tap on an unselected row marks it,
 * shows the loading view and sends 0 (inside) or 1 (outside) to the device. The reply callback
 * then calls requestCheckState again, so the rows are re-read from what the device reports.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jcp.bean.AudioIoConfig;
import com.zennetra.picamera.jco.bean.JCPAudioConfigInfo;

//音频输入/输出模式 内外
public class JSettingAudioModeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null when getIntent() returns null; setAudioOutsideMode checks for null and then only
     * logs and returns.
     */
    private CommonDevice iotDevice;
    private LoadingView loadingView;

    private CheckSettingItemView2 viewOutputInside;
    private CheckSettingItemView2 viewOutputOutside;

    /**
     * Decides which device setting every request reads and writes: MODE_OUTPUT uses the audio-out
     * calls and MODE_INPUT the audio-input calls. getData overwrites it from the launch extra.
     */
    private int mode = MODE_INPUT;
    public static final int MODE_OUTPUT = 0;
    public static final int MODE_INPUT = 1;

    /**
     * Only the IoT id of bean travels in the Intent, so the device must be findable in the app's
     * device store when the screen opens; mode is expected to be MODE_OUTPUT or MODE_INPUT.
     */
    public static void start(Context context, CameraInfo bean, int mode) {
        Intent intent = new Intent(context, JSettingAudioModeActivity.class);
        intent.putExtra("extra_iot_id", bean.getDeviceIotId());
        intent.putExtra("extra_mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_output_mode);
        getData();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            // A missing extra reads as 0, which equals MODE_OUTPUT, so the screen then works on
            // audio output even though the field starts as MODE_INPUT.
            mode = intent.getIntExtra("extra_mode", 0);
            iotDevice = (CommonDevice) IotDeviceFactory.createDevice(App.getInstance().getDeviceStore().findDevice(iotId));
        }
        // The query is sent before the rows are retitled; its reply arrives later in a callback,
        // which selects one of the two rows once the device answers.
        requestCheckState();

        CommonTitleView titleView = findViewById(R.id.view_title);
        // A mode value other than the two constants leaves the title and row texts untouched.
        if (MODE_INPUT == mode) {
            titleView.setTitle(getString(R.string.audio_input));
            viewOutputInside.setMainTitle(getString(R.string.audio_input_inside));
            viewOutputOutside.setMainTitle(getString(R.string.audio_input_outside));
        } else if (MODE_OUTPUT == mode) {
            titleView.setTitle(getString(R.string.audio_output));
            viewOutputInside.setMainTitle(getString(R.string.audio_output_speaker_inside));
            viewOutputOutside.setMainTitle(getString(R.string.audio_output_speaker_outside));
        }
    }

    @Override
    protected void initUI() {
        viewOutputInside = findViewById(R.id.view_output_inside);
        viewOutputOutside = findViewById(R.id.view_output_outside);
        loadingView = findViewById(R.id.view_loading);

        viewOutputInside.setOnClickListener(this);
        viewOutputOutside.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a tap on a row not yet selected sends a command; tapping the already selected row
        // does nothing. The row is marked selected before the device answers, and the follow-up
        // query then re-reads the device state.
        if (v.getId() == viewOutputOutside.getId()) {
            if (!viewOutputOutside.isSelected()) {
                viewOutputOutside.setSelected(true);
                // 外 = 1
                setAudioOutsideMode(1);
            }
        } else if (v.getId() == viewOutputInside.getId()) {
            if (!viewOutputInside.isSelected()) {
                viewOutputInside.setSelected(true);
                // 内 = 0
                setAudioOutsideMode(0);
            }
        }
    }

    /**
     * newMode is the value sent to the device, 0 for inside and 1 for outside; the field mode, not
     * newMode, decides whether it goes to setAudioOutEnable or setAudioInputType.
     */
    private void setAudioOutsideMode(int newMode) {
        if (iotDevice == null) {
            Logger.i(TAG, "iotDevice is null");
            return;
        }
        // Stays visible until the reply to the follow-up query hides it.
        loadingView.setVisibility(View.VISIBLE);

        ObjectPanelCallback<JcpResult> callback = new ObjectPanelCallback<JcpResult>() {

            @Override
            public Class<?> getDataClass() {
                return JcpResult.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                Logger.i(TAG, "setAudioOutsideMode:" + response);
                // A failed parse or a result whose isSuccess is false shows a failure toast, but
                // the state is queried again either way, so the rows are refreshed from the
                // device's reported value.
                if (!response.isParseSuccess() || !response.getData().isSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                //先设置，再查询，show选中
                requestCheckState();
            }

            @Override
            public boolean isParsed() {
                return true;
            }

        };

        if (mode == MODE_OUTPUT) {
            iotDevice.setAudioOutEnable(newMode, callback);
        } else if (mode == MODE_INPUT) {
            iotDevice.setAudioInputType(newMode, callback);
        }


    }

    /**
     * Reads the current setting for the active mode and selects the matching row; it also hides
     * the loading view when a reply arrives, which is how each setAudioOutsideMode call ends.
     */
    private void requestCheckState() {
        if (mode == MODE_OUTPUT) {
            iotDevice.getAudioOut(new ObjectPanelCallback<AudioIoConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return AudioIoConfig.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<AudioIoConfig> response) {
                    Logger.i(TAG, "refreshCheckState:" + response);
                    loadingView.setVisibility(View.GONE);
                    if (response.isParseSuccess()) {
                        AudioIoConfig audioIoConfig = response.getData();
                        // This local mode is the device's reported value and shadows the activity
                        // field; it is compared with the constants only as numbers, so 0 selects
                        // the inside row, 1 the outside row, and any other value selects neither.
                        int mode = audioIoConfig.getMode();
                        switch (mode) {
                            case MODE_OUTPUT: {
                                viewOutputInside.setSelected(true);
                            }
                            break;
                            case MODE_INPUT: {
                                viewOutputOutside.setSelected(true);
                            }
                            break;
                        }
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        } else {
            iotDevice.getAudioConfig(new ObjectPanelCallback<JCPAudioConfigInfo>() {
                @Override
                public Class<JCPAudioConfigInfo> getDataClass() {
                    return JCPAudioConfigInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPAudioConfigInfo> response) {
                    // Replies can arrive after the screen is closed; returning here keeps the
                    // callback from touching views of a destroyed activity.
                    if (isDestroyed()) {
                        return;
                    }
                    // 查询成功
                    if (response.isSuccess() && response.isParseSuccess()) {
                        JCPAudioConfigInfo audioConfig = response.getData();
                        // 0-内  1-外
                        if (audioConfig.getAudioInMode() == 0) {
                            viewOutputInside.setSelected(true);
                        } else if (audioConfig.getAudioInMode() == 1) {
                            viewOutputOutside.setSelected(true);
                        }

                    } else {
                        // On a failed query this reply selects neither row, and the loading view
                        // is still hidden below.
                        ToastUtils.show(JSettingAudioModeActivity.this.getString(R.string.error_request_device_info));
                        Logger.e(TAG, "requestAudioConfig: getAudioConfig failure:" + response);
                    }
                    loadingView.setVisibility(View.INVISIBLE);

                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }
}
