/*
 * Shows four sliders for the camera's brightness, contrast, saturation and sharpness, and pushes
 * each released value to the device. getData asks DevicePropertyManager for the device properties,
 * and on success stopPlayback draws the sliders from the cached ImageSettings in cameraInfo's
 * device state. Releasing a slider runs applyProgress, which builds a full JSON payload from that
 * cache, overlays values still awaiting a reply, and hands it to sendParam. The reply either
 * updates the cache or, on failure, redraws the sliders from it. The default-parameters row sends
 * 125 for all four values in one request. pendingValues is the only state carried from one request
 * to the next, keyed by slider type.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import java.util.EnumMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

public class SettingImageParamActivity extends JBaseAlarmVideoActivity implements View.OnClickListener {
    private SeekBarSettingItemView brightnessView;
    private SeekBarSettingItemView contrastView;
    private SeekBarSettingItemView saturationView;
    private SeekBarSettingItemView sharpnessView;
    private View useDefaultView;
    private LoadingView loadingView;
    /**
     * Values sent to the device whose reply has not yet arrived, at most one per slider type.
     * applyProgress merges them into every later payload. For example, a contrast change sent
     * while a brightness of 80 is still unconfirmed carries 80 rather than the older cached
     * brightness.
     */
    private final Map<ImageParamType, Integer> pendingValues = new EnumMap<>(ImageParamType.class);

    /**
     * Only the device's iot id travels in the intent, under the extra_iot_id key; the CameraInfo
     * object itself is not put in the extras.
     */
    public static void start(Context context, CameraInfo info){
        Intent it = new Intent(context, SettingImageParamActivity.class);
        it.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(it);
    }

    /**
     * applyProgress uses the constant names verbatim as JSON keys through name(), so renaming a
     * constant changes the property key sent to the device.
     */
    private enum ImageParamType{
        brightness,
        contrast,
        saturation,
        sharpness,
    }

    /**
     * Acts only when the finger is lifted, so a drag sends one request per gesture rather than one
     * per progress step.
     */
    private class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener{
        private ImageParamType type;

        public ProgressChangeListener(ImageParamType type){
            this.type = type;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            applyProgress(type, seekBar.getProgress());
        }
    }

    /**
     * The payload starts from the cached ImageSettings turned into JSON by Gson, so the other
     * fields go out with their cached values, or with values still awaiting confirmation. Nothing is sent when the cached image value
     * is missing, and the slider then keeps the released position.
     */
    private void applyProgress(final ImageParamType type, final int progress){
        CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();
        if (property == null || property.getImage() == null || property.getImage().getValue() == null){
            Logger.error(TAG, "imageParam is null");
            return;
        }
        ImageSettings settings = property.getImage().getValue();
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(settings);
        JsonObject paramObject = jsonElement.getAsJsonObject();
        for (Map.Entry<ImageParamType, Integer> entry : pendingValues.entrySet()) {
            paramObject.addProperty(entry.getKey().name(), entry.getValue());
        }
        // The released value is written after the pending overlay, so it replaces any older
        // unconfirmed value for the same slider. setProgress also pins the slider at the sent
        // value.
        if(type == ImageParamType.brightness){
            paramObject.addProperty("brightness", progress);
            brightnessView.setProgress(progress);
        } else if(type == ImageParamType.contrast){
            contrastView.setProgress(progress);
            paramObject.addProperty("contrast", progress);
        } else if(type == ImageParamType.saturation){
            saturationView.setProgress(progress);
            paramObject.addProperty("saturation", progress);
        } else if(type == ImageParamType.sharpness){
            sharpnessView.setProgress(progress);
            paramObject.addProperty("sharpness", progress);
        }
        // Replaces any earlier pending value of this type. The reply to that earlier request then
        // no longer matches and leaves this entry in place.
        pendingValues.put(type, progress);
        sendParam(type, paramObject, progress);
    }


    private void sendParam(final ImageParamType type, JsonObject paramObject, final int progress) {
        // flip and whitebalance are not sent with the image parameters
        if(paramObject!=null) {
            paramObject.remove("flip");
            paramObject.remove("whitebalance");
        }
        ((DeviceProperties)iotDevice).setImageSettings(paramObject, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse panelResponse) {
                // The cache is updated even when the activity has left the resumed state.
                Integer pending = pendingValues.get(type);
                // Only an entry equal to this request's value is cleared. If brightness is
                // released at 80 and then at 90, the reply for 80 finds 90 pending and keeps it,
                // so later payloads still carry 90 until its own reply arrives. Clearing happens
                // on success and on failure alike.
                if (pending != null && pending == progress) {
                    pendingValues.remove(type);
                }
                // Success needs both the panel flag and code 200. Only then is the one changed
                // field written into the cached ImageSettings; the slider already shows that
                // value.
                if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                    CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();
                    if (property == null || property.getImage() == null || property.getImage().getValue() == null){
                        return;
                    }
                    ImageSettings imageParam = property.getImage().getValue();
                    if(type == ImageParamType.brightness){
                        imageParam.setBrightness(progress);
                    } else if(type == ImageParamType.contrast){
                        imageParam.setContrast(progress);
                    } else if(type == ImageParamType.saturation) {
                        imageParam.setSaturation(progress);
                    } else if(type == ImageParamType.sharpness) {
                        imageParam.setSharpness(progress);
                    }
                } else {
                    if (isResumedState()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                    // The cache still holds the values from before the failed request, so
                    // stopPlayback snaps every slider back to them. The toast appears only in the
                    // resumed state, but the redraw always happens.
                    stopPlayback();
                }
            }
        });
    }
    @Override
    protected void getData() {
        super.getData();
        // startPlayback touches the loading view and the sliders, so initUI must have bound them
        // before this runs.
        startPlayback();
    }

    private void startPlayback(){
        // The loading view stays up until the property request answers. On success the sliders are
        // redrawn from the refreshed cache; on failure they keep their state and a toast is shown.
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperty(cameraInfo,new DevicePropertyManager.PropertyCallback2(){
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                stopPlayback();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });

    }
    private void stopPlayback(){
        CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();
        // With no device state or no image property, all four sliders are hidden. If the property
        // exists but its value is null, the sliders are shown without their progress being set.
        if (property == null || property.getImage() == null){
            brightnessView.setVisibility(View.GONE);
            contrastView.setVisibility(View.GONE);
            saturationView.setVisibility(View.GONE);
            sharpnessView.setVisibility(View.GONE);
            return;
        }
        ImageSettings imageParam = property.getImage().getValue();
        brightnessView.setVisibility(View.VISIBLE);
        contrastView.setVisibility(View.VISIBLE);
        saturationView.setVisibility(View.VISIBLE);
        sharpnessView.setVisibility(View.VISIBLE);
        if(imageParam!=null) {
            brightnessView.setProgress(imageParam.getBrightness());
            contrastView.setProgress(imageParam.getContrast());
            saturationView.setProgress(imageParam.getSaturation());
            sharpnessView.setProgress(imageParam.getSharpness());
        }
    }

    @Override
    protected void initUI() {
        super.initUI();

        brightnessView = findViewById(R.id.view_brightness);
        contrastView = findViewById(R.id.view_contrast);
        saturationView = findViewById(R.id.view_saturation);
        sharpnessView = findViewById(R.id.view_sharpness);
        useDefaultView = findViewById(R.id.view_use_default_params);
        loadingView = (LoadingView)findViewById(R.id.view_loading);

        useDefaultView.setOnClickListener(this);

        // Each slider gets its own listener carrying its type, and that type tells applyProgress
        // which JSON key to set and which slider to pin.
        brightnessView.setOnSeekBarChangeListener(new ProgressChangeListener(ImageParamType.brightness));
        contrastView.setOnSeekBarChangeListener(new ProgressChangeListener(ImageParamType.contrast));
        saturationView.setOnSeekBarChangeListener(new ProgressChangeListener(ImageParamType.saturation));
        sharpnessView.setOnSeekBarChangeListener(new ProgressChangeListener(ImageParamType.sharpness));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the default-parameters row is routed here; the sliders report through their own
            // listeners.
            case R.id.view_use_default_params:
                useDefaultParams();
        }
    }

    /**
     * Unlike applyProgress, this does not pass through sendParam and ignores pendingValues. The
     * payload therefore keeps every cached field, flip and whitebalance included, with the four
     * image keys set to 125.
     */
    private void useDefaultParams(){
        CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();
        if (property == null || property.getImage() == null || property.getImage().getValue() == null){
            Logger.error(TAG, "imageParam is null");
            return;
        }
        ImageSettings imageParam = property.getImage().getValue();
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(imageParam);
        JsonObject paramObject = jsonElement.getAsJsonObject();
        paramObject.addProperty("brightness", 125);
        paramObject.addProperty("contrast", 125);
        paramObject.addProperty("saturation", 125);
        paramObject.addProperty("sharpness", 125);

        ((DeviceProperties)iotDevice).setImageSettings(paramObject, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse panelResponse) {
                // The cache is updated even when the activity has left the resumed state.
                if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                    CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();
                    if (property == null || property.getImage() == null || property.getImage().getValue() == null){
                        return;
                    }
                    ImageSettings data = property.getImage().getValue();
                    data.setBrightness(125);
                    data.setContrast(125);
                    data.setSaturation(125);
                    data.setSharpness(125);
                    stopPlayback();
                } else if (isResumedState()) {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_image_param);
        // getData starts the property request as soon as the layout is in place.
        getData();
    }
}
