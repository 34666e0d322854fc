/*
 * Lets the user pick a low, medium or high sensitivity for one of six camera alarm types, and
 * keeps the three choice views in step with the value stored on the device. start passes the
 * device's IoT id and the alarm type by intent. getData resolves the CameraInfo and CommonDevice
 * from them and starts a capacity request through onStartPlay. When that request succeeds while
 * the activity is started, a SensitivityController wires the three views' clicks and reads the
 * current value for the chosen alarm type. Each read caches the reply in the camera's media config
 * and marks the matching view; each click writes a new value, then reads it back to refresh the
 * selection.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jcp.bean.CarDetectAlarmInfo;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingSensitivityActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = JSettingSensitivityActivity.class.getSimpleName();
    /**
     * Intent key for the alarm type. The IoT id travels under the literal key "extra_iot_id",
     * which start and getData must keep identical.
     */
    private static final String EXTRA_ALARM_TYPE = "extra_alarm_type";
    /**
     * The alarm type constants choose which device config is read and written. Any other value,
     * including the -1 that getData falls back to, is only logged, and nothing is read or written.
     */
    public static final int ALARM_TYPE_MOTION = 0;
    public static final int ALARM_TYPE_PEOPLE = 1;
    public static final int ALARM_TYPE_AREA = 2;
    public static final int ALARM_TYPE_CROSS_BORDER = 3;
    public static final int ALARM_TYPE_LINE_CROSS = 4;
    public static final int ALARM_TYPE_HUMAN_DISTANCE = 5;
    /**
     * Stays null until the capacity request succeeds, so the three views have no click handling
     * before then.
     */
    private SensitivityController sensitivityController = null;
    /**
     * These three views and loadingView are looked up in onSeekEnd. They must be set before the
     * capacity callback or the controller touches them.
     */
    private CheckSettingItemView2 sensitivityHighView;
    private CheckSettingItemView2 sensitivityMediumView;
    private CheckSettingItemView2 sensitivityLowView;
    private LoadingView loadingView;
    /**
     * Set once in getData from the intent and read by the controller on every read and write.
     */
    private int alarmType;
    private CameraInfo cameraInfo;
    private CommonDevice device;
    /**
     * Set when a capacity result arrives while the activity is not started, so that onStart can
     * request it again.
     */
    private boolean capacityResultMissed = false;

    /**
     * Builds a new controller on each call. initController replaces any earlier one with it.
     */
    private SensitivityController createController(IotDevice info) {
        return new SensitivityController(info);
    }

    /**
     * info must be non-null, because its IoT id is read here. alarmType is expected to be one of
     * the ALARM_TYPE constants.
     */
    public static void start(Context context, CameraInfo info, int alarmType) {
        Intent intent = new Intent(context, JSettingSensitivityActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        intent.putExtra(EXTRA_ALARM_TYPE, alarmType);
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();

        // Without an intent nothing is resolved and no capacity request is made, so the screen
        // stays without data.
        if(getIntent() == null) {
            return;
        }

        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        // A missing extra gives -1. That matches no alarm type, so later reads and writes only log
        // an error.
        alarmType = intent.getIntExtra(EXTRA_ALARM_TYPE, -1);
        // Looks the camera up in the app's device store by IoT id. Both the capacity request and
        // the device built below depend on this result.
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

        // onPausePlay and onSeekStart have empty bodies, so of these three calls only onStartPlay
        // does any work: it starts the capacity request.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // onSeekEnd does the view lookups and onStopPlay is empty, so the only effect here is to
        // fill in the view fields.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onStartPlay() {
        // The loading view stays visible until a capacity result is handled while the activity is
        // started.
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler, and its result comes back on the main thread so
        // the callback may change views.
        CapacityRequester
                .requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // A failure is logged even when the result arrives while the activity is
                        // not started.
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // When not started, the result is dropped and flagged. onStart then
                        // repeats the whole request, and the loading view stays visible meanwhile.
                        if (!isStartedState()) {
                            capacityResultMissed = true;
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        // Success builds the controller from the camera's IoT device. Failure only
                        // shows a toast and is not retried.
                        if (result) {
                            initController((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // The IDs match the cases in onClick, which turn a clicked view into a level from 1 to 3.
        sensitivityHighView = findViewById(R.id.view_sensitivity_level_high);
        sensitivityMediumView = findViewById(R.id.view_sensitivity_level_medium);
        sensitivityLowView = findViewById(R.id.view_sensitivity_level_low);

        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getData runs, because the view lookups and the capacity
        // callback depend on it.
        setContentView(R.layout.activity_jco_camera_setting_sensitivity);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the retry. If that result is missed too, the callback sets
        // the flag again and the next onStart retries once more.
        if (capacityResultMissed) {
            capacityResultMissed = false;
            onStartPlay();
        }
    }

    /**
     * Listeners are attached before the first read. The read is asynchronous, so the loading view
     * is hidden here even though the reply is still pending.
     */
    private void initController(IotDevice info) {
        sensitivityController = createController(info);
        sensitivityController.onInit();
        sensitivityController.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }


    /**
     * Reads and writes the sensitivity for the activity's alarmType through the activity's device.
     * It also turns the three choice views' clicks into levels. Every read reply goes through
     * refreshSwitchSensitivity, and every successful write is followed by a fresh read.
     */
    private class SensitivityController implements ActionCallback, View.OnClickListener {

        /**
         * Kept from construction. The device calls below go through the activity's device field.
         */
        private IotDevice info;

        public SensitivityController(IotDevice info) {
            this.info = info;
        }


        /**
         * Reads the area detection config. On failure or missing data it logs and returns, which
         * leaves the cached value and the selection unchanged. On success it stores the reply in
         * the media config first, because refreshSwitchSensitivity reads the value from there, not
         * from the response.
         */
        private void refreshAreaSensitivityLevel() {
            device.getVgRectList(new ObjectPanelCallback<JCPAreaDetectInfo>() {
                @Override
                public void onResponse(PanelObjectResponse<JCPAreaDetectInfo> response) {
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "refreshAreaSensitivityLevel: getAreaDetectInfo failure:" + response);
                        return;
                    }

                    cameraInfo.getMediaConfig().getAreaDetect().setValue(response.getData());
                    refreshSwitchSensitivity();
                }

                @Override
                public Class<JCPAreaDetectInfo> getDataClass() {
                    return JCPAreaDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Used for ALARM_TYPE_HUMAN_DISTANCE. It caches a CarDetectConfig under the car detect
         * entry, whose thresh then picks the level.
         */
        private void refreshCrossBorderSensitivityLevel() {
            device.getObjectDetect(new ObjectPanelCallback<CarDetectConfig>() {
                @Override
                public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "refreshCrossBorderSensitivityLevel: getCrossBorderDetectInfo failure:" + response);
                        return;
                    }

                    cameraInfo.getMediaConfig().getCarDetect().setValue(response.getData());
                    refreshSwitchSensitivity();
                }

                @Override
                public Class<CarDetectConfig> getDataClass() {
                    return CarDetectConfig.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Used for ALARM_TYPE_CROSS_BORDER. It reads a JCPCrossBorderDetectInfo through
         * setVgLineConfig and caches it under the cross border entry.
         */
        private void refreshLineCrossSensitivityLevel() {
            device.setVgLineConfig(new ObjectPanelCallback<JCPCrossBorderDetectInfo>() {

                @Override
                public void onResponse(PanelObjectResponse<JCPCrossBorderDetectInfo> response) {
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "refreshCrossBorderSensitivityLevel: getCrossBorderDetectInfo failure:" + response);
                        return;
                    }

                    cameraInfo.getMediaConfig().getCrossBorderDetect().setValue(response.getData());
                    refreshSwitchSensitivity();
                }

                @Override
                public Class<JCPCrossBorderDetectInfo> getDataClass() {
                    return JCPCrossBorderDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Used for ALARM_TYPE_MOTION. Its thresh decides the level once it is cached under the
         * motion detect entry.
         */
        private void refreshMotionSensitivityLevel() {
            device.getMdmbConfig(new ObjectPanelCallback<JCPMotionDetectInfo>() {

                @Override
                public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "refreshMotionSensitivityLevel: getMotionDetectInfo failure:" + response);
                        return;
                    }

                    cameraInfo.getMediaConfig().getMotionDetect().setValue(response.getData());
                    refreshSwitchSensitivity();
                }

                @Override
                public Class<JCPMotionDetectInfo> getDataClass() {
                    return JCPMotionDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Used for ALARM_TYPE_PEOPLE. The level comes from the cached config's human distance, not
         * from a thresh.
         */
        private void refreshPeopleSensitivityLevel() {
            device.getHumanDetect(new ObjectPanelCallback<JCPPeopleDetectInfo>() {

                @Override
                public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "refreshPeopleSensitivityLevel: getPeopleDetectInfo failure:" + response);
                        return;
                    }

                    cameraInfo.getMediaConfig().getHumanDetect().setValue(response.getData());
                    refreshSwitchSensitivity();
                }

                @Override
                public Class<JCPPeopleDetectInfo> getDataClass() {
                    return JCPPeopleDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Used for ALARM_TYPE_LINE_CROSS. It caches a CarDetectAlarmInfo under the car detect
         * alarm entry.
         */
        private void refreshTripwireSensitivityLevel() {
            device.getVgLineList(new ObjectPanelCallback<CarDetectAlarmInfo>() {

                @Override
                public void onResponse(PanelObjectResponse<CarDetectAlarmInfo> response) {
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "refreshCrossBorderSensitivityLevel: getCrossBorderDetectInfo failure:" + response);
                        return;
                    }

                    cameraInfo.getMediaConfig().getCarDetectAlarm().setValue(response.getData());
                    refreshSwitchSensitivity();
                }

                @Override
                public Class<CarDetectAlarmInfo> getDataClass() {
                    return CarDetectAlarmInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Dispatches the read by alarm type. The method names do not all match the constant names,
         * so any change to this mapping must be mirrored in refreshSwitchSensitivity and
         * setSensitivityLevel.
         */
        private void refreshSensitivityLevel() {
            switch (alarmType) {
                case ALARM_TYPE_MOTION:
                    refreshMotionSensitivityLevel();
                    break;
                case ALARM_TYPE_PEOPLE:
                    refreshPeopleSensitivityLevel();
                    break;
                case ALARM_TYPE_AREA:
                    refreshAreaSensitivityLevel();
                    break;
                case ALARM_TYPE_CROSS_BORDER:
                    refreshLineCrossSensitivityLevel();
                    break;
                case ALARM_TYPE_LINE_CROSS:
                    refreshTripwireSensitivityLevel();
                    break;
                case ALARM_TYPE_HUMAN_DISTANCE:
                    refreshCrossBorderSensitivityLevel();
                    break;
                default:
                    Logger.error(TAG, "refreshSensitivityLevel: invalid alarmType:" + alarmType);
                    break;
            }
        }

        private void refreshSwitchSensitivity() {
            // Stays -1 when alarmType matches no branch, which leads to the warning below with no
            // selection change.
            int sensitivity = -1;
            if (alarmType == ALARM_TYPE_PEOPLE) {
                // Reads the value cached by the read method for the same alarm type. That cache
                // must already be filled, since the read methods only call in here after storing a
                // reply.
                JCPPeopleDetectInfo humanDetectConfig = cameraInfo.getMediaConfig().getHumanDetect().getValue();
                sensitivity = humanDetectConfig.getHumanDistance();
            } else if (alarmType == ALARM_TYPE_MOTION) {
                JCPMotionDetectInfo motionDetectInfo = cameraInfo.getMediaConfig().getMotionDetect().getValue();
                sensitivity = motionDetectInfo.getThresh();
            } else if (alarmType == ALARM_TYPE_CROSS_BORDER) {
                JCPCrossBorderDetectInfo crossBorderDetectInfo = cameraInfo.getMediaConfig().getCrossBorderDetect().getValue();
                sensitivity = crossBorderDetectInfo.getThresh();
            } else if (alarmType == ALARM_TYPE_AREA) {
                JCPAreaDetectInfo areaDetectConfig = cameraInfo.getMediaConfig().getAreaDetect().getValue();
                sensitivity = areaDetectConfig.getThresh();
            } else if (alarmType == ALARM_TYPE_LINE_CROSS) {
                CarDetectAlarmInfo carDetectAlarmInfo = cameraInfo.getMediaConfig().getCarDetectAlarm().getValue();
                sensitivity = carDetectAlarmInfo.getThresh();
            }  else if (alarmType == ALARM_TYPE_HUMAN_DISTANCE) {
                CarDetectConfig carDetectConfig = cameraInfo.getMediaConfig().getCarDetect().getValue();
                sensitivity = carDetectConfig.getThresh();
            }

            // map the raw value to a level: 1 = low, 2 = medium, 3 = high
            int sensitivityLevel = -1;
            if (sensitivity > -1 && sensitivity <= 30) {
                sensitivityLevel = 1;
            } else if (sensitivity >= 70) {
                sensitivityLevel = 3;
            } else if (sensitivity > -1) {
                sensitivityLevel = 2;
            }

            Logger.debug(TAG, "refreshSwitchSensitivity: sensitivityLevel = " + sensitivityLevel);


            // Only the view for the new level is marked selected. The other two views are left as
            // they are.
            CheckSettingItemView2 view = null;

            switch (sensitivityLevel) {
                case 1: {
                    view = sensitivityLowView;
                    break;
                }
                case 2: {
                    view = sensitivityMediumView;
                    break;
                }
                case 3: {
                    view = sensitivityHighView;
                    break;
                }
                default: {
                    // An out-of-range value only logs the level and raw value and returns without
                    // touching any view.
                    Logger.warn(TAG, String.format(
                            "refreshSwitchSensitivity: invalid jco sensitivity level: %s, humanSensitivity: %s, please check!",
                            sensitivityLevel, sensitivity));
                    return;
                }
            }

            view.setSelected(true);
        }

        @Override
        public void onConfirm() {
            refreshSensitivityLevel();
        }

        /**
         * Turns a level into values the device accepts: level 1 sends thresh 1 and human distance
         * 1, level 2 sends 50 and 50, and any other level sends 100 and 100. Each write hides the
         * loading view on reply. On success it re-reads so the selection follows the device; on
         * failure it shows a toast and leaves the selection alone.
         */
        protected void setSensitivityLevel(int level) {
            loadingView.setVisibility(View.VISIBLE);
            // These starting values only survive for level 2. The other branches overwrite both.
            int thresh = 100;
            int humdist = 50;
            if (level == 1) {
                thresh = 1;
                humdist = 1;
            } else if (level == 2) {
                thresh = 50;
            } else {
                thresh = 100;
                humdist = 100;
            }

            // Each alarm type below puts only its own keys in this parameter set before sending
            // it.
            CommandParams params = new CommandParams();

            if (alarmType == ALARM_TYPE_PEOPLE) {
                // The people type sends only the human distance, never thresh.
                params.putInt("humandistance", humdist);

                // Only a reply from the device hides the loading view and, on success, triggers a
                // fresh read through refreshSensitivityLevel.
                device.setHumanDetectParams(params, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.info(TAG, String.format("onResponse() response:%s", response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public Class<JcpResult> getDataClass() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
            } else if (alarmType == ALARM_TYPE_MOTION) {
                // The motion type sends only thresh, written through setMdmbParams.
                params.putInt("thresh", thresh);

                device.setMdmbParams(params, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.info(TAG, String.format("onResponse() response:%s", response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public Class<JcpResult> getDataClass() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
            } else if (alarmType == ALARM_TYPE_CROSS_BORDER) {
                // The cross border type sends only thresh, written through setVgLineParams.
                params.putInt("thresh", thresh);

                device.setVgLineParams(params, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.info(TAG, String.format("onResponse() response:%s", response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public Class<JcpResult> getDataClass() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
            } else if (alarmType == ALARM_TYPE_AREA) {
                // The area type sends only thresh, written through setVgRectParams.
                params.putInt("thresh", thresh);

                device.setVgRectParams(params, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.info(TAG, String.format("onResponse() response:%s", response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public Class<JcpResult> getDataClass() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
            } else if (alarmType == ALARM_TYPE_LINE_CROSS) {
                // The line cross type sends only thresh, written through setVgRectFromParams.
                params.putInt("thresh", thresh);

                device.setVgRectFromParams(params, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.info(TAG, String.format("onResponse() response:%s", response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public Class<JcpResult> getDataClass() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
            } else if (alarmType == ALARM_TYPE_HUMAN_DISTANCE) {
                // Only the human distance type sends the raw level as well as thresh. For level 3
                // that is thresh 100 and level 3.
                params.putInt("thresh", thresh);
                params.putInt("level", level);

                device.setObjectDetect(params, new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        loadingView.setVisibility(View.INVISIBLE);
                        if (response.isSuccess()) {
                            Logger.info(TAG, String.format("onResponse() response:%s", response.getData() == null ? "" : response.getData().toString()));
                            refreshSensitivityLevel();
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public Class<JcpResult> getDataClass() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
            } else {
                // No request is sent and no callback will run, so the loading view shown above
                // stays visible.
                Logger.error(TAG, "setDelayTime: invalid alarmType:" + alarmType);
            }
        }

        @Override
        public void onInit() {
            // All three views share this controller as their listener, and onClick tells them
            // apart by view ID.
            sensitivityHighView.setOnClickListener(this);
            sensitivityMediumView.setOnClickListener(this);
            sensitivityLowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int level;
            // High maps to 3, medium to 2 and low to 1, matching the levels in
            // refreshSwitchSensitivity. Clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.view_sensitivity_level_high: {
                    level = 3;
                    break;
                }
                case R.id.view_sensitivity_level_low: {
                    level = 1;
                    break;
                }
                case R.id.view_sensitivity_level_medium: {
                    level = 2;
                    break;
                }
                default: {
                    return;
                }
            }
            setSensitivityLevel(level);
        }

    }
}
