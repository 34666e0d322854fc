/*
 * Shows and edits an NVR channel's fill-light settings: the night-vision and infrared mode labels,
 * the auto-brightness switch and the brightness slider. When bindDevice binds a channel, the
 * screen disables its controls and drops the cached FillLightResponse. It then asks
 * CapacityRequester for the device's capacity on an IO thread and, on success, sends
 * SK_SETTING_GET_FILLLIGHT; only a successful read enables the controls. A reply is dropped if the
 * activity is destroyed or if cameraInfo or fillLightResponse is no longer the object the request
 * started with, so a late reply for an earlier channel cannot overwrite the current one. Each edit
 * changes the cached response, sends it with SK_SETTING_SET_FILLLIGHT and rolls the changed field
 * back if the device does not confirm.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own listener for the two mode rows, the auto switch and the brightness
 * slider, so those events arrive in onClick and onStopTrackingTouch.
 */
public class SkyNvrInfraredSettingActivity extends BaseNvrChannelSettingActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private CommonSettingItemView2 nvrChannelView;
    private CommonSettingItemView2 fillLightModeView;
    private CommonSettingItemView2 nightVisionModeView;
    private TurnOnOffSettingItemView2 autoLightView;
    private SeekBarSettingItemView brightnessView;
    private LoadingView loadingView;

    /**
     * The currently bound channel. Callbacks compare against it by reference, so binding a
     * different channel replaces the object instead of changing it.
     */
    private CameraInfo cameraInfo;
    private IotDevice iotDevice;
    /**
     * Last fill-light state read from the device. It is null until SK_SETTING_GET_FILLLIGHT
     * succeeds and is cleared again on each channel switch. Edit handlers change it in place
     * before sending and check it is still the same object when the reply arrives.
     */
    private FillLightResponse fillLightResponse;

    /**
     * Only the device's IoT id and the channel index go into the intent; the CameraInfo object
     * itself is not passed.
     */
    public static void start(Context context, CameraInfo cameraInfo, int selectedChannel) {
        Intent i = new Intent(context, SkyNvrInfraredSettingActivity.class);
        i.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        i.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(i);
    }

    @Override
    protected void initUI() {
        super.initUI();
        nvrChannelView = findViewById(R.id.view_setting_nvr_channel);
        fillLightModeView = findViewById(R.id.view_fill_light_mode);
        nightVisionModeView = findViewById(R.id.view_night_vision_mode);
        autoLightView = findViewById(R.id.view_light_auto);
        brightnessView = findViewById(R.id.view_light_brightness);
        loadingView = findViewById(R.id.view_loading);

        fillLightModeView.setOnClickListener(this);
        nightVisionModeView.setOnClickListener(this);
        autoLightView.setOnClickListener(this);
        brightnessView.setOnSeekBarChangeListener(this);
        // Controls stay disabled until requestFillLightInfo stores valid data, so the user cannot
        // start an edit before there is a response to modify.
        setControlsEnabled(false);
    }

    /**
     * Hides the fill-light mode row when the capacity-loaded device reports no fill-light support.
     * It also disables the controls again and leaves re-enabling to requestFillLightInfo. A null
     * device changes nothing.
     */
    private void applyDeviceState(com.zennetra.picamera.iotdevice.control.IotDevice control) {
        if (control != null) {
            setControlsEnabled(false);
            fillLightModeView.setVisibility(control.isFillLightSupported() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_setting_infrared);
        // The loading view stays up until a capacity or fill-light reply, or onSubDevicesFailed,
        // hides it.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front it redraws the labels and brightness controls
        // from the cached response. Nothing is re-read from the device, and with no cached
        // response it only logs.
        refreshFillLightUi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_fill_light_mode:
                SkyNvrFillLightModeSettingActivity.start(this, cameraInfo, fillLightResponse);
                break;
            case R.id.view_night_vision_mode:
                SkyNvrInfraredModeSettingActivity.start(this, cameraInfo, fillLightResponse);
                break;
            case R.id.view_light_auto:
                toggleAutoBrightness();
                break;
        }
    }

    /**
     * Switches between automatic and manual brightness and sends the change to the device.
     */
    private void toggleAutoBrightness() {
        Logger.info(TAG, "onAutoBrightnessClick:" + autoLightView.isChecked());
        // With no cached state there is nothing to send, so the switch's checked state is inverted
        // and the method returns.
        if (fillLightResponse == null) {
            autoLightView.setChecked(!autoLightView.isChecked());
            Logger.warn(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        int oldValue = fillLightResponse.getBrightnessMode();
        // brightness mode 0 is automatic brightness
        int newValue = oldValue == 0 ? 1 : 0;
        fillLightResponse.setBrightnessMode(newValue);
        // Captures the object being edited. If the channel is switched or the data reloaded before
        // the reply, fillLightResponse points elsewhere and the reply is ignored.
        final FillLightResponse sent = fillLightResponse;
        String command = CommandBuilder.buildCommandWithParams("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        iotDevice.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                if (isDestroyed() || sent != fillLightResponse) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                boolean success = false;
                if (response.isSuccess() && response.isParseSuccess()) {
                    CommonResponse data = response.getData();
                    if (data != null && data.isSuccess()) {
                        success = true;
                    }
                }
                if (!success) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    autoLightView.setChecked(!autoLightView.isChecked());
                    // Only brightnessMode is rolled back; updateLightUI below then redraws the
                    // switch and slider from the restored state.
                    fillLightResponse.setBrightnessMode(oldValue);
                }
                // Runs on success and on failure, so the slider's visibility always matches the
                // stored mode. For example, mode 1 shows the slider at the stored brightness and
                // mode 0 hides it.
                updateLightUI(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Slider positions during a drag are ignored. Only the release sends a command, so one drag
     * produces one SK_SETTING_SET_FILLLIGHT.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setBrightness(seekBar.getProgress());
    }

    /**
     * Sends the whole cached response with the new brightness; brightnessMode is left as it is.
     */
    private void setBrightness(int progress) {
        Logger.info(TAG, "setBrightness:" + progress);
        if (fillLightResponse == null) {
            Logger.warn(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        int oldValue = fillLightResponse.getBrightness();
        fillLightResponse.setBrightness(progress);
        final FillLightResponse sent = fillLightResponse;
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildCommandWithParams("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        iotDevice.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                if (isDestroyed() || sent != fillLightResponse) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                boolean success = false;
                if (response.isSuccess() && response.isParseSuccess()) {
                    CommonResponse data = response.getData();
                    if (data != null && data.isSuccess()) {
                        success = true;
                    }
                }
                if (!success) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    // Restores the previous brightness, and updateLightUI then moves the slider
                    // back. For example, dragging from 40 to 70 and failing returns the slider to
                    // 40.
                    fillLightResponse.setBrightness(oldValue);
                }
                updateLightUI(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Selecting the channel that is already bound, compared by IoT id, returns early, so a repeat
     * selection neither resets state nor resends requests.
     */
    @Override
    protected void bindDevice(CameraInfo info) {
        if (cameraInfo != null && TextUtils.equals(info.getDeviceIotId(), cameraInfo.getDeviceIotId())) {
            Logger.info(TAG, "current is select");
            return;
        }
        setControlsEnabled(false);
        // Clearing the response and replacing cameraInfo makes any reply still in flight for the
        // old channel fail its reference check.
        fillLightResponse = null;
        cameraInfo = info;
        // iotDevice is used only by the set commands; requestFillLightInfo creates its own device
        // for the read.
        iotDevice = IotDeviceFactory.createDevice(info);
        requestDeviceCapacity(info);
    }

    @Override
    protected void onSubDevicesLoaded() {
    }

    @Override
    protected void onSubDevicesFailed() {
        loadingView.setVisibility(View.GONE);
        ToastUtils.show(getString(R.string.get_nvr_channel_info_failed));
    }

    /**
     * Reads the current fill-light settings with a device created just for this request. A null
     * cameraInfo sends nothing.
     */
    private void requestFillLightInfo(CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildCommand("SK_SETTING_GET_FILLLIGHT");
        IotDevice iotDevice = cameraInfo != null ? IotDeviceFactory.createDevice(cameraInfo) : null;
        if (iotDevice != null) {
            iotDevice.sendCommand(command, new ObjectPanelCallback<FillLightResponse>() {
                @Override
                public Class<FillLightResponse> getDataClass() {
                    return FillLightResponse.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<FillLightResponse> response) {
                    Logger.info(TAG, "requestFillLightInfo:" + response);

                    // The reply is dropped when another channel has been bound meanwhile, compared
                    // by reference against the field.
                    if (isDestroyed() || cameraInfo != SkyNvrInfraredSettingActivity.this.cameraInfo) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    boolean success = false;
                    if (response.isSuccess() && response.isParseSuccess()) {
                        FillLightResponse data = response.getData();
                        if (data != null && data.isSuccess()) {
                            // Only a reply whose payload also reports success replaces the cache.
                            // A failed read leaves the field as it was and disables the controls.
                            fillLightResponse = data;
                            success = true;
                        } else {
                            Logger.error(TAG, "requestFillLightInfo failed:" + (data != null ? data.getMsg() : "response is null"));
                        }
                    }
                    if (!success) {
                        setControlsEnabled(false);
                        ToastUtils.show(getString(R.string.request_fail));
                        return;
                    }
                    setControlsEnabled(true);
                    refreshFillLightUi();
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

    /**
     * Loads the device's capacity off the main thread and delivers the boolean result on the main
     * thread. The subscription is added to compositeDisposable together with the screen's other
     * subscriptions.
     */
    private void requestDeviceCapacity(CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                boolean success = aBoolean;
                if (!success) {
                    // The failure is logged before the staleness check, so it is recorded even for
                    // a channel that is no longer shown.
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }
                if (isDestroyed() || cameraInfo != SkyNvrInfraredSettingActivity.this.cameraInfo) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (success) {
                    // On success the channel's device is cast to the control IotDevice to read
                    // isFillLightSupported, and then the fill-light read starts.
                    applyDeviceState((com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getIotDevice());
                    requestFillLightInfo(cameraInfo);
                } else {
                    // The failure text depends on isPlayerReady: a ready player gets the
                    // capacity-failure message, otherwise the channel is reported as having no
                    // device.
                    ToastUtils.show(getString(cameraInfo.isPlayerReady() ? R.string.get_capacity_failed : R.string.there_is_not_any_device_in_channel));
                    applyDeviceState(null);
                }
            }
        });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void refreshFillLightUi() {
        if (fillLightResponse == null) {
            Logger.warn(TAG, "fillLightResponse is null");
            return;
        }
        refreshNightVisionMode(fillLightResponse.getShineMode());
        refreshInfraredModeText(fillLightResponse.getDayNightMode());
        updateLightUI(fillLightResponse.getBrightnessMode(), fillLightResponse.getBrightness());
    }

    /**
     * Maps shineMode 0, 1 and 2 to full-colour, infrared and auto text on fillLightModeView. Any
     * other value is logged and the row keeps its previous text.
     */
    private void refreshNightVisionMode(int nightVisionMode) {
        int resId;
        switch (nightVisionMode) {
            case 0:
                resId = R.string.night_vision_full_color;
                break;
            case 1:
                resId = R.string.night_vision_infrared;
                break;
            case 2:
                resId = R.string.night_vision_auto;
                break;
            default:
                Logger.error(TAG, "refreshUI: unHandle shineMode:" + nightVisionMode);
                return;
        }
        fillLightModeView.setOptionText(getString(resId));
    }

    /**
     * Maps dayNightMode 0 to 3 to day, night, auto and timing text on nightVisionModeView. Other
     * values are logged and leave the text unchanged.
     */
    private void refreshInfraredModeText(int dayNightMode) {
        int resId;
        switch (dayNightMode) {
            case 0:
                resId = R.string.infrared_day_mode;
                break;
            case 1:
                resId = R.string.infrared_night_mode;
                break;
            case 2:
                resId = R.string.infrared_auto_mode;
                break;
            case 3:
                resId = R.string.timing_model;
                break;
            default:
                Logger.error(TAG, "refreshInfraredMode: unHandle dayNightMode:" + dayNightMode);
                return;
        }
        nightVisionModeView.setOptionText(getString(resId));
    }

    /**
     * Mode 0 means automatic: the switch is checked and the slider hidden. Any other mode unchecks
     * the switch and shows the slider at the given brightness.
     */
    private void updateLightUI(int brightnessMode, int brightness) {
        if (brightnessMode == 0) {
            autoLightView.setChecked(true);
            brightnessView.setVisibility(View.GONE);
        } else {
            autoLightView.setChecked(false);
            brightnessView.setVisibility(View.VISIBLE);
            brightnessView.setProgress(brightness);
        }
    }

    /**
     * Enables or disables the four editable rows together; the channel row is not touched.
     */
    private void setControlsEnabled(boolean enabled) {
        fillLightModeView.setEnabled(enabled);
        nightVisionModeView.setEnabled(enabled);
        autoLightView.setEnabled(enabled);
        brightnessView.setEnabled(enabled);
    }
}
