/*
 * Lets the user pick a fill-light mode for a device: full color (shineMode 0), infrared (1) or
 * auto (2). A delay option is shown only in auto mode. The caller passes the device's iot id and
 * its current fill-light config as JSON, and getData restores both and creates the device object
 * used to send commands. A tap writes the new mode into the config at once and sends it as
 * SK_SETTING_SET_FILLLIGHT. If the reply is not a success, the old mode is restored, and the
 * selection is redrawn either way.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

public class SkyNvrFillLightModeSettingActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = SkyNvrFillLightModeSettingActivity.class.getSimpleName();
    private CameraInfo device;
    private LoadingView loadingView = null;
    private CheckSettingItemView2 fullColorItem;
    private CheckSettingItemView2 infraredItem;
    private CheckSettingItemView autoItem;
    private CommonSettingItemWithHintView delayItem;
    /**
     * The current fill-light config decoded from the intent. It is changed in place, sent whole
     * with each mode change and also handed to the delay screen.
     */
    private FillLightResponse fillLightConfig;
    /**
     * Created only when the device is found in the store.
     */
    private IotDevice iotService;

    public static void start(Activity activity, CameraInfo device, FillLightResponse fillLightResponse) {
        Intent intent = new Intent(activity, SkyNvrFillLightModeSettingActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(fillLightResponse));
        activity.startActivity(intent);
    }

    private void setFillLightMode(int shineModeInt) {
        // 1.设置失败，恢复原值
        // 2.设置成功，设置shineMode
        if (fillLightConfig == null) {
            Logger.error(TAG, "setFillLightMode fillLightResponse is null");
            ToastUtils.show(getString(R.string.setting_failed));
            return;
        }

        // The old mode is kept so a failed reply can roll the config back. The new mode is written
        // first because the command is built from this object.
        int oldShineMode = fillLightConfig.getShineMode();
        fillLightConfig.setShineMode(shineModeInt);

        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.buildCommand("SK_SETTING_SET_FILLLIGHT", fillLightConfig);
        iotService.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                // The reply can arrive after the screen is closed, and in that case the views are
                // left untouched.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                boolean setSucceed = false;
                // Success needs a successful transport, a parsed body and a non-null
                // CommonResponse that itself reports success. Anything else counts as a failure.
                if (response.isSuccess() && response.isParseSuccess()) {
                    CommonResponse responseResult = response.getData();
                    if (responseResult != null && responseResult.isSuccess()) {
                        setSucceed = true;
                    }
                }
                if (!setSucceed) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    // Example: mode 1 is selected and the user taps auto, so the config becomes 2.
                    // On failure it goes back to 1, and refreshModeUi selects infrared again.
                    fillLightConfig.setShineMode(oldShineMode);
                }
                refreshModeUi();
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    private void refreshModeUi() {
        if (fillLightConfig == null) {
            Logger.warn(TAG, "fillLightResponse is null");
            return;
        }

        // Mode 2 is the only mode that shows the delay item. Values outside 0 to 2 are logged and
        // leave the views as they are.
        int shineMode = fillLightConfig.getShineMode();
        int delayVisibility = View.GONE;
        if (shineMode == 0) {
            fullColorItem.setSelected(true);
        } else if (shineMode == 1) {
            infraredItem.setSelected(true);
        } else if (shineMode == 2) {
            autoItem.setSelected(true);
            delayVisibility = View.VISIBLE;
        } else {
            Logger.warn(TAG, "refreshUI: unHandle shineMode:" + shineMode);
            return;
        }
        delayItem.setVisibility(delayVisibility);
    }

    /**
     * Playback callbacks from PlayerEventListener have no effect on this screen.
     */
    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(iotId);
            String json = intent.getStringExtra("extra_data_key");
            fillLightConfig = (FillLightResponse) JsonUtils.getInstance().fromJson(json);
            if(device != null) {
                iotService = IotDeviceFactory.createDevice(device);
            }
        }
        // This runs even when there is no intent, because refreshModeUi returns early when no
        // config was decoded.
        refreshModeUi();
    }

    @Override
    protected void initUI() {
        // View lookup and click wiring live in onSeekEnd, so initUI runs it to bind the views that
        // refreshModeUi and onClick use.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        fullColorItem = findViewById(R.id.view_fill_light_full_color);
        infraredItem = findViewById(R.id.view_fill_light_infrared);
        autoItem = findViewById(R.id.view_fill_light_auto);
        delayItem = findViewById(R.id.view_fill_light_delay);
        loadingView = findViewById(R.id.view_loading);

        fullColorItem.setOnClickListener(this);
        infraredItem.setOnClickListener(this);
        autoItem.setOnClickListener(this);
        delayItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // -1 marks a click that changes no mode, such as the delay item or an unknown id, so no
        // command is sent.
        int shineModeInt = -1;
        switch (v.getId()) {
            case R.id.view_fill_light_full_color:
                // The tapped item is selected before the device answers, and a failed reply
                // restores the previous mode through refreshModeUi.
                fullColorItem.setSelected(true);
                shineModeInt = 0;
                break;
            case R.id.view_fill_light_infrared:
                infraredItem.setSelected(true);
                shineModeInt = 1;
                break;
            case R.id.view_fill_light_auto:
                autoItem.setSelected(true);
                shineModeInt = 2;
                break;
            case R.id.view_fill_light_delay:
                // Opening the delay screen sends no command from this screen.
                SkyNvrLightDelaySettingActivity.start(this, device, fillLightConfig);
                break;
        }
        if (shineModeInt >= 0) {
            setFillLightMode(shineModeInt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData, because refreshModeUi in getData touches the mode
        // views.
        setContentView(R.layout.activity_sky_nvr_fill_light_mode_setting);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
