/*
 * Lets the user edit a camera's human-detection settings over live video: a grid of detection
 * cells drawn on HumanView, the glint switch that sets the device's screen-enable value, and
 * buttons that open sensitivity and scenario sub-screens. Player-event callbacks double as setup
 * steps: initUI runs onSeekEnd to bind views and onStopPlay to attach click listeners, while
 * getData creates the HumanSettingHandler that receives every click. On each onStart the handler
 * reads the people-detect config from the activity's iotDevice, stores it in detectInfo and
 * redraws the controls. Saving the grid and toggling the switch write back through the same device
 * and show loadingView until the reply. Replies that arrive while the activity is not resumed are
 * dropped.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.text.TextFormatter;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;
import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

public class JHumanVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = JHumanVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 sensitivityItem = null;
    private TurnOnOffSettingItemView2 glintItem = null;
    private CommonSettingItemView2 scenarioItem = null;

    private HumanView humanView = null;
    private LoadingView loadingView = null;

    /**
     * Created in getData with a null device; the requests it makes go through the activity's
     * iotDevice instead. Clicks and the onStart refresh are skipped while this is null.
     */
    private HumanSettingHandler handler = null;


    /**
     * Last people-detect config read from the device. It stays null until the first successful
     * read, and the sensitivity and scenario buttons refuse to open while it is null.
     */
    private JCPPeopleDetectInfo detectInfo = null;

    /**
     * Routes clicks and makes the device requests for this screen, reading and writing the outer
     * activity's views and detectInfo directly.
     */
    private class HumanSettingHandler implements ActionCallback, View.OnClickListener {
        private IotDevice device = null;

        public HumanSettingHandler(IotDevice device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {

        }

        /**
         * Routes by view id. Clean only clears the grid on screen; nothing reaches the device
         * until Save sends the grid.
         */
        @Override
        public void onClick(View view) {
            int vid = view.getId();
            if (vid == R.id.view_save) {
                saveHumanDetectArea();
            } else if (vid == R.id.view_clean) {
                humanView.clearRectData();
            } else if (vid == R.id.view_setting_glint) {
                toggleScreenEnable();
            } else if (vid == R.id.view_setting_sensitivity) {
                // Both sub-screens are handed the current detectInfo, so neither can open before
                // the first successful read.
                if (detectInfo != null) {
                    JHumanSensitiveActivity.start(JHumanVideoActivity.this, cameraInfo, detectInfo);
                } else {
                    ToastUtils.show(getString(R.string.illegal_state));
                }
            } else if (vid == R.id.view_setting_scenario_mode) {
                if (detectInfo != null) {
                    JHumanScenarioModeActivity.start(JHumanVideoActivity.this, cameraInfo, detectInfo);
                } else {
                    ToastUtils.show(getString(R.string.illegal_state));
                }
            }
        }

        /**
         * Sends the switch's current state as 1 (on) or 0 (off). If the device rejects it, the
         * switch is flipped back to its prior position. If the activity is not resumed when the
         * reply arrives, the loader stays up until onStart hides it.
         */
        private void toggleScreenEnable() {
            loadingView.setVisibility(View.VISIBLE);
            CommonDevice device = (CommonDevice) iotDevice;
            int status = glintItem.isSwitchOn()? 1 : 0;
            device.setHumanDetectScreenEnable(status, new ObjectPanelCallback<JcpResult>(){
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!response.isSuccess()) {
                        Logger.debug(TAG, "saveHumanDetectScreenEnable onResponse failed. response: " + response);
                    }
                    if (!isResumedState()) {
                        Logger.debug(TAG, "saveHumanDetectScreenEnable onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!response.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        // revert the switch when the device rejects the change
                        glintItem.setChecked(!glintItem.isSwitchOn());
                    }
                }
            });
        }

        /**
         * Reads from the device on every onStart. A cached config is redrawn first and then
         * replaced by the config read, which carries changes made on the sub-screens.
         */
        private void refreshHumanDetect() {
            if (detectInfo == null) {
                requestHumanDetect();
            } else {
                showHumanDetect();
                requestHumanDetect();
            }
        }

        /**
         * Redraws every control from detectInfo. mbDesc decodes to a char grid for HumanView, and
         * sensitivity goes through the Level wrapper before formatting. The switch is on only when
         * screenEnable equals 1, so 0 or any other value shows off.
         */
        private void showHumanDetect() {
            if (detectInfo == null) {
                return;
            }
            char[][] cells = HumanAreaCodec.decodeHumanArea(detectInfo.getMbDesc());
            humanView.setRectData(cells);
            sensitivityItem.setOptionText(TextFormatter.sensitivity.format(getBaseContext(), new JCPPeopleDetectInfo.Level(detectInfo).getSensitivity()));
            glintItem.setChecked(1 == detectInfo.getScreenEnable());
            String scenario = TextFormatter.scenario.format(getBaseContext(), detectInfo.getScenarioMode());
            scenarioItem.setOptionText(scenario);
        }

        /**
         * Fetches the config. Only a successful reply received while resumed replaces detectInfo
         * and redraws, so a reply that arrives after the activity paused is discarded even when it
         * succeeded.
         */
        private void requestHumanDetect() {
            CommonDevice device = (CommonDevice) iotDevice;
            device.getHumanDetect(new ObjectPanelCallback<JCPPeopleDetectInfo>(){
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<?> getDataClass() {
                    return JCPPeopleDetectInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {
                    if (!response.isSuccess()) {
                        Logger.info(TAG, "requestHumanDetectInfo() onNext, response: " + false);
                    }
                    if (!isResumedState()) {
                        Logger.info(TAG, "requestHumanDetectInfo() onNext, ignore isResumedState: " + false);
                        return;
                    }
                    // On failure detectInfo keeps its value (null before the first read), and the
                    // next onStart reads again.
                    if (!response.isSuccess()) {
                        return;
                    }
                    detectInfo = response.getData();
                    showHumanDetect();
                }
            });
        }

        /**
         * Encodes the grid from HumanView and writes it as mbDesc. A null grid returns before the
         * loader is shown, so no request is made and no toast appears.
         */
        private void saveHumanDetectArea() {
            CommonDevice device = (CommonDevice) iotDevice;
            char[][] desc = humanView.getRectData();
            if (desc == null) {
                Logger.debug(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            String descStr = HumanAreaCodec.encodeHumanArea(desc);
            device.setHumanDetectMbDesc(descStr, new ObjectPanelCallback<JcpResult>(){
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (!response.isSuccess()) {
                        Logger.debug(TAG, "saveHumanDetectMbdesc onResponse failed. response: " + response);
                    }
                    if (!isResumedState()) {
                        Logger.debug(TAG, "saveHumanDetectMbdesc onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        return;
                    }
                    ToastUtils.show(getString(R.string.setting_success));
                }
            });
        }


    }


    /**
     * Launches this screen with only the camera's iot id, under the key extra_iot_id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JHumanVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    private HumanSettingHandler createHandler(IotDevice device) {
        return new HumanSettingHandler(device);
    }



    @Override
    public void onError4(PlayerException e) {
        super.onError4(e);
    }

    @Override
    public void onTimedError(PlayerException e, long l) {
        super.onTimedError(e, l);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Used as the view-binding step called from initUI, not as a seek handler. Setting the grid to
     * null leaves HumanView empty until the first config is drawn.
     */
    @Override
    public void onSeekEnd() {
        humanView = findViewById(R.id.view_human);
        glintItem = findViewById(R.id.view_setting_glint);
        sensitivityItem = findViewById(R.id.view_setting_sensitivity);
        scenarioItem = findViewById(R.id.view_setting_scenario_mode);
        loadingView = findViewById(R.id.view_loading);
        humanView.setRectData(null);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Registers this activity as click listener for the save, clean, glint, sensitivity and
     * scenario views. glintItem must already be bound by onSeekEnd, or this throws
     * NullPointerException.
     */
    @Override
    public void onStopPlay() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        glintItem.setOnClickListener(this);
        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
    }

    /**
     * Every click is forwarded to the handler; before getData creates it, clicks do nothing.
     */
    @Override
    public void onClick(View view) {
        if (handler != null) {
            handler.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_human_detect_video);
        getData();
    }

    @Override
    protected void initUI() {
        super.initUI();
        onSeekEnd();
        onStopPlay();
    }

    /**
     * The three player callbacks called here are empty. The step that matters is creating the
     * handler, which onClick and onStart depend on.
     */
    @Override
    protected void getData() {
        super.getData();
        onPausePlay();
        onSeekStart();
        onStartPlay();
        handler = createHandler((IotDevice) null);
    }

    /**
     * The overlay becomes visible and starts tracking playback only once the player reports
     * STATE_READY; other states leave it unchanged.
     */
    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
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

    /**
     * Rereads the config each time the activity starts, then hides the loader. This also clears a
     * loader left visible by a reply that was dropped while not resumed. loadingView must be bound
     * by then, or this throws NullPointerException.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.refreshHumanDetect();
        }
        loadingView.setVisibility(View.INVISIBLE);
    }
}
