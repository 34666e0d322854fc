/*
 * Screen for the camera's night-vision settings: an infrared mode row, a fill light mode row, and
 * a light section with an auto-brightness switch and a brightness slider. onCreate runs getData,
 * which finds cameraInfo by the extra_iot_id extra, builds deviceController through
 * IotDeviceFactory and, via onStartPlay, asks CapacityRequester for the device capacity on an io
 * thread. When that succeeds, an InfraredSettingHelper binds the mode rows, loads the device
 * properties and redraws from the cached CameraProperties; onResume repeats that load. The light
 * switch and slider each send the cached BrightnessSettings as a full JSON payload through
 * deviceController and reconcile the cache with the reply.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.BrightnessSettings;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SeekBarSettingItemView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingInfraredActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = SettingInfraredActivity.class.getSimpleName();

    private LoadingView loadingView = null;
    /**
     * Built from cameraInfo in getData and used for both light-setting requests. Its type also
     * decides whether refreshUI draws the fill light mode label.
     */
    private DeviceProperties deviceController;
    private CommonSettingLayout settingLayout;
    private CommonSettingItemView2 fillLightModeItem;
    private CommonSettingItemView2 infraredModeItem;
    private TextView lightSettingTitle;
    private CommonSettingLayout lightSettingLayout;
    private TurnOnOffSettingItemView2 autoLightSwitch;
    private SeekBarSettingItemView brightnessView;
    public static void start(Context context, CameraInfo info) {
        Intent it = new Intent(context, SettingInfraredActivity.class);
        it.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(it);
    }

    private CameraInfo cameraInfo;
    /**
     * Stays null until the capacity request succeeds, which is why onResume checks it before
     * reloading.
     */
    private InfraredSettingHelper settingHelper = null;

    /**
     * Set anew on each tap of the fill light mode row and passed to SettingFillLightModeActivity.
     */
    private int requestCode;

    /**
     * Owns the infrared and fill light mode rows: onInit binds them, and onConfirm reloads
     * properties and redraws.
     */
    private class InfraredSettingHelper implements ActionCallback, View.OnClickListener {
        private IotDevice deviceInfo;
        private DayOfWeekTimeInfo timeInfo = null;
        /**
         * Both fields refer to the same enclosing activity instance.
         */
        protected SettingInfraredActivity outerActivity = SettingInfraredActivity.this;
        final SettingInfraredActivity activity = SettingInfraredActivity.this;

        public InfraredSettingHelper(IotDevice item) {
            deviceInfo = item;
        }

        /**
         * Maps fill light mode 0 to the full color label, 1 to infrared and 2 to auto. Any other
         * value keeps the current label and is only logged.
         */
        private void refreshShineMode(int shineMode) {
            switch (shineMode) {
                case 0:
                    activity.fillLightModeItem.setOptionText(getString(R.string.night_vision_full_color));
                    break;
                case 1:
                    activity.fillLightModeItem.setOptionText(getString(R.string.night_vision_infrared));
                    break;
                case 2:
                    activity.fillLightModeItem.setOptionText(getString(R.string.night_vision_auto));
                    break;
                default:
                    Logger.warn(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                    break;
            }
        }

        /**
         * Both outcomes redraw from the cache, so a failed request still shows the last known
         * values. Nothing is drawn once the activity is no longer in the started state.
         */
        private void loadPropertyThenRefresh() {
            DevicePropertyManager.getInstance().requestProperty(activity.cameraInfo, new DevicePropertyManager.PropertyCallback2() {
                @Override
                public void onSuccess(@NonNull BasePropertyValue value) {
                    if(!isStartedState()){
                        return;
                    }
                    refreshUI();
                }

                @Override
                public void onFailed() {
                    if(!isStartedState()){
                        return;
                    }
                    refreshUI();
                }
            });
        }

        private void refreshUI() {
            CameraProperties property = (CameraProperties)activity.cameraInfo.getDeviceState();
            if (property == null) {
                Logger.error(TAG, "propertyValue is null");
                return;
            }

            IntValue value = property.getInfraredMode();
            if (value != null) {
                // Modes 0 to 3 pick the day, night, auto and timing labels, and any other value
                // blanks the label. A missing infrared property leaves the label unchanged.
                int mode = value.getValue();
                if (mode == 0) {
                    activity.infraredModeItem.setOptionText(getString(R.string.infrared_day_mode));
                } else if (mode == 1) {
                    activity.infraredModeItem.setOptionText(getString(R.string.infrared_night_mode));
                } else if (mode == 2) {
                    activity.infraredModeItem.setOptionText(getString(R.string.infrared_auto_mode));
                } else if (mode == 3) {
                    activity.infraredModeItem.setOptionText(getString(R.string.timing_model));
                } else {
                    activity.infraredModeItem.setOptionText("");
                }
            }

            // This path expects the fill light property and its value to be present in the cache.
            if (deviceController instanceof DetectConfigSender) {
                refreshShineMode(property.getFillLight().getValue().getMode());
            }
            // The light section appears only when the light brightness property is available. When
            // it is hidden, the option layout draws its own end divider instead. refreshLightUI
            // may hide the section again when the fill light mode is not 0 or 2.
            if (property.getLightBrightness() != null &&
                    property.getLightBrightness().isAvailable()) {
                activity.lightSettingTitle.setVisibility(View.VISIBLE);
                activity.lightSettingLayout.setVisibility(View.VISIBLE);
                activity.settingLayout.setDividerAtEnd(false);
                refreshLightUI();
            } else {
                activity.lightSettingTitle.setVisibility(View.GONE);
                activity.lightSettingLayout.setVisibility(View.GONE);
                activity.settingLayout.setDividerAtEnd(true);
            }
        }

        @Override
        public void onConfirm() {
            loadPropertyThenRefresh();
        }

        @Override
        public void onInit() {
            // The fill light row is shown only when the device supports both fill light and light
            // mode. Both mode rows route their taps to this helper.
            activity.fillLightModeItem.setVisibility(deviceInfo.supportsFillLight() && deviceInfo.supportsLightMode() ? View.VISIBLE : View.GONE);
            activity.infraredModeItem.setOnClickListener(this);
            activity.fillLightModeItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The fill light screen receives a new request code on each tap, while the infrared
            // mode screen is started without one.
            switch (v.getId()) {
                case R.id.view_infrared_mode:
                    SettingInfraredModeActivity.start(outerActivity, cameraInfo);
                    break;
                case R.id.view_infrared_fill_light_mode:
                    requestCode = genRequestCode();
                    SettingFillLightModeActivity.start(outerActivity, cameraInfo, requestCode);
                    break;
                default:
                    Logger.info(TAG, "onClick not handle view. view id: " + ResourceNames.getName(R.id.class, v.getId()));
                    break;
            }
        }
    }

    /**
     * onInit must run before onConfirm so the rows are bound before the first redraw. A second
     * call replaces the earlier helper.
     */
    private void startSettingHelper(IotDevice item) {
        settingHelper = createSettingHelper(item);
        settingHelper.onInit();
        settingHelper.onConfirm();
    }

    private InfraredSettingHelper createSettingHelper(IotDevice item) {
        return new InfraredSettingHelper(item);
    }

    /**
     * The payload is the cached BrightnessSettings as JSON with only brightness replaced, and the
     * cache changes only after a successful reply. Example: cached brightness is 50 and the slider
     * is released at 70; success stores 70, while failure calls refreshLightUI, which puts the
     * slider back at 50.
     */
    private void onBrightnessChanged(final int progress) {

        CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();
        if (property == null || !property.getLightBrightness().isAvailable()){
            Logger.error(TAG, "onBrightnessChange, light info is null");
            ToastUtils.show(getString(R.string.fetch_info_failed));
            return;
        }
        final BrightnessSettings settings = property.getLightBrightness().getValue();
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(settings);
        final JsonObject object = jsonElement.getAsJsonObject();
        object.addProperty("brightness", progress);
        loadingView.setVisibility(View.VISIBLE);
        deviceController.setLightSettings(object, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse panelResponse) {
                // A reply arriving outside the resumed state is dropped whole: the loading view
                // stays up and the cache keeps the old brightness. onResume then reloads
                // properties if the helper exists.
                if(!isResumedState()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                    settings.setBrightness(progress);
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                    refreshLightUI();
                }
            }
        });
    }

    private void requestDeviceCapacity(){
        loadingView.setVisibility(View.VISIBLE);
        // The result is delivered on the main thread and tracked through addDisposable. A false
        // result is logged even after the activity has stopped, but the UI changes and helper
        // creation happen only while it is started.
        addDisposable(CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean value) throws Exception {
                        if(!value){
                            Logger.debug(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        if(!isStartedState()){
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if(value){
                            startSettingHelper((IotDevice)cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                }));
    }

    /**
     * The mode is flipped optimistically before sending. Example: mode 0, with the switch checked
     * and the slider hidden, becomes 1, so refreshLightUI unchecks the switch and shows the slider
     * at once. A failed reply restores 0 and redraws.
     */
    private void onAutoBrightnessClick() {

        CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();
        if (property == null || !property.getLightBrightness().isAvailable()){
            Logger.error(TAG, "onAutoBrightnessClick, light info is null");
            ToastUtils.show(getString(R.string.fetch_info_failed));
            return;
        }
        final BrightnessSettings settings = property.getLightBrightness().getValue();
        Gson gson = new Gson();
        JsonElement jsonElement = gson.toJsonTree(settings);
        JsonObject object = jsonElement.getAsJsonObject();
        // Captured before the cache is mutated, so a failure can restore it.
        final int originalMode = settings.getBrightnessMode();
        final int targetMode = settings.getBrightnessMode() == 0 ? 1 : 0;
        settings.setBrightnessMode(targetMode);
        object.addProperty("brightnessmode", targetMode);
        refreshLightUI();
        loadingView.setVisibility(View.VISIBLE);
        deviceController.setLightSettings(object, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse panelResponse) {
                // A reply outside the resumed state is ignored, so the cache keeps the flipped
                // mode and the loading view stays shown.
                if(!isResumedState()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                    settings.setBrightnessMode(targetMode);
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                    // revert the optimistic toggle
                    settings.setBrightnessMode(originalMode);
                    refreshLightUI();
                }
            }
        });
    }

    /**
     * Expects a non-null device state. Fill light mode 0 or 2 shows the light section and any
     * other mode hides it; a missing fill light value leaves the visibility as it was. Brightness
     * mode 0 checks the auto switch and hides the slider, while any other mode unchecks it and
     * shows the slider at the cached brightness.
     */
    private void refreshLightUI(){
        CameraProperties property = (CameraProperties)cameraInfo.getDeviceState();

        if(property.getFillLight() != null  && property.getFillLight().getValue() != null) {
            int fillLightModeValue = property.getFillLight().getValue().getMode();

            if (fillLightModeValue == 0
                    || fillLightModeValue == 2) {
                lightSettingTitle.setVisibility(View.VISIBLE);
                lightSettingLayout.setVisibility(View.VISIBLE);
            } else {
                lightSettingTitle.setVisibility(View.GONE);
                lightSettingLayout.setVisibility(View.GONE);
            }
        } else {
            Logger.debug(TAG, "FillLightInfo is null");
        }
        if(property.getLightBrightness() == null || !property.getLightBrightness().isAvailable()){
            Logger.error(TAG, "auto light property is null");
            return;
        }
        int brightnessMode = property.getLightBrightness().getValue().getBrightnessMode();
        int progress = property.getLightBrightness().getValue().getBrightness();
        if (brightnessMode == 0) {
            autoLightSwitch.setChecked(true);
            brightnessView.setVisibility(View.GONE);
        } else {
            autoLightSwitch.setChecked(false);
            brightnessView.setVisibility(View.VISIBLE);
            brightnessView.setProgress(progress);
        }
    }

    @Override
    public void onStartPlay() {
        // Reached from getData, so the capacity request starts as soon as the device controller
        // exists.
        requestDeviceCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Attaches the light listeners. It runs from initUI after onSeekEnd has bound these views.
        autoLightSwitch.setOnClickListener(this);
        brightnessView.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            // The iot id is the one start() put in the intent; cameraInfo is looked up from the
            // app's device store and used to create deviceController before any request begins.
            String devId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().findCameraInfo(devId);
        }

        deviceController = (DeviceProperties)(IotDeviceFactory.createDevice(cameraInfo));
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // The view lookups must come before the listener setup that follows, since onStopPlay
        // dereferences the bound views.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Only finds views; no device state is read here.
        settingLayout = findViewById(R.id.layout_infrared_option);
        fillLightModeItem = findViewById(R.id.view_infrared_fill_light_mode);
        infraredModeItem = findViewById(R.id.view_infrared_mode);

        lightSettingTitle = findViewById(R.id.view_light_setting_title);
        lightSettingLayout = findViewById(R.id.layout_light_setting);
        autoLightSwitch = findViewById(R.id.view_light_auto);
        brightnessView = findViewById(R.id.view_light_brightness);
        loadingView = (LoadingView)findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the auto-light switch is routed here. The mode rows use the helper's listener
            // and the slider uses onStopTrackingTouch.
            case R.id.view_light_auto:
                onAutoBrightnessClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_infrared);

        getData();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads properties on every return to this screen, including returns from the infrared
        // and fill light mode screens started from it.
        if (settingHelper != null) {
            settingHelper.onConfirm();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the released position is sent, so a drag produces a single request.
        int progress = seekBar.getProgress();
        onBrightnessChanged(progress);
    }
}
