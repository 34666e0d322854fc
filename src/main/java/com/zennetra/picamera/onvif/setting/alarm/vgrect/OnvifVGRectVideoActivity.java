/*
 * Shows the camera video with an overlay of the four-corner detection area, plus rows for blink,
 * scenario, and trigger mode. Settings are parsed from the "extra_data_key_2" JSON extra into
 * alarmSettingInfo. All three write paths mutate its single detect response: save copies the
 * overlay points, the blink switch sets blink to 0 or 1, and both then send the
 * SK_SETTING_SET_VGRECTDETECT command through requestSuccess. Each resume fills the overlay,
 * switch, and option texts from that model once the main thread is idle. The scenario and trigger
 * rows open child activities, each of which receives the settings as JSON.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgrect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.RectDetectResponse;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.alarm.OnvifBaseVideoActivity;
import com.zennetra.picamera.format.TextFormatter;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class OnvifVGRectVideoActivity extends OnvifBaseVideoActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = OnvifVGRectVideoActivity.class.getSimpleName();
    /**
     * Parsed in getData and shared by startPlayer, stopPlayer, initPlayer, and the child-screen
     * launches. Every one of them checks it and its detect response for null.
     */
    private AlarmSettingInfo alarmSettingInfo;

    private CommonSettingItemView2 scenarioView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    private VGRectView rectView = null;
    private LoadingView loadingView = null;

    /**
     * The device and the settings are sent as JSON; this class parses only the second extra, under
     * "extra_data_key_2".
     */
    public static void start(final Context context, final OnvifDevice onvifDevice, final AlarmSettingInfo alarmSettingInfo) {
        final Intent intent = new Intent(context, OnvifVGRectVideoActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo));
        context.startActivity(intent);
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
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_camera_setting_vgrect_detect_video);
        getData();
    }


    /**
     * Sends the blink switch state (checked 1, otherwise 0) to the device. The previous value is
     * put back in detectResp and on the switch on a false reply or an error.
     */
    private void initPlayer() {
        if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
            ToastUtils.show(this.getString(R.string.param_invalid));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final RectDetectResponse detectResp = alarmSettingInfo.getVgRectDetectResp();
        final int originalBlink = detectResp.getBlink();
        // The switch state is written before building the command, because CommandBuilder
        // serializes detectResp. Example: with blink 0, the user checks the switch; on a false
        // reply, blink returns to 0 and the switch is unchecked.
        detectResp.setBlink(blinkSwitch.isChecked() ? 1 : 0);
        final String setCommand = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", detectResp);
        requestSuccess(onvifDevice, setCommand, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // A reply after destruction is ignored, so no view is touched.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (!aBoolean) {
                    detectResp.setBlink(originalBlink);
                    blinkSwitch.setChecked(originalBlink == 1);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                detectResp.setBlink(originalBlink);
                blinkSwitch.setChecked(originalBlink == 1);
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });
    }

    private void startPlayer() {
        if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
            LogUtil.error(TAG, "refreshDetectViews detectInfo: null");
            return;
        }
        final RectDetectResponse detectResp = alarmSettingInfo.getVgRectDetectResp();
        // Corners are read in index order 0 to 3 and passed to the overlay in that order.
        // stopPlayer writes them back by the same indexes.
        final Point ip0 = new Point(detectResp.getX0(), detectResp.getY0());
        final Point p1 = new Point(detectResp.getX1(), detectResp.getY1());
        final Point p2 = new Point(detectResp.getX2(), detectResp.getY2());
        final Point p3 = new Point(detectResp.getX3(), detectResp.getY3());
        LogUtil.debug(TAG, "ip0: " + ip0 + ", p1: " + p1 + ", p2: " + p2 + ", p3: " + p3);
        rectView.setRectPoints(ip0, p1, p2, p3);
        // Only a blink of exactly 1 checks the switch; any other value leaves it unchecked.
        blinkSwitch.setChecked(detectResp.getBlink() == 1);

        // The scenario text comes from indoor and the trigger text from dir, each formatted by its
        // own TextFormatter helper.
        scenarioView.setOptionText(TextFormatter.DirectionText.getText(getBaseContext(), detectResp.getIndoor()));
        triggerModeView.setOptionText(TextFormatter.TriggerModeText.getText(getBaseContext(), detectResp.getDir()));
    }

    private void stopPlayer() {
        final List<Point> pointList = rectView.getRectData();
        // A null list from the overlay means no complete area is available, so the user is asked
        // to pick four points and nothing is sent.
        if (pointList == null) {
            LogUtil.warn(TAG, "saveAreaDetectPointsOnClick failed. pointList: null");
            ToastUtils.show(this.getString(R.string.please_select_four_point));
            return;
        }
        if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
            ToastUtils.show(this.getString(R.string.param_invalid));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final RectDetectResponse detectResp = alarmSettingInfo.getVgRectDetectResp();
        // Indexes 0 to 3 are read directly, so the overlay must return at least four points here.
        detectResp.setX0(pointList.get(0).x);
        detectResp.setY0(pointList.get(0).y);
        detectResp.setX1(pointList.get(1).x);
        detectResp.setY1(pointList.get(1).y);
        detectResp.setX2(pointList.get(2).x);
        detectResp.setY2(pointList.get(2).y);
        detectResp.setX3(pointList.get(3).x);
        detectResp.setY3(pointList.get(3).y);
        // The new points remain in detectResp whatever the reply, so any later command built from
        // it, such as a blink change, carries them.
        final String setCommand = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", detectResp);
        requestSuccess(onvifDevice, setCommand, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A true reply shows a success toast and a false one a failure toast; the loading
                // view is hidden either way.
                ToastUtils.show(OnvifVGRectVideoActivity.this.getString(aBoolean ? R.string.setting_success : R.string.setting_failed));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startPlayer is deferred until the main thread's message queue has nothing pending, and
        // it runs again on every resume.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                startPlayer();
                // Returning false removes the handler after one run, so each resume fills the
                // views once.
                return false;
            }
        });
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // The views looked up here must already exist in the layout set in onCreate; the blink
        // switch field must be assigned by onSeekEnd first.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_trigger_mode).setOnClickListener(this);
        blinkSwitch.setOnClickListener(this);
        // The scenario row is hidden, so its click branch only runs if the row is shown again
        // elsewhere.
        scenarioView.setVisibility(View.GONE);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The overlay becomes visible, and is told the video is playing, only after the first
        // video frame has been rendered.
        rectView.setVisibility(View.VISIBLE);
        rectView.setVideoPlaying(true);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    protected void getData() {
        super.getData();
        final Intent intent = getIntent();
        if (intent != null) {
            final String alarmSettingKey = intent.getStringExtra("extra_data_key_2");
            alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(alarmSettingKey);

            this.onPausePlay();
            this.onSeekStart();
            this.onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        // onSeekEnd assigns the view fields before onStopPlay uses the blink switch and scenario
        // row.
        this.onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        scenarioView = findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = findViewById(R.id.view_setting_trigger_mode);
        blinkSwitch = findViewById(R.id.view_setting_blink);
        rectView = findViewById(R.id.view_vgrect);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(final View view) {
        // Ids not listed here fall through without any action.
        switch (view.getId()) {
            case R.id.view_clean:
                rectView.clearRect();
                break;
            case R.id.view_save:
                stopPlayer();
                break;
            case R.id.view_setting_blink:
                // Sends whatever checked state the switch has when its click is delivered.
                initPlayer();
                break;
            case R.id.view_setting_scenario_mode:
                // Both child screens are opened only when detect settings exist; otherwise an
                // illegal-state toast is shown.
                if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
                    ToastUtils.show(this.getString(R.string.illegal_state));
                    return;
                }
                // The child receives the settings as JSON and parses its own copy. Changes made
                // there are not written into this activity's alarmSettingInfo by the code shown.
                OnvifVGRectScenarioActivity.start(this, onvifDevice, alarmSettingInfo);
                break;
            case R.id.view_setting_trigger_mode:
                if (alarmSettingInfo == null || alarmSettingInfo.getVgRectDetectResp() == null) {
                    ToastUtils.show(this.getString(R.string.illegal_state));
                    return;
                }
                OnvifVGRectTriggerModeActivity.start(this, onvifDevice, alarmSettingInfo);
                break;
        }
    }


}
