/*
 * Lets the user choose between an inside and an outside audio route, for either the camera's audio
 * output or its audio input, as picked by the mode extra. getData looks up the device, casts its
 * control object to DeviceProperties, marks the item that matches the cached CameraProperties
 * value, and labels the screen for the chosen direction. Clicking an unselected item selects it
 * and sends 1 for the outside item or 0 for the inside item. On success that value is written into
 * the cached state; on failure a toast is shown and the cached selection is applied again.
 */
package com.zennetra.picamera.devicesetting.sky;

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
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

public class SettingAudioModeActivity extends BaseActivity implements View.OnClickListener {
    private CameraInfo deviceInfo = null;
    /**
     * Holds which setting this screen edits, MODE_OUTPUT or MODE_INPUT; getData replaces this
     * default with the intent extra, and that extra itself defaults to MODE_OUTPUT.
     */
    private int mode = 1;
    private DeviceProperties cameraSetting;
    private LoadingView loadingView;
    private CheckSettingItemView2 outsideItem;
    private CheckSettingItemView2 insideItem;
    /**
     * refreshSelection also uses these as stored route values: 0 marks the inside item and 1 the
     * outside item.
     */
    public static final int MODE_OUTPUT = 0;
    public static final int MODE_INPUT = 1;

    public static void start(Context context, CameraInfo deviceInfo, int mode) {
        Intent intent = new Intent(context, SettingAudioModeActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        intent.putExtra("extra_mode", mode);
        context.startActivity(intent);
    }

    /**
     * modeValue is the route value, 0 for inside or 1 for outside; the field mode decides whether
     * it goes to setAudioOut or setAudioIn.
     */
    private void sendModeCommand(int modeValue) {
        if (cameraSetting == null) {
            Logger.error(TAG, "iotDevice is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        BasePanelCallback panelCallback = new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse panelResponse) {
                // Replies that arrive after the activity is destroyed are dropped, so no view is
                // touched.
                if (isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                boolean isSuccess = false;
                // Success needs both the success flag and code 200; only then is the cached device
                // state updated, so on failure the cache keeps the old value.
                if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                    isSuccess = true;
                    applyModeOnDevice(modeValue);
                }
                if (!isSuccess) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    refreshSelection();
                }
            }
        };
        // A mode other than the two constants sends no command.
        if (mode == MODE_OUTPUT) {
            cameraSetting.setAudioOut(modeValue, panelCallback);
        } else if (mode == MODE_INPUT) {
            cameraSetting.setAudioIn(modeValue, panelCallback);
        }
    }

    /**
     * Keeps the cached CameraProperties in line with the device after a confirmed change, so a
     * later refreshSelection shows the new route.
     */
    private void applyModeOnDevice(int modeValue) {
        IntValue ai = null;
        if (mode == MODE_OUTPUT) {
            ai = ((CameraProperties) deviceInfo.getDeviceState()).getAudioOut();
        } else if (mode == MODE_INPUT) {
            ai = ((CameraProperties) deviceInfo.getDeviceState()).getAudioIn();
        } else {
            return;
        }
        ai.setValue(modeValue);
    }

    private void refreshSelection() {
        if (deviceInfo == null) return;
        IntValue ai = null;
        // This local hides the field: it holds the stored route value, while this.mode picks which
        // property to read.
        int mode = -1;
        if (this.mode == MODE_OUTPUT) {
            ai = ((CameraProperties) deviceInfo.getDeviceState()).getAudioOut();
            mode = ai.getValue();
        } else if (this.mode == MODE_INPUT) {
            ai = ((CameraProperties) deviceInfo.getDeviceState()).getAudioIn();
            mode = ai.getValue();
        } else {
            return;
        }
        // Value 0 maps to insideItem and 1 to outsideItem, the same values onClick sends; any
        // other stored value leaves the selection unchanged.
        CheckSettingItemView2 item = null;
        if (mode == MODE_OUTPUT) {
            item = insideItem;
        } else if (mode == MODE_INPUT) {
            item = outsideItem;
        } else {
            return;
        }
        item.setSelected(true);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            mode = intent.getIntExtra("extra_mode", 0);
            deviceInfo = App.getInstance().getDeviceStore().getDevice(iotId);
        }
        // This runs even when there was no intent, in which case deviceInfo stays null and
        // refreshSelection returns early.
        cameraSetting = (DeviceProperties) IotDeviceFactory.createDevice(deviceInfo);
        refreshSelection();
        // This uses insideItem and outsideItem, so initUI must already have bound them.
        CommonTitleView viewTitle = findViewById(R.id.view_title);
        if (MODE_OUTPUT == mode) {
            viewTitle.setTitle(getString(R.string.audio_output));
            insideItem.setMainTitle(getString(R.string.audio_output_speaker_inside));
            outsideItem.setMainTitle(getString(R.string.audio_output_speaker_outside));
        } else if (MODE_INPUT == mode) {
            viewTitle.setTitle(getString(R.string.audio_input));
            insideItem.setMainTitle(getString(R.string.audio_input_inside));
            outsideItem.setMainTitle(getString(R.string.audio_input_outside));
        }
    }

    @Override
    protected void initUI() {
        insideItem = findViewById(R.id.view_output_inside);
        outsideItem = findViewById(R.id.view_output_outside);
        loadingView = findViewById(R.id.view_loading);
        insideItem.setOnClickListener(this);
        outsideItem.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_output_mode);
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == outsideItem.getId()) {
            // Clicking the item that is already selected does nothing; otherwise the item is
            // marked before the reply arrives, so the choice shows at once.
            if (!outsideItem.isSelected()) {
                outsideItem.setSelected(true);
                sendModeCommand(1);
            }
        } else if (v.getId() == insideItem.getId()) {
            if (!insideItem.isSelected()) {
                insideItem.setSelected(true);
                sendModeCommand(0);
            }
        }
    }
}
