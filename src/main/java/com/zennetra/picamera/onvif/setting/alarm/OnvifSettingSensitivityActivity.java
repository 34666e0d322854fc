/*
 * Lets the user choose a low, medium or high sensitivity for one of the camera's alarm detectors
 * and sends that choice to the device. The start method puts the device and the alarm settings
 * into the intent as JSON. getData decodes the settings and the alarm type, and onResume calls
 * refreshSensitivity to select the item that matches the stored level. A click selects an item at
 * once, and setDetectionLevel then routes by alarmType to a per-detector setter. That setter edits
 * the shared alarmSettingInfo in place, builds a command from the edited block and sends it; on a
 * false result or an error it restores the old level and refreshes the items.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.functions.Consumer;

public class OnvifSettingSensitivityActivity extends OnvifBaseActivity implements View.OnClickListener
{
    private static final String logTag=OnvifSettingSensitivityActivity.class.getSimpleName();
    // alarm types: 0 motion, 1 person, 2 region, 3 tripwire, 4 video shelter
    private int alarmType;
    /**
     * Decoded from the intent in getData and shared by refreshSensitivity and every setter. The
     * setters change it before the request is sent and restore its level on failure, so it holds
     * the level the screen should show.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * The layout's three level items; clicks on each are routed through onClick.
     */
    private CheckSettingItemView2 highLevelItem,mediumLevelItem,lowLevelItem;
    private LoadingView loadingView;

    /**
     * Both objects travel as JSON strings that getData decodes with JsonUtils. type must be one of
     * the alarmType codes 0 to 4; otherwise later clicks are only logged and nothing is sent.
     */
    public static void start(Context context, OnvifDevice onvifDevice, AlarmSettingInfo info,int type) {
        Intent intent = new Intent(context, OnvifSettingSensitivityActivity.class);
        intent.putExtra("extra_data_key",JsonUtils.getInstance().toJson(onvifDevice));
        intent.putExtra("extra_data_key_2",JsonUtils.getInstance().toJson(info));
        intent.putExtra("extra_alarm_type",type);
        context.startActivity(intent);
    }

    /**
     * Maps the stored level of the detector chosen by alarmType to an item: 1 selects low, 2
     * medium and 3 high.
     */
    private void refreshSensitivity(){
        if(alarmSettingInfo==null) {
            Logger.d(logTag,"refreshSensitivity: alarmSettingInfo is null.");
            return;
        }
        // Stays -1 when alarmType matches none of the five codes, so no item gets selected.
        int detectionLevel = -1;
        if (alarmType == 1) {
            detectionLevel = alarmSettingInfo.getHumanDetectResp().getSensitivityLevel();
        }
        else if (alarmType == 0) {
            detectionLevel = alarmSettingInfo.getMotionDetectResp().getSensitivityLevel();
        }
        else if (alarmType == 2) {
            detectionLevel = alarmSettingInfo.getVgRectDetectResp().getSensitivityLevel();
        }
        else if (alarmType == 3) {
            detectionLevel = alarmSettingInfo.getVgLineDetectResp().getSensitivityLevel();
        }
        else if (alarmType == 4) {
            detectionLevel = alarmSettingInfo.getShelterDetectResp().getSensitivityLevel();
        }

        // Sets only the matching item as selected, and any level outside 1 to 3 selects nothing.
        // The other items are not cleared here.
        if(detectionLevel==1) lowLevelItem.setSelected(true);
        else if(detectionLevel==2) mediumLevelItem.setSelected(true);
        else if(detectionLevel==3) highLevelItem.setSelected(true);
    }

    @Override
    protected void getData() {
        super.getData();
        if(getIntent()==null) return;
        // Defaults to -1 when the extra is missing, which setDetectionLevel treats as invalid and
        // only logs.
        alarmType=getIntent().getIntExtra("extra_alarm_type",-1);
        String jsonConfig=getIntent().getStringExtra("extra_data_key_2");
        // If this yields null, refreshSensitivity and every setter log and return early instead of
        // using it.
        alarmSettingInfo=(AlarmSettingInfo)JsonUtils.getInstance().fromJson(jsonConfig);
        // Uses loadingView, so initUI must have assigned it before getData runs.
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends a new region detection level. Both the settings object and its region block must
     * exist, otherwise it only logs. The old level is kept so it can be restored if the device
     * rejects the change.
     */
    protected void setAreaDetectionLevel(int level) {
        if(alarmSettingInfo==null) {
            Logger.d(logTag,"toggleAreaDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }
        if(alarmSettingInfo.getVgRectDetectResp()==null) {
            Logger.d(logTag,"toggleAreaDetectionSwitch: alarmSettingInfo.getVgRectDetectResp() is null, cannot set new value.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int oldLevelValue=alarmSettingInfo.getVgRectDetectResp().getSensitivityLevel();
        alarmSettingInfo.getVgRectDetectResp().setSensitivityLevel(level);
        // The device value comes from the level: 3 gives 100, 2 gives 50, and 1 or any other value
        // gives 1. For example, choosing medium stores level 2 and value 50 before the command is
        // built.
        int sensitivity=1;
        if(level==3) sensitivity=100;
        else if(level==2) sensitivity=50;
        alarmSettingInfo.getVgRectDetectResp().setSensitivityValue(sensitivity);
        // The command is built from the block after it has been edited, so the request carries the
        // new level and value.
        String command = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", alarmSettingInfo.getVgRectDetectResp());
        requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // Returns once the activity is destroyed, so no view or toast is touched after
                // that.
                if(isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                if(!success) {
                    loadingView.setVisibility(View.GONE);
                    // Restores only the level; refreshSensitivity then selects the item for that
                    // old level so the screen matches the stored setting.
                    alarmSettingInfo.getVgRectDetectResp().setSensitivityLevel(oldLevelValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                    refreshSensitivity();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error takes the same rollback path as a false result: hide the loading view,
                // restore the old level, show a toast and refresh.
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                alarmSettingInfo.getVgRectDetectResp().setSensitivityLevel(oldLevelValue);
                ToastUtils.show(getString(R.string.setting_failed));
                refreshSensitivity();
            }
        });
    }

    @Override
    protected void initUI() {
        highLevelItem=(CheckSettingItemView2)findViewById(R.id.view_sensitivity_level_high);
        mediumLevelItem=(CheckSettingItemView2)findViewById(R.id.view_sensitivity_level_medium);
        lowLevelItem=(CheckSettingItemView2)findViewById(R.id.view_sensitivity_level_low);
        loadingView=(LoadingView)findViewById(R.id.view_loading);
        highLevelItem.setOnClickListener(this);
        mediumLevelItem.setOnClickListener(this);
        lowLevelItem.setOnClickListener(this);
    }

    /**
     * Same flow as setAreaDetectionLevel, but for the tripwire block and its own command name. It
     * returns early if the settings or the tripwire block are null.
     */
    protected void setCrossBorderDetectionLevel(int level) {
        if(alarmSettingInfo==null) {
            Logger.d(logTag,"toggleCrossBorderDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }
        if(alarmSettingInfo.getVgLineDetectResp()==null) {
            Logger.d(logTag,"toggleCrossBorderDetectionSwitch: alarmSettingInfo.getVgLineDetectResp() is null, cannot set new value.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int oldLevelValue=alarmSettingInfo.getVgLineDetectResp().getSensitivityLevel();
        alarmSettingInfo.getVgLineDetectResp().setSensitivityLevel(level);
        int sensitivity=1;
        if(level==3) sensitivity=100;
        else if(level==2) sensitivity=50;
        alarmSettingInfo.getVgLineDetectResp().setSensitivityValue(sensitivity);
        String command = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", alarmSettingInfo.getVgLineDetectResp());
        requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if(isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                if(!success) {
                    loadingView.setVisibility(View.GONE);
                    alarmSettingInfo.getVgLineDetectResp().setSensitivityLevel(oldLevelValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                    refreshSensitivity();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                alarmSettingInfo.getVgLineDetectResp().setSensitivityLevel(oldLevelValue);
                ToastUtils.show(getString(R.string.setting_failed));
                refreshSensitivity();
            }
        });
    }

    /**
     * Dispatches by alarmType using the codes listed at the field: 0 motion, 1 person, 2 region, 3
     * tripwire, 4 video shelter. Any other value, such as the -1 default, is logged and nothing is
     * sent.
     */
    protected void setDetectionLevel(int level) {
        if (alarmType == 1) {
            setPeopleDetectionLevel(level);
        } else if (alarmType == 2) {
            setAreaDetectionLevel(level);
        } else if (alarmType == 3) {
            setCrossBorderDetectionLevel(level);
        } else if (alarmType == 0) {
            setMotionDetectionLevel(level);
        } else if (alarmType == 4) {
            setVideoShelterLevel(level);
        } else {
            Logger.d(logTag, String.format("setDetectionLevel: invalid alarmType:%s,please check!", alarmType));
        }
    }

    /**
     * Person-detection version of the same flow. It keeps the old level, writes the new level and
     * the derived value (3 to 100, 2 to 50, else 1), sends the edited block, and restores the
     * level on failure.
     */
    protected void setPeopleDetectionLevel(int level) {
        if(alarmSettingInfo==null) {
            Logger.d(logTag,"togglePeopleDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }
        if(alarmSettingInfo.getHumanDetectResp()==null) {
            Logger.d(logTag,"togglePeopleDetectionSwitch: alarmSettingInfo.getDetectHumanConfig() is null, cannot set new value.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int oldLevelValue=alarmSettingInfo.getHumanDetectResp().getSensitivityLevel();
        alarmSettingInfo.getHumanDetectResp().setSensitivityLevel(level);
        int sensitivity=1;
        if(level==3) sensitivity=100;
        else if(level==2) sensitivity=50;
        alarmSettingInfo.getHumanDetectResp().setSensitivityValue(sensitivity);
        String command = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", alarmSettingInfo.getHumanDetectResp());
        requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if(isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                if(!success) {
                    alarmSettingInfo.getHumanDetectResp().setSensitivityLevel(oldLevelValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                    refreshSensitivity();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                alarmSettingInfo.getHumanDetectResp().setSensitivityLevel(oldLevelValue);
                ToastUtils.show(getString(R.string.setting_failed));
                refreshSensitivity();
            }
        });
    }

    /**
     * Motion-detection version of the same flow. It returns early, with a log, if the settings or
     * the motion block are null.
     */
    protected void setMotionDetectionLevel(int level) {
        if(alarmSettingInfo==null) {
            Logger.d(logTag,"toggleMotionDetectionSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }
        if(alarmSettingInfo.getMotionDetectResp()==null) {
            Logger.d(logTag,"toggleMotionDetectionSwitch: alarmSettingInfo.getDetectMotionConfig() is null, cannot set new value.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int oldLevelValue=alarmSettingInfo.getMotionDetectResp().getSensitivityLevel();
        alarmSettingInfo.getMotionDetectResp().setSensitivityLevel(level);
        int sensitivity=1;
        if(level==3) sensitivity=100;
        else if(level==2) sensitivity=50;
        alarmSettingInfo.getMotionDetectResp().setSensitivityValue(sensitivity);
        String command = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", alarmSettingInfo.getMotionDetectResp());
        requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if(isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                if(!success) {
                    alarmSettingInfo.getMotionDetectResp().setSensitivityLevel(oldLevelValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                    refreshSensitivity();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                alarmSettingInfo.getMotionDetectResp().setSensitivityLevel(oldLevelValue);
                ToastUtils.show(getString(R.string.setting_failed));
                refreshSensitivity();
            }
        });
    }

    /**
     * Video-shelter version of the same flow. It sends the edited shelter block under its own
     * command name and restores the old level on a false result or an error.
     */
    protected void setVideoShelterLevel(int level) {
        if(alarmSettingInfo==null) {
            Logger.d(logTag,"toggleVideoShelterSwitch: alarmSettingInfo is null, cannot set new value.");
            return;
        }
        if(alarmSettingInfo.getShelterDetectResp()==null) {
            Logger.d(logTag,"toggleVideoShelterSwitch: alarmSettingInfo.getShelterDetectResp() is null, cannot set new value.");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final int oldLevelValue=alarmSettingInfo.getShelterDetectResp().getSensitivityLevel();
        alarmSettingInfo.getShelterDetectResp().setSensitivityLevel(level);
        int sensitivity=1;
        if(level==3) sensitivity=100;
        else if(level==2) sensitivity=50;
        alarmSettingInfo.getShelterDetectResp().setSensitivityValue(sensitivity);
        String command = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", alarmSettingInfo.getShelterDetectResp());
        requestSuccess(onvifDevice, command, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if(isDestroyed()) return;
                loadingView.setVisibility(View.GONE);
                if(!success) {
                    loadingView.setVisibility(View.GONE);
                    alarmSettingInfo.getShelterDetectResp().setSensitivityLevel(oldLevelValue);
                    ToastUtils.show(getString(R.string.setting_failed));
                    refreshSensitivity();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                loadingView.setVisibility(View.GONE);
                alarmSettingInfo.getShelterDetectResp().setSensitivityLevel(oldLevelValue);
                ToastUtils.show(getString(R.string.setting_failed));
                refreshSensitivity();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each item is selected before the request returns, so the screen updates straight away. A
        // later failure calls refreshSensitivity to show the stored level again. The items map to
        // levels high 3, medium 2 and low 1.
        switch (view.getId())
        {
            case R.id.view_sensitivity_level_high:
                highLevelItem.setSelected(true);
                setDetectionLevel(3);
                break;
            case R.id.view_sensitivity_level_medium:
                mediumLevelItem.setSelected(true);
                setDetectionLevel(2);
                break;
            case R.id.view_sensitivity_level_low:
                lowLevelItem.setSelected(true);
                setDetectionLevel(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_sensitivity);
        // getData runs after setContentView, so the layout's views exist by the time loadingView
        // is used.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the item from the in-memory settings each time the activity resumes; it does
        // not reload them from the device.
        refreshSensitivity();
    }
}
