/*
 * Shows and edits the alarm sound settings for one detection type of an ONVIF device: an on/off
 * switch plus a list of sound names taken from the alarm_sound_list string array. The settings
 * arrive as JSON in the launch intent and live in one AlarmSettingInfo, whose per-type response
 * object is edited in place. Each tap changes that object first, builds a command with
 * CommandBuilder and sends it through requestSuccess. A false reply or an error writes the old
 * value back and restores the switch or the list selection. The player-event callbacks serve as
 * setup steps: onSeekEnd finds views, onStopPlay wires listeners and the adapter, onPausePlay sets
 * the title, and onStartPlay loads the current values into the views.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.HumanDetectResp;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.RectDetectResponse;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PlayerEventListener only to reuse its callbacks as ordered setup steps. It also
 * handles switch clicks and sound-row taps itself, so every user action comes back to this
 * activity.
 */
public class OnvifSettingAlarmSoundActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private String tag = OnvifSettingAlarmSoundActivity.class.getSimpleName();
    private CommonTitleView titleView;
    private TurnOnOffSettingItemView2 soundSwitch;
    private ListView soundList;
    private LinearLayout soundTypeListLayout;
    private LoadingView loadingView = null;
    /**
     * Holds one of the ALARM_TYPE_* constants below. It is -1 when the intent lacks the extra, and
     * then every type-dependent method logs and returns without sending anything.
     */
    private int alarmType;
    /**
     * The shared model that both apply methods change before a request and put back on failure.
     * initPropertyUI reads it, so the screen reflects whatever the last edit or revert left here.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * For the virtual fence type, 0 means enter and 1 means leave; for the tripwire type, 2 means
     * A to B and 3 means B to A. Value 4 only picks the generic title, and -1 means unset. These
     * values choose which field of the response object is read and written.
     */
    private int triggerOrientation = -1;

    private static final String EXTRA_TRIGGER_ORIENTATION = "extra_trigger_orientation";

    //报警类型 移动侦测
    public static final int ALARM_TYPE_MOTION = 0;
    //报警类型 人体侦测
    public static final int ALARM_TYPE_HUMAN = 1;
    //虚拟围栏
    public static final int ALARM_TYPE_VG_RECT = 2;
    //绊线侦测
    public static final int ALARM_TYPE_VG_LINE = 3;
    //遮挡侦测
    public static final int ALARM_TYPE_SHELTER = 4;

    /**
     * Serializes the device and the settings to JSON so they can travel as intent string extras.
     * getData reads back the settings, the alarm type and the orientation under the same keys.
     */
    public static void start(Context context, OnvifDevice device, AlarmSettingInfo alarmSettingInfo, int triggerOrientation, int alarmType) {
        Intent intent = new Intent(context, OnvifSettingAlarmSoundActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(device));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo));
        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra(EXTRA_TRIGGER_ORIENTATION, triggerOrientation);
        context.startActivity(intent);
    }

    @Override
    public void onStartPlay() {
        // Loads the switch state and the selected sound from alarmSettingInfo. It is reached from
        // getData after the title is set.
        initPropertyUI();
    }

    @Override
    public void onPausePlay() {
        // Picks the title from triggerOrientation. For example, 2 shows the A-to-B title. Any
        // value outside 0 to 4 leaves the title unchanged and only logs. It needs titleView, which
        // onSeekEnd assigns, so initUI must have run before getData calls this.
        if (triggerOrientation == 0) {
            titleView.setTitle(getString(R.string.alarm_enter));
        } else if (triggerOrientation == 1) {
            titleView.setTitle(getString(R.string.alarm_leave));
        } else if (triggerOrientation == 2) {
            titleView.setTitle(getString(R.string.alarm_a2b));
        } else if (triggerOrientation == 3) {
            titleView.setTitle(getString(R.string.alarm_b2a));
        } else if (triggerOrientation == 4) {
            titleView.setTitle(getString(R.string.setting_alarm_sound));
        } else {
            Logger.d(tag, String.format("initSkyConfigUI: invalid trigger orientation:%s,please check!!", triggerOrientation));
        }
    }

    @Override
    public void onStopPlay() {
        // Builds one adapter row per sound name, so the row position is the sound index that gets
        // sent to the device.
        soundSwitch.setOnClickListener(this);
        String[] items = getResources().getStringArray(R.array.alarm_sound_list);
        List<SoundItem> soundItemList = buildSoundItems(items);
        SoundAdapter soundAdapter = new SoundAdapter(soundItemList);
        soundList.setAdapter(soundAdapter);
        soundList.setOnItemClickListener(this);
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Every view field is assigned only here. Any method that touches a view before this runs
        // would dereference null.
        titleView = findViewById(R.id.view_title);
        soundSwitch = findViewById(R.id.view_alarm_sound_switch);
        soundList = findViewById(R.id.view_alarm_sound_list);
        soundTypeListLayout = findViewById(R.id.view_sound_type_list_layout);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_alarm_sound);
        // The layout has to be set before getData, because getData's calls update views found in
        // this layout.
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        // Without an intent nothing is parsed and no view is filled. alarmType and
        // triggerOrientation keep -1, so later taps log and return.
        if (intent != null) {
            String strAlarmSettingInfo = intent.getStringExtra("extra_data_key_2");
            alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(strAlarmSettingInfo);
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            triggerOrientation = intent.getIntExtra(EXTRA_TRIGGER_ORIENTATION, -1);
            // Title first, then the values. onSeekStart is empty, so the order between the two
            // real steps is what matters.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Finds the views before onStopPlay attaches listeners and the adapter to them. Swapping
        // the two calls would hit null fields.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_alarm_sound_switch) {
            // Passes the negation of the switch's state at click time. For example, isChecked()
            // true sends false, which applyDetectSwitch turns into enable 1.
            boolean currentStatus = soundSwitch.isChecked();
            applyDetectSwitch(!currentStatus);
        } else {
            Logger.d(tag, "onClick: unHandle click event,please check!");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Moves the highlight at once, before the device answers. On failure, applyDetectValue's
        // callbacks move it back through refreshSelectedSound.
        SoundAdapter soundAdapter = (SoundAdapter) soundList.getAdapter();
        soundAdapter.setSelectedIndex(i);
        applyDetectValue(i);
    }

    /**
     * Returns an empty list for a null or empty array, so the adapter then shows no rows.
     */
    private List<SoundItem> buildSoundItems(String[] items) {
        List<SoundItem> soundItemList = new ArrayList<>();
        if (items == null || items.length == 0) {
            return soundItemList;
        }

        SoundItem item;
        for (String soundName : items) {
            item = new SoundItem();
            item.setSoundName(soundName);
            soundItemList.add(item);
        }
        return soundItemList;
    }

    private void applyDetectValue(int soundTypeIndex) {
        // The loading view stays visible until one of the callbacks below hides it.
        loadingView.setVisibility(View.VISIBLE);
        String cmd;
        if (alarmType == ALARM_TYPE_VG_RECT) {
            final RectDetectResponse vgRectResp = alarmSettingInfo.getVgRectDetectResp();
            // Both old values are captured before any change, so a failed request can restore
            // whichever field was edited.
            final int oldTriggerValue = vgRectResp.getEnterAlarmType();
            final int oldLeaveValue = vgRectResp.getLeaveAlarmType();
            // Orientations other than 0 and 1 change no field, but the unchanged object is still
            // sent.
            if (triggerOrientation == 0) {
                vgRectResp.setEnterAlarmType(soundTypeIndex);
            } else if (triggerOrientation == 1) {
                vgRectResp.setLeaveAlarmType(soundTypeIndex);
            }
            cmd = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectResp);
            requestSuccess(onvifDevice, cmd, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    // A reply that arrives after the activity is destroyed is dropped, so no view
                    // is touched. On that path the model keeps the new value even when the reply
                    // was false.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean) {
                        if (triggerOrientation == 0) {
                            vgRectResp.setEnterAlarmType(oldTriggerValue);
                        } else if (triggerOrientation == 1) {
                            vgRectResp.setLeaveAlarmType(oldLeaveValue);
                        }
                        // Orientation 1 restores the leave value, and every other orientation
                        // restores the enter value. For example, with leave type 2 and row 3
                        // tapped, a false reply sets the leave type back to 2 and highlights row
                        // 2.
                        refreshSelectedSound(triggerOrientation == 1 ? oldLeaveValue : oldTriggerValue);
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // An error gets the same rollback as a false reply, but without the destroyed
                    // check.
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    if (triggerOrientation == 0) {
                        vgRectResp.setEnterAlarmType(oldTriggerValue);
                    } else if (triggerOrientation == 1) {
                        vgRectResp.setLeaveAlarmType(oldLeaveValue);
                    }
                    refreshSelectedSound(triggerOrientation == 1 ? oldLeaveValue : oldTriggerValue);
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            });
            // The virtual fence branch sends its own request and returns, so the shared request at
            // the end of the method runs only for the other types.
            return;
        }

        // Each remaining branch fills these callbacks. Only the unknown-type branch leaves them
        // null, and it returns before they are used.
        Consumer<Boolean> success = null;
        Consumer<Throwable> error = null;
        if (alarmType == ALARM_TYPE_VG_LINE) {
            final VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            int value;
            // Only 2 selects the A-to-B field. Every other orientation, including 3 and -1, edits
            // the B-to-A field, and the rollback uses the same test.
            if (triggerOrientation == 2) {
                value = vgLineDetectResp.getA2bValue();
                vgLineDetectResp.setA2bValue(soundTypeIndex);
            } else {
                value = vgLineDetectResp.getB2aValue();
                vgLineDetectResp.setB2aValue(soundTypeIndex);
            }
            // Copied into a final local so the anonymous callbacks can capture it.
            final int oldValue = value;
            cmd = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean) {
                        if (triggerOrientation == 2) {
                            vgLineDetectResp.setA2bValue(oldValue);
                        } else {
                            vgLineDetectResp.setB2aValue(oldValue);
                        }
                        refreshSelectedSound(oldValue);
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    if (triggerOrientation == 2) {
                        vgLineDetectResp.setA2bValue(oldValue);
                    } else {
                        vgLineDetectResp.setB2aValue(oldValue);
                    }
                    refreshSelectedSound(oldValue);
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else if (alarmType == ALARM_TYPE_HUMAN) {
            final HumanDetectResp humanDetectResp = alarmSettingInfo.getHumanDetectResp();
            // For this type the chosen sound index is stored as the object's level, and the old
            // level is kept for rollback.
            int value = humanDetectResp.getLevel();
            final int oldValue = value;
            humanDetectResp.setLevel(soundTypeIndex);
            cmd = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean) {
                        humanDetectResp.setLevel(oldValue);
                        refreshSelectedSound(oldValue);
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectResp.setLevel(oldValue);
                    refreshSelectedSound(oldValue);
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else if (alarmType == ALARM_TYPE_MOTION) {
            // Same pattern as the human branch: the sound index replaces the level, and a failure
            // puts the old level back and re-highlights its row.
            final MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            int value = motionDetectResp.getLevel();
            final int oldValue = value;
            motionDetectResp.setLevel(soundTypeIndex);
            cmd = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean) {
                        motionDetectResp.setLevel(oldValue);
                        refreshSelectedSound(oldValue);
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    motionDetectResp.setLevel(oldValue);
                    refreshSelectedSound(oldValue);
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else if (alarmType == ALARM_TYPE_SHELTER) {
            // The occlusion settings use the same level-based rollback, sent with their own
            // command name.
            final ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            int value = shelterDetectResp.getLevel();
            final int oldValue = value;
            shelterDetectResp.setLevel(soundTypeIndex);
            cmd = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", shelterDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!aBoolean) {
                        shelterDetectResp.setLevel(oldValue);
                        refreshSelectedSound(oldValue);
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    shelterDetectResp.setLevel(oldValue);
                    refreshSelectedSound(oldValue);
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else {
            // An unknown type only logs and returns; no command is built or sent.
            Logger.d(tag, String.format("changeAlarmType: invalid alarmType:%s,please check!", alarmType));
            return;
        }
        // One request serves the tripwire, human, motion and occlusion branches, each of which set
        // cmd and both callbacks above.
        requestSuccess(onvifDevice, cmd, success, error);
    }

    private void applyDetectSwitch(boolean currentStatus) {
        // A true argument writes enable 0 and, on success, hides the sound list. A false argument
        // writes enable 1 and shows the list.
        loadingView.setVisibility(View.VISIBLE);
        String cmd;
        Consumer<Boolean> success = null;
        Consumer<Throwable> error = null;
        if (alarmType == ALARM_TYPE_VG_RECT) {
            final RectDetectResponse vgRectDetectResp = alarmSettingInfo.getVgRectDetectResp();
            if (triggerOrientation == 0) {
                // For example, currentStatus false writes enter enable 1. For the virtual fence
                // type, orientations other than 0 and 1 change nothing but still send.
                vgRectDetectResp.setEnterAlarmEnable(currentStatus ? 0 : 1);
            } else if (triggerOrientation == 1) {
                vgRectDetectResp.setLeaveAlarmEnable(currentStatus ? 0 : 1);
            }
            cmd = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResp);
            Consumer<Boolean> finalSuccess = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // The sound list's visibility follows the switch only after the device
                    // confirms.
                    if (aBoolean) {
                        soundTypeListLayout.setVisibility(currentStatus ? View.GONE : View.VISIBLE);
                    } else {
                        // Writes the opposite of what was sent. For example, sending 1 restores 0.
                        if (triggerOrientation == 0) {
                            vgRectDetectResp.setEnterAlarmEnable(currentStatus ? 1 : 0);
                        } else if (triggerOrientation == 1) {
                            vgRectDetectResp.setLeaveAlarmEnable(currentStatus ? 1 : 0);
                        }
                        // Flips the switch back by one step from its current state rather than
                        // setting a stored value.
                        soundSwitch.setChecked(!soundSwitch.isChecked());
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            Consumer<Throwable> finalError = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    if (triggerOrientation == 0) {
                        vgRectDetectResp.setEnterAlarmEnable(currentStatus ? 1 : 0);
                    } else if (triggerOrientation == 1) {
                        vgRectDetectResp.setLeaveAlarmEnable(currentStatus ? 1 : 0);
                    }
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
            // Sent here with its own callbacks, and the return skips the shared request at the end
            // of the method.
            requestSuccess(onvifDevice, cmd, finalSuccess, finalError);
            return;
        } else if (alarmType == ALARM_TYPE_VG_LINE) {
            final VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
            // Only orientations 2 and 3 edit a field. Any other orientation sends the object
            // unchanged, and its rollback changes nothing either.
            if (triggerOrientation == 2) {
                vgLineDetectResp.setA2bEnable(currentStatus ? 0 : 1);
            } else if (triggerOrientation == 3) {
                vgLineDetectResp.setB2aEnable(currentStatus ? 0 : 1);
            }
            cmd = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        soundTypeListLayout.setVisibility(currentStatus ? View.GONE : View.VISIBLE);
                    } else {
                        if (triggerOrientation == 2) {
                            // Rollback flips the stored flag, for example 1 back to 0, rather than
                            // restoring a captured copy. It restores the old state only if nothing
                            // changed the flag in between.
                            vgLineDetectResp.setA2bEnable(vgLineDetectResp.getA2bEnable() == 1 ? 0 : 1);
                        } else if (triggerOrientation == 3) {
                            vgLineDetectResp.setB2aEnable(vgLineDetectResp.getB2aEnable() == 1 ? 0 : 1);
                        }
                        soundSwitch.setChecked(!soundSwitch.isChecked());
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    if (triggerOrientation == 2) {
                        vgLineDetectResp.setA2bEnable(vgLineDetectResp.getA2bEnable() == 1 ? 0 : 1);
                    } else if (triggerOrientation == 3) {
                        vgLineDetectResp.setB2aEnable(vgLineDetectResp.getB2aEnable() == 1 ? 0 : 1);
                    }
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else if (alarmType == ALARM_TYPE_HUMAN) {
            final HumanDetectResp humanDetectResp = alarmSettingInfo.getHumanDetectResp();
            // Human detection has a single enable flag, so no orientation check is needed.
            humanDetectResp.setEnable(currentStatus ? 0 : 1);
            cmd = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        soundTypeListLayout.setVisibility(currentStatus ? View.GONE : View.VISIBLE);
                    } else {
                        humanDetectResp.setEnable(humanDetectResp.getEnable() == 1 ? 0 : 1);
                        soundSwitch.setChecked(!soundSwitch.isChecked());
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    humanDetectResp.setEnable(humanDetectResp.getEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else if (alarmType == ALARM_TYPE_MOTION) {
            final MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
            // Motion detection follows the human pattern: write the flag, send, and flip it back
            // on failure.
            motionDetectResp.setEnable(currentStatus ? 0 : 1);
            cmd = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        soundTypeListLayout.setVisibility(currentStatus ? View.GONE : View.VISIBLE);
                    } else {
                        motionDetectResp.setEnable(motionDetectResp.getEnable() == 1 ? 0 : 1);
                        soundSwitch.setChecked(!soundSwitch.isChecked());
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    motionDetectResp.setEnable(motionDetectResp.getEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else if (alarmType == ALARM_TYPE_SHELTER) {
            final ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
            // Occlusion detection uses the same flag toggle and flip-back rollback.
            shelterDetectResp.setEnable(currentStatus ? 0 : 1);
            cmd = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", shelterDetectResp);
            success = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (aBoolean) {
                        soundTypeListLayout.setVisibility(currentStatus ? View.GONE : View.VISIBLE);
                    } else {
                        shelterDetectResp.setEnable(shelterDetectResp.getEnable() == 1 ? 0 : 1);
                        soundSwitch.setChecked(!soundSwitch.isChecked());
                        ToastUtils.showToast(getString(R.string.setting_failed));
                    }
                }
            };
            error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    shelterDetectResp.setEnable(shelterDetectResp.getEnable() == 1 ? 0 : 1);
                    soundSwitch.setChecked(!soundSwitch.isChecked());
                    ToastUtils.showToast(getString(R.string.setting_failed));
                }
            };
        } else {
            // An unknown type returns before any request is sent.
            return;
        }

        // Reached only by the tripwire, human, motion and occlusion branches, all of which assign
        // cmd and both callbacks.
        requestSuccess(onvifDevice, cmd, success, error);
    }

    private void refreshSelectedSound(int oldValue) {
        // A negative value is only logged and the current highlight stays. A value past the last
        // row is accepted, but getView then matches no row, so nothing is highlighted.
        if (oldValue >= 0) {
            SoundAdapter adapter = (SoundAdapter) soundList.getAdapter();
            adapter.setSelectedIndex(oldValue);
        } else {
            Logger.d(tag, "refreshSelectedSound: soundTypeIndex value is less than 0");
        }
    }

    private void refreshSwitchStatus(int status) {
        // Maps the device flag onto the view: 0 unchecks and hides the list, 1 checks and shows
        // it. Any other value only logs and leaves both views as they are.
        switch (status) {
            case 0:
                soundSwitch.setChecked(false);
                soundTypeListLayout.setVisibility(View.GONE);
                break;
            case 1:
                soundSwitch.setChecked(true);
                soundTypeListLayout.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.d(tag, "refreshSwitchStatusUI: invalid param enable:" + status);
        }
    }

    /**
     * Caches the two child views of a row so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        private TextView titleView;
        private ImageView rightIcon;

        ViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.view_main_title);
            rightIcon = itemView.findViewById(R.id.view_right_icon);
        }
    }

    /**
     * Single-choice list adapter. The selection is only an index, and the rows hold nothing but
     * names.
     */
    private static class SoundAdapter extends BaseAdapter {
        private List<SoundItem> items;
        /**
         * -1 means no row is selected, because no position equals it.
         */
        private int selectedIndex = -1;

        public SoundAdapter(List<SoundItem> items) {
            this.items = items != null ? items : new ArrayList<SoundItem>();
        }

        /**
         * Shorthand for selecting -1, which removes the highlight from every row.
         */
        public void clearSelection() {
            setSelectedIndex(-1);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Tells the list to redraw so that getView marks the new row and unmarks the old one.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SoundItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a row only if it carries a ViewHolder tag; otherwise it inflates a new row
            // and tags it.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_setting_alarm_sound, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            // Exactly one row, or none, shows its right icon as selected, depending on
            // selectedIndex.
            viewHolder.rightIcon.setSelected(selectedIndex == position);
            viewHolder.titleView.setText(getItem(position).getSoundName());
            return convertView;
        }
    }

    /**
     * Holds the display name of one sound from the string array.
     */
    private static class SoundItem {
        private String soundName;

        public String getSoundName() {
            return soundName;
        }

        public void setSoundName(String soundName) {
            this.soundName = soundName;
        }
    }

    /**
     * Picks the enable flag and the selected sound for the current type and, for the virtual fence
     * and tripwire types, for the orientation. It pushes both into the views. An invalid
     * orientation for those two types, or an unknown type, logs and returns without touching any
     * view.
     */
    public void initPropertyUI() {
        int value;
        if (alarmType == ALARM_TYPE_VG_RECT) {
            // Enter (0) and leave (1) each have their own enable and sound-type fields in the same
            // response object.
            if (triggerOrientation == 0) {
                refreshSwitchStatus(alarmSettingInfo.getVgRectDetectResp().getEnterAlarmEnable());
                value = alarmSettingInfo.getVgRectDetectResp().getEnterAlarmType();
            } else if (triggerOrientation == 1) {
                refreshSwitchStatus(alarmSettingInfo.getVgRectDetectResp().getLeaveAlarmEnable());
                value = alarmSettingInfo.getVgRectDetectResp().getLeaveAlarmType();
            } else {
                Logger.d(tag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                return;
            }
        } else if (alarmType == ALARM_TYPE_VG_LINE) {
            // Tripwire settings accept only orientations 2 and 3 here.
            if (triggerOrientation == 2) {
                refreshSwitchStatus(alarmSettingInfo.getVgLineDetectResp().getA2bEnable());
                value = alarmSettingInfo.getVgLineDetectResp().getA2bValue();
            } else if (triggerOrientation == 3) {
                refreshSwitchStatus(alarmSettingInfo.getVgLineDetectResp().getB2aEnable());
                value = alarmSettingInfo.getVgLineDetectResp().getB2aValue();
            } else {
                Logger.d(tag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                return;
            }
        } else if (alarmType == ALARM_TYPE_HUMAN) {
            // For the human, occlusion and motion types, the stored level doubles as the selected
            // sound index.
            refreshSwitchStatus(alarmSettingInfo.getHumanDetectResp().getEnable());
            value = alarmSettingInfo.getHumanDetectResp().getLevel();
        } else if (alarmType == ALARM_TYPE_SHELTER) {
            refreshSwitchStatus(alarmSettingInfo.getShelterDetectResp().getEnable());
            value = alarmSettingInfo.getShelterDetectResp().getLevel();
        } else if (alarmType == ALARM_TYPE_MOTION) {
            refreshSwitchStatus(alarmSettingInfo.getMotionDetectResp().getEnable());
            value = alarmSettingInfo.getMotionDetectResp().getLevel();
        } else {
            Logger.d(tag, String.format("initPropertyUI: invalid alarm type:%s, please check!!", alarmType));
            return;
        }

        // The value may be negative or past the list, and refreshSelectedSound handles both cases.
        refreshSelectedSound(value);
    }

}
