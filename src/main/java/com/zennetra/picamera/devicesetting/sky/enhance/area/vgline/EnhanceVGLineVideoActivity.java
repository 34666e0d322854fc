/*
 * Shows the camera's live video with a drawable virtual line and lets the user save the line,
 * toggle blinking, and open the trigger-mode and scenario screens. Views are bound and listeners
 * attached in initUI. Each onStart queues a one-shot idle task that reads the current DetectInfo
 * from the device's CameraProperties and redraws the line, trigger text, blink switch and scenario
 * text. Clicks pass through onClick to the presenter, which needs detectInfo loaded for every
 * action except save and clean. Saves and blink changes go through DetectConfigSender and count as
 * success only with code 200.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.text.TextFormatter;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

import java.util.ArrayList;
import java.util.List;

public class EnhanceVGLineVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceVGLineVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null, triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkView = null;
    private VGLineView vgLineView = null;
    private LoadingView loadingView = null;

    private VGLineVideoPresenter presenter = null;
    /**
     * Filled on the main thread by the idle task from CameraProperties and null until then; the
     * scenario, trigger and blink clicks only show an illegal-state toast while it is null.
     */
    private DetectInfo detectInfo = null;

    private class VGLineVideoPresenter implements ActionCallback, View.OnClickListener {
        private EnhanceVGLineVideoActivity activity = EnhanceVGLineVideoActivity.this;
        private IotDevice deviceHandle = null;

        public VGLineVideoPresenter(IotDevice iotDevice) {
            this.deviceHandle = iotDevice;
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onClick(View v) {
            // The scenario and trigger screens receive this device and detectInfo; when the user
            // comes back, onStart reloads detectInfo from CameraProperties and redraws.
            switch (v.getId()) {
                case R.id.view_save:
                    saveDetectLine();
                    break;
                case R.id.view_clean:
                    vgLineView.clearLine();
                    break;
                case R.id.view_setting_scenario_mode:
                    if (detectInfo != null) {
                        EnhanceVGLineScenarioActivity.start(activity, device, detectInfo);
                    } else {
                        ToastUtils.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_trigger_mode:
                    if (detectInfo != null) {
                        EnhanceVGLineTriggerModeActivity.start(activity, device, detectInfo);
                    } else {
                        ToastUtils.show(getString(R.string.illegal_state));
                    }
                    break;
                case R.id.view_setting_blink:
                    if (detectInfo != null) {
                        toggleBlink();
                    } else {
                        ToastUtils.show(getString(R.string.illegal_state));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Takes the direction code as resolved in updateVGLineViews, after -1 has already been
         * turned into 0.
         */
        private void updateTriggerModeText(int direction) {
            triggerModeView.setOptionText(TextFormatter.DirectionTextHelper.getText(activity, direction));
        }

        /**
         * The parameter shadows the field, so the field is reached through
         * EnhanceVGLineVideoActivity.this. Only the eight line and arrow coordinates are copied,
         * so the field's blink and scenario values stay as they were. Nothing happens if either
         * object is null.
         */
        private void copyDetectInfo(DetectInfo detectInfo) {
            if (EnhanceVGLineVideoActivity.this.detectInfo != null
                    && detectInfo != null) {
                EnhanceVGLineVideoActivity.this.detectInfo.setArrowX1(detectInfo.getArrowX1());
                EnhanceVGLineVideoActivity.this.detectInfo.setArrowX2(detectInfo.getArrowX2());
                EnhanceVGLineVideoActivity.this.detectInfo.setArrowY1(detectInfo.getArrowY1());
                EnhanceVGLineVideoActivity.this.detectInfo.setArrowY2(detectInfo.getArrowY2());
                EnhanceVGLineVideoActivity.this.detectInfo.setLineX1(detectInfo.getLineX1());
                EnhanceVGLineVideoActivity.this.detectInfo.setLineX2(detectInfo.getLineX2());
                EnhanceVGLineVideoActivity.this.detectInfo.setLineY1(detectInfo.getLineY1());
                EnhanceVGLineVideoActivity.this.detectInfo.setLineY2(detectInfo.getLineY2());
            }
        }

        /**
         * Needs at least four points, read as p1 to p4. A line whose p1 and p2 both sit at the
         * origin counts as not set: nothing is drawn and the trigger text keeps its old value.
         * This is what saveDetectLine stores when the drawn line has fewer than four points.
         */
        private void updateVGLineViews(DetectInfo detectInfo) {
            List<Point> pointList = detectInfo.getPointList();
            Point p1 = pointList.get(0), p2 = pointList.get(1), p3 = pointList.get(2), p4 = pointList.get(3);
            Logger.debug(TAG, String.format("updateVGLineViews: p1:%s,p2:%s,p3:%s,p4:%s", p1.toString(), p2.toString(), p3.toString(), p4.toString()));
            if (p1.x == 0 && p1.y == 0 && p2.x == 0 && p2.y == 0) {
                return;
            }
            // The direction is derived from the four points, and an unresolved -1 falls back to 0,
            // the a2b code used by the trigger-mode screen, so the line is still drawn.
            int direction = HumanAreaCodec.resolveTriggerMode(p1, p2, p3, p4);
            if (direction == -1) {
                direction = 0;
            }
            updateTriggerModeText(direction);
            vgLineView.setLine(p1, p2, p3, p4, direction);
        }

        /**
         * The new state comes from blinkView's checked flag and is stored before sending, with the
         * old value kept in orgMode. On failure the switch is reset only when the activity is
         * resumed, and success shows no toast.
         */
        private void toggleBlink() {
            loadingView.setVisibility(View.VISIBLE);

            int orgMode = detectInfo.getBlinkMode();
            // Checked maps to blink mode 1 and unchecked to 0; refreshDetectViews uses the same
            // mapping when it sets the switch.
            int newMode = blinkView.isChecked() ? 1 : 0;
            detectInfo.setBlinkMode(newMode);
            ((DetectConfigSender)iotDevice).setVGLineDetect(detectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG,"blinkOnClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    // If the response is ignored and the change failed, the old mode is restored so
                    // detectInfo keeps the last value the device accepted.
                    if (!isResumedState()) {
                        Logger.warn(TAG,"blinkOnClick onResponse ignore, activity is not resume");
                        if (!(response.isSuccess() && response.getCode() == 200)) {
                            detectInfo.setBlinkMode(orgMode);
                        }
                        return;
                    }

                    boolean ret = response.isSuccess() && response.getCode() == 200;
                    if (!ret) {
                        detectInfo.setBlinkMode(orgMode); // 操作失败，恢复原来的值
                        blinkView.setChecked(orgMode == 1);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Looper.myQueue() is the calling thread's queue, here the main thread from onStart.
         * Returning false removes the handler after it runs, so each onStart loads and redraws
         * once, when the queue goes idle.
         */
        private void loadDetectInfoWhenIdle() {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    loadDetectInfo();
                    if (detectInfo != null) {
                        refreshDetectViews();
                    }
                    return false;
                }
            });
        }

        /**
         * Also needs a point list of at least four entries, since updateVGLineViews indexes up to
         * 3. The scenario text is set although onStopPlay hides that view.
         */
        private void refreshDetectViews() {
            if (detectInfo == null) {
                Logger.error(TAG, "refreshDetectViews detectInfo: null");
                return;
            }
            updateVGLineViews(detectInfo);
            blinkView.setChecked(detectInfo.getBlinkMode() == 1);
            scenarioModeView.setOptionText(TextFormatter.ScenarioModeText.getText(getBaseContext(), detectInfo.getScenarioMode()));
        }

        /**
         * Replaces the field with whatever getVgLineDetect currently holds, which may be null;
         * loadDetectInfoWhenIdle checks for null before redrawing.
         */
        private void loadDetectInfo() {
            CameraProperties cameraProperties = (CameraProperties) device.getCameraProperties();
            detectInfo = cameraProperties.getVgLineDetect().getValue();
        }

        /**
         * Reads DetectInfo afresh from CameraProperties rather than using the field, and sets its
         * point list before sending, so that object carries the new points whether or not the
         * device accepts them.
         */
        private void saveDetectLine() {
            CameraProperties cameraProperties = (CameraProperties) device.getCameraProperties();
            final DetectInfo detectInfo = cameraProperties.getVgLineDetect().getValue();
            List<Point> pointList = vgLineView.getRectPointList();
            // A drawn list that is null or short, for example two points, is saved as four origin
            // points, which updateVGLineViews later reads as no line.
            if (pointList == null || pointList.size() < 4) {
                Logger.debug(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList " + (pointList == null ? "is null" : "size: " + pointList.size() + " < 4"));
                // fall back to four zero points
                pointList = new ArrayList<>(4);
                pointList.add(new Point(0, 0));
                pointList.add(new Point(0, 0));
                pointList.add(new Point(0, 0));
                pointList.add(new Point(0, 0));
            }
            detectInfo.setPointList(pointList);

            loadingView.setVisibility(View.VISIBLE);
            ((DetectConfigSender)iotDevice).setVGLineDetect(detectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG,"saveCrossBorderDetectLineAndDirection:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // When the activity is not resumed, both the toast and the copy into the field
                    // are skipped; the next onStart reloads the field from CameraProperties.
                    if (!isResumedState()) {
                        Logger.warn(TAG,"saveCrossBorderDetectLineAndDirection onResponse ignore, activity is not resume");
                        return;
                    }
                    boolean ret = response.isSuccess() && response.getCode() == 200;
                    // On success the saved coordinates are copied into the field, so later
                    // trigger, scenario and blink actions carry the new line.
                    if (ret) {
                        copyDetectInfo(detectInfo);
                    }
                    ToastUtils.show(getString(ret? R.string.setting_success: R.string.setting_failed));
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }
    }

    /**
     * These player callbacks only pass through to the base class.
     */
    @Override
    public void onError4(PlayerException e) {
        super.onError4(e);
    }

    @Override
    public void onTimedError(PlayerException e, long l) {
        super.onTimedError(e, l);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Save, clean, scenario and trigger views are looked up by id here, and all of their
        // clicks go to this activity's onClick. This must run after onSeekEnd, which binds
        // blinkView and scenarioModeView.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkView.setOnClickListener(this);
        scenarioModeView.setVisibility(View.GONE);
    }

    @Override
    protected void getData() {
        super.getData();
        onPausePlay();
        onSeekStart();
        onStartPlay();

        // The presenter gets a null handle; its actions use the device and iotDevice fields that
        // this class inherits.
        presenter = createPresenter(null);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    protected void initUI() {
        super.initUI();
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkView = findViewById(R.id.view_setting_blink);
        vgLineView = findViewById(R.id.view_vgline);
        loadingView = findViewById(R.id.view_loading);
    }

    private VGLineVideoPresenter createPresenter(IotDevice iotDevice) {
        return new VGLineVideoPresenter(iotDevice);
    }

    /**
     * Passes only the device's iot id; DetectInfo is not handed over here but read later from
     * CameraProperties.
     */
    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context,EnhanceVGLineVideoActivity.class);
        intent.putExtra("extra_iot_id",deviceInfo.getDeviceIotId());
        context.startActivity(intent);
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
        // The line overlay is shown and told the video is playing only when the player reports the
        // ready state; other states leave it unchanged.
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

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.loadDetectInfoWhenIdle();
        }
        // loadingView is hidden on every start; the queued idle load itself shows no indicator.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
