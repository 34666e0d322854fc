/*
 * Shows and edits the fill-light and night-vision settings of the camera on one NVR channel. When
 * a channel's camera is bound, it builds a device controller, requests the device capacity on an
 * io thread, and only after that succeeds does it fetch the fill-light info. Every later screen
 * refresh reads from that one cached fill-light object. Auto-brightness and brightness changes are
 * sent to the device and are written into the cache only when the device reports success. A
 * loading view covers each request and is hidden in the callback unless the activity has been
 * destroyed.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.devicesetting.jco.JSettingFillLightModeActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingInfraredActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.nvrsetting.sky.BaseNvrChannelSettingActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NvrInfraredSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private CommonSettingItemView2 settingNvrChannel;
    private CommonSettingItemView2 fillLightModeView;
    private CommonSettingItemView2 nightVisionModeView;

    private TextView lightSettingTitle;
    private CommonSettingLayout lightSettingLayout;
    private TurnOnOffSettingItemView2 lightAutoView;
    private SeekBarSettingItemView brightnessSeekBar;
    private LoadingView loadingView;

    /**
     * Last fill-light state the device reported. It is null until the first successful fetch and
     * is reset to null on each new bind. Click handlers treat null as "nothing loaded yet".
     */
    private JCPFillLightInfo fillLightInfo;
    /**
     * Camera of the channel that is currently bound. It is used to skip a repeated bind of the
     * same device, and it is passed to the mode screens opened from onClick.
     */
    private CameraInfo deviceInfo;
    /**
     * Controller built from deviceInfo on each bind. Every light request in this screen goes
     * through it.
     */
    private CommonDevice iotDevice;

    // Maps the device's mode and sub mode to the day/night mode index shown in the UI.
    private int toDayNightMode(JCPFillLightInfo fillLightInfo) {
        // -1 is kept for any pair not listed, and refreshInfraredMode only logs that value. For
        // example, mode 2 with sub mode 0 gives 1, the night option, and mode 3 gives 3, timing,
        // whatever its sub mode.
        int dayNightMode = -1;
        if (fillLightInfo.getMode() == 2) {
            if (fillLightInfo.getSubMode() == 2) {
                dayNightMode = 0;
            } else if (fillLightInfo.getSubMode() == 0) {
                dayNightMode = 1;
            } else if (fillLightInfo.getSubMode() == 1) {
                dayNightMode = 2;
            }
        } else if (fillLightInfo.getMode() == 3) {
            dayNightMode = 3;
        }
        return dayNightMode;
    }


    /**
     * cameraInfo must be non-null because its iot id is read right away. The channel index goes in
     * as a separate extra.
     */
    public static void start(Context context, CameraInfo cameraInfo, int channel) {
        Intent intent = new Intent(context, NvrInfraredSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", channel);
        context.startActivity(intent);
    }

    @Override
    protected void onSubDevicesLoaded() {

    }

    /**
     * A null device means the capacity request failed. The row then stays visible but every
     * control is disabled. A known device hides the fill-light mode row unless it supports both
     * fill light and infrared.
     */
    private void updateFillLightVisibility(IotDevice device) {
        if (device == null) {
            setControlsEnabled(false);
            fillLightModeView.setVisibility(View.VISIBLE);
        } else if (!device.isFillLightSupported() || !device.isInfraredSupported()) {
            fillLightModeView.setVisibility(View.GONE);
        } else {
            fillLightModeView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshBrightness(JCPFillLightInfo fillLightInfo) {
        Logger.info(TAG, "refreshBrightness:" + fillLightInfo);
        if (fillLightInfo == null) {
            return;
        }
        // Light type 1 is the value that refreshShineMode labels as infrared. For that type the
        // whole light setting title and block are hidden.
        if (fillLightInfo.getLightType() == 1) {
            lightSettingTitle.setVisibility(View.GONE);
            lightSettingLayout.setVisibility(View.GONE);
        } else {
            lightSettingTitle.setVisibility(View.VISIBLE);
            lightSettingLayout.setVisibility(View.VISIBLE);
        }

        // In auto mode the manual slider is hidden. Otherwise the slider shows the cached
        // brightness.
        if (fillLightInfo.getAutoMode() == 1) {
            lightAutoView.setChecked(true);
            brightnessSeekBar.setVisibility(View.GONE);
        } else {
            lightAutoView.setChecked(false);
            brightnessSeekBar.setVisibility(View.VISIBLE);
            brightnessSeekBar.setProgress(fillLightInfo.getBrightness());
        }
    }

    private void requestDeviceCapacity(final CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity call runs on an io thread and its result is delivered on the main thread,
        // so the callback may touch views. The disposable is kept in the inherited
        // compositeDisposable.
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The failure is logged before this check, so it is recorded even if the
                        // screen is already gone.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);

                        if (isSuccess) {
                            // Light info is fetched only after a successful capacity call.
                            updateFillLightVisibility((IotDevice) cameraInfo.getIotDevice());
                            requestFillLightInfo();
                        } else {
                            // The toast depends on the cause of the failure. If the player is
                            // ready it reports a capacity failure, otherwise it says the channel
                            // has no device.
                            int tipResId = cameraInfo.isPlayerReady() ?
                                    R.string.get_capacity_failed :
                                    R.string.there_is_not_any_device_in_channel;
                            ToastUtils.show(getString(tipResId));
                            updateFillLightVisibility(null);
                        }
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * The value comes from the device's light type. Types 0, 1 and 2 map to full colour, infrared
     * and auto; any other value is logged and leaves the old label in place.
     */
    private void refreshShineMode(int shineMode) {
        switch (shineMode) {
            case 0:
                fillLightModeView.setOptionText(getString(R.string.night_vision_full_color));
                break;
            case 1:
                fillLightModeView.setOptionText(getString(R.string.night_vision_infrared));
                break;
            case 2:
                fillLightModeView.setOptionText(getString(R.string.night_vision_auto));
                break;
            default:
                Logger.info(TAG, "refreshUI: unHandle shineMode:" + shineMode);
        }
    }

    /**
     * Called with false on init, on each bind and on failed loads, so the user cannot change
     * anything until fill-light info arrives.
     */
    private void setControlsEnabled(boolean enabled) {
        fillLightModeView.setEnabled(enabled);
        nightVisionModeView.setEnabled(enabled);
        lightAutoView.setEnabled(enabled);
        brightnessSeekBar.setEnabled(enabled);
    }

    private void refreshInfraredMode(int dayNightMode) {
        switch (dayNightMode) {
            case 0:
                nightVisionModeView.setOptionText(getString(R.string.infrared_day_mode));
                break;
            case 1:
                nightVisionModeView.setOptionText(getString(R.string.infrared_night_mode));
                break;
            case 2:
                nightVisionModeView.setOptionText(getString(R.string.infrared_auto_mode));
                break;
            case 3:
                nightVisionModeView.setOptionText(getString(R.string.timing_model));
                break;
            default:
                Logger.info(TAG, "refreshInfraredMode: unHandle dayNightMode:" + dayNightMode);
        }
    }


    private void setBrightness(final int brightness) {
        Logger.debug(TAG, "setBrightness:" + brightness);
        loadingView.setVisibility(View.VISIBLE);
        // The new brightness is sent as the light grade. The cache is updated only in the success
        // branch of the callback.
        iotDevice.setLightGrade(brightness, new ObjectPanelCallback<JcpResult>() {
            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> panelObjectResponse) {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                // Three checks can fail: the transport, a missing body, or the device's own result
                // code.
                if (!panelObjectResponse.isSuccess() || panelObjectResponse.getData() == null || !panelObjectResponse.getData().isSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    Logger.error(TAG, "setFillLightInfo failure onResponse: " + panelObjectResponse);
                } else {
                    fillLightInfo.setBrightness(brightness);
                }
                // This runs in both branches. After a failure the cache still holds the old
                // brightness, so the slider is reset to the last value the device confirmed.
                refreshBrightness(fillLightInfo);
            }

            @Override
            public Class<JcpResult> getDataClass() {
                return JcpResult.class;
            }
        });
    }


    private void onAutoBrightnessClick() {
        Logger.debug(TAG, "onAutoBrightnessClick:" + lightAutoView.isChecked());
        // With nothing loaded, the switch's checked state is flipped and no request is sent.
        if (fillLightInfo == null) {
            lightAutoView.setChecked(!lightAutoView.isChecked());
            Logger.error(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // The target is always the opposite of the cached auto mode. An auto mode of 1 sends 0, 0
        // sends 1, and any other non-zero value also sends 0.
        final int targetValue = fillLightInfo.getAutoMode() != 0
                ? 0 : 1;
        iotDevice.setLightAutoLighten(targetValue, new ObjectPanelCallback<JcpResult>() {
            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> panelObjectResponse) {
                if (isDestroyed()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                if (!panelObjectResponse.isSuccess() || panelObjectResponse.getData() == null || !panelObjectResponse.getData().isSuccess()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    Logger.error(TAG, "setFillLightInfo failure onResponse: " + panelObjectResponse);
                } else {
                    // Writing the cache only on success lets the following refreshBrightness
                    // restore the switch and slider when the call fails.
                    fillLightInfo.setAutoMode(targetValue);
                }
                refreshBrightness(fillLightInfo);
            }

            @Override
            public Class<JcpResult> getDataClass() {
                return JcpResult.class;
            }
        });
    }

    private void refreshLightSetting() {
        if (fillLightInfo == null) {
            Logger.error(TAG, "lightInfo is null");
            return;
        }

        // The three rows are redrawn from one cached object: the shine label from the light type,
        // the night-vision label from mode and sub mode, and the brightness block.
        refreshShineMode(fillLightInfo.getLightType());
        refreshInfraredMode(toDayNightMode(fillLightInfo));
        refreshBrightness(fillLightInfo);
    }

    private void requestFillLightInfo() {
        loadingView.setVisibility(View.VISIBLE);
        if (iotDevice != null) {
            iotDevice.getLightExt(new ObjectPanelCallback<JCPFillLightInfo>() {
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPFillLightInfo> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    Logger.debug(TAG, "response:" + response);
                    Logger.debug(TAG, "response.getData():" + response.getData());
                    // On success the new info replaces the cache and enables the controls.
                    if (response.isSuccess() && response.getData() != null) {
                        fillLightInfo = response.getData();
                        setControlsEnabled(true);
                        refreshLightSetting();
                    } else {
                        ToastUtils.show(getString(R.string.request_fail));
                        // When a refetch fails but earlier data exists, the controls stay enabled
                        // with the old values. They are disabled only if nothing was ever loaded.
                        if (fillLightInfo == null) {
                            setControlsEnabled(false);
                        }
                    }
                }

                @Override
                public Class<JCPFillLightInfo> getDataClass() {
                    return JCPFillLightInfo.class;
                }
            });
        }
    }

    @Override
    protected void bindDevice(CameraInfo cameraInfo) {
        // A bind to the same iot id returns early, so selecting the current channel again does not
        // reset the state or trigger new requests.
        if (deviceInfo != null && TextUtils.equals(cameraInfo.getDeviceIotId(), deviceInfo.getDeviceIotId())) {
            Logger.debug(TAG, "current is select");
            return;
        }

        setControlsEnabled(false);
        // The previous channel's info is cleared so that clicks made before the new fetch finishes
        // hit the null guards instead of acting on stale values.
        fillLightInfo = null;
        deviceInfo = cameraInfo;

        // The controller is created before requestDeviceCapacity because the success path of that
        // call fetches light info through iotDevice.
        iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        requestDeviceCapacity(cameraInfo);
    }

    @Override
    protected void initUI() {
        super.initUI();
        settingNvrChannel = (CommonSettingItemView2) findViewById(R.id.view_setting_nvr_channel);
        fillLightModeView = (CommonSettingItemView2) findViewById(R.id.view_fill_light_mode);
        nightVisionModeView = (CommonSettingItemView2) findViewById(R.id.view_night_vision_mode);
        lightSettingLayout = (CommonSettingLayout) findViewById(R.id.layout_light_setting);

        lightSettingTitle = (TextView) findViewById(R.id.view_light_setting_title);
        lightAutoView = (TurnOnOffSettingItemView2) findViewById(R.id.view_light_auto);
        brightnessSeekBar = (SeekBarSettingItemView) findViewById(R.id.view_light_brightness);

        loadingView = (LoadingView) findViewById(R.id.view_loading);

        fillLightModeView.setOnClickListener(this);
        nightVisionModeView.setOnClickListener(this);
        lightAutoView.setOnClickListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        // With a minimum of 1, the brightness sent from the slider is never below 1.
        brightnessSeekBar.setMin(1);
        setControlsEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_fill_light_mode:
                // The mode screens receive the bound camera. Their changes show up here through
                // the refetch in onResume.
                JSettingFillLightModeActivity.start(this, deviceInfo);
                break;
            case R.id.view_night_vision_mode:
                JSettingInfraredActivity.start(this, deviceInfo, true);
                break;
            case R.id.view_light_auto:
                onAutoBrightnessClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_infrared_setting);
        // The loader stays visible until a capacity or sub-device callback hides it.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen re-reads the fill-light info once a device is bound, so
        // changes made in the mode screens are shown.
        if (deviceInfo != null) {
            requestFillLightInfo();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is sent only when the drag ends, one request per gesture, because
        // onProgressChanged does nothing.
        setBrightness(seekBar.getProgress());
    }

    @Override
    protected void onSubDevicesFailed() {
        // Hides the loader shown in onCreate, since no channel can be bound.
        loadingView.setVisibility(View.GONE);
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }
}
