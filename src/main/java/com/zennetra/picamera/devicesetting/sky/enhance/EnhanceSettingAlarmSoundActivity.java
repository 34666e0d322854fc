/*
 * Shows and edits the alarm sound for one detection type on one camera, selected by the alarm type
 * and trigger orientation passed to launch. On start it requests the device properties, then sets
 * the on/off switch and the selected list entry from the matching detection config; playable
 * devices also fetch the custom voice list from the gateway API and show it below the built-in
 * sounds. Toggling the switch or picking a built-in sound writes the config read from the device
 * state, sends it to the device and undoes the write on failure. Picking a custom voice sends a
 * custom voice entry to the device and then starts a SoundRefreshTask, whose callback moves the
 * selection. Long-pressing a custom voice opens a menu to rename or delete it on the server, and
 * the add entry is shown only while fewer than ten custom voices are listed.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.DeviceLightConfig;
import com.zennetra.picamera.bean.aliprotocol.AlarmVoiceValue;
import com.zennetra.picamera.bean.aliprotocol.HumanDetectVoice;
import com.zennetra.picamera.devicesetting.sky.enhance.area.AlarmSoundAdapter;
import com.zennetra.picamera.dialog.InputDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;
import com.zennetra.picamera.uploadlog.util.FileSaver;
import com.zennetra.picamera.utils.AudioPlayer;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.SoundRefreshTask;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Implements PlayerEventListener, but the callbacks are used as setup steps, not playback events:
 * onSeekEnd binds the views, onStopPlay builds the list, onPausePlay sets the title and
 * onStartPlay loads the device properties.
 */
