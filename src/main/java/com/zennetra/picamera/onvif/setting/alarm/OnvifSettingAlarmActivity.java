/*
 * Shows one switch and a set of entries for each of five camera detections, and reads and writes
 * their settings through command strings passed to OnvifUtils.callSkySystemData and
 * requestSuccess. loadSettings fetches all five replies off the main thread into an
 * AlarmSettingInfo. refreshViews then shows a section only for the replies that came back
 * successful. A user toggle goes through setAlarmEnabled, which edits the held reply and sends it,
 * then hands off to waitForSwitch for a poll that reloads everything when it finishes. The same
 * AlarmSettingInfo is passed to every sub-screen opened from onClick or showMore.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.alarm.detect.VgRectDetectResp;
import com.zennetra.picamera.bean.detect.HumanDetectResp;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineScenarioActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineTriggerModeActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgline.OnvifVGLineVideoActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgrect.OnvifVGRectScenarioActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgrect.OnvifVGRectTriggerModeActivity;
import com.zennetra.picamera.onvif.setting.alarm.vgrect.OnvifVGRectVideoActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.onvif.utils.RefreshAlarmSwitchTask;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Alarm settings of a LAN camera: a switch per detection (motion, human, area, tripwire,
 * occlusion) and the entries to each detection's area, scenario, trigger, sensitivity, time,
 * sound and light screens. The settings are read again each time the screen shows.
 */
public class OnvifSettingAlarmActivity extends OnvifBaseActivity implements View.OnClickListener {
    private static final String TAG = "OnvifSettingAlarm";

    // Alarm types as the sub-screens number them.
    private static final int TYPE_MOTION = 0;
    private static final int TYPE_HUMAN = 1;
    private static final int TYPE_VG_RECT = 2;
    private static final int TYPE_VG_LINE = 3;
    private static final int TYPE_SHELTER = 4;

    /**
     * GET_COMMANDS, SET_COMMANDS, REFRESH_TYPES, SWITCH_IDS and SECTION_IDS are parallel arrays
     * indexed by the TYPE values, so index 2 means the rectangle detection in each. Adding a
     * detection needs an entry at the same position in all five arrays.
     */
    private static final String[] GET_COMMANDS = {"SK_SETTING_GET_MOTIONDETECT", "SK_SETTING_GET_HUMANDETECT",
            "SK_SETTING_GET_VGRECTDETECT", "SK_SETTING_GET_VGLINEDETECT", "SK_SETTING_GET_OCCLUSION"};
    private static final String[] SET_COMMANDS = {"SK_SETTING_SET_MOTIONDETECT", "SK_SETTING_SET_HUMANDETECT",
            "SK_SETTING_SET_VGRECTDETECT", "SK_SETTING_SET_VGLINEDETECT", "SK_SETTING_SET_OCCLUSION"};
    private static final int[] REFRESH_TYPES = {RefreshAlarmSwitchTask.TYPE_MOTION_DETECT,
            RefreshAlarmSwitchTask.TYPE_HUMAN_DETECT, RefreshAlarmSwitchTask.TYPE_VG_RECT_DETECT,
            RefreshAlarmSwitchTask.TYPE_VG_LINE_DETECT, RefreshAlarmSwitchTask.TYPE_OCCLUSION};

    private static final int[] SWITCH_IDS = {R.id.view_onvif_alarm_motion_switch, R.id.view_onvif_alarm_human_switch,
            R.id.view_onvif_alarm_vgrect_switch, R.id.view_onvif_alarm_vgline_switch, R.id.view_onvif_alarm_shelter_switch};
    private static final int[] SECTION_IDS = {R.id.layout_onvif_alarm_motion, R.id.layout_onvif_alarm_human,
            R.id.layout_onvif_alarm_vgrect, R.id.layout_onvif_alarm_vgline, R.id.layout_onvif_alarm_shelter};

