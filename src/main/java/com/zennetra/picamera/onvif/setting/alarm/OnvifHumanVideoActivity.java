/*
 * Screen for editing the human-detection area of an ONVIF camera over its live video. It reads the
 * alarm settings from a JSON intent extra and draws the stored detection area as a grid on
 * HumanView. On save it encodes the grid with HumanAreaCodec into the detection response and sends
 * it as a SK_SETTING_SET_HUMANDETECT command. The response is changed before sending, and its old
 * area is put back if the device reports failure or the request errors, so onResume redraws
 * whichever value stands. Views are bound and click handlers wired from initUI, through onSeekEnd
 * and then onStopPlay.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.HumanDetectResp;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.format.TextFormatter;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import com.evderix.jcoplus.alarm.util.HumanAreaCodec;
import io.reactivex.functions.Consumer;

public class OnvifHumanVideoActivity extends OnvifBaseVideoActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = OnvifHumanVideoActivity.class.getSimpleName();

    /*人体卡框*/
    private HumanView humanView = null;
    /*检测灵敏度*/
    private CommonSettingItemView2 sensitivityView = null;
    /*炫目抑制*/
    private TurnOnOffSettingItemView2 glintView = null;
    /*场景模式*/
    private CommonSettingItemView2 scenarioModeView = null;
    private LoadingView loadingView = null;

    /**
     * Parsed from the second intent extra; its HumanDetectResp is the object that a save changes
     * and restores in place.
     */
    private AlarmSettingInfo alarmSettingInfo;

    /**
     * Both objects travel as JSON strings; getData parses the second one back into
     * alarmSettingInfo.
     */
    public static void start(Context context, OnvifDevice  device, AlarmSettingInfo info) {
        Intent move = new Intent(context, OnvifHumanVideoActivity.class);
        move.putExtra("extra_data_key", JsonUtils.getInstance().toJson(device));
        move.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(info));
        context.startActivity(move);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_human_detect_video);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume from alarmSettingInfo, which a save has already updated or
        // restored.
        refreshDetectViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the loading indicator whenever the screen starts; loadingView must already have
        // been bound by initUI.
        loadingView.setVisibility(View.INVISIBLE);
    }

    private void refreshDetectViews() {
        if (alarmSettingInfo != null && alarmSettingInfo.getHumanDetectResp() != null) {
            HumanDetectResp resp = alarmSettingInfo.getHumanDetectResp();
            // The stored description string is decoded into a character grid for the area view; a
            // glint value of 1 means on.
            char[][] array = HumanAreaCodec.decodeHumanArea(resp.getDesc());
            humanView.setRectData(array);
            sensitivityView.setOptionText(TextFormatter.sensitivity.format(getBaseContext(), resp.getSensitivity()));
            glintView.setChecked(1 == resp.getGlint());
            String value = TextFormatter.scenarioMode.format(getBaseContext(), resp.getScenarioMode());
            scenarioModeView.setOptionText(value);
        } else {
            Logger.info(TAG, "refreshDetectViews, param is null:" + alarmSettingInfo);
        }
    }
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String info = getIntent().getStringExtra("extra_data_key_2");
            alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(info);
            this.onPausePlay();
            this.onSeekStart();
            this.onStartPlay();
        }
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

        // Called from initUI. It wires the click handlers and hides the sensitivity, glint and
        // scenario items, leaving only the area editor with clean and save. onClick acts on just
        // those two ids.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        glintView.setOnClickListener(this);
        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);

        sensitivityView.setVisibility(View.GONE);
        glintView.setVisibility(View.GONE);
        scenarioModeView.setVisibility(View.GONE);
    }

    @Override
    public void onRecovered() {
        super.onRecovered();

    }

    @Override
    protected void initUI() {
        super.initUI();
        // onSeekEnd binds the views and must run before onStopPlay, which uses glintView and the
        // other bound items.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        humanView = findViewById(R.id.view_human);
        glintView = findViewById(R.id.view_setting_glint);
        sensitivityView = findViewById(R.id.view_setting_sensitivity);
        scenarioModeView = findViewById(R.id.view_setting_scenario_mode);
        loadingView = findViewById(R.id.view_loading);
        // The grid starts empty until refreshDetectViews fills it in onResume.
        humanView.setRectData(null);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_clean:
                // Clears only the drawn grid; the device keeps its stored area until save is
                // pressed.
                humanView.clearRectData();
                break;
            case R.id.view_save:  /*保存检测区域*/
                saveHumanDetectMbdesc();
                break;
        }
    }

    /**
     * Shows a toast and stops when the settings are missing, and returns without a toast when the
     * view has no grid.
     */
    private void saveHumanDetectMbdesc() {
        if (alarmSettingInfo == null || alarmSettingInfo.getHumanDetectResp() == null) {
            ToastUtils.show(getString(R.string.param_invalid));
            return;
        }
        char[][] mbdesc = humanView.getRectData();
        if (null == mbdesc) {
            Logger.warn(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        HumanDetectResp humanDetectResp = alarmSettingInfo.getHumanDetectResp();
        final String oldValue = humanDetectResp.getDesc();
        // The response is updated before sending so the command carries the new area; oldValue
        // lets either callback undo the change.
        humanDetectResp.setDesc(HumanAreaCodec.encodeHumanArea(mbdesc));
        String command = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectResp);
        requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // A result that arrives after the activity is destroyed is ignored.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(aBoolean == true?R.string.setting_success:R.string.setting_failed));
                if (!aBoolean) {  /*设置失败时,恢复旧值*/
                    humanDetectResp.setDesc(oldValue);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                humanDetectResp.setDesc(oldValue);
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
        // The area view stays hidden until video appears and is then shown over it; super has
        // already hidden the connecting overlay.
        humanView.setVisibility(View.VISIBLE);
        humanView.setVideoPlaying(true);
    }
}