public class EnhanceSettingAlarmSoundActivity extends BaseActivity implements PlayerEventListener,View.OnClickListener,
        AlarmSoundAdapter.OnSoundActionListener{
    private String tag = EnhanceSettingAlarmSoundActivity.class.getSimpleName();
    private RecyclerView soundListView;
    private AlarmSoundAdapter soundAdapter;
    private LoadingView loadingView = null;
    private IotDevice iotDevice = null;
    /**
     * Looked up by IoT id in getData; every property read and write here casts its
     * getDeviceState() to CameraProperties.
     */
    private CameraInfo deviceInfo;
    /**
     * Detection type from the intent, one of the AlarmTypeItem detection constants 0 to 6; it
     * chooses which config the switch and sound writes touch. The default -1 matches no branch.
     */
    private int alarmType;
    /**
     * ENTER and LEAVE select the flags of the rectangle config, A_TO_B and B_TO_A select those of
     * the line config, and SOUND only chooses the title. For the other detection types the
     * orientation changes only the title.
     */
    public static final int TRIGGER_ENTER = 0;
    public static final int TRIGGER_LEAVE = 1;
    public static final int TRIGGER_A_TO_B = 2;
    public static final int TRIGGER_B_TO_A = 3;
    public static final int TRIGGER_SOUND = 4;
    private static final String EXTRA_TRIGGER_ORIENTATION = "extra_trigger_orientation";
    /**
     * Stays -1 when the extra is absent. That matches no trigger constant, so onPausePlay only
     * logs a warning.
     */
    private int triggerOrientation = -1;
    private CommonTitleView titleView;
    private TurnOnOffSettingItemView2 alarmSoundSwitch;
    private SoundPropertyRefresher propertyRefresher;

    /**
     * Created on the first long press together with addAliasView and deleteView, then reused; only
     * its listeners are replaced on each show.
     */
    private PopupWindow soundMenuPopup;
    private TextView addAliasView;
    private View deleteView;

    /**
     * Created on the first rename and reused; its listener is replaced on each show so that it
     * acts on the item that was last pressed.
     */
    private InputDialog renameDialog;
    /**
     * Used by both onAddClick and onActivityResult, so only results from the add-sound screen
     * trigger a reload.
     */
    private int requestCode = genRequestCode();
    /**
     * Marker searched for in a voice file URL; setCustomVoice splits the URL just after it and
     * adds a hard-coded 10, which is this string's length.
     */
    private static final String VOICE_PATH = "IPC/voice/";
    /**
     * At most one task is held: startSoundRefresh cancels the previous task before starting a new
     * one, and onDestroy cancels the last one.
     */
    private SoundRefreshTask refreshTask;
    /**
     * Limit on custom voices; at this count onCustomSoundsLoaded and refreshAddButton leave out
     * the add entry.
     */
    private static final int MAX_CUSTOM_SOUNDS = 10;

    /**
     * Only the device's IoT id is put in the intent, not the CameraInfo. getData looks the device
     * up again in the app's device store, so the device must be in that store when this screen
     * starts.
     */
    public static void launch(Context context, CameraInfo deviceInfo, int orientation,int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingAlarmSoundActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra(EXTRA_TRIGGER_ORIENTATION, orientation);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onSeekEnd runs findViewById; getData then reads the intent
        // and starts the property request.
        setContentView(R.layout.activity_camera_setting_alarm_sound);
        getData();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending refresh task and drops the reference before the activity is torn
        // down.
        if(refreshTask != null){
            refreshTask.cancel();
            refreshTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void getData() {
        super.getData();
        if(getIntent() != null){
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.debug(tag, "iotId: " + iotId);
            // Reads the device from the app's device store by the id passed in launch; iotDevice
            // is built from it and is cast to DetectConfigSender or DeviceProperties for every
            // write.
            deviceInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            iotDevice=IotDeviceFactory.createDevice(deviceInfo);
            alarmType=intent.getIntExtra("extra_alarm_type",-1);
            triggerOrientation=intent.getIntExtra(EXTRA_TRIGGER_ORIENTATION,-1);
            // Order matters: onPausePlay needs triggerOrientation, which is read just above, and
            // onStartPlay comes last because its request uses deviceInfo. Both rely on titleView
            // and loadingView being bound by onSeekEnd beforehand.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Binds the views first, then builds the adapter, which needs the soundListView found in
        // the first step.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart(){

    }
    @Override
    public void onSeekEnd(){
        titleView=findViewById(R.id.view_title);
        alarmSoundSwitch=findViewById(R.id.view_alarm_sound_switch);
        loadingView=findViewById(R.id.view_loading);
        soundListView=findViewById(R.id.view_sound_list);
        soundListView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        CustomDecoration decoration=new CustomDecoration(this,DividerItemDecoration.VERTICAL, R.drawable.inset_recyclerview_divider,0);
        soundListView.addItemDecoration(decoration);
    }
    @Override
    public void onPausePlay(){
        // Maps each trigger orientation to a title string; any other value, including the default
        // -1, logs a warning and leaves the title as the layout set it.
        if (triggerOrientation == TRIGGER_ENTER) {
            titleView.setTitle(getString(R.string.alarm_enter));
        } else if (triggerOrientation== TRIGGER_LEAVE) {
            titleView.setTitle(getString(R.string.alarm_leave));
        } else if (triggerOrientation == TRIGGER_A_TO_B) {
            titleView.setTitle(getString(R.string.alarm_a2b));
        } else if (triggerOrientation == TRIGGER_B_TO_A) {
            titleView.setTitle(getString(R.string.alarm_b2a));
        } else if (triggerOrientation == TRIGGER_SOUND) {
            titleView.setTitle(getString(R.string.setting_alarm_sound));
        } else {
            Logger.warn(tag, String.format("initSkyConfigUI: invalid trigger orientation:%s,please check!!", triggerOrientation));
        }
    }
    @Override
    public void onStartPlay(){
        // The refresher must exist before the request below, because the request's success
        // callback calls its onConfirm.
        this.propertyRefresher=new SoundPropertyRefresher();
        propertyRefresher.onInit();
        requestDeviceProperties();
    }
    @Override
    public void onStopPlay(){
        alarmSoundSwitch.setOnClickListener(this);
        // Built-in sound names come from a string array; buildSoundItems turns each name's
        // position in the array into the value that is sent to the device.
        String[]valueArray=getResources().getStringArray(R.array.alarm_sound_list);
        List<AlarmSoundItem>coreList=buildSoundItems(valueArray);
        soundAdapter=new AlarmSoundAdapter(coreList);
        soundListView.setAdapter(soundAdapter);
        soundAdapter.setListener(this);
    }
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Reloads the custom voices after a RESULT_OK from the add screen. It passes false, so the
        // check for a deleted selected voice is skipped on this reload.
        super.onActivityResult(activity, requestCode, resultCode, data);
        Logger.info(tag,"requestCode:"+requestCode+", resultCode:"+resultCode);
        //更新自定义列表数据
        if(requestCode==this.requestCode && resultCode==RESULT_OK){
            Logger.info(tag,"onActivityResult, request selected voice");
            loadCustomSoundList(false);
        }
    }

    @Override
    public void onClick(View view) {
        // The negated checked state is passed as originStatus: a checked switch sends enable 1 and
        // an unchecked switch sends enable 0.
        int viewId=view.getId();
        if(viewId==R.id.view_alarm_sound_switch){
            boolean switchStatus=alarmSoundSwitch.isChecked();
            changeSwitchStatus(!switchStatus);
        }else{
            Logger.warn(tag,"onClick: unHandle click event,please check!");
        }
    }

    @Override
    public void onValueClick(View view, int position, AlarmSoundItem item) {
        // A click on the row that is already selected does nothing. Otherwise the row is marked
        // selected before the device answers, and changeAlarmType reselects the old type if the
        // write fails.
        if(view.isSelected()){
            Logger.info(tag,"position is selected:"+position);
        }else{
            soundAdapter.setSelectedKey(item.getKey());
            applyAlarmValue(item.getValue());
        }
    }

    @Override
    public void onDeviceClick(View view, int position, AlarmSoundItem item) {
        Logger.info(tag,"onCustomItemClick:"+position);
        if(view.isSelected()){
            Logger.info(tag,"position is selected:"+position);
            return;
        }
        // Playable devices receive the voice entry directly and also play the voice locally. Other
        // devices ask the gateway to select the voice by id, and the voice info it returns is then
        // sent the same way.
        if(deviceInfo.isPlayable()){
            //下发自定义语音给设备，同时播放本地缓存的语音文件，没有缓存则先下载
            setCustomVoice(item.getDevice());
            // The cache file is named after the voice id with a .pcm suffix, and downloadVoiceFile
            // saves to the same path. For example, id v7 gives record/v7.pcm under the external
            // cache, so a voice that was downloaded once plays from cache on later clicks.
            String path=getVoiceFilePath(item.getDevice().getId()+".pcm");
            File file=new File(path);
            if(file.exists()){
                AudioPlayer.getInstance().play(path,null);
            }else{
                downloadVoiceFile(path,item.getDevice().getFileUrl());
            }
        }else{
            //通过接口按语音id选择
            selectVoiceById(item.getDevice().getId());
        }
    }

    @Override
    public void onDeviceLongClick(View clickView, int position, AlarmSoundItem item) {
        // Rename and delete are offered only on playable devices. The row's selected state is
        // captured here so that the menu can refuse to delete the voice in use.
        if(deviceInfo.isPlayable()){
            showItemMenu(clickView,item,clickView.isSelected());
        }
    }

    @Override
    public void onAddClick() {
        // The result returns to onActivityResult under the same requestCode, and that triggers a
        // reload of the custom list.
        CustomAlarmSoundActivity.startForResult(this,deviceInfo,requestCode);
    }
    //发送属性给设备
    private void changeSwitchStatus(boolean originStatus){
        // Each branch reads the config for alarmType from the device state, sets its enable flag,
        // and sends it. On failure it flips that flag back and toggles the switch back.
        // originStatus true writes 0 and hides the list on success; false writes 1 and shows it.
        loadingView.setVisibility(View.VISIBLE);
        // Only the flag for the current direction changes; for any orientation other than A_TO_B
        // or B_TO_A the config is sent unchanged.
        if(alarmType==AlarmTypeItem.VG_LINE_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectInfo config=properties.getVgLineDetect().getValue();
            if(triggerOrientation == TRIGGER_A_TO_B){
                config.setAToBSwitch(originStatus?0:1);
            }else if(triggerOrientation== TRIGGER_B_TO_A){
                config.setBToASwitch(originStatus?0:1);
            }
            ((DetectConfigSender) iotDevice).setVGLineDetect(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeSwitchStatus:"+response);
                    // The loading view is hidden before the result is checked, so it disappears
                    // for both outcomes.
                    loadingView.setVisibility(View.INVISIBLE);
                    // Success requires both the success flag and code 200; anything else is
                    // treated as a failure.
                    if(response.isSuccess() && response.getCode()==200){
                        //调用成功，把对应切换按钮的效果展示出来
                        soundListView.setVisibility(originStatus?View.GONE:View.VISIBLE);
                    }else{
                        if(triggerOrientation == TRIGGER_A_TO_B){
                            // Flipping the current value undoes the write above; a flag that was
                            // set to 0 goes back to 1.
                            config.setAToBSwitch(config.getAToBSwitch()==1?0:1);
                        }else if(triggerOrientation== TRIGGER_B_TO_A){
                            config.setBToASwitch(config.getBToASwitch()==1?0:1);
                        }
                        //发送属性给设备失败，把按钮开启和关闭的状态重新切换回原状态，同时给toast提示消息
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }else if(alarmType==AlarmTypeItem.RECT_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            IntrusionDetectConfig config=properties.getVgRectDetect().getValue();
            // The rectangle config has separate enter and leave flags; other orientations send it
            // unchanged.
            if(triggerOrientation == TRIGGER_ENTER){
                if(originStatus){
                    config.setEnterAlarmEnable(0);
                }else{
                    config.setEnterAlarmEnable(1);
                }
            }else if(triggerOrientation== TRIGGER_LEAVE){
                if(originStatus){
                    config.setLeaveAlarmEnable(0);
                }else{
                    config.setLeaveAlarmEnable(1);
                }
            }
            ((DetectConfigSender) iotDevice).setVGRectDetect(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeSwitchStatus:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        //调用成功，把对应切换按钮的效果展示出来
                        soundListView.setVisibility(originStatus?View.GONE:View.VISIBLE);
                    }else{
                        if(triggerOrientation == TRIGGER_ENTER){
                            if(originStatus){
                                config.setEnterAlarmEnable(1);
                            }else{
                                config.setEnterAlarmEnable(0);
                            }
                        }else if(triggerOrientation== TRIGGER_LEAVE){
                            if(originStatus){
                                config.setLeaveAlarmEnable(1);
                            }else{
                                config.setLeaveAlarmEnable(0);
                            }
                        }
                        //发送属性给设备失败，把按钮开启和关闭的状态重新切换回原状态，同时给toast提示消息
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }else if(alarmType==AlarmTypeItem.HUMAN_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectHumanConfig config=properties.getHumanDetect().getValue();
            config.getAlarmEnable();
            config.setAlarmEnable(originStatus?0:1);
            ((DetectConfigSender) iotDevice).setDetectHumanConfig(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeSwitchStatus:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        //调用成功，把对应切换按钮的效果展示出来
                        soundListView.setVisibility(originStatus?View.GONE:View.VISIBLE);
                    }else{
                        config.setAlarmEnable(config.getAlarmEnable()==1?0:1);
                        //发送属性给设备失败，把按钮开启和关闭的状态重新切换回原状态，同时给toast提示消息
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }else if(alarmType==AlarmTypeItem.MOTION_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectMotionConfig config=properties.getMotionDetect().getValue();
            config.setAlarmEnable(originStatus?0:1);
            ((DetectConfigSender) iotDevice).setDetectMotionConfig(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeSwitchStatus:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        //调用成功，把对应切换按钮的效果展示出来
                        soundListView.setVisibility(originStatus?View.GONE:View.VISIBLE);
                    }else{
                        config.setAlarmEnable(config.getAlarmEnable()==1?0:1);
                        //发送属性给设备失败，把按钮开启和关闭的状态重新切换回原状态，同时给toast提示消息
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }else if(alarmType==AlarmTypeItem.PET_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectPetConfig config=properties.getPetDetect().getValue();
            config.setAlarmEnable(originStatus?0:1);
            ((DetectConfigSender) iotDevice).setPetDetect(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeSwitchStatus:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        //调用成功，把对应切换按钮的效果展示出来
                        soundListView.setVisibility(originStatus?View.GONE:View.VISIBLE);
                    }else{
                        config.setAlarmEnable(config.getAlarmEnable()==1?0:1);
                        //发送属性给设备失败，把按钮开启和关闭的状态重新切换回原状态，同时给toast提示消息
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }else if(alarmType==AlarmTypeItem.VEHICLE_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            // The vehicle config has the same DetectPetConfig type as the pet config, but it is
            // read from and sent to its own vehicle property.
            DetectPetConfig config=properties.getVehicleDetect().getValue();
            config.setAlarmEnable(originStatus?0:1);
            ((DetectConfigSender) iotDevice).setVehicleDetect(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeSwitchStatus:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        //调用成功，把对应切换按钮的效果展示出来
                        soundListView.setVisibility(originStatus?View.GONE:View.VISIBLE);
                    }else{
                        config.setAlarmEnable(config.getAlarmEnable()==1?0:1);
                        //发送属性给设备失败，把按钮开启和关闭的状态重新切换回原状态，同时给toast提示消息
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }else if(alarmType==AlarmTypeItem.BLOCK_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            // Block detection reads the occlusion property, typed as DeviceLightConfig, and sends
            // it through setOcclusionDetect.
            DeviceLightConfig config=properties.getOcclusionDetect().getValue();
            config.setAlarmEnable(originStatus?0:1);
            ((DetectConfigSender) iotDevice).setOcclusionDetect(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeSwitchStatus:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        //调用成功，把对应切换按钮的效果展示出来
                        soundListView.setVisibility(originStatus?View.GONE:View.VISIBLE);
                    }else{
                        config.setAlarmEnable(config.getAlarmEnable()==1?0:1);
                        //发送属性给设备失败，把按钮开启和关闭的状态重新切换回原状态，同时给toast提示消息
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }
    private void showItemMenu(View clickView,AlarmSoundItem itemData,boolean isSelected){
        if (soundMenuPopup == null) {
            View menuView = LayoutInflater.from(this).inflate(R.layout.popup_window_custom_alarm_sound_menu, null);
            int width=getResources().getDimensionPixelSize(R.dimen.lazydimen_300);
            int height=getResources().getDimensionPixelSize(R.dimen.lazydimen_340);
            soundMenuPopup = new PopupWindow(menuView, width, height);
            // 点击外部消失
            soundMenuPopup.setOutsideTouchable(true);
            soundMenuPopup.setFocusable(false);
            // 设置为透明色PopupWindow的背景
            soundMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            addAliasView = menuView.findViewById(R.id.view_add_alias);
            deleteView = menuView.findViewById(R.id.view_delete);
        }
        // 弹窗消失时恢复条目背景
        soundMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clickView.setBackgroundResource(R.drawable.transparent);
            }
        });
        addAliasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundMenuPopup.dismiss();
                showRenameDialog(itemData);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A voice that is currently selected is never deleted from here; the user only
                // sees a hint.
                if(isSelected){
                    showHintDialog(getString(R.string.selected_not_allow_delete));
                }else{
                    deleteCustomSound(itemData);
                }
                soundMenuPopup.dismiss();
            }
        });
        int[] location = computePopupLocation(clickView);
        // The pressed background stays while the menu is shown, and the dismiss listener above
        // restores it.
        clickView.setBackgroundResource(R.drawable.camera_setting_shape_press);
        soundMenuPopup.showAtLocation(clickView, Gravity.NO_GRAVITY, location[0], location[1]);
    }
    /**
     * 计算popup的show的坐标位置,调整popup的位置
     */
    private int[] computePopupLocation(View pop) {
        // x is half the gap between the item width and lazydimen_210 and does not use location[0].
        // y is the item's bottom in window coordinates minus lazydimen_15. Example: an item with
        // top 400 px and height 150 px, with lazydimen_15 at 45 px, gives y = 505. An item 1080 px
        // wide with lazydimen_210 at 630 px gives x = 225.
        int[] location = new int[2];
        pop.getLocationInWindow(location);
        int xOff = (pop.getWidth() -
                getResources().getDimensionPixelSize(R.dimen.lazydimen_210)) / 2;
        int yOff = location[1] + pop.getHeight() -
                getResources().getDimensionPixelSize(R.dimen.lazydimen_15);
        Logger.debug(tag, "location[1]: " + location[1] + ", addDevicesView.getHeight: " + pop.getHeight());
        return new int[]{xOff, yOff};
    }
    private void deleteCustomSound(AlarmSoundItem item){
        loadingView.setVisibility(View.VISIBLE);
        // Deletes the voice on the server by id. Both callbacks run on the main thread and return
        // early once the activity is destroyed, because they touch views.
        addDisposable(RetrofitProvider.getAppGatewayApi().deleteVoice(item.getDevice().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    if(isDestroyed()){
                        return;
                    };
                    loadingView.setVisibility(View.GONE);
                    if(baseResponse.isSuccess() && baseResponse.getCode()==200){
                        //更新列表
                        soundAdapter.removeItem(item);
                        // Removing a voice can drop the count below ten, so the add entry may need
                        // to come back.
                        refreshAddButton();
                    }else{
                        ToastUtils.show(getString(R.string.delete_failed));
                    }
                },throwable -> {
                    Logger.error(tag,"deleteCustomAlarmSound error:"+throwable);
                    if(isDestroyed()){
                        return;
                    };
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(getString(R.string.delete_failed));
                }));
    }
    private void applyAlarmValue(int val){
        // Two writes whose answers are not ordered: changeAlarmType sends the built-in type with
        // no voice, and endCustomVoice then disables any custom voice of this type.
        changeAlarmType(val,null);
        endCustomVoice();
    }
    /**
     * A built-in sound ends this type's custom voice: its slot is sent with an empty id, disabled
     * (the camera would otherwise go on playing the voice). A sensitivity or schedule write keeps it.
     */
    private void endCustomVoice(){
        // Nothing is sent when the device reports no custom voice slot for this type name.
        if(!isCustomSoundSupported()){
            return;
        }
        JsonObject item=new JsonObject();
        // Every field except type is blank and enable is 0. The array holds only this entry, in
        // the same shape that setCustomVoice sends.
        item.addProperty("type", getAlarmTypeName(alarmType,triggerOrientation));
        item.addProperty("name", "");
        item.addProperty("id", "");
        item.addProperty("file_name", "");
        item.addProperty("md5", "");
        item.addProperty("enable", 0);
        JsonArray voiceArray=new JsonArray();
        voiceArray.add(item);
        JsonObject result=new JsonObject();
        result.addProperty("url_header", "");
        result.add("voice", voiceArray);
        ((DeviceProperties)iotDevice).setCustomVoice(result.toString(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(tag, "end custom voice:" + response);
                // The loading view is left to changeAlarmType's callback; this callback only shows
                // a toast on failure, and only while the activity is alive.
                if(!isDestroyed() && !(response.isSuccess() && response.getCode()==200)){
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        });
    }
    /**
     * Each branch saves the old type, writes val into the config and sends it. On failure it
     * restores the old type and reselects it through the fixed path, which ignores custom voices.
     * Example: old type 0, the user picks 2, the write fails, so the config goes back to 0 and key
     * "0" is selected. The only caller here passes a null voice.
     */
    private void changeAlarmType(int val, AlarmVoiceInfo voice){
        loadingView.setVisibility(View.VISIBLE);
        if(alarmType==AlarmTypeItem.RECT_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            IntrusionDetectConfig config= properties.getVgRectDetect().getValue();
            // Both old values are saved so that either direction can be restored; any other
            // orientation changes nothing but still sends the config.
            int lastEnterAlarmType=config.getEnterAlarmType();
            int lastLeaveAlarmType=config.getLeaveAlarmType();
            if(TRIGGER_ENTER==triggerOrientation) {//设置入侵警戒类型
                config.setEnterAlarmType(val);
            }else if(TRIGGER_LEAVE==triggerOrientation){//设置离开警戒类型
                config.setLeaveAlarmType(val);
            }
            HumanDetectVoice humanDetectVoice=voice!=null?new HumanDetectVoice(voice):null;
            ((DetectConfigSender)iotDevice).setVGRectDetect(config, humanDetectVoice,new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeAlarmType response:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        return;
                    }
                    //恢复旧的属性
                    if(TRIGGER_ENTER==triggerOrientation) {//设置入侵警戒类型
                        config.setEnterAlarmType(lastEnterAlarmType);
                    }else if(TRIGGER_LEAVE==triggerOrientation){//设置离开警戒类型
                        config.setLeaveAlarmType(lastLeaveAlarmType);
                    }
                    //恢复选中的列表UI
                    refreshSelectedSoundUi(TRIGGER_LEAVE==triggerOrientation?lastLeaveAlarmType:lastEnterAlarmType);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }else if(alarmType==AlarmTypeItem.VG_LINE_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectInfo config= properties.getVgLineDetect().getValue();
            int lastAlarmType;
            // Every orientation other than A_TO_B is treated here as B_TO_A.
            if(TRIGGER_A_TO_B==triggerOrientation) {//A到B
                lastAlarmType=config.getAToBType();
                config.setAToBType(val);
            }else {//设置B到A触发类型
                lastAlarmType=config.getBToAType();
                config.setBToAType(val);
            }
            HumanDetectVoice humanDetectVoice=voice!=null?new HumanDetectVoice(voice):null;
            ((DetectConfigSender)iotDevice).setVGLineDetect(config, humanDetectVoice,new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeAlarmType response:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        return;
                    }
                    //恢复旧的属性
                    if(TRIGGER_A_TO_B==triggerOrientation) {
                        config.setAToBType(lastAlarmType);
                    }else {
                        config.setBToAType(lastAlarmType);
                    }
                    //恢复选中的列表UI
                    refreshSelectedSoundUi(lastAlarmType);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }else if(alarmType==AlarmTypeItem.HUMAN_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectHumanConfig config= properties.getHumanDetect().getValue();
            int lastAlarmType=config.getAlarmType();
            config.setAlarmType(val);
            HumanDetectVoice humanDetectVoice=voice!=null?new HumanDetectVoice(voice):null;
            ((DetectConfigSender)iotDevice).setDetectHumanConfig(config,humanDetectVoice,new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeAlarmType response:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        return;
                    }
                    //恢复旧的属性
                    config.setAlarmType(lastAlarmType);
                    //恢复选中的列表UI
                    refreshSelectedSoundUi(lastAlarmType);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }else if(alarmType==AlarmTypeItem.MOTION_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectMotionConfig config= properties.getMotionDetect().getValue();
            int lastAlarmType=config.getAlarmType();
            config.setAlarmType(val);
            HumanDetectVoice humanDetectVoice=voice!=null?new HumanDetectVoice(voice):null;
            ((DetectConfigSender)iotDevice).setDetectMotionConfig(config,humanDetectVoice,new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeAlarmType response:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        return;
                    }
                    //恢复旧的属性
                    config.setAlarmType(lastAlarmType);
                    //恢复选中的列表UI
                    refreshSelectedSoundUi(lastAlarmType);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }else if(alarmType==AlarmTypeItem.PET_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectPetConfig config= properties.getPetDetect().getValue();
            int lastAlarmType=config.getAlarmType();
            config.setAlarmType(val);
            HumanDetectVoice humanDetectVoice=voice!=null?new HumanDetectVoice(voice):null;
            ((DetectConfigSender)iotDevice).setPetDetect(config,humanDetectVoice,new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeAlarmType response:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        return;
                    }
                    //恢复旧的属性
                    config.setAlarmType(lastAlarmType);
                    //恢复选中的列表UI
                    refreshSelectedSoundUi(lastAlarmType);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }else if(alarmType==AlarmTypeItem.VEHICLE_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DetectPetConfig config= properties.getVehicleDetect().getValue();
            int lastAlarmType=config.getAlarmType();
            config.setAlarmType(val);
            HumanDetectVoice humanDetectVoice=voice!=null?new HumanDetectVoice(voice):null;
            ((DetectConfigSender)iotDevice).setVehicleDetect(config,humanDetectVoice,new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeAlarmType response:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        return;
                    }
                    //恢复旧的属性
                    config.setAlarmType(lastAlarmType);
                    //恢复选中的列表UI
                    refreshSelectedSoundUi(lastAlarmType);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }else if(alarmType==AlarmTypeItem.BLOCK_DETECT_TYPE){
            CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
            DeviceLightConfig config= properties.getOcclusionDetect().getValue();
            int lastAlarmType=config.getAlarmType();
            config.setAlarmType(val);
            HumanDetectVoice humanDetectVoice=voice!=null?new HumanDetectVoice(voice):null;
            ((DetectConfigSender)iotDevice).setOcclusionDetect(config,humanDetectVoice,new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.debug(tag,"changeAlarmType response:"+response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if(response.isSuccess() && response.getCode()==200){
                        return;
                    }
                    //恢复旧的属性
                    config.setAlarmType(lastAlarmType);
                    //恢复选中的列表UI
                    refreshSelectedSoundUi(lastAlarmType);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            });
        }else{
            Logger.warn(tag,String.format("changeAlarmType: invalid alarmType:%s,please check!", alarmType));
        }
    }
    /**
     * Fixed variant used after a failed write: it selects the built-in type and skips the custom
     * voice check.
     */
    private void refreshSelectedSoundUi(int alarmType){
        refreshSelectedSound(alarmType,true);
    }
    /**
     * Here alarmType is a sound type value and shadows the field. When the call is not fixed, an
     * enabled custom voice for this type (status not 0) wins, and its id becomes the selected key.
     * Otherwise the type's decimal string is selected, so 3 selects key "3". A negative type
     * selects nothing.
     */
    private void refreshSelectedSound(int alarmType,boolean isFixed){
        if(!isFixed){
            AlarmVoiceValue selectedVoice=findSelectedSound((CameraProperties) deviceInfo.getDeviceState());
            Logger.info(tag,"refreshSelectedSound:"+selectedVoice);
            //判断是否是自定义的内容播放
            if(selectedVoice!=null && selectedVoice.getStatus()!=0){
                soundAdapter.setSelectedKey(selectedVoice.getId());
                return;
            }
        }
        if(alarmType>=0){
            soundAdapter.setSelectedKey(String.valueOf(alarmType));
            return;
        }
        Logger.warn(tag,"refreshSelectedSound: soundTypeIndex value is less than 0");
    }
    //从设备属性中找出当前报警类型对应的语音配置
    private AlarmVoiceValue findSelectedSound(CameraProperties properties){
        // Returns the first custom voice entry whose type equals this screen's type name. It
        // returns null when the state or its custom voice property is null, or when no entry
        // matches.
        if(properties==null || properties.getCustomedVoice()==null){
            return null;
        }
        AlarmVoiceValue[]voices=properties.getCustomedVoice().getValue();
        String typeName=getAlarmTypeName(alarmType,triggerOrientation);
        for(AlarmVoiceValue voice:voices){
            if(TextUtils.equals(voice.getType(),typeName)){
                return voice;
            }
        }
        return null;
    }
    private void requestDeviceProperties(){
        loadingView.setVisibility(View.VISIBLE);
        // Both callbacks skip all UI work once the activity has left the started state. On
        // success, propertyRefresher reads deviceInfo's state again and applies it.
        DevicePropertyManager.getInstance().requestProperties(deviceInfo, new DevicePropertyManager.PropertyCallback2(){

            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                if (!isStartedState()){
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                propertyRefresher.onConfirm();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()){
                    return;
                }
                ToastUtils.show(getString(R.string.request_fail));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }
    /**
     * 根据报警信号的类型值构造对应的默认选择选项
     */
    private List<AlarmSoundItem> buildSoundItems(String[]valueArray){
        // A non-empty array gives a title row followed by one row per name, valued by position.
        // Three names give the title plus rows valued 0, 1 and 2, and those values are what
        // changeAlarmType sends. A null or empty array gives an empty list with no title.
        List<AlarmSoundItem>coreList=new ArrayList<>();
        if(valueArray!=null && valueArray.length>0){
            AlarmSoundItem headerItem=new AlarmSoundItem();
            headerItem.setName(getString(R.string.remind_sound));
            headerItem.setType(AlarmTypeItem.SOUND_REMIND_TITLE);
            coreList.add(headerItem);
            int index=0;
            for(String key:valueArray){
                AlarmSoundItem item=new AlarmSoundItem();
                item.setName(key);
                item.setType(AlarmTypeItem.SOUND_REMIND);
                item.setValue(index++);
                coreList.add(item);
            }

        }
        return coreList;
    }
    private void showRenameDialog(AlarmSoundItem item){
        // Created once; the hint and the listener are reset on every show.
        if(renameDialog==null){
            renameDialog=new InputDialog();
            renameDialog.setRightText(getString(R.string.save),true);
            renameDialog.setLeftText(getString(R.string.cancel),false);
            renameDialog.setTitle(getString(R.string.voice_name));
        }
        renameDialog.setHintText(getString(R.string.alarm_voice_name_length_limit));
        renameDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(InputDialog dialog, String nickName) {
                dialog.dismiss();
                // Only a changed name is sent; confirming the same name only closes the dialog.
                if(!TextUtils.equals(item.getDisplayName(),nickName)){
                    modifyVoiceName(item,nickName);
                }
            }
            @Override
            public void onCancel(InputDialog dialog, String nickName) {
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(),renameDialog,"renameDialog");
    }
    private void modifyVoiceName(AlarmSoundItem item,String name){
        // Sends the id and the new name to the gateway. On success the name is set on the item's
        // voice and the list is redrawn; on error only the loading view is hidden, with no toast.
        JsonObject json=new JsonObject();
        json.addProperty("id",item.getDevice().getId());
        json.addProperty("voiceName",name);
        RequestBody body=RequestBodyFactory.create(json);
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(RetrofitProvider.getAppGatewayApi().renameVoice(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    if(isDestroyed()){
                        return;
                    };
                    loadingView.setVisibility(View.GONE);
                    if(baseResponse.isSuccess() && baseResponse.getCode()==200){
                        item.getDevice().setVoiceName(name);
                        soundAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.show(getString(R.string.rename_failed));
                    }
                },throwable -> {
                    Logger.error(tag,"modifyVoiceName error:"+throwable);
                    if(isDestroyed()){
                        return;
                    };
                    loadingView.setVisibility(View.GONE);
                }));
    }
    /**
     * Old custom rows are removed first, so a reload replaces them instead of appending. Example:
     * 9 voices give a header, 9 rows and the add entry; 10 voices give no add entry; a null or
     * empty list gives only the add entry, with no header.
     */
    public void onCustomSoundsLoaded(List<AlarmVoiceInfo> voiceList){
        if(voiceList!=null && !voiceList.isEmpty()){
            removeCustomItems();
            List<AlarmSoundItem>coreList=soundAdapter.getItems();
            AlarmSoundItem headerItem=new AlarmSoundItem();
            headerItem.setType(AlarmTypeItem.CUSTOM_HEADER);
            headerItem.setName(getString(R.string.custom_alarm_sound));
            coreList.add(headerItem);
            for(AlarmVoiceInfo voice:voiceList){
                AlarmSoundItem item=new AlarmSoundItem();
                item.setType(AlarmTypeItem.CUSTOM);
                item.setValue(1023);//自定义条目统一使用的值
                item.setDevice(voice);
                coreList.add(item);
            }
            if(voiceList.size() < MAX_CUSTOM_SOUNDS){
                AlarmSoundItem addItem=new AlarmSoundItem();
                addItem.setType(AlarmTypeItem.CUSTOM_ADD);
                coreList.add(addItem);
            }
        }else{
            removeCustomItems();
            List<AlarmSoundItem>coreList=soundAdapter.getItems();
            AlarmSoundItem addItem=new AlarmSoundItem();
            addItem.setType(AlarmTypeItem.CUSTOM_ADD);
            coreList.add(addItem);
        }

        soundAdapter.notifyDataSetChanged();
    }

    private void removeCustomItems(){
        //删除自定义条目、添加入口以及自定义列表头
        List<AlarmSoundItem>removeList=new ArrayList<>();
        List<AlarmSoundItem>coreList=soundAdapter.getItems();
        for(AlarmSoundItem item1:coreList){
            if(item1.getType()==AlarmTypeItem.CUSTOM || item1.getType()==AlarmTypeItem.CUSTOM_ADD){
                removeList.add(item1);
            }
            // CUSTOM_HEADER has the same value as SOUND_REMIND_TITLE, so the name is checked as
            // well; this keeps the built-in title row, whose name is the remind_sound string.
            if(item1.getType()==AlarmTypeItem.CUSTOM_HEADER && TextUtils.equals(item1.getDisplayName(),getString(R.string.custom_alarm_sound))){
                removeList.add(item1);
            }
        }
        if(!removeList.isEmpty()){
            coreList.removeAll(removeList);
        }
    }
    //只展示设备当前选中的自定义语音
    private void showSelectedCustomSound(CameraProperties properties){
        // Used for devices that are not playable. It adds one header and one row for the enabled
        // custom voice, with no add entry, and it does not remove custom rows added before.
        AlarmVoiceValue selectedVoice=findSelectedSound(properties);
        if(selectedVoice!=null && selectedVoice.getStatus()!=0){
            List<AlarmSoundItem>coreList=soundAdapter.getItems();
            AlarmSoundItem headerItem=new AlarmSoundItem();
            headerItem.setType(AlarmTypeItem.CUSTOM_HEADER);
            headerItem.setName(getString(R.string.custom_alarm_sound));
            coreList.add(headerItem);
            AlarmSoundItem item=new AlarmSoundItem();
            item.setType(AlarmTypeItem.CUSTOM);
            item.setDevice(new AlarmVoiceInfo(selectedVoice));
            coreList.add(item);
            soundAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Applies the device state to the screen after a successful property request. Using the alarm
     * type, plus the orientation for the rectangle and line types, it sets the switch from the
     * enable flag and the selection from the sound type, then fills the custom section.
     */
    private class SoundPropertyRefresher implements ActionCallback{

        @Override
        public void onConfirm() {
            CameraProperties properties=(CameraProperties)deviceInfo.getDeviceState();
            if(alarmType==AlarmTypeItem.RECT_DETECT_TYPE){//入侵侦测
                if(triggerOrientation==TRIGGER_ENTER) {
                    updateSwitchUi(properties.getVgRectDetect().getValue().getEnterAlarmEnable());
                    refreshSelectedSound(properties.getVgRectDetect().getValue().getEnterAlarmType(),false);
                }else if(triggerOrientation==TRIGGER_LEAVE) {
                    updateSwitchUi(properties.getVgRectDetect().getValue().getLeaveAlarmEnable());
                    refreshSelectedSound(properties.getVgRectDetect().getValue().getLeaveAlarmType(),false);
                }else{
                    // An orientation that fits neither direction only logs, and the switch and
                    // selection stay as they were.
                    Logger.warn(tag,String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                }
            }else if(alarmType==AlarmTypeItem.VG_LINE_DETECT_TYPE){//虚线计数
                if(triggerOrientation==TRIGGER_A_TO_B) {
                    updateSwitchUi(properties.getVgLineDetect().getValue().getAToBSwitch());
                    refreshSelectedSound(properties.getVgLineDetect().getValue().getAToBType(),false);
                }else if(triggerOrientation==TRIGGER_B_TO_A) {
                    updateSwitchUi(properties.getVgLineDetect().getValue().getBToASwitch());
                    refreshSelectedSound(properties.getVgLineDetect().getValue().getBToAType(),false);
                }else{
                    Logger.warn(tag,String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                }
            }else if(alarmType==AlarmTypeItem.HUMAN_DETECT_TYPE){//人形检测
                 updateSwitchUi(properties.getHumanDetect().getValue().getAlarmEnable());
                 refreshSelectedSound(properties.getHumanDetect().getValue().getAlarmType(),false);
            }else if(alarmType==AlarmTypeItem.MOTION_DETECT_TYPE){//移动侦测
                updateSwitchUi(properties.getMotionDetect().getValue().getAlarmEnable());
                refreshSelectedSound(properties.getMotionDetect().getValue().getAlarmType(),false);
            }else if(alarmType==AlarmTypeItem.BLOCK_DETECT_TYPE){//遮挡检测
                updateSwitchUi(properties.getOcclusionDetect().getValue().getAlarmEnable());
                refreshSelectedSound(properties.getOcclusionDetect().getValue().getAlarmType(),false);
            }else if(alarmType== AlarmTypeItem.PET_DETECT_TYPE){//宠物侦测
                updateSwitchUi((properties.getPetDetect().getValue().getAlarmEnable()));
                refreshSelectedSound((properties.getPetDetect().getValue().getAlarmType()),false);
            }else if(alarmType==AlarmTypeItem.VEHICLE_DETECT_TYPE){//车辆检测
                updateSwitchUi(properties.getVehicleDetect().getValue().getAlarmEnable());
                refreshSelectedSound(properties.getVehicleDetect().getValue().getAlarmType(),false);
            }else{
                Logger.warn(tag,String.format("initPropertyUI: invalid alarm type:%s, please check!!",alarmType));
            }
            // Playable devices load the full custom list with checkSelected true, so a selected
            // voice that is no longer listed triggers a hint; other devices show only the selected
            // voice.
            if(deviceInfo.isPlayable()){
                loadCustomSoundList(true);
            }else{
                showSelectedCustomSound(properties);
            }
        }

        @Override
        public void onInit() {
        }
    }
    /**
     * Runs the download synchronously on the io scheduler and saves the body to filePath. The
     * result is true only when the HTTP call succeeds and FileSaver reports success, and only then
     * is the file played. An empty url does nothing, and errors are only logged.
     */
    private void downloadVoiceFile(String filePath,String url){
        if(TextUtils.isEmpty(url)){
            Logger.info(tag,"file download url is empty");
            return;
        }
        addDisposable(Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            Response<ResponseBody> response=RetrofitProvider.getObsApi().downloadFile(url).execute();
            boolean isSuccess=response.isSuccessful();
            if(!isSuccess){
                Logger.warn(tag,"download failed:"+response);
                emitter.onSuccess(false);
            }else{
                boolean result=FileSaver.save(response.body(),filePath);
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result->{
                    Logger.info(tag,"download result:"+result);
                    if(result){
                        AudioPlayer.getInstance().play(filePath,null);
                    }

                },throwable -> {
                    Logger.error(tag,"download error:"+throwable);
                }));

    }
    /**
     * Does nothing unless the device has a custom voice slot for this type, and only playable
     * devices fetch the list; for other devices the reload from onActivityResult has no effect.
     */
    private void loadCustomSoundList(boolean checkSelected){
        if(!isCustomSoundSupported()){//需要判断某类型是否支持自定义
            Logger.info(tag,"this version not support set custom alarm sound");
            return;
        }
        if(deviceInfo.isPlayable()){
            addDisposable(RetrofitProvider.getAppGatewayApi().getVoiceList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(listResp -> {
                        Logger.info(tag,"listResp:"+listResp);
                        if(listResp.isSuccess() && listResp.getCode()==200){
                            onCustomSoundsLoaded(listResp.getVoiceInfoList());
                            if(checkSelected){//判断当前选择的语音是否被删除
                                checkSelectedSoundDeleted();
                            }
                        }else{
                            ToastUtils.show(getString(R.string.request_fail));
                        }
                    },throwable -> {
                        Logger.info(tag,"getSelectedVoice error:"+throwable);
                        ToastUtils.show(getString(R.string.request_fail));
                    }));
        }

    }
    /**
     * Joins the record cache folder and the file name, so v7.pcm lands in record under the
     * external cache.
     */
    private String getVoiceFilePath(String fileName){
        return getVoiceCacheDir()+"/"+fileName;
    }
    //判断当前选择的语音是否被删除
    private void checkSelectedSoundDeleted(){
        // Reads the device's entry for this type again and shows a hint when its voice id no
        // longer appears in the freshly loaded list.
        AlarmVoiceValue selectVoice=findSelectedSound((CameraProperties) deviceInfo.getDeviceState());
        Logger.info(tag,"refreshSelectedSound:"+selectVoice);
        //选中的自定义语音已不在列表中时提示用户
        if(!isSoundListed(selectVoice)){
            showHintDialog(getString(R.string.selected_custom_alarm_sound_deleted));
        }
    }
    private boolean isSoundListed(AlarmVoiceValue selectedVoice){
        // A null entry, or one with an empty id such as the slot cleared by endCustomVoice, counts
        // as listed, and so does an empty list. Otherwise the id must match the voice id of some
        // row.
        if(selectedVoice==null  || TextUtils.isEmpty(selectedVoice.getId())){//原生给定的无需管
            return true;
        }
        List<AlarmSoundItem>coreList=soundAdapter.getItems();
        if(coreList==null || coreList.isEmpty()){//列表为空时视为存在
            return true;
        }
        for(AlarmSoundItem item:coreList){
            if(item!=null && item.getDevice()!=null && TextUtils.equals(selectedVoice.getId(),item.getDevice().getId())){
                return true;
            }
        }
        return false;
    }
    private String getVoiceCacheDir(){
        // Uses the record folder in the app's external cache and creates it on demand; null is
        // returned when it still does not exist after mkdirs.
        File file=new File(App.getInstance().getExternalCacheDir(),"record");
        if (!file.exists()) file.mkdirs();
        return file.exists()?file.getAbsolutePath():null;
    }
    private void showHintDialog(String hint){
        // A new dialog is created on each call; its single confirm button closes it.
        SingleButtonDialog dialog=new SingleButtonDialog();
        dialog.setHint(hint)
                .setGravity(Gravity.CENTER)
                .setButton(getString(R.string.confirm),true);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onClick(SingleButtonDialog dialog1) {
                dialog1.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(),"alarmSoundHintDialog");
    }
    private void updateSwitchUi(int alarmSwitch){
        // 1 checks the switch and shows the list, 0 unchecks it and hides the list, and any other
        // value leaves both unchanged.
        if(alarmSwitch==0){
            alarmSoundSwitch.setChecked(false);
            soundListView.setVisibility(View.GONE);
        }else if(alarmSwitch==1){
            alarmSoundSwitch.setChecked(true);
            soundListView.setVisibility(View.VISIBLE);
        }else{
            Logger.warn(tag,"refreshSwitchStatusUI: invalid param enable:"+alarmSwitch);
        }
    }

    /**
     * 返回报警类型和触发方向对应的语音类型标识
     */
    public static String getAlarmTypeName(int alarmType,int orientation){
        // These names must equal the type field of the device's custom voice entries:
        // findSelectedSound and isCustomSoundSupported compare against them, and setCustomVoice
        // and endCustomVoice send them. The line and rectangle types map every orientation other
        // than A_TO_B or ENTER to their second name, and an unknown type falls back to HD.
        String val="HD";
        switch(alarmType){
            case AlarmTypeItem.HUMAN_DETECT_TYPE:
                val="HD";
                break;
            case AlarmTypeItem.VG_LINE_DETECT_TYPE:
                if(TRIGGER_A_TO_B==orientation){
                    val="VGL";
                }else{
                    val="VGLO";
                }
                break;
            case AlarmTypeItem.RECT_DETECT_TYPE:
                if(TRIGGER_ENTER==orientation){
                    val="VGR";
                }else{
                    val="VGRO";
                }
                break;
            case AlarmTypeItem.MOTION_DETECT_TYPE:
                val="MD";
                break;
            case AlarmTypeItem.BLOCK_DETECT_TYPE:
                val="OD";
                break;
            case AlarmTypeItem.PET_DETECT_TYPE:
                val="PET";
                break;
            case AlarmTypeItem.VEHICLE_DETECT_TYPE:
                val="CAR";
                break;
        }
        return val;
    }
    private void startSoundRefresh(String id){
        // An older task is cancelled and dropped before the new one is created.
        if(refreshTask != null){
            Logger.debug(tag, "cancel old refresh task");
            refreshTask.cancel();
            refreshTask = null;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The task gets the device id, alarm type, voice id and orientation. onRefresh(true)
        // selects the voice id, onFinish hides the loading view and shows a toast when its flag is
        // false, and onError only hides the loading view.
        refreshTask = new SoundRefreshTask(iotDevice.getDeviceId(), alarmType, id, triggerOrientation
                , new SoundRefreshTask.RefreshCallback() {
            @Override
            public void onRefresh(boolean needRefresh) {
                Logger.info(tag,"refresh:"+needRefresh);
                if(needRefresh){//表示更新成功
                    soundAdapter.setSelectedKey(id);
                    soundAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(boolean needRefresh) {
                Logger.info(tag,"onFinish:");
                 loadingView.setVisibility(View.GONE);
                 if(!needRefresh){
                     ToastUtils.show(getString(R.string.setting_failed));
                 }
            }

            @Override
            public void onError(String exception) {
                Logger.info(tag,"onError:"+exception);
                loadingView.setVisibility(View.GONE);
            }
        });
        refreshTask.start();
    }

    /**
     * 下发自定义报警语音给设备，成功后刷新选中状态。
     */
    private void setCustomVoice(AlarmVoiceInfo voice){
        loadingView.setVisibility(View.VISIBLE);
        JsonObject result=new JsonObject();
        String fileUrl=voice.getFileUrl();
        // The URL is split just after VOICE_PATH: x/IPC/voice/a1.pcm gives url_header x/IPC/voice/
        // and file_name a1.pcm. Without the marker the header is empty and the whole URL is used
        // as the file name.
        int index=fileUrl.indexOf(VOICE_PATH);
        String filePath;
        String urlHeader="";
        if(index >= 0){
            // 10 is the length of VOICE_PATH, so this number has to change whenever that constant
            // does.
            index+=10;
            urlHeader=fileUrl.substring(0,index);
            filePath=fileUrl.substring(index);
        }else{
            filePath=fileUrl;
        }
        result.addProperty("url_header", urlHeader);
        JsonArray voiceArray=new JsonArray();
        // One voice entry for this screen's type with enable 1; endCustomVoice sends the same
        // shape with blank fields and enable 0.
        JsonObject item=new JsonObject();
        item.addProperty("type", getAlarmTypeName(alarmType,triggerOrientation));
        item.addProperty("name", voice.getVoiceName());
        item.addProperty("id", voice.getId());
        item.addProperty("file_name", filePath);
        item.addProperty("md5", voice.getMd5());
        item.addProperty("enable", 1);
        voiceArray.add(item);
        result.add("voice",voiceArray);
        Logger.info(tag,"result:"+result.toString());
        //下发属性给设备
        ((DeviceProperties)iotDevice).setCustomVoice(result.toString(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(tag, "setCustomedVoice response:" + response);
                if(isDestroyed()){
                    return;
                };
                // The loading view is hidden here and, on success, shown again at once by
                // startSoundRefresh, which keeps it until the task finishes or fails.
                loadingView.setVisibility(View.GONE);
                if(response.isSuccess() && response.getCode()==200){
                    startSoundRefresh(voice.getId());
                }else{
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        });
    }
    private void selectVoiceById(String voiceId){
        loadingView.setVisibility(View.VISIBLE);
        // The gateway selects the voice for this device and returns its info, which goes on to
        // setCustomVoice. The loading view stays visible along that path, and on failure the
        // server's message is shown.
        addDisposable(RetrofitProvider.getAppGatewayApi().selectVoice(voiceId, deviceInfo.getDeviceIotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if(isDestroyed()){
                        return;
                    }
                    Logger.info(tag,"selectVoiceById:"+resp);
                    if(resp.isSuccess() && resp.getCode()==200){
                        setCustomVoice(resp.getData());
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(resp.getMessage());
                },throwable -> {
                    if(isDestroyed()){
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.show(getString(R.string.setting_failed));
                }));
    }
    private boolean isCustomSoundSupported(){
        CameraProperties properties=(CameraProperties) deviceInfo.getDeviceState();
        // The same search as findSelectedSound, reduced to a yes or no; a missing state or
        // property counts as no support.
        if(properties==null || properties.getCustomedVoice()==null){
            return false;
        }
        AlarmVoiceValue[]voices=properties.getCustomedVoice().getValue();
        String alarmTypeName=getAlarmTypeName(alarmType,triggerOrientation);
        for(AlarmVoiceValue voice:voices){
            if(TextUtils.equals(voice.getType(),alarmTypeName)){
                return true;
            }
        }
        return false;
    }
    /**
     * 刷新添加警报按钮状态
     */
    private void refreshAddButton(){
        // Counts the custom rows and looks for the add entry only in the last row, where
        // onCustomSoundsLoaded and this method put it. Example: after a delete takes 10 voices
        // down to 9, the add entry is appended; at 10 or more, an existing add entry is removed.
        List<AlarmSoundItem>coreList=soundAdapter.getItems();
        if(coreList==null || coreList.isEmpty()){
            Logger.info(tag,"refreshAddBottom, list is empty");
            return;
        }
        int count=0;
        boolean hasAdd=false;
        for(AlarmSoundItem item:coreList){
            if(item.getType()==AlarmTypeItem.CUSTOM){
                count+=1;
            }
        }
        AlarmSoundItem addItem=coreList.get(coreList.size()-1);
        if(addItem!=null && addItem.getType()==AlarmTypeItem.CUSTOM_ADD){
            hasAdd=true;
        }
        if(count>=MAX_CUSTOM_SOUNDS){//超过界限，remove掉add按钮
            if(hasAdd){
                coreList.remove(addItem);
            }
        }else{//没有超过界限，判断是否已经添加
            if(!hasAdd){
                AlarmSoundItem item=new AlarmSoundItem();
                item.setType(AlarmTypeItem.CUSTOM_ADD);
                coreList.add(item);
            }
        }
        soundAdapter.notifyDataSetChanged();
    }
    /**
     * Two unrelated groups of constants: detection types 0 to 6, compared with alarmType, and row
     * types set on list items. Row type values overlap with detection values and with each other,
     * since SOUND_REMIND_TITLE and CUSTOM_HEADER are both 1, so only values from the same group
     * can be compared.
     */
    private static class AlarmTypeItem{
        public static final int MOTION_DETECT_TYPE=0;//移动侦测
        public static final int HUMAN_DETECT_TYPE=1;//人形侦测
        public static final int RECT_DETECT_TYPE=2;//矩形区域侦测
        public static final int VG_LINE_DETECT_TYPE=3;//虚拟线侦测
        public static final int BLOCK_DETECT_TYPE =4;//遮挡检测
        public static final int PET_DETECT_TYPE=5;//宠物侦测
        public static final int VEHICLE_DETECT_TYPE=6;//车辆侦测

        public static final int SOUND_REMIND_TITLE=1;//报警音标题
        public static final int SOUND_REMIND=2;//报警音枚举内容

        public static final int CUSTOM_HEADER=1;//自定义内容标题
        public static final int CUSTOM=3;//自定义语音
        public static final int CUSTOM_ADD=4;//自定义音频的添加入口

    }
}