    /**
     * Sized 5 to match the parallel arrays; initUI loops up to switches.length and reads
     * SWITCH_IDS and SECTION_IDS at the same index, so these counts must agree.
     */
    private final Switch[] switches = new Switch[5];
    private final View[] sections = new View[5];
    private ProgressBar loadingView;
    /**
     * Starts non-null, so enableOf and the sub-screen starters have a holder before the first load
     * ends; loadSettings replaces it whole.
     */
    private AlarmSettingInfo alarmSettingInfo = new AlarmSettingInfo();
    /**
     * Keeps at most one switch poll running: waitForSwitch cancels the previous poll before
     * starting a new one, and onDestroy cancels the last one.
     */
    private RefreshAlarmSwitchTask refreshTask;

    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifSettingAlarmActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_alarm);
        getData();
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_onvif_alarm_loading);
        for (int i = 0; i < switches.length; i++) {
            switches[i] = findViewById(SWITCH_IDS[i]);
            sections[i] = findViewById(SECTION_IDS[i]);
            // Copied into a final local because the listener, which runs later, needs the index
            // and Java lets an anonymous class capture only effectively final locals.
            final int type = i;
            switches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The button is pressed during a user tap but not when refreshViews calls
                    // setChecked, so redrawing the switches does not send a command back to the
                    // camera.
                    if (buttonView.isPressed()) {
                        setAlarmEnabled(type, isChecked);
                    }
                }
            });
        }
        // The area, scenario and trigger entries open their own screens, while the more entries
        // open the popup in showMore; all of them are handled in onClick.
        int[] entries = {R.id.view_onvif_alarm_motion_area, R.id.view_onvif_alarm_human_area,
                R.id.view_onvif_alarm_vgrect_area, R.id.view_onvif_alarm_vgrect_scenario,
                R.id.view_onvif_alarm_vgrect_trigger, R.id.view_onvif_alarm_vgline_area,
                R.id.view_onvif_alarm_vgline_scenario, R.id.view_onvif_alarm_vgline_trigger,
                R.id.view_onvif_alarm_motion_more, R.id.view_onvif_alarm_human_more,
                R.id.view_onvif_alarm_vgrect_more, R.id.view_onvif_alarm_vgline_more,
                R.id.view_onvif_alarm_shelter_more};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.view_onvif_alarm_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means that returning from a sub-screen re-reads the
        // camera, so changes made there appear on this screen.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    /**
     * Reads all five detections off the main thread; a detection the camera does not answer
     * keeps its section hidden.
     */
    private void loadSettings() {
        if (onvifDevice == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(Single.create(new SingleOnSubscribe<AlarmSettingInfo>() {
            @Override
            public void subscribe(SingleEmitter<AlarmSettingInfo> emitter) throws Exception {
                // Builds a fresh holder on each load, so a detection that failed this time does
                // not keep showing values from an earlier load.
                AlarmSettingInfo info = new AlarmSettingInfo();
                Gson gson = new Gson();
                // The five requests run one after another on the io thread; the loop index equals
                // the TYPE value, which the switch below depends on.
                for (int type = 0; type < GET_COMMANDS.length; type++) {
                    String json = OnvifUtils.callSkySystemData(onvifDevice, CommandBuilder.buildCommandString(GET_COMMANDS[type]));
                    try {
                        switch (type) {
                            case TYPE_MOTION:
                                info.setMotionDetectResp(gson.fromJson(json, MotionDetectResp.class));
                                break;
                            case TYPE_HUMAN:
                                info.setHumanDetectResp(gson.fromJson(json, HumanDetectResp.class));
                                break;
                            case TYPE_VG_RECT:
                                info.setVgRectDetectResp(gson.fromJson(json, VgRectDetectResp.class));
                                break;
                            case TYPE_VG_LINE:
                                info.setVgLineDetectResp(gson.fromJson(json, VgLineDetectResp.class));
                                break;
                            // The default case covers TYPE_SHELTER, the last index.
                            default:
                                info.setShelterDetectResp(gson.fromJson(json, ShelterDetectResp.class));
                                break;
                        }
                    } catch (JsonSyntaxException e) {
                        Logger.error(TAG, "parse " + GET_COMMANDS[type] + " error:" + e);
                    }
                }
                emitter.onSuccess(info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AlarmSettingInfo>() {
            @Override
            public void accept(AlarmSettingInfo info) throws Exception {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Replaced whole on the main thread, so sub-screens opened after this get the new
                // replies.
                alarmSettingInfo = info;
                refreshViews();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "loadSettings:" + throwable);
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.request_fail));
            }
        }));
    }

    /**
     * Returns the detection's enable flag, or -1 when its reply is missing or unsuccessful; a -1
     * hides the section and makes setAlarmEnabled do nothing. For example, a successful motion
     * reply with enable 1 gives 1, and a failed one gives -1.
     */
    private int enableOf(int type) {
        switch (type) {
            case TYPE_MOTION:
                return (alarmSettingInfo.getMotionDetectResp() != null && alarmSettingInfo.getMotionDetectResp().isSuccess()) ? alarmSettingInfo.getMotionDetectResp().getEnable() : -1;
            case TYPE_HUMAN:
                return (alarmSettingInfo.getHumanDetectResp() != null && alarmSettingInfo.getHumanDetectResp().isSuccess()) ? alarmSettingInfo.getHumanDetectResp().getEnable() : -1;
            case TYPE_VG_RECT:
                return (alarmSettingInfo.getVgRectDetectResp() != null && alarmSettingInfo.getVgRectDetectResp().isSuccess()) ? alarmSettingInfo.getVgRectDetectResp().getEnable() : -1;
            case TYPE_VG_LINE:
                return (alarmSettingInfo.getVgLineDetectResp() != null && alarmSettingInfo.getVgLineDetectResp().isSuccess()) ? alarmSettingInfo.getVgLineDetectResp().getEnable() : -1;
            default:
                return (alarmSettingInfo.getShelterDetectResp() != null && alarmSettingInfo.getShelterDetectResp().isSuccess()) ? alarmSettingInfo.getShelterDetectResp().getEnable() : -1;
        }
    }


    /**
     * A switch is checked only when the flag is exactly 1, so any other non-negative value shows
     * the section with its switch off.
     */
    private void refreshViews() {
        for (int type = 0; type < switches.length; type++) {
            int enable = enableOf(type);
            sections[type].setVisibility(enable < 0 ? View.GONE : View.VISIBLE);
            switches[type].setChecked(enable == 1);
        }
    }

    /**
     * Assumes the reply for the type exists; setAlarmEnabled checks this through enableOf before
     * its first call.
     */
    private void setEnable(int type, int enable) {
        switch (type) {
            case TYPE_MOTION:
                alarmSettingInfo.getMotionDetectResp().setEnable(enable);
                break;
            case TYPE_HUMAN:
                alarmSettingInfo.getHumanDetectResp().setEnable(enable);
                break;
            case TYPE_VG_RECT:
                alarmSettingInfo.getVgRectDetectResp().setEnable(enable);
                break;
            case TYPE_VG_LINE:
                alarmSettingInfo.getVgLineDetectResp().setEnable(enable);
                break;
            default:
                alarmSettingInfo.getShelterDetectResp().setEnable(enable);
                break;
        }
    }

    /**
     * Returns the reply as Object, so one call to CommandBuilder.build covers all five reply
     * classes; the case order must match SET_COMMANDS.
     */
    private Object respOf(int type) {
        switch (type) {
            case TYPE_MOTION:
                return alarmSettingInfo.getMotionDetectResp();
            case TYPE_HUMAN:
                return alarmSettingInfo.getHumanDetectResp();
            case TYPE_VG_RECT:
                return alarmSettingInfo.getVgRectDetectResp();
            case TYPE_VG_LINE:
                return alarmSettingInfo.getVgLineDetectResp();
            default:
                return alarmSettingInfo.getShelterDetectResp();
        }
    }

    /**
     * Sends the new switch value, then polls the camera until it reports it; a failure puts the
     * old value back.
     */
    private void setAlarmEnabled(final int type, boolean enabled) {
        // A type without a successful reply also has its section hidden, and this guard stops a
        // toggle from sending anything for it.
        final int oldValue = enableOf(type);
        if (oldValue < 0) {
            return;
        }
        final int newValue = enabled ? 1 : 0;
        // The new flag is written into the held reply before sending because the SET command is
        // built from that whole object; turning motion on, for example, sends the motion reply
        // with enable 1 and its other fields as loaded.
        setEnable(type, newValue);
        loadingView.setVisibility(View.VISIBLE);
        String command = CommandBuilder.build(SET_COMMANDS[type], respOf(type));
        requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (isDestroyed()) {
                    return;
                }
                // A rejected command puts oldValue back and redraws, so the switch returns to the
                // value from before the toggle.
                if (!success) {
                    loadingView.setVisibility(View.GONE);
                    setEnable(type, oldValue);
                    refreshViews();
                    ToastUtils.show(getString(R.string.setting_failed));
                    return;
                }
                // The spinner stays visible through the poll and is hidden by the poll's onError
                // or onFinish.
                waitForSwitch(type, newValue);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "setAlarmEnabled:" + throwable);
                loadingView.setVisibility(View.GONE);
                setEnable(type, oldValue);
                refreshViews();
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });
    }

    /**
     * Cancelling first keeps a slow poll from an earlier toggle from reloading the screen on top
     * of a newer one.
     */
    private void waitForSwitch(int type, int expected) {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        // REFRESH_TYPES turns the screen's type number into the task's own type constant.
        refreshTask = new RefreshAlarmSwitchTask(onvifDevice, expected, REFRESH_TYPES[type], new RefreshAlarmSwitchTask.Listener() {
            // Left empty: the screen is refreshed by onFinish through loadSettings, not from this
            // result.
            @Override
            public void onResult(boolean isSuccess) {
            }

            @Override
            public void onError(String error) {
                // An error hides the spinner but does not reload the settings by itself.
                loadingView.setVisibility(View.GONE);
                Logger.error(TAG, "refresh switch:" + error);
            }

            @Override
            public void onFinish() {
                loadingView.setVisibility(View.GONE);
                // Re-reads all five detections, so every switch shows what the camera reports
                // rather than what was sent.
                loadSettings();
            }
        });
        refreshTask.start();
    }

    @Override
    public void onClick(View v) {
        // Each sub-screen gets the device and the alarmSettingInfo held at that moment, so one
        // opened before the first load ends receives the holder created with the activity.
        int id = v.getId();
        if (id == R.id.view_onvif_alarm_back) {
            finish();
        } else if (id == R.id.view_onvif_alarm_motion_area) {
            OnvifMotionVideoActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_human_area) {
            OnvifHumanVideoActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_vgrect_area) {
            OnvifVGRectVideoActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_vgrect_scenario) {
            OnvifVGRectScenarioActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_vgrect_trigger) {
            OnvifVGRectTriggerModeActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_vgline_area) {
            OnvifVGLineVideoActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_vgline_scenario) {
            OnvifVGLineScenarioActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_vgline_trigger) {
            OnvifVGLineTriggerModeActivity.start(this, onvifDevice, alarmSettingInfo);
        } else if (id == R.id.view_onvif_alarm_motion_more) {
            showMore(v, TYPE_MOTION);
        } else if (id == R.id.view_onvif_alarm_human_more) {
            showMore(v, TYPE_HUMAN);
        } else if (id == R.id.view_onvif_alarm_vgrect_more) {
            showMore(v, TYPE_VG_RECT);
        } else if (id == R.id.view_onvif_alarm_vgline_more) {
            showMore(v, TYPE_VG_LINE);
        } else if (id == R.id.view_onvif_alarm_shelter_more) {
            showMore(v, TYPE_SHELTER);
        }
    }

    /**
     * The common entries of a detection: sensitivity, time, sound and light.
     */
    private void showMore(View anchor, final int type) {
        android.widget.PopupMenu menu = new android.widget.PopupMenu(this, anchor);
        // Item ids 0 to 3 are the cases in onMenuItemClick, and each order argument equals its id,
        // so the menu lists the entries in id order.
        menu.getMenu().add(0, 0, 0, R.string.setting_sensitivity);
        menu.getMenu().add(0, 1, 1, R.string.setting_alarm_time);
        menu.getMenu().add(0, 2, 2, R.string.setting_alarm_sound);
        menu.getMenu().add(0, 3, 3, R.string.setting_alarm_light);
        menu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                OnvifSettingAlarmActivity context = OnvifSettingAlarmActivity.this;
                switch (item.getItemId()) {
                    case 0:
                        OnvifSettingSensitivityActivity.start(context, onvifDevice, alarmSettingInfo, type);
                        break;
                    case 1:
                        OnvifSettingAlarmTimeActivity.start(context, onvifDevice, alarmSettingInfo, type);
                        break;
                    case 2:
                        OnvifSettingAlarmSoundActivity.start(context, onvifDevice, alarmSettingInfo, 4, type);
                        break;
                    // The default case covers id 3, the light entry.
                    default:
                        OnvifSettingAlarmLightActivity.start(context, onvifDevice, alarmSettingInfo, type);
                        break;
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        menu.show();
    }
}
