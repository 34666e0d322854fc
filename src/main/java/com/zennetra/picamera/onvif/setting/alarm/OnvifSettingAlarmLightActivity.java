/*
 * Lets the user switch the alarm white light on or off and set how long it stays lit, for one
 * detection type chosen by an integer alarm type. start packs the device, the alarm settings (both
 * as JSON) and the type into the Intent; onCreate sets the layout and calls getData, which
 * restores the settings, and onResume calls refreshUI to copy the stored enable flag and duration
 * into the views. A switch tap goes to saveEnabled, and a picked time comes back through
 * onTimeSelected to saveDuration. Each save first changes the matching detection response object
 * inside alarmSettingInfo, then sends it with requestSuccess, and puts the old value back if the
 * request fails. The empty player callbacks are only there for the interface, apart from
 * onSeekEnd, which binds the views.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.HumanDetectResp;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.RectDetectResponse;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.devicesetting.sky.enhance.AlarmLightTimeDialog;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.functions.Consumer;

/**
 * The PlayerEventListener methods act only as steps in setup: onSeekEnd binds the views and the
 * other callbacks do nothing. OnTimeSelectedListener receives the chosen light duration from
 * AlarmLightTimeDialog.
 */
public class OnvifSettingAlarmLightActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener, AlarmLightTimeDialog.OnTimeSelectedListener {

    private String tag = OnvifSettingAlarmLightActivity.class.getSimpleName();

    /**
     * Set in getData from the JSON extra. Every refresh and save reads from it and writes into the
     * same nested response objects, so changes made here show up on the next refreshUI.
     */
    private AlarmSettingInfo alarmSettingInfo;

    private CommonSettingItemView2 flashTimeView;


    private TurnOnOffSettingItemView2 flashSwitchView;

    private LoadingView loadingView = null;
    /**
     * Light duration in seconds, as last shown in the views. refreshUI loads it from the response,
     * onTimeSelected sets it, and a failed saveDuration puts it back. It also preselects the time
     * dialog.
     */
    private int duration = 0;
    /**
     * Picks which response inside alarmSettingInfo is used: 0 motion, 1 human, 2 rectangle, 3
     * line, 4 shelter. Any other value, including the -1 default used when the extra is missing,
     * matches no branch in refreshUI or in either save method.
     */
    private int alarmType;

