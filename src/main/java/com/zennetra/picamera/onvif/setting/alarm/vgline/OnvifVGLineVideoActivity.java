/*
 * Shows the camera's live video under an overlay where the user draws a line and its crossing
 * direction, and saves that line and a blink flag to an ONVIF device. The AlarmSettingInfo parsed
 * from the start() extras is the state every method shares. refreshDetectViews copies its
 * VgLineDetectResp into the views. saveVgLine and saveBlink write into that same object, build an
 * SK_SETTING_SET_VGLINEDETECT command from it and send it through the inherited requestSuccess.
 * onCreate parses the setting in getData, initUI binds the views in onSeekEnd and wires clicks in
 * onStopPlay, and onResume redraws from the setting once the message queue is idle.
 */
package com.zennetra.picamera.onvif.setting.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.alarm.OnvifBaseVideoActivity;
import com.zennetra.picamera.text.TextFormatter;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import com.evderix.jcoplus.alarm.util.HumanAreaCodec;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class OnvifVGLineVideoActivity extends OnvifBaseVideoActivity implements PlayerEventListener, View.OnClickListener {
    private final static String TAG = OnvifVGLineVideoActivity.class.getSimpleName();

    private CommonSettingItemView2 scenarioModeView = null;
    private CommonSettingItemView2 triggerModeView = null;
    private TurnOnOffSettingItemView2 blinkSwitch = null;
    private VGLineView vgLineView = null;

    private LoadingView loadingView = null;

    private AlarmSettingInfo settingInfo;

    /**
     * The device and setting travel as JSON strings under extra_data_key and extra_data_key_2, so
     * the new screen works on its own parsed copy of the setting, not on the caller's object.
     */
    public static void start(Context context, OnvifDevice device, AlarmSettingInfo info) {
        Intent starter = new Intent(context, OnvifVGLineVideoActivity.class);
        starter.putExtra("extra_data_key", JsonUtils.getInstance().toJson(device));
        starter.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(info));

        context.startActivity(starter);
    }

    /**
     * The response must hold at least four points, because indexes 0 to 3 are read
     * unconditionally. When the line is unset, the method returns early and leaves the trigger
     * text and overlay as they were.
     */
    private void updateVGLineViews(VgLineDetectResp vgLineDetectResp) {
        List<Point> pointList = vgLineDetectResp.getPointList();
        Point p1 = pointList.get(0);
        Point p2 = pointList.get(1);
        Point p3 = pointList.get(2);
        Point p4 = pointList.get(3);
        Logger.info(TAG, String.format("updateVGLineViews: p1:%s,p2:%s,p3:%s,p4:%s", p1.toString(), p2.toString(), p3.toString(), p4.toString()));
        // both line ends at the origin means no line has been set yet
        if(p1.x == 0 && p1.y == 0 && p2.x == 0 && p2.y == 0) return;
        int dir = HumanAreaCodec.resolveTriggerMode(p1,p2,p3,p4);
        // An unresolved direction of -1 falls back to 0, so the text lookup and setLine always get
        // a non-negative direction.
        if (dir == -1) {
            dir = 0;
        }
        showTriggerMode(dir);

        vgLineView.setLine(p1, p2, p3, p4, dir);
    }

    private void showTriggerMode(int dir) {
        triggerModeView.setOptionText(TextFormatter.DirectionTextHelper.getText(this, dir));
    }

    /**
     * Applies the switch optimistically. The new 0/1 value goes into the shared response before
     * the request, and both the stored value and the switch are restored when the device answers
     * false or the request throws. For example, turning the switch on from 0 sends blinkSwitch 1,
     * and a false answer restores 0 and unchecks the switch.
     */
    private void saveBlink() {
        if (settingInfo != null && settingInfo.getVgLineDetectResp() != null) {
            loadingView.setVisibility(View.VISIBLE);
            int oldSwitch = settingInfo.getVgLineDetectResp().getBlinkSwitch();
            int newSwitch = blinkSwitch.isTurnedOn() ? 1 : 0;
            settingInfo.getVgLineDetectResp().setBlinkSwitch(newSwitch);
            // The command carries the whole VgLineDetectResp, so the points currently stored in it
            // are sent again along with the blink flag.
            String command = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", settingInfo.getVgLineDetectResp());
            requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean runResult) throws Exception {
                    // The answer can arrive after the screen is gone, so the UI is left alone once
                    // the activity is destroyed.
                    if (isDestroyed()) return;
                    loadingView.setVisibility(View.GONE);
                    if (!runResult) {
                        settingInfo.getVgLineDetectResp().setBlinkSwitch(oldSwitch);
                        blinkSwitch.setChecked(oldSwitch == 1);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    settingInfo.getVgLineDetectResp().setBlinkSwitch(oldSwitch);
                    blinkSwitch.setChecked(oldSwitch == 1);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else {
            ToastUtils.show(getString(R.string.param_invalid));
        }
    }

    /**
     * Without a line response this only logs a warning. Because updateVGLineViews may return early
     * for an unset line, the blink switch and scenario text are still updated in that case.
     */
    private void refreshDetectViews() {
        if (settingInfo != null && settingInfo.getVgLineDetectResp() != null) {
            VgLineDetectResp vgLineDetectResp = settingInfo.getVgLineDetectResp();

            updateVGLineViews(vgLineDetectResp);
            blinkSwitch.setChecked(vgLineDetectResp.getBlinkSwitch() == 1);
            scenarioModeView.setOptionText(TextFormatter.ScenarioModeText.getText(getBaseContext(), settingInfo.getVgLineDetectResp().getScenarioMode()));
        } else {
            Logger.warn(TAG, "refreshDetectViews detectInfo: null");
        }
    }

    /**
     * When the overlay yields no list or fewer than four points, four origin points are sent
     * instead, and updateVGLineViews later treats those as no line set.
     */
    private void saveVgLine() {
        List<Point> pointList = vgLineView.getRectPointList();
        if (pointList == null || pointList.size() < 4) {
            Logger.info(TAG, "saveCrossBorderDetectLineAndDirection pointList from vgLineView not satisfy. pointList " + (pointList == null ? "is null" : ("size: " + pointList.size() + " < 4")));
            pointList = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                pointList.add(new Point(0, 0));
            }
        }
        if (settingInfo != null && settingInfo.getVgLineDetectResp() != null) {
            // The points stay in the shared setting whatever the device answers. Only the toast
            // reflects the result.
            settingInfo.getVgLineDetectResp().setPointList(pointList);
            loadingView.setVisibility(View.VISIBLE);
            String command = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", settingInfo.getVgLineDetectResp());
            requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean runResult) throws Exception {
                    if (isDestroyed()) return;
                    loadingView.setVisibility(View.GONE);
                    if (runResult) {
                        ToastUtils.show(getString(R.string.setting_success));
                    } else {
                        ToastUtils.show(getString(R.string.setting_failed));
                    }

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else {
            ToastUtils.show(getString(R.string.param_invalid));
        }
    }

    @Override
    public void onError4(PlayerException error) {
        super.onError4(error);
    }

    @Override
    public void onTimedError(PlayerException error, long position) {
        super.onTimedError(error, position);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Serves as a setup step from initUI. It registers this activity for the save, clean,
     * scenario, trigger and blink clicks and hides the scenario row. It needs blinkSwitch and
     * scenarioModeView already bound by onSeekEnd.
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
     * Runs from onCreate after setContentView. The three play callbacks called after parsing are
     * empty in this class.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String info = getIntent().getStringExtra("extra_data_key_2");
            settingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(info);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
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

    /**
     * Until this runs, every view field is null, and any refresh, save or onStart that touches
     * them throws a NullPointerException.
     */
    @Override
    public void onSeekEnd() {
        scenarioModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_scenario_mode);
        triggerModeView = (CommonSettingItemView2) findViewById(R.id.view_setting_trigger_mode);
        blinkSwitch = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_blink);
        vgLineView = (VGLineView) findViewById(R.id.view_vgline);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        // The scenario and trigger rows open their own screens only when a line response exists.
        // Blink saves on every click. Clean clears only the overlay, and nothing reaches the
        // device until view_save is pressed.
        switch (v.getId()) {
            case R.id.view_setting_scenario_mode:
                if (settingInfo != null && settingInfo.getVgLineDetectResp() != null) {
                    OnvifVGLineScenarioActivity.start(this, onvifDevice, settingInfo);
                } else {
                    ToastUtils.show(getString(R.string.illegal_state));
                }

                break;
            case R.id.view_setting_trigger_mode:
                if (settingInfo != null && settingInfo.getVgLineDetectResp() != null) {
                    OnvifVGLineTriggerModeActivity.start(this, onvifDevice, settingInfo);
                } else {
                    ToastUtils.show(getString(R.string.illegal_state));
                }
                break;

            case R.id.view_setting_blink:
                saveBlink();
                break;
            case R.id.view_save:
                saveVgLine();
                break;
            case R.id.view_clean:
                vgLineView.clearLine();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_device_setting_vgline_detect_video);

        getData();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        // The overlay is shown and told playback is running only once the first frame has
        // rendered.
        super.onRenderedFirstFrame();
        vgLineView.setVisibility(View.VISIBLE);
        vgLineView.setVideoPlaying(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh once the layout has settled
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                refreshDetectViews();
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on onSeekEnd having already bound loadingView.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
