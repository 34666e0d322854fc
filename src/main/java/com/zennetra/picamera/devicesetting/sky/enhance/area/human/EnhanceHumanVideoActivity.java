/*
 * Lets the user draw a human-detection region over the camera video, toggle the glint setting, and
 * open the sensitivity and scenario screens, writing each change into the human-detect config kept
 * in the device state. onCreate sets the layout and runs getData, which creates the
 * HumanClickHandler. initUI binds views in onSeekEnd and wires clicks in onStopPlay, and onStart
 * asks the handler to load the config and copy it into the grid and setting items. Clicks on the
 * activity are forwarded to the handler, which edits the shared DetectHumanConfig and sends it,
 * putting the old field back unless the reply is a success with code 200. Back navigation is held
 * by a prompt while the stored region has no selected cell.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.text.TextFormatter;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

public class EnhanceHumanVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = EnhanceHumanVideoActivity.class.getSimpleName();

    private HumanView humanView = null;
    private LoadingView loadingView = null;
    private TurnOnOffSettingItemView2 glintSwitch = null;
    private CommonSettingItemView2 sensitivityItem = null;
    private CommonSettingItemView2 scenarioItem = null;
    private HumanClickHandler clickHandler = null;

    /**
     * Filled by the handler's loadConfig from the device state; while it is null, the sensitivity
     * and scenario clicks are refused and applyConfig does nothing.
     */
    private DetectHumanConfig humanConfig = null;

    private HumanClickHandler createHandler(IotDevice device) {
        return new HumanClickHandler(device);
    }

    /**
     * Does the work behind each click: a save reads the DetectHumanConfig from the outer
     * activity's device state, changes one field, and sends the whole config through iotDevice.
     */
    private class HumanClickHandler implements ActionCallback, View.OnClickListener {

        private IotDevice device = null;

        public HumanClickHandler(IotDevice device) {
            this.device = device;
        }

        /**
         * Writes the on-screen grid into the device's stored config first, then sends it. If the
         * send fails, even when the activity is no longer resumed when the reply arrives, the old
         * description is put back so the stored value matches the device.
         */
        private void saveRegion() {
            // With no grid from the view, nothing is changed or sent and the loading view is left
            // as it was.
            char[][] arr = humanView.getRectData();
            if (null == arr) {
                Logger.warn(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            String desc = HumanAreaCodec.encodeHumanArea(arr);
            CameraProperties state = (CameraProperties) EnhanceHumanVideoActivity.this.device.getDeviceState();
            DetectHumanConfig config = state.getHumanDetect().getValue();
            // The old encoded description is kept so that a failed reply can restore it on the
            // same config object that was changed just below.
            String previousDescArray = config.getMbDesc();
            config.setMbDesc(desc);
            ((DetectConfigSender) iotDevice).setDetectHumanConfig(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                        // Success needs both isSuccess() and code 200; a reply with isSuccess true
                        // and code 500, for example, still reverts the description.
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            config.setMbDesc(previousDescArray);
                        }
                        return;
                    }
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtils.show(getString(R.string.setting_success));
                    } else {
                        config.setMbDesc(previousDescArray);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }


        private void saveGlintSetting() {
            loadingView.setVisibility(View.VISIBLE);
            // Checked maps to 1 and unchecked to 0, read from the switch at the moment of the
            // click.
            final int expected = glintSwitch.isChecked() ? 1 : 0;
            CameraProperties state = (CameraProperties) EnhanceHumanVideoActivity.this.device.getDeviceState();
            DetectHumanConfig config = state.getHumanDetect().getValue();
            // Kept for the same revert-on-failure rule as the region save, applied here to the
            // screen-enable field only.
            int previousEnableState = config.getScreenEnable();
            config.setScreenEnable(expected);
            ((DetectConfigSender) iotDevice).setDetectHumanConfig(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "saveHumanDetectScreenEnable:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!isResumedState()) {
                        Logger.warn(TAG, "saveHumanDetectScreenEnable onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            config.setScreenEnable(previousEnableState);
                        }
                        return;
                    }
                    if (response.isSuccess() && response.getCode() == 200) {
                        ToastUtils.show(getString(R.string.setting_success));
                    } else {
                        config.setScreenEnable(previousEnableState);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        private void loadConfig() {
            CameraProperties state = (CameraProperties) EnhanceHumanVideoActivity.this.device.getDeviceState();
            // The config is taken from the outer activity's device, not from this handler's own
            // device field.
            humanConfig = state.getHumanDetect().getValue();
        }

        private void applyConfig() {
            if (null == humanConfig) {
                return;
            }
            // The stored description is decoded back into the same char grid that saveRegion
            // encodes from the view.
            char[][] arr = HumanAreaCodec.decodeHumanArea(humanConfig.getMbDesc());
            humanView.setRectData(arr);
            sensitivityItem.setOptionText(TextFormatter.sensitivity.format(getBaseContext(), humanConfig.getLevel()));
            // Only a value of exactly 1 shows the switch as on; 0 or any other value shows it off.
            glintSwitch.setChecked(1 == humanConfig.getScreenEnable());
            String scenario = TextFormatter.scenario.format(getBaseContext(), humanConfig.getIndoor());
            scenarioItem.setOptionText(scenario);
        }

        /**
         * Device state is read only while humanConfig is null, so after the first call later
         * refreshes reapply the already loaded object.
         */
        private void refresh() {
            if (null == humanConfig) {
                loadConfig();
            }
            applyConfig();
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_save) {
                saveRegion();
            } else if (id == R.id.view_clean) {
                // Clearing only empties the grid on screen; nothing reaches the device until save
                // is pressed.
                humanView.clearRectData();
            } else if (id == R.id.view_setting_glint) {
                saveGlintSetting();
            } else if (id == R.id.view_setting_sensitivity) {
                // The loaded config is handed to the next screen; without it there is nothing to
                // edit, so only a toast is shown.
                if (null != humanConfig) {
                    EnhanceHumanSensitiveActivity.start(EnhanceHumanVideoActivity.this, EnhanceHumanVideoActivity.this.device, humanConfig);
                } else {
                    ToastUtils.show(getString(R.string.illegal_state));
                }
            } else if (id == R.id.view_setting_scenario_mode) {
                if (null != humanConfig) {
                    EnhanceHumanScenarioModeActivity.start(EnhanceHumanVideoActivity.this, EnhanceHumanVideoActivity.this.device, humanConfig);
                } else {
                    ToastUtils.show(getString(R.string.illegal_state));
                }
            }
        }
    }

    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, EnhanceHumanVideoActivity.class);
        // Only the device's IoT id travels in the intent, under the key extra_iot_id.
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private void showUnselectPrompt() {
        final SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setHint(getString(R.string.unselect_region)).setButton(getString(R.string.confirm), true);
        // Not cancelable, so the dialog closes only through its button, which just dismisses it
        // and leaves the user on this screen.
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onClick(SingleButtonDialog d) {
                d.dismiss();
            }
        });
        // The current time makes the fragment tag distinct for each call.
        String tag = "showUnselectPrompt" + System.currentTimeMillis();
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, tag);
    }

    public boolean shouldShowUnselectPrompt() {
        // Without CameraProperties state there is no region to check, so back is allowed.
        if (!(device.getDeviceState() instanceof CameraProperties)) {
            return false;
        }
        CameraProperties cameraState = (CameraProperties) device.getDeviceState();
        // Example: a description of 0000 has no '1', so back shows the prompt; 0010 has one, so
        // back proceeds.
        String mbdesc = cameraState.getHumanDetect().getValue().getMbDesc();
        Logger.debug(TAG, "mbdesc:" + mbdesc);
        // no '1' in the area description means no region has been selected
        return null == mbdesc || !mbdesc.contains("1");
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Called from initUI after onSeekEnd; each call registers the same listeners again and
        // hides the sensitivity, glint and scenario items, which keep their listeners while
        // hidden.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        glintSwitch.setOnClickListener(this);
        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        sensitivityItem.setVisibility(View.GONE);
        glintSwitch.setVisibility(View.GONE);
        scenarioItem.setVisibility(View.GONE);
    }

    @Override
    public void onError4(PlayerException pe) {
        super.onError4(pe);
    }

    @Override
    protected void getData() {
        super.getData();
        // These three player callbacks have empty bodies in this class, so after super.getData the
        // only effect here is creating the handler.
        onPausePlay();
        onSeekStart();
        onStartPlay();
        // The handler is given null as its device; its saves use the activity's device and
        // iotDevice instead.
        clickHandler = createHandler(null);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    protected void initUI() {
        super.initUI();
        // onSeekEnd must run first, because onStopPlay uses glintSwitch, sensitivityItem and
        // scenarioItem, which only onSeekEnd binds.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekEnd() {
        humanView = findViewById(R.id.view_human);
        glintSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_glint);
        sensitivityItem = (CommonSettingItemView2) findViewById(R.id.view_setting_sensitivity);
        scenarioItem = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        // The grid starts empty; onStart's refresh fills it from the stored description once the
        // config is loaded.
        humanView.setRectData(null);
        ((CommonTitleView) findViewById(R.id.view_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the title click through onBackPressed makes it subject to the same
                // unselected-region prompt as the system back button.
                onBackPressed();
            }
        });
    }

    @Override
    public void onTimedError(PlayerException pe, long timeShift) {
        super.onTimedError(pe, timeShift);
    }

    @Override
    public void onBackPressed() {
        // While the prompt applies, back never closes the screen; the user must select a cell and
        // save first.
        if (shouldShowUnselectPrompt()) {
            showUnselectPrompt();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The handler is created in getData during onCreate; a click arriving before then is
        // dropped.
        if (null != clickHandler) {
            clickHandler.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_video);
        // getData runs after setContentView, so the layout exists by the time any view lookups
        // follow.
        getData();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // The drawing grid is shown and told the video is playing only when the player reports the
        // ready state; other states leave it unchanged.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            humanView.setVisibility(View.VISIBLE);
            humanView.setVideoPlaying(true);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes on each start, but only the first call reads the device state, since
        // loadConfig is skipped once humanConfig is set.
        if (null != clickHandler) {
            clickHandler.refresh();
        }
        // loadingView is bound in onSeekEnd, so this line relies on initUI having run before
        // onStart.
        loadingView.setVisibility(View.INVISIBLE);
    }
}