    /**
     * Both model objects are passed as JSON strings, not as Parcelables. getData reads back the
     * settings and the alarm type. The device entry is not read in this class; the requests use
     * the inherited onvifDevice field.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo alarmSettingInfo, int currentAlarmType) {
        Intent intent = new Intent(context, OnvifSettingAlarmLightActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice)); //OnvifDevice
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo)); //AlarmSettingInfo
        intent.putExtra("extra_alarm_type", currentAlarmType);
        context.startActivity(intent);
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /*
     * 亮灯时长更改
     * */
    @Override
    public void onTimeSelected(int seconds) {
        // Sets the field and the label right away, before the device answers. If saveDuration
        // fails, it returns both to the previous value.
        duration = seconds;
        refreshDurationUI(duration);
        saveDuration(duration);
    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void getData() {
        super.getData();

        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is missing. That value matches no branch, so refreshUI shows the
            // switch as off.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            String alarmSetting = intent.getStringExtra("extra_data_key_2");
            // The result is cast to AlarmSettingInfo without a check. refreshUI and the save
            // methods dereference it and its nested responses with no null test, so the extra must
            // hold a matching JSON string.
            alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(alarmSetting);
            // These three callbacks are empty, so the calls have no effect.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Binds the views through onSeekEnd. This has to run before onResume calls refreshUI,
        // since refreshUI and the save methods use the views without null checks.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // The views are looked up in the layout that onCreate set with setContentView, so the
        // binding is only valid after onCreate.
        flashSwitchView = findViewById(R.id.view_flash_switch);
        flashTimeView = findViewById(R.id.view_flash_time);
        loadingView = findViewById(R.id.view_loading);

        flashSwitchView.setOnClickListener(this);
        flashTimeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_flash_switch:
                // Passes the inverse of the switch's current checked state. If the switch now
                // reads checked, disable is false and saveEnabled writes enable = 1.
                saveEnabled(!flashSwitchView.isChecked());
                break;
            case R.id.view_flash_time:
                AlarmLightTimeDialog timeDialog = new AlarmLightTimeDialog(this);
                // Preselects the dialog with the current duration. When the user confirms, the
                // dialog calls back onTimeSelected on this activity.
                timeDialog.setSelectedTime(duration);
                timeDialog.setListener(this);
                timeDialog.show();
                break;
            default:
                // Reached only by a click from a view that has this listener but no matching case.
                // Only the two bound views register it.
                Logger.d(tag, "onClick: unHandle click event,please check.");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getData and before any view lookup.
        setContentView(R.layout.activity_camera_setting_alarm_flash);
        getData();
    }

    /*
    * 0、关 1、开
    * */
    private void refreshSwitchUI(int flashEnable) {
        // Only 0 and 1 change the views. 0 unchecks the switch and hides the duration row, 1
        // checks it and shows the row. Any other value is only logged, and the views stay as they
        // were.
        if (flashEnable == 0 || flashEnable == 1) {
            if (flashEnable == 0) {
                flashSwitchView.setChecked(false);
                flashTimeView.setVisibility(View.GONE);
            } else if (flashEnable == 1) {
                flashSwitchView.setChecked(true);
                flashTimeView.setVisibility(View.VISIBLE);
            }
        } else {
            Logger.d(tag, "refreshSwitchStatusUI: invalid param whiteLightEnable:" + flashEnable);
        }
    }

    private void refreshDurationUI(int flashTime) {
        // A duration of 0 or less leaves the label as it was. For example, refreshUI on an entry
        // whose duration was never set (0) only writes a log line, and the label keeps its layout
        // default.
        if (flashTime > 0) {
            flashTimeView.setOptionText(getString(R.string.light_delay_second, flashTime));
        } else {
            Logger.d(tag, "refreshDurationUI: uninitialized whiteLightDuration value is 0");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the views are rebuilt from alarmSettingInfo,
        // including values changed by earlier saves in this activity.
        refreshUI();
    }

    public void refreshUI() {
        // Stays 0 when alarmType matches no branch. In that case the switch is shown off and the
        // duration row is hidden, and duration keeps its earlier value.
        int enabled = 0;
        if (alarmType == 4) {
            ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            enabled = shelterDetectResp.getWhiteLightEnable();
            duration = shelterDetectResp.getDuration();
        } else if (alarmType == 2) {
            RectDetectResponse rectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            // The rectangle response names its flag getWhiteLight, not getWhiteLightEnable, but it
            // holds the same 0/1 flag.
            enabled = rectDetectResp.getWhiteLight();
            duration = rectDetectResp.getDuration();
        } else if (alarmType == 3) {
            VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            enabled = vgLineDetectResp.getWhiteLightEnable();
            duration = vgLineDetectResp.getDuration();
        } else if (alarmType == 0) {
            MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            enabled = motionDetectResp.getWhiteLightEnable();
            duration = motionDetectResp.getDuration();
        } else if (alarmType == 1) {
            HumanDetectResp humanDetectResp = alarmSettingInfo.getHumanDetectResp();
            enabled = humanDetectResp.getWhiteLightEnable();
            duration = humanDetectResp.getDuration();
        }
        refreshSwitchUI(enabled);
        refreshDurationUI(duration);
    }

    /*
    * 设置指示灯的亮灭状态；开关控件在点击时已切换，disable 为切换后状态的取反
    * */
    private void saveEnabled(boolean disable) {
        // The loading view is hidden again in the callbacks of the request. When alarmType matches
        // no branch, no request is sent.
        loadingView.setVisibility(View.VISIBLE);
        String request;
        if (alarmType == 4) {
            ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            // Writes the new flag into the shared response before the request, so the whole
            // response, with its other fields unchanged, is sent with the new value. The lambdas
            // below capture disable and this same object.
            shelterDetectResp.setWhiteLightEnable(!disable ? 1 : 0);

            request = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", shelterDetectResp);
            // requestSuccess calls the first Consumer with the Boolean result and the second with
            // any error. Both paths end by hiding the loading view.
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // Returns early once the activity is destroyed, so the result does not touch
                    // views that are gone.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // On success only the duration row needs updating, because the switch already
                    // shows the new state. It is visible when the light was turned on and hidden
                    // when it was turned off.
                    if (aBoolean) {
                        if (!disable) {
                            flashTimeView.setVisibility(View.VISIBLE);
                        } else {
                            flashTimeView.setVisibility(View.GONE);
                        }
                    } else {
                        // Rollback: the flag was just set to the requested value, so flipping it
                        // restores the old one (requested 1 becomes 0 again). The switch is
                        // flipped back the same way, so the model and the view match again.
                        shelterDetectResp.setWhiteLightEnable(shelterDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // The error path rolls back the same way as a false result, but with no
                    // destroyed check.
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    shelterDetectResp.setWhiteLightEnable(shelterDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 0) {
            MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            // Same pattern as the shelter branch, but for the motion-detection response, sent with
            // the motion command.
            motionDetectResp.setWhiteLightEnable(!disable ? 1 : 0);

            request = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        if (!disable) {
                            flashTimeView.setVisibility(View.VISIBLE);
                        } else {
                            flashTimeView.setVisibility(View.GONE);
                        }
                    } else {
                        motionDetectResp.setWhiteLightEnable(motionDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    motionDetectResp.setWhiteLightEnable(motionDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 1) {
            HumanDetectResp humanDetectResp = alarmSettingInfo.getHumanDetectResp();
            // Same pattern for the human-detection response and command.
            humanDetectResp.setWhiteLightEnable(!disable ? 1 : 0);

            request = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        if (!disable) {
                            flashTimeView.setVisibility(View.VISIBLE);
                        } else {
                            flashTimeView.setVisibility(View.GONE);
                        }
                    } else {
                        humanDetectResp.setWhiteLightEnable(humanDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectResp.setWhiteLightEnable(humanDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 3) {
            VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            // Same pattern for the line-detection response and command.
            vgLineDetectResp.setWhiteLightEnable(!disable ? 1 : 0);

            request = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        if (!disable) {
                            flashTimeView.setVisibility(View.VISIBLE);
                        } else {
                            flashTimeView.setVisibility(View.GONE);
                        }
                    } else {
                        vgLineDetectResp.setWhiteLightEnable(vgLineDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgLineDetectResp.setWhiteLightEnable(vgLineDetectResp.getWhiteLightEnable() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 2) {
            RectDetectResponse rectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            // Same pattern for the rectangle response, using its setWhiteLight and getWhiteLight
            // accessors.
            rectDetectResp.setWhiteLight(!disable ? 1 : 0);

            request = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", rectDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        if (!disable) {
                            flashTimeView.setVisibility(View.VISIBLE);
                        } else {
                            flashTimeView.setVisibility(View.GONE);
                        }
                    } else {
                        rectDetectResp.setWhiteLight(rectDetectResp.getWhiteLight() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    rectDetectResp.setWhiteLight(rectDetectResp.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }
    }

    /*
    * 指示灯亮灯时长
    * */
    private void saveDuration(int duration) {
        // Covers the request time. As in saveEnabled, it stays visible when alarmType matches no
        // branch.
        loadingView.setVisibility(View.VISIBLE);

        String request;
        if (alarmType == 4) {
            ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            // Saves the old duration before overwriting it, so a failure can restore it. For
            // example, old 30 and chosen 60: the response and the label show 60 until the device
            // answers; on failure all return to 30.
            int preValue = shelterDetectResp.getDuration();
            shelterDetectResp.setDuration(duration);
            request = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", shelterDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // A true result needs no view change, because onTimeSelected already showed
                    // the new value and set the field.
                    if (!aBoolean){
                        shelterDetectResp.setDuration(preValue);
                        // The parameter named duration hides the field, so the field is reached
                        // through the outer instance to undo what onTimeSelected wrote.
                        OnvifSettingAlarmLightActivity.this.duration = preValue;
                        refreshDurationUI(preValue);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    // The error path restores the response, the field and the label just as a
                    // false result does.
                    shelterDetectResp.setDuration(preValue);
                    OnvifSettingAlarmLightActivity.this.duration = preValue;
                    refreshDurationUI(preValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 0) {
            MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            // Same save-then-restore pattern for the motion-detection response.
            int preValue = motionDetectResp.getDuration();
            motionDetectResp.setDuration(duration);
            request = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean){
                        motionDetectResp.setDuration(preValue);
                        OnvifSettingAlarmLightActivity.this.duration = preValue;
                        refreshDurationUI(preValue);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    motionDetectResp.setDuration(preValue);
                    OnvifSettingAlarmLightActivity.this.duration = preValue;
                    refreshDurationUI(preValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 1) {
            HumanDetectResp humanDetectResp = alarmSettingInfo.getHumanDetectResp();
            // Same save-then-restore pattern for the human-detection response.
            int preValue = humanDetectResp.getDuration();
            humanDetectResp.setDuration(duration);
            request = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean){
                        humanDetectResp.setDuration(preValue);
                        OnvifSettingAlarmLightActivity.this.duration = preValue;
                        refreshDurationUI(preValue);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectResp.setDuration(preValue);
                    OnvifSettingAlarmLightActivity.this.duration = preValue;
                    refreshDurationUI(preValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 3) {
            VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            // Same save-then-restore pattern for the line-detection response.
            int preValue = vgLineDetectResp.getDuration();
            vgLineDetectResp.setDuration(duration);
            request = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean){
                        vgLineDetectResp.setDuration(preValue);
                        OnvifSettingAlarmLightActivity.this.duration = preValue;
                        refreshDurationUI(preValue);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgLineDetectResp.setDuration(preValue);
                    OnvifSettingAlarmLightActivity.this.duration = preValue;
                    refreshDurationUI(preValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        } else if (alarmType == 2) {
            RectDetectResponse rectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            // Same save-then-restore pattern for the rectangle response. Unlike the enable flag,
            // its duration uses the common getDuration and setDuration names.
            int preValue = rectDetectResp.getDuration();
            rectDetectResp.setDuration(duration);
            request = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", rectDetectResp);
            requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean){
                        rectDetectResp.setDuration(preValue);
                        OnvifSettingAlarmLightActivity.this.duration = preValue;
                        refreshDurationUI(preValue);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    rectDetectResp.setDuration(preValue);
                    OnvifSettingAlarmLightActivity.this.duration = preValue;
                    refreshDurationUI(preValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }
    }
}
