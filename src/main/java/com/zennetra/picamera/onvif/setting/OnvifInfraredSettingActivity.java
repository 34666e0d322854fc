/*
 * Shows a camera's fill-light settings over ONVIF and edits them. On start it sends a GET command
 * on an io thread and stores the parsed FillLightResponse as one shared copy. On success it
 * enables the controls and maps the copy's integer modes to option texts. The auto-light switch
 * and the brightness slider each change one field of that copy and send the whole object back with
 * a SET command. If the reply is missing, unsuccessful or errors, the old field value is restored
 * and the view is redrawn. The two mode rows open other setting screens with the current copy, and
 * onResume redraws from it. Every subscription is added to the base class's compositeDisposable.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifInfraredSettingActivity extends OnvifBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private CommonSettingItemView2 fillLightModeView;
    private CommonSettingItemView2 nightVisionModeView;
    private TurnOnOffSettingItemView2 autoLightView;
    private SeekBarSettingItemView brightnessView;
    private LoadingView loadingView;
    /**
     * Settings last read from the device, edited in place before each SET request. It is null
     * until a read returns a parsed object, and every edit path checks for null before using it.
     */
    private FillLightResponse fillLightResponse;


    /**
     * The device is serialised to JSON and passed as the string extra "extra_data_key".
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifInfraredSettingActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    /**
     * A null device disables every control. Otherwise the fill-light mode row is shown only when
     * the device reports both light and infrared support, and the enabled state is left as it is.
     */
    private void updateDeviceVisibility(IotDevice iotDevice) {
        if (iotDevice == null) {
            setControlsEnabled(false);
        } else {
            if (iotDevice.isLightSupported() && iotDevice.isInfraredSupported()) {
                fillLightModeView.setVisibility(View.VISIBLE);
            } else {
                fillLightModeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the loader while the capacity request runs on an io thread. On success it updates row
     * visibility and then fetches the fill-light settings. On failure it shows a toast, chosen by
     * whether the player is ready, and disables the controls.
     */
    private void checkDeviceCapacity(final CameraInfo cameraInfo) {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The failure is logged before this check, so it is recorded even when the
                        // screen is gone. The steps after it touch views.
                        if (isDestroyed()) return;
                        loadingView.setVisibility(View.GONE);
                        if (isSuccess) {
                            updateDeviceVisibility((IotDevice) cameraInfo.getIotDevice());
                            requestFillLightSettings();
                        } else {
                            ToastUtils.show(cameraInfo.isPlayerReady() ?
                                    getString(R.string.get_capacity_failed) :
                                    getString(R.string.there_is_not_any_device_in_channel));
                            updateDeviceVisibility(null);
                        }
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * shineMode 0 (auto) checks the switch and hides the slider. Any other value, for example 1,
     * unchecks the switch, shows the slider and moves it to brightness.
     */
    private void refreshAutoLight(int shineMode, int brightness) {
        if (shineMode == 0) {
            autoLightView.setChecked(true);
            brightnessView.setVisibility(View.GONE);
        } else {
            autoLightView.setChecked(false);
            brightnessView.setVisibility(View.VISIBLE);
            brightnessView.setProgress(brightness);
        }
    }

    /**
     * Called with the fill-light mode: 0, 1 and 2 map to full-colour, infrared and auto texts. Any
     * other value is logged and the row keeps its previous text.
     */
    private void refreshNightVisionText(int shineMode) {
        int id;
        switch (shineMode) {
            case 0:
                id = R.string.night_vision_full_color;
                break;
            case 1:
                id = R.string.night_vision_infrared;
                break;
            case 2:
                id = R.string.night_vision_auto;
                break;
            default:
                Logger.warn(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                return;
        }
        fillLightModeView.setOptionText(getString(id));
    }

    private void setControlsEnabled(boolean enabled) {
        fillLightModeView.setEnabled(enabled);
        nightVisionModeView.setEnabled(enabled);
        autoLightView.setEnabled(enabled);
        brightnessView.setEnabled(enabled);
    }

    /**
     * dayNightMode values 0 to 3 map to day, night, auto and timing texts on the night-vision row.
     * Any other value is logged and the text is left unchanged.
     */
    private void refreshInfraredModeText(int dayNightMode) {
        int id;
        switch (dayNightMode) {
            case 0:
                id = R.string.infrared_day_mode;
                break;
            case 1:
                id = R.string.infrared_night_mode;
                break;
            case 2:
                id = R.string.infrared_auto_mode;
                break;
            case 3:
                id = R.string.timing_model;
                break;
            default:
                Logger.warn(TAG, "refreshInfraredMode: unHandle dayNightMode:" + dayNightMode);
                return;
        }
        nightVisionModeView.setOptionText(getString(id));
    }

    /**
     * Writes the new value into the shared copy before sending and keeps oldBrightness for
     * rollback. Example: the stored value is 40 and the user drags to 70. The device rejects it,
     * so brightness goes back to 40, and refreshAutoLight moves the slider back to 40.
     */
    private void setBrightness(final int newBrightness) {
        Logger.debug(TAG, "setBrightness:" + newBrightness);
        if (fillLightResponse == null) {
            Logger.error(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        final int oldBrightness = fillLightResponse.getBrightness();
        fillLightResponse.setBrightness(newBrightness);
        loadingView.setVisibility(View.VISIBLE);
        // The whole settings object is sent, so every other fill-light field goes along with its
        // current value.
        final String params = CommandBuilder.buildSetCommand("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                // Runs on the io thread. An exception from the call or the JSON parse reaches the
                // Throwable consumer, which rolls back.
                String response = OnvifUtils.callSkySystemData(onvifDevice, params);
                Gson gson = new Gson();
                CommonResponse commonResponse = gson.fromJson(response, CommonResponse.class);
                emitter.onSuccess(commonResponse);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<CommonResponse>() {
                            @Override
                            public void accept(CommonResponse commonResponse) throws Exception {
                                loadingView.setVisibility(View.GONE);
                                if (commonResponse == null || !commonResponse.isSuccess()) {
                                    ToastUtils.show(getString(R.string.setting_failed));
                                    fillLightResponse.setBrightness(oldBrightness);
                                }
                                // Redraws in both outcomes, so the slider shows whatever value the
                                // copy now holds.
                                refreshAutoLight(fillLightResponse.getShineMode(), fillLightResponse.getBrightness());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils.show(getString(R.string.setting_failed));
                                fillLightResponse.setBrightness(oldBrightness);
                                refreshAutoLight(fillLightResponse.getShineMode(), fillLightResponse.getBrightness());
                            }
                        });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Flips shineMode between auto and manual in the shared copy and sends it. On failure it
     * restores the old mode and reverses the switch's checked state.
     */
    private void toggleAutoLight() {
        Logger.debug(TAG, "onAutoBrightnessClick:" + autoLightView.isChecked());
        if (fillLightResponse == null) {
            // Nothing can be sent without loaded settings, so the switch's checked state is
            // reversed and no request is made.
            autoLightView.setChecked(!autoLightView.isChecked());
            Logger.error(TAG, "onAutoBrightnessClick fillLightResponse is null");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int oldMode = fillLightResponse.getShineMode();
        // 0：自动模式；1：手动模式
        final int newMode = oldMode != 0 ? 0 : 1;
        fillLightResponse.setShineMode(newMode);
        final String params = CommandBuilder.buildSetCommand("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                String response = OnvifUtils.callSkySystemData(onvifDevice, params);
                Gson gson = new Gson();
                CommonResponse commonResponse = gson.fromJson(response, CommonResponse.class);
                emitter.onSuccess(commonResponse);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<CommonResponse>() {
                            @Override
                            public void accept(CommonResponse commonResponse) throws Exception {
                                loadingView.setVisibility(View.GONE);
                                if (commonResponse == null || !commonResponse.isSuccess()) {
                                    ToastUtils.show(getString(R.string.setting_failed));
                                    // The switch is reversed here, and refreshAutoLight then sets
                                    // it again from the restored oldMode.
                                    autoLightView.setChecked(!autoLightView.isChecked());
                                    fillLightResponse.setShineMode(oldMode);
                                }
                                refreshAutoLight(fillLightResponse.getShineMode(), fillLightResponse.getBrightness());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                loadingView.setVisibility(View.GONE);
                                ToastUtils.show(getString(R.string.setting_failed));
                                autoLightView.setChecked(!autoLightView.isChecked());
                                fillLightResponse.setShineMode(oldMode);
                                refreshAutoLight(fillLightResponse.getShineMode(), fillLightResponse.getBrightness());
                            }
                        });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void refreshUI() {
        if (fillLightResponse == null) {
            Logger.error(TAG, "fillLightResponse is null");
            return;
        }
        refreshNightVisionText(fillLightResponse.getFillLightMode());
        refreshInfraredModeText(fillLightResponse.getDayNightMode());
        refreshAutoLight(fillLightResponse.getShineMode(), fillLightResponse.getBrightness());
    }

    private void requestFillLightSettings() {
        loadingView.setVisibility(View.VISIBLE);
        final String params = CommandBuilder.buildGetCommand("SK_SETTING_GET_FILLLIGHT");
        Logger.debug(TAG, "params:" + params);
        Disposable disposable = Single.create(new SingleOnSubscribe<FillLightResponse>() {
            @Override
            public void subscribe(SingleEmitter<FillLightResponse> emitter) throws Exception {
                String response = OnvifUtils.callSkySystemData(onvifDevice, params);
                Gson gson = new Gson();
                FillLightResponse fillLightResponse = gson.fromJson(response, FillLightResponse.class);
                emitter.onSuccess(fillLightResponse);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<FillLightResponse>() {
                            @Override
                            public void accept(FillLightResponse fillLightResponse) throws Exception {
                                loadingView.setVisibility(View.GONE);
                                // The result is stored even when it is unsuccessful. Edit paths
                                // are blocked only by null, but the controls are disabled in that
                                // branch.
                                OnvifInfraredSettingActivity.this.fillLightResponse = fillLightResponse;
                                if (OnvifInfraredSettingActivity.this.fillLightResponse == null || !OnvifInfraredSettingActivity.this.fillLightResponse.isSuccess()) {
                                    setControlsEnabled(false);
                                    ToastUtils.show(getString(R.string.request_fail));
                                } else {
                                    setControlsEnabled(true);
                                    refreshUI();
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                loadingView.setVisibility(View.GONE);
                                // On error the stored copy is left as it was before this request.
                                setControlsEnabled(false);
                                ToastUtils.show(getString(R.string.request_fail));
                            }
                        });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    protected void getData() {
        super.getData();
        // Runs after the base class's data step, so each call to getData issues a fresh settings
        // read.
        requestFillLightSettings();
    }

    @Override
    protected void initUI() {
        fillLightModeView = findViewById(R.id.view_fill_light_mode);
        nightVisionModeView = findViewById(R.id.view_night_vision_mode);
        autoLightView = findViewById(R.id.view_light_auto);
        brightnessView = findViewById(R.id.view_light_brightness);
        loadingView = findViewById(R.id.view_loading);
        fillLightModeView.setOnClickListener(this);
        nightVisionModeView.setOnClickListener(this);
        autoLightView.setOnClickListener(this);
        brightnessView.setOnSeekBarChangeListener(this);

        // Controls stay disabled until a settings read succeeds.
        setControlsEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_fill_light_mode:
                // Passes the current copy, which is null if settings have not loaded yet.
                OnvifFillLightModeSettingActivity.start(this, onvifDevice, fillLightResponse);
                break;
            case R.id.view_night_vision_mode:
                OnvifInfraredModeSettingActivity.start(this, onvifDevice, fillLightResponse);
                break;
            case R.id.view_light_auto:
                toggleAutoLight();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_infrared_setting);
        // The loader stays visible while the first settings read runs.
        loadingView.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Redraws from the cached copy without asking the device. refreshUI only logs while the copy
     * is null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Brightness is sent once per drag, when the touch ends, using the final progress.
     * onProgressChanged sends nothing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setBrightness(seekBar.getProgress());
    }

}
