/*
 * Advanced settings screen for an ONVIF camera: a status-light switch plus a row that opens the
 * sound screen. The switch mirrors the cached state held in skyDevice, read back by
 * updateStatusLightState after views are bound, on resume and after each toggle attempt. A toggle
 * sends the new value through iotDevice when it supports DeviceProperties, writes the accepted
 * value into the cached state and then resyncs the switch, so a rejected change reverts. The
 * PlayerEventListener hooks serve as setup steps, with initUI binding views and attaching
 * listeners and getData reading the switch state.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class OnvifAdvanceSettingsActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {
    public static final int REQUEST_CODE = 10000;
    private CameraInfo skyDevice;
    private OnvifDevice onvifDevice2;
    private static final String logTag = OnvifAdvanceSettingsActivity.class.getSimpleName();

    private TurnOnOffSettingItemView statusLightSwitch;
    private CommonSettingItemView2 volumeView;
    private CommonSettingItemView2 changeApPasswordView;

    private IotDevice iotDevice = null;

    private LoadingView loadingView = null;

    /**
     * Unlike the main settings screen, no settings type is passed; the base class reads the device
     * back from extra_data_key.
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifAdvanceSettingsActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    /**
     * Sends the switch's current state: checked sends 1, unchecked sends 0. The loading view stays
     * up until the callback runs. With no IoT device to send it to (a LAN camera has none) the
     * setting fails and the switch goes back.
     */
    private void toggleStatusLight() {
        if (!(iotDevice instanceof DeviceProperties)) {
            ToastUtils.show(getString(R.string.setting_failed));
            updateStatusLightState();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Captured before the asynchronous call so the cache update uses the value that was sent,
        // even if the switch changes meanwhile.
        final int value = statusLightSwitch.isChecked() ? 1 : 0;
        ((DeviceProperties) iotDevice).setStatusLightSwitch(value, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // Hidden first so the spinner clears on success and failure alike.
                loadingView.setVisibility(View.INVISIBLE);
                // Both the success flag and a 200 code are required; any other code is handled as
                // a failure.
                if (response.isSuccess() && response.getCode() == 200) {
                    CameraProperties statusLights = (CameraProperties) skyDevice.getDeviceState();
                    // With no cached state the method returns before resyncing, so the switch
                    // keeps the position the user gave it.
                    if (statusLights == null) return;
                    // Updates the existing IntValue in place, or creates one when the state has
                    // never held this setting.
                    if (statusLights.getStatusLightSwitch() != null) {
                        statusLights.getStatusLightSwitch().setValue(value);
                    } else {
                        IntValue model = new IntValue();
                        model.setValue(value);
                        statusLights.setStatusLightSwitch(model);
                    }

                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }

                // Resyncs from the cache: after a success this matches the sent value, and after a
                // failure the switch snaps back.
                updateStatusLightState();
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });
    }

    /**
     * Shows on only when the cached value equals 1; a missing device, state, setting or value, or
     * any other number, shows off. Integer.valueOf(1).equals avoids unboxing a null value.
     */
    private void updateStatusLightState() {
        CameraProperties statusLights = skyDevice == null ? null : (CameraProperties) skyDevice.getDeviceState();
        boolean on = statusLights != null && statusLights.getStatusLightSwitch() != null
                && Integer.valueOf(1).equals(statusLights.getStatusLightSwitch().getValue());
        statusLightSwitch.setChecked(on);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        statusLightSwitch.setOnClickListener(this);
        volumeView.setOnClickListener(this);
        changeApPasswordView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            onPausePlay();
            onSeekStart();
            onStartPlay();

            // Needs statusLightSwitch bound, so initUI must have run before this point.
            updateStatusLightState();
        }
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
        statusLightSwitch = findViewById(R.id.view_status_light);
        volumeView = findViewById(R.id.view_sound_volume);
        changeApPasswordView = findViewById(R.id.view_change_ap_password);

        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        // Other ids, including the AP password row, fall to default and do nothing.
        switch (v.getId()) {
            case R.id.view_status_light:
                toggleStatusLight();
                break;
            case R.id.view_sound_volume:
                AnalyticsEvents.trackSkyIpcSettingSound(this);
                // Uses the onvifDevice that the base class loaded from the intent or from saved
                // state.
                OnvifSoundActivity.start(this, onvifDevice);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_onvif_setting_advance);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the switch from the cache on every return.
        updateStatusLightState();
    }
}
