/*
 * Lets the user draw a four-point detection area over the camera's live video and change the
 * related blink, scenario and trigger settings. onCreate sets the layout and calls getData, which
 * builds the DetectController. initUI binds the views through onSeekEnd and then wires click
 * listeners through onStopPlay, so those two player callbacks serve as setup steps here. Every
 * click goes to the controller, which loads the shared IntrusionDetectConfig from the device
 * properties after onStart, fills the views from it, and sends edits through the device cast to
 * DetectConfigSender. The drawing view is shown only once the player reports the ready state.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect;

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
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.format.TextFormatter;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import java.util.List;

public class EnhanceVGRectVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceVGRectVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    private VGRectView vgRectView = null;
    private LoadingView loadingView = null;

    /**
     * Receives every click from onClick. It stays null until getData runs, and clicks that arrive
     * before then are dropped.
     */
    private DetectController controller = null;
    /**
     * Shared detection config that the controller reads from the device properties. It stays null
     * until a value has been loaded, and the blink, save, scenario and trigger actions refuse to
     * act while it is null. Edits are written into this object before they are sent.
     */
    private IntrusionDetectConfig detectInfo = null;

    private DetectController createController(IotDevice iotDevice) {
        return new DetectController(iotDevice);
    }

    /**
     * Only the device's IoT id travels in the intent, under "extra_iot_id". The config itself is
     * loaded from the device properties once the screen starts.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, EnhanceVGRectVideoActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onStartPlay() {
    }

    @Override
    public void onPausePlay() {
    }

    /**
     * Wires the save, clean, scenario, trigger and blink items to this activity's onClick and
     * hides the scenario item. It reads blinkSwitch and scenarioModeView, so onSeekEnd must have
     * bound them first.
     */
    @Override
    public void onStopPlay() {
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);

        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);

        blinkSwitch.setOnClickListener(this);
        scenarioModeView.setVisibility(View.GONE);
    }

    /**
     * Binds the view fields that onStopPlay, the controller and onStart all rely on. initUI calls
     * this before onStopPlay.
     */
    @Override
    public void onSeekEnd() {
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkSwitch = findViewById(R.id.view_setting_blink);
        vgRectView = findViewById(R.id.view_vgrect);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * The three player callbacks called here have empty bodies. The controller reaches the device
     * through the activity's fields, not through the argument passed to createController.
     */
    @Override
    protected void getData() {
        super.getData();
        onStartPlay();
        onPausePlay();
        onSeekStart();

        controller = createController(null);
    }

    /**
     * The order matters: onSeekEnd binds the views that onStopPlay then attaches listeners to and
     * partly hides.
     */
    @Override
    protected void initUI() {
        super.initUI();
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onClick(View v) {
        if (null != controller) {
            controller.onClick(v);
        }
    }

    /**
     * Holds the click handling and the logic that loads and sends the config. It works directly on
     * the activity's fields through its activity reference.
     */
    private class DetectController implements ActionCallback, View.OnClickListener {
        private EnhanceVGRectVideoActivity activity = null;
        private IotDevice device = null;

        public DetectController(IotDevice iotDevice) {
            activity = EnhanceVGRectVideoActivity.this;
            this.device = iotDevice;
        }

        /**
         * Clean only clears the drawn shape locally and sends nothing. Save and blink send to the
         * device. The scenario and trigger entries open their own screens with the current config,
         * and a missing config on either one sets error, which leads to a single illegal-state
         * toast after the switch.
         */
        @Override
        public void onClick(View v) {
            boolean error = false;
            switch (v.getId()) {
                case R.id.view_clean:
                    activity.vgRectView.clearRect();
                    break;
                case R.id.view_save:
                    saveAreaDetectPoints();
                    break;
                case R.id.view_setting_blink:
                    toggleBlink();
                    break;
                case R.id.view_setting_scenario_mode: {
                    if (null != activity.detectInfo) {
                        EnhanceVGRectScenarioActivity.start(this.activity, activity.device, activity.detectInfo);
                    } else {
                        error = true;
                    }
                    break;
                }
                case R.id.view_setting_trigger_mode: {
                    if (null != activity.detectInfo) {
                        EnhanceVGRectTriggerModeActivity.start(this.activity, activity.device, activity.detectInfo);
                    } else {
                        error = true;
                    }
                    break;
                }
                default:
                    break;
            }
            if (error) {
                ToastUtils.show(activity.getString(R.string.illegal_state));
            }
        }

        /**
         * Updates the config before the send and restores it if the device reports failure.
         */
        private void toggleBlink() {
            if (activity.detectInfo == null) {
                Logger.error(TAG, "blinkOnClick detectInfo: null");
                ToastUtils.show(activity.getString(R.string.illegal_state));
                return;
            }
            activity.loadingView.setVisibility(View.VISIBLE);

            // Kept so the callback can roll back. For example, with previousBlink 0 and the switch
            // now checked, 1 is sent, and a failed reply puts the config back to 0 and unchecks
            // the switch.
            final int previousBlink = activity.detectInfo.getBlink();
            // The switch's checked state at click time is taken as the wanted value and mapped to
            // 1 or 0.
            final int blink = activity.blinkSwitch.isChecked() ? 1 : 0;
            activity.detectInfo.setBlink(blink);

            DetectConfigSender sender = (DetectConfigSender) activity.iotDevice;
            sender.setVGRectDetect(activity.detectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    Logger.debug(TAG, "blinkOnClick:" + result);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // If the screen is no longer resumed, a failed change is rolled back and no
                    // toast is shown.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "blinkOnClick onResponse ignore, activity is not resume");
                        if (!result.isSuccess() || result.getCode() != 200) {
                            activity.detectInfo.setBlink(previousBlink);
                        }
                        return;
                    }

                    // Success needs both the success flag and code 200. On failure detectInfo and
                    // the switch are restored.
                    if (!result.isSuccess() || result.getCode() != 200) {
                        activity.detectInfo.setBlink(previousBlink);
                        activity.blinkSwitch.setChecked(previousBlink == 1);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        @Override
        public void onConfirm() {
            //not implemented here.
        }

        @Override
        public void onInit() {
            //not implemented here.
        }

        /**
         * Defers loading until the current thread's message queue has no pending messages, so the
         * load runs after the work already queued. Returning false from queueIdle removes the
         * handler, so each call schedules exactly one load.
         */
        private void refreshAfterIdle() {
            MessageQueue queue = Looper.myQueue();
            queue.addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    loadDetectInfo();
                    if (activity.detectInfo != null) {
                        refreshViews();
                    }
                    return false;
                }
            });
        }

        /**
         * Copies the four stored corners into the drawing view in the same 0 to 3 order that
         * saveAreaDetectPoints writes them. It then sets the blink switch and the two option texts
         * from the same config.
         */
        private void refreshViews() {
            if (activity.detectInfo == null) {
                Logger.error(TAG, "refreshDetectViews detectInfo: null");
                return;
            }

            Point ip0 = new Point(activity.detectInfo.getX0(), activity.detectInfo.getY0());
            Point p1 = new Point(activity.detectInfo.getX1(), activity.detectInfo.getY1());
            Point p2 = new Point(activity.detectInfo.getX2(), activity.detectInfo.getY2());
            Point p3 = new Point(activity.detectInfo.getX3(), activity.detectInfo.getY3());
            Logger.debug(TAG, "ip0: " + ip0 + ", p1: " + p1 + ", p2: " + p2 + ", p3: " + p3);
            activity.vgRectView.setRectPoints(ip0, p1, p2, p3);

            // Only a stored blink value of 1 counts as on; any other value leaves the switch off.
            activity.blinkSwitch.setChecked(activity.detectInfo.getBlink() == 1);
            activity.scenarioModeView.setOptionText(TextFormatter.DirectionText.getText(activity.getBaseContext(), activity.detectInfo.getIndoor()));
            activity.triggerModeView.setOptionText(TextFormatter.TriggerModeText.getText(activity.getBaseContext(), activity.detectInfo.getDirection()));
        }

        /**
         * Replaces the shared config with the value now held in the device properties, which may
         * be null. The device's properties are cast to CameraProperties.
         */
        private void loadDetectInfo() {
            CameraProperties properties = (CameraProperties) activity.device.getProperties();
            activity.detectInfo = properties.getVgRectDetect().getValue();
        }

        /**
         * Copies the drawn corners into the config and sends it. A null point list means no
         * complete shape is drawn, so nothing is sent.
         */
        private void saveAreaDetectPoints() {
            List<Point> pointList = activity.vgRectView.getRectData();
            if (pointList == null) {
                Logger.warn(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
                ToastUtils.show(activity.getString(R.string.please_select_four_point));
                return;
            }

            if (activity.detectInfo == null) {
                Logger.error(TAG, "saveAreaDetectPointsOnClick detectInfo: null");
                ToastUtils.show(activity.getString(R.string.illegal_state));
                return;
            }

            activity.loadingView.setVisibility(View.VISIBLE);

            // The list is expected to hold at least four points, written in order as corners 0 to
            // 3. The new coordinates stay in the config whatever the device replies.
            activity.detectInfo.setX0(pointList.get(0).x);
            activity.detectInfo.setY0(pointList.get(0).y);
            activity.detectInfo.setX1(pointList.get(1).x);
            activity.detectInfo.setY1(pointList.get(1).y);
            activity.detectInfo.setX2(pointList.get(2).x);
            activity.detectInfo.setY2(pointList.get(2).y);
            activity.detectInfo.setX3(pointList.get(3).x);
            activity.detectInfo.setY3(pointList.get(3).y);

            DetectConfigSender sender = (DetectConfigSender) activity.iotDevice;
            sender.setVGRectDetect(activity.detectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    Logger.debug(TAG, "saveAreaDetectPointsOnClick:" + result);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // When the screen is not resumed, the reply is only logged and no toast is
                    // shown.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "saveAreaDetectPointsOnClick onResponse ignore, activity is not resume");
                        return;
                    }

                    // Success needs both the success flag and code 200; if either is missing, the
                    // failure toast is shown.
                    ToastUtils.show(activity.getString(result.isSuccess() && result.getCode() == 200
                                    ? R.string.setting_success
                                    : R.string.setting_failed
                            )
                    );
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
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
    public void onError4(PlayerException exp) {
        super.onError4(exp);
    }

    @Override
    public void onTimedError(PlayerException exception, long currentPosition) {
        super.onTimedError(exception, currentPosition);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    /**
     * The drawing view is shown and told the video is playing only when the player reports
     * STATE_READY. Other states leave it as it was.
     */
    @Override
    public void onPlayerStateChange(int playerState) {
        super.onPlayerStateChange(playerState);
        if (LVPlayerState.STATE_READY.getValue() == playerState) {
            vgRectView.setVisibility(View.VISIBLE);
            vgRectView.setVideoPlaying(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_video);
        getData();
    }

    /**
     * Each start schedules a fresh load, so the views are refilled from the device properties
     * every time the screen comes back into view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (controller != null) {
            controller.refreshAfterIdle();
        }
        // loadingView must already have been bound through initUI by this point.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
