/*
 * Reads the four imaging values once when the screen is created and shows them on sliders that
 * stay disabled until that read succeeds. Releasing any slider copies all four positions into the
 * held ImagingSettings and sends them together on an io thread. The sliders stay locked and a
 * spinner shows until the reply comes. The values from before the send are kept, so restore can
 * put both the settings object and the sliders back when the camera refuses or the call throws.
 * Both async calls are registered through addDisposable.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.ImagingSettings;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Picture settings of a LAN camera (brightness, contrast, saturation, sharpness) through the
 * ONVIF imaging service. A value is sent when its slider is released; a failure puts the old
 * values back.
 */
public class OnvifSettingImageActivity extends OnvifBaseActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "OnvifSettingImage";

    private SeekBar brightnessView;
    private SeekBar contrastView;
    private SeekBar saturationView;
    private SeekBar sharpnessView;
    private ProgressBar loadingView;
    /**
     * Holds the last values read from or sent to the camera. It is null until the first read
     * succeeds, and that null makes onStopTrackingTouch send nothing before then.
     */
    private ImagingSettings settings;

    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifSettingImageActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_image);
        // loadSettings reads onvifDevice and does nothing when it is null, so getData runs first.
        getData();
        loadSettings();
    }

    @Override
    protected void initUI() {
        brightnessView = findViewById(R.id.view_onvif_image_brightness);
        contrastView = findViewById(R.id.view_onvif_image_contrast);
        saturationView = findViewById(R.id.view_onvif_image_saturation);
        sharpnessView = findViewById(R.id.view_onvif_image_sharpness);
        loadingView = findViewById(R.id.view_onvif_image_loading);
        findViewById(R.id.view_onvif_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        brightnessView.setOnSeekBarChangeListener(this);
        contrastView.setOnSeekBarChangeListener(this);
        saturationView.setOnSeekBarChangeListener(this);
        sharpnessView.setOnSeekBarChangeListener(this);
        // The sliders start disabled, so nothing can be dragged before settings holds a value.
        setControlsEnabled(false);
    }

    private void setControlsEnabled(boolean enabled) {
        brightnessView.setEnabled(enabled);
        contrastView.setEnabled(enabled);
        saturationView.setEnabled(enabled);
        sharpnessView.setEnabled(enabled);
    }

    /**
     * Runs the imaging read on an io thread and handles the result on the main thread. On success
     * it stores the result, shows it and enables the sliders; otherwise it logs, shows a toast and
     * leaves the sliders disabled.
     */
    private void loadSettings() {
        if (onvifDevice == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(Single.create(new SingleOnSubscribe<ImagingSettings>() {
            @Override
            public void subscribe(SingleEmitter<ImagingSettings> emitter) throws Exception {
                emitter.onSuccess(OnvifUtils.getImagingSettings(onvifDevice));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ImagingSettings>() {
            @Override
            public void accept(ImagingSettings result) throws Exception {
                // The reply can arrive after the screen has been destroyed; in that case no view
                // is touched.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    settings = result;
                    refreshViews();
                    setControlsEnabled(true);
                } else {
                    Logger.error(TAG, "getImagingSettings:" + result);
                    ToastUtils.show(getString(R.string.request_fail));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "loadSettings:" + throwable);
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.request_fail));
            }
        }));
    }

    /**
     * The settings are floats and the sliders take ints, so each value is cut toward zero: a
     * brightness of 49.7 shows as 49.
     */
    private void refreshViews() {
        brightnessView.setProgress((int) settings.getBrightness());
        contrastView.setProgress((int) settings.getContrast());
        saturationView.setProgress((int) settings.getSaturation());
        sharpnessView.setProgress((int) settings.getSharpness());
    }

    /**
     * Nothing happens while dragging; values are sent only when the slider is released, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Whichever slider was released, all four current slider positions are written into settings
     * and sent together in one call.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (settings == null) {
            return;
        }
        // Saves the previous values before overwriting them. Their order, brightness, contrast,
        // saturation, sharpness, is the index order restore reads.
        final float[] old = {settings.getBrightness(), settings.getContrast(), settings.getSaturation(), settings.getSharpness()};
        settings.setBrightness(brightnessView.getProgress());
        settings.setContrast(contrastView.getProgress());
        settings.setSaturation(saturationView.getProgress());
        settings.setSharpness(sharpnessView.getProgress());
        loadingView.setVisibility(View.VISIBLE);
        // The sliders are locked while the call runs, so another release cannot start a second
        // send on top of this one.
        setControlsEnabled(false);
        addDisposable(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(OnvifUtils.setImagingSettings(onvifDevice, settings));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                setControlsEnabled(true);
                // A false result is handled like a thrown error: for example, old brightness 50,
                // slider moved to 70, refused, so settings and the slider both go back to 50.
                if (!success) {
                    restore(old);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "setImagingSettings:" + throwable);
                loadingView.setVisibility(View.GONE);
                setControlsEnabled(true);
                restore(old);
            }
        }));
    }

    /**
     * Writes the four saved values back into settings and onto the sliders, then shows the
     * setting-failed toast, so the screen again shows the values held before the failed send.
     */
    private void restore(float[] old) {
        settings.setBrightness(old[0]);
        settings.setContrast(old[1]);
        settings.setSaturation(old[2]);
        settings.setSharpness(old[3]);
        refreshViews();
        ToastUtils.show(getString(R.string.setting_failed));
    }
}
