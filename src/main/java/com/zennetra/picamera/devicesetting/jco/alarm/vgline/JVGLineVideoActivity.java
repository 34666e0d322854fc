/*
 * Shows a camera's live video with a virtual line overlay, lets the user edit that line, and saves
 * the line and a blink flag to the device. The activity binds views and click listeners, and an
 * inner presenter does the device work. On start the presenter redraws from the cached
 * JCPCrossBorderDetectInfo if there is one, or else fetches it with getVgLineConfig. Clicks pass
 * from the activity to the presenter, which saves the line or blink flag, clears the drawn line,
 * or opens the scenario or trigger-mode screens. The cached detectInfo is the shared state and
 * stays null until a fetch succeeds; device replies that arrive while the activity is not resumed
 * are dropped.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.alarm.util.HumanAreaCodec;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.JBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.text.TextFormatter;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.util.ArrayList;
import java.util.List;

public class JVGLineVideoActivity extends JBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = JVGLineVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    private VGLineView vgLineView = null;
    private LoadingView loadingView = null;
    private DetectPresenter detectPresenter = null;

    /**
     * Last configuration fetched from the device, or null before the first successful fetch. A
     * successful line save updates its eight coordinates, and a successful blink save updates its
     * blink value. It is also handed to the scenario and trigger-mode screens.
     */
    private JCPCrossBorderDetectInfo detectInfo = null;

    /**
     * Only the device's iot id travels in the intent, under the "extra_iot_id" key, and not the
     * whole CameraInfo.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JVGLineVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private DetectPresenter createPresenter(IotDevice iotDevice) {
        return new DetectPresenter(iotDevice);
    }

    @Override
    public void onError4(PlayerException exception) {
        super.onError4(exception);
    }

    @Override
    public void onTimedError(PlayerException exception, long deviceId) {
        super.onTimedError(exception, deviceId);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Wires every clickable setting to this activity's onClick, which forwards to the presenter.
     * It reads blinkSwitch, so the fields must already be bound by onSeekEnd.
     */
    @Override
    public void onStopPlay() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkSwitch.setOnClickListener(this);
    }

    /**
     * The three player callbacks called here have empty bodies in this class. The presenter gets a
     * null device; its device calls cast the activity's inherited iotDevice to CommonDevice
     * instead.
     */
    @Override
    protected void getData() {
        super.getData();
        onPausePlay();
        onSeekStart();
        onStartPlay();
        detectPresenter = createPresenter((IotDevice) null);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    /**
     * The order matters: onSeekEnd binds the view fields, and onStopPlay then calls
     * setOnClickListener on blinkSwitch, which would be null if the calls were swapped.
     */
    @Override
    protected void initUI() {
        super.initUI();
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Looks up and caches the setting rows, the line overlay and the loading view that the
     * presenter and onStart use.
     */
    @Override
    public void onSeekEnd() {
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkSwitch = findViewById(R.id.view_setting_blink);
        vgLineView = findViewById(R.id.view_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Clicks are ignored until getData has created the presenter.
     */
    @Override
    public void onClick(View v) {
        if (detectPresenter != null) {
            detectPresenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_vgline_detect_video);
        getData();
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // The overlay is shown and marked as playing only for the ready state; other states leave
        // it as it is.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            vgLineView.setVisibility(View.VISIBLE);
            vgLineView.setVideoPlaying(true);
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
     * Each start either redraws from the cached config or fetches it again. The loading view must
     * already be bound here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (detectPresenter != null) {
            detectPresenter.refreshViews();
        }
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs the device requests and keeps the views in step with the activity's detectInfo. Every
     * response handler first checks isResumedState, so views are not touched after the activity
     * leaves the foreground.
     */
    private class DetectPresenter implements ActionCallback, View.OnClickListener {
        private IotDevice iotDevice = null;
        /**
         * Outer activity, used as the Context for text lookups and for starting the sub-screens.
         */
        private JVGLineVideoActivity activity = JVGLineVideoActivity.this;

        public DetectPresenter(IotDevice iotDevice) {
            this.iotDevice = iotDevice;
        }

        private void setTriggerModeText(int triggerMode) {
            triggerModeView.setOptionText(TextFormatter.DirectionTextHelper.getText(activity, triggerMode));
        }

        /**
         * Changes the object in place. When all eight coordinates are zero, the device holds no
         * line, so the fixed default coordinates are written so that something can be drawn and
         * edited. A null argument is only logged.
         */
        private void ensureDefaultDetectInfo(JCPCrossBorderDetectInfo detectInfo) {
            if (detectInfo == null) {
                LogUtil.d(TAG, "detectInfo is null");
                return;
            }
            boolean coordsUndefined =
                    detectInfo.getCoordA() == 0 && detectInfo.getCoordB() == 0
                            && detectInfo.getCoordC() == 0 && detectInfo.getCoordD() == 0
                            && detectInfo.getCoordE() == 0 && detectInfo.getCoordF() == 0
                            && detectInfo.getCoordG() == 0 && detectInfo.getCoordH() == 0;
            if (coordsUndefined) {
                LogUtil.i(TAG, "set default vg line");
                detectInfo.setCoordA(520);
                detectInfo.setCoordB(300);
                detectInfo.setCoordC(1000);
                detectInfo.setCoordD(620);
                detectInfo.setCoordE(900);
                detectInfo.setCoordF(250);
                detectInfo.setCoordG(620);
                detectInfo.setCoordH(660);
            }
        }

        /**
         * Despite the name, this changes no views. It copies only the eight coordinates of the
         * saved object into the cached detectInfo, leaving blink and scenario as they were, and
         * does nothing when either object is null.
         */
        private void syncDetectInfoToViews(JCPCrossBorderDetectInfo detectInfo) {
            if (JVGLineVideoActivity.this.detectInfo == null || detectInfo == null) {
                return;
            }
            JVGLineVideoActivity.this.detectInfo.setCoordA(detectInfo.getCoordA());
            JVGLineVideoActivity.this.detectInfo.setCoordB(detectInfo.getCoordB());
            JVGLineVideoActivity.this.detectInfo.setCoordC(detectInfo.getCoordC());
            JVGLineVideoActivity.this.detectInfo.setCoordD(detectInfo.getCoordD());
            JVGLineVideoActivity.this.detectInfo.setCoordE(detectInfo.getCoordE());
            JVGLineVideoActivity.this.detectInfo.setCoordF(detectInfo.getCoordF());
            JVGLineVideoActivity.this.detectInfo.setCoordG(detectInfo.getCoordG());
            JVGLineVideoActivity.this.detectInfo.setCoordH(detectInfo.getCoordH());
        }

        /**
         * Sends the switch's current checked state as 1 or 0 and shows the loading view until the
         * reply arrives.
         */
        private void saveBlink() {
            loadingView.setVisibility(View.VISIBLE);
            CommonDevice deviceControl = (CommonDevice) JVGLineVideoActivity.this.iotDevice;
            deviceControl.setVgLineBlink(
                    blinkSwitch.isChecked() ? 1 : 0,
                    new ObjectPanelCallback<JcpResult>() {

                        @Override
                        public Class<?> getDataClass() {
                            return JcpResult.class;
                        }

                        @Override
                        public void onResponse(
                                PanelObjectResponse<JcpResult> panelObjectResponse) {
                            if (!panelObjectResponse.isSuccess()) {
                                LogUtil.w(TAG, "saveBlinkOnClick onResponse failed. response: " +
                                        panelObjectResponse);
                            }
                            // When the reply is dropped here, the loading view is left in its
                            // visible state.
                            if (!isResumedState()) {
                                LogUtil.w(TAG, "saveBlinkOnClick onResponse ignore, activit is not resume");
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            if (!panelObjectResponse.isSuccess()) {
                                // On failure the switch is flipped back, so it again shows the
                                // value the device still holds.
                                blinkSwitch.setChecked(!blinkSwitch.isChecked());
                                ToastUtils.showToast(getString(R.string.setting_failed));
                            } else if (detectInfo != null) {
                                detectInfo.setBlink(blinkSwitch.isChecked() ? 1 : 0);
                            }
                        }
                        @Override
                        public boolean isParsed() {
                            return true;
                        }
                    });
        }

        /**
         * Assumes getRectPoints returns at least four points: start, end and two helper points.
         * For example, a trigger mode of -1 from resolveTriggerMode becomes 0 before the label and
         * the overlay get it.
         */
        private void drawDetectLines(JCPCrossBorderDetectInfo detectInfo) {
            List<android.graphics.Point> points = detectInfo.getRectPoints();
            android.graphics.Point pointStart = points.get(0);
            android.graphics.Point pointEnd = points.get(1);
            android.graphics.Point pointAdvice1 = points.get(2);
            android.graphics.Point pointAdvice2 = points.get(3);
            // A start and end both at the origin mean there is no line, so nothing is drawn and
            // the trigger-mode label is left unchanged.
            if (pointStart.x == 0 && pointStart.y == 0 && pointEnd.x == 0 && pointEnd.y == 0) {
                return;
            }
            int triggerMode = HumanAreaCodec.resolveTriggerMode(pointStart, pointEnd,
                    pointAdvice1, pointAdvice2);
            // -1 means no direction could be resolved from the points
            if (triggerMode == -1) {
                triggerMode = 0;
            }
            setTriggerModeText(triggerMode);
            vgLineView.setLine(pointStart, pointEnd,
                    pointAdvice1, pointAdvice2, triggerMode);
        }

        /**
         * Uses the device only when nothing is cached yet. Once a fetch succeeds, later starts
         * redraw from memory.
         */
        private void refreshViews() {
            JCPCrossBorderDetectInfo detectInfo = JVGLineVideoActivity.this.detectInfo;
            if (detectInfo != null) {
                refreshDetectViews();
            } else {
                requestDetectInfo();
            }
        }

        private void refreshDetectViews() {
            JCPCrossBorderDetectInfo detectInfo = JVGLineVideoActivity.this.detectInfo;
            if (detectInfo == null) {
                LogUtil.e(TAG, "refreshDetectViews detectInfo: " + detectInfo);
                return;
            }
            drawDetectLines(detectInfo);
            // The switch is checked only when the blink state is exactly 1; any other value leaves
            // it unchecked.
            blinkSwitch.setChecked((detectInfo.getBlinkState() == 1) ? true : false);
            scenarioModeView.setOptionText(TextFormatter.ScenarioModeText.getText(
                    getBaseContext(), detectInfo.getScenarioMode()));
        }

        /**
         * A successful reply replaces the cached detectInfo with the device's object, fills in
         * default coordinates when it has none, and then redraws. A failed reply leaves the cache
         * and the views unchanged.
         */
        private void requestDetectInfo() {
            CommonDevice deviceControl = (CommonDevice) JVGLineVideoActivity.this.iotDevice;
            deviceControl.getVgLineConfig(
                    new ObjectPanelCallback<JCPCrossBorderDetectInfo>() {
                        @Override
                        public Class<?> getDataClass() {
                            return JCPCrossBorderDetectInfo.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JCPCrossBorderDetectInfo> panelObjectResponse) {
                            if (!panelObjectResponse.isSuccess()) {
                                LogUtil.i(TAG,"requestCrossBorderDetectInfo() onNext, response: false");
                            }
                            if (!isResumedState()) {
                                LogUtil.i(TAG,"requestCrossBorderDetectInfo() onNext, ignore isResumedState: false");
                                return;
                            }
                            if (!panelObjectResponse.isSuccess()) {
                                return;
                            }
                            // The object is cached before the defaults are filled in, so the
                            // cached object itself holds the default coordinates.
                            JCPCrossBorderDetectInfo detectInfo = panelObjectResponse.getData();
                            JVGLineVideoActivity.this.detectInfo = detectInfo;
                            ensureDefaultDetectInfo(detectInfo);
                            refreshDetectViews();
                        }

                        @Override
                        public boolean isParsed() {
                            return true;
                        }
                    });
        }

        /**
         * Builds a new info object holding only the rectangle points from the overlay and sends it
         * with setVgLine. The cached detectInfo is updated only after the device reports success.
         */
        private void saveCrossBorderDetectLine() {
            final JCPCrossBorderDetectInfo detectInfo = new JCPCrossBorderDetectInfo();
            List<android.graphics.Point> pointList = vgLineView.getRectPointList();
            // With fewer than four points, for example an overlay cleared by the clean button,
            // four origin points are sent instead.
            if (pointList == null || pointList.size() < 4) {
                LogUtil.i(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not " +
                        "satisfy. pointList " + (pointList != null ? ("size: " + pointList.size() + " < 4") : "is null"));
                pointList = new ArrayList<>(4);
                for (int i = 0; i < 4; i++) {
                    pointList.add(new Point(0, 0));
                }
            }
            detectInfo.setRectPoints(pointList);
            loadingView.setVisibility(View.VISIBLE);
            CommonDevice deviceControl = (CommonDevice) JVGLineVideoActivity.this.iotDevice;
            deviceControl.setVgLine(detectInfo, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPCrossBorderDetectInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> panelObjectResponse) {
                    if (!panelObjectResponse.isSuccess()) {
                        LogUtil.w(TAG, "saveCrossBorderDetectLineAndDirection onResponse failed. response: " +
                                panelObjectResponse);
                    }
                    // When the reply is dropped here, the loading view stays visible and the cache
                    // is not updated.
                    if (!isResumedState()) {
                        LogUtil.w(TAG, "saveCrossBorderDetectLineAndDirection onResponse ignore, activit is not resume");
                        return;
                    }
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!panelObjectResponse.isSuccess()) {
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    } else {
                        // Only the coordinates reach the cache, so the trigger-mode and scenario
                        // labels are not refreshed here.
                        syncDetectInfoToViews(detectInfo);
                        ToastUtils.showToast(getString(R.string.setting_success));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onInit() {
        }

        /**
         * Save, blink and clean act at once. The scenario and trigger-mode screens need a fetched
         * detectInfo and otherwise break out to the illegal_state toast. Clean only clears the
         * overlay; nothing is sent to the device until save.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_save:
                    saveCrossBorderDetectLine();
                    return;
                case R.id.view_setting_scenario_mode:
                    if (detectInfo != null) {
                        JVGLineScenarioActivity.start(activity, cameraInfo, detectInfo);
                        return;
                    }
                    break;
                case R.id.view_setting_blink:
                    saveBlink();
                    return;
                case R.id.view_setting_trigger_mode:
                    if (detectInfo != null) {
                        JVGLineTriggerModeActivity.start(activity, cameraInfo, detectInfo);
                        return;
                    }
                    break;
                case R.id.view_clean:
                    vgLineView.clearLine();
                    return;
                default:
                    return;
            }
            // Reached only through the two break statements, that is, when a screen that needs
            // detectInfo is requested before any config has been fetched.
            ToastUtils.showToast(getString(R.string.illegal_state));
        }
    }
}
