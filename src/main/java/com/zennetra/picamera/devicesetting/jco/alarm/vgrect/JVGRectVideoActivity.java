/*
 * Shows the camera video with a drawable four-point detection area, and lets the user save that
 * area, switch blinking on or off, and open the scenario and trigger screens. The activity uses
 * its own player callbacks as setup steps: getData builds the controller, and initUI finds the
 * views through onSeekEnd and then wires clicks through onStartPlay. Clicks go to the inner
 * controller, which sends setVgRect, setVgRectBlink and getVgRectList requests through the
 * activity's iotDevice cast to CommonDevice. The fetched JCPAreaDetectInfo is kept in detectInfo,
 * redrawn and fetched again on each onStart, and handed to the scenario and trigger screens.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.format.TextFormatter;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;

import java.util.List;

/**
 * 视频防区
 */
public class JVGRectVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = JVGRectVideoActivity.class.getSimpleName();
    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;
    private VGRectView vgRectView = null;
    private LoadingView loadingView = null;
    private VGRectController controller;
    /**
     * Stays null until the first successful getVgRectList response; it is read by the controller's
     * redraw and by the scenario and trigger clicks.
     */
    private JCPAreaDetectInfo detectInfo = null;

    /**
     * Only the device's IoT id goes into the intent, under the key extra_iot_id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JVGRectVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_video);
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        // onPausePlay, onSeekStart and onStopPlay have empty bodies in this class, so here only
        // the controller creation does work.
        onPausePlay();
        onSeekStart();
        onStopPlay();
        // the controller is created without a device reference
        controller = createController(null);
    }

    @Override
    public void onError4(PlayerException pe){
        super.onError4(pe);
    }

    @Override
    public void onTimedError(PlayerException pe, long l){
        super.onTimedError(pe,l);
    }

    @Override
    public void onStartPlay() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        // blinkView is null until onSeekEnd has looked it up, so this method needs onSeekEnd to
        // run first or this line throws.
        blinkView.setOnClickListener(this);

    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    private VGRectController createController(IotDevice iotDevice) {
        return new VGRectController(iotDevice);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // onSeekEnd must run before onStartPlay, because onStartPlay sets a click listener on the
        // blinkView that onSeekEnd assigns.
        onSeekEnd();
        onStartPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkView = findViewById(R.id.view_setting_blink);
        vgRectView = findViewById(R.id.view_vgrect);
        loadingView = findViewById(R.id.view_loading);//加载动画
    }

    @Override
    public void onClick(View v) {
        // controller is set in getData, and a click that arrives while it is null is dropped.
        if (null != controller) {
            controller.onClick(v);
        }
    }

    @Override
    public void onPlayerStateChange(int state){
        super.onPlayerStateChange(state);
        // Only the READY state makes the drawing overlay visible and marks the video as playing.
        // Other states leave the overlay as it is.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            vgRectView.setVisibility(View.VISIBLE);
            vgRectView.setVideoPlaying(true);
        }
    }

    @Override
    public void onPrepared(){
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame()
    {
        super.onRenderedFirstFrame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != controller) {
            // A cached detectInfo is redrawn and then fetched again, so returning from the
            // scenario or trigger screens shows the values set there.
            controller.refreshDetectInfo();
        }
        // A save response that arrives while the activity is not resumed returns before it hides
        // the loading view, so hiding it here clears a spinner left over from that case.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    private class VGRectController implements ActionCallback, View.OnClickListener {
        private JVGRectVideoActivity activity = JVGRectVideoActivity.this;
        /**
         * Set from the constructor argument, but the device calls below go through the activity's
         * iotDevice instead.
         */
        private IotDevice iotDevice = null;

        public VGRectController(IotDevice iotDevice) {
            this.iotDevice = iotDevice;
        }

        private void saveAreaDetectPoints() {

            // A null list shows the four-point hint and sends nothing. Otherwise the first four
            // entries are sent in order, so the list must hold at least four points.
            List<Point> pointList = vgRectView.getRectData();
            if (null == pointList) {
                Logger.error(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
                ToastUtils.show(getString(R.string.please_select_four_point));
                return;
            }
            // The loading view stays up until a response arrives while the activity is resumed.
            loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice) activity.iotDevice).setVgRect(pointList.get(0), pointList.get(1), pointList.get(2), pointList.get(3),new ObjectPanelCallback<JcpResult>() {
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
                    // Failures are logged even when the result is then ignored because the
                    // activity is no longer resumed.
                    if (!response.isSuccess()) {
                        Logger.error(TAG, "saveAreaDetectPointsOnClick onResponse failed. response: " + response);
                    }
                    if (!isResumedState()) {
                        Logger.error(TAG, "saveAreaDetectPointsOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else {
                        ToastUtils.show(getString(R.string.setting_success));
                    }
                }
            });
        }

        /**
         * Sends 1 when the switch is checked and 0 otherwise, so a checked switch sends 1. No
         * loading view is shown for this request.
         */
        private void saveBlinkSetting() {
            ((CommonDevice) activity.iotDevice).setVgRectBlink(blinkView.isChecked()?1:0,new ObjectPanelCallback<JcpResult>() {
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
                        Logger.error(TAG, "saveBlinkOnClick onResponse failed. response: " + response);
                    }
                    if (!isResumedState()) {
                        Logger.error(TAG, "saveBlinkOnClick onResponse ignore, activit is not resume");
                        return;
                    }
                    if (!response.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        // Inverting the switch makes it show the opposite of the value that was
                        // sent, so a failed send of 1 turns it off.
                        blinkView.setChecked(!blinkView.isChecked());
                    }
                }
            });
        }
        /**
         * Fetches the saved area and modes. A successful response replaces detectInfo and redraws
         * every bound view.
         */
        private void requestDetectInfo() {
            ((CommonDevice) activity.iotDevice).getVgRectList(new ObjectPanelCallback<JCPAreaDetectInfo>() {
                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<?> getDataClass() {
                    return JCPAreaDetectInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPAreaDetectInfo> response) {
                    if (!response.isSuccess()) {
                        Logger.info(TAG, "requestAreaDetectInfo() onNext, response: " + false);
                    }
                    if (!isResumedState()) {
                        Logger.info(TAG, "requestAreaDetectInfo() onNext, ignore isResumedState: " + false);
                        return;
                    }
                    // On failure detectInfo keeps its value. The next onStart requests it again,
                    // and while it is null the scenario and trigger items show illegal_state.
                    if (!response.isSuccess()) return;
                    detectInfo = response.getData();
                    refreshDetectViews();
                }
            });
        }

        private void refreshDetectViews() {
            if (null == detectInfo) {
                Logger.warn(TAG, "refreshDetectViews detectInfo: null");
                return;
            }
            // Corner k is built from getXk and getYk, so the drawn order matches the order in
            // which saveAreaDetectPoints sends the corners.
            Point ip0 = new Point(detectInfo.getX1(), detectInfo.getY1());
            Point p1 = new Point(detectInfo.getX2(), detectInfo.getY2());
            Point p2 = new Point(detectInfo.getX3(), detectInfo.getY3());
            Point p3 = new Point(detectInfo.getX4(), detectInfo.getY4());
            Logger.debug(TAG, "ip0: " + ip0 + ", p1: " + p1 + ", p2: " + p2 + ", p3: " + p3);
            vgRectView.setRectPoints(ip0, p1, p2, p3);
            // Blink mode 1 checks the switch. Any other value, such as 0, leaves it unchecked.
            blinkView.setChecked(detectInfo.getBlinkMode() == 1);
            // The scenario item text comes from getAreaIndoor and the trigger item text from
            // getDetectDirection, each mapped to a string by TextFormatter.
            scenarioModeView.setOptionText(TextFormatter.DirectionText.getText(getBaseContext(), detectInfo.getAreaIndoor()));
            triggerModeView.setOptionText(TextFormatter.TriggerModeText.getText(getBaseContext(), detectInfo.getDetectDirection()));
        }

        private void refreshDetectInfo() {
            // With a cached value the views are drawn at once and updated again when the request
            // returns. With none, the views stay as laid out until the first successful response.
            if (null != detectInfo) {
                refreshDetectViews();
                requestDetectInfo();
            } else {
                requestDetectInfo();
            }
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onInit() {

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both mode screens are given the current detectInfo, so before the first
                // successful fetch they do not open and an illegal_state toast is shown instead.
                case R.id.view_setting_scenario_mode:
                    if (null != detectInfo) {
                        JVGRectScenarioActivity.start(activity, cameraInfo, detectInfo);
                    } else {
                        ToastUtils.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if (null != detectInfo) {
                        JVGRectTriggerModeActivity.start(activity, cameraInfo, detectInfo);
                    } else {
                        ToastUtils.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_clean:
                    // Clearing only changes the drawn area. Nothing is sent to the device until
                    // save is pressed.
                    vgRectView.clearRect();
                    break;
                case R.id.view_save:
                    saveAreaDetectPoints();
                    break;
                case R.id.view_setting_blink:
                    // The blink click sends the switch state as it stands at the moment of the
                    // click.
                    saveBlinkSetting();
                default:
                    break;
            }
        }
    }
}
