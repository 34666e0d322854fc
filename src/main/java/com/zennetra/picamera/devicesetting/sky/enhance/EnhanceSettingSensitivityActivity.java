/*
 * Lets the user set a low, medium or high sensitivity for one alarm type and sends it to the
 * device. getData looks up the CameraInfo by iot id, builds the device and requests capacity. Only
 * a true result binds a SensitivityClickHandler, which attaches listeners and marks the stored
 * level. A click maps its item to level 1, 2 or 3, and setDetectionLevel routes it by alarm type
 * to one apply method. That method edits the type's cached config in place, derives a threshold
 * from the level and sends it, then either marks the level again or restores the old level. Views
 * are found in onSeekEnd and must exist before loadingView or the items are used.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.DeviceLightConfig;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.BaseDevice2;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Screen for choosing low, medium or high sensitivity for one alarm type. The alarm type picks
 * which config in CameraProperties is read and written: 0 motion, 1 human, 2 VgRect, 3 VgLine, 4
 * occlusion, 5 pet, 6 DetectPetConfig. refreshLevel and setDetectionLevel must keep this same
 * mapping.
 */
public class EnhanceSettingSensitivityActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = EnhanceSettingSensitivityActivity.class.getSimpleName();
    private CameraInfo cameraInfo;
    /**
     * Built by IotDeviceFactory in getData; every apply method casts it to DetectConfigSender,
     * relying on the instanceof check in setDetectionLevel.
     */
    private BaseDevice2 device;

    private LoadingView loadingView;
    /**
     * Chooses both the config read by refreshLevel and the apply method used by setDetectionLevel;
     * -1 when the intent lacks the extra.
     */
    private int alarmType;
    private CheckSettingItemView2 highView;
    private CheckSettingItemView2 mediumView;
    private CheckSettingItemView2 lowView;

    /**
     * Null until the capacity request succeeds; without it the level items have no listeners.
     */
    private SensitivityClickHandler clickHandler = null;

    /**
     * Only the iot id and alarm type travel in the intent; the started screen looks the CameraInfo
     * up again in the device store.
     */
    public static void start(Context context, CameraInfo cameraInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingSensitivityActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    private SensitivityClickHandler createHandler(IotDevice device) {
        return new SensitivityClickHandler(device);
    }

    /**
     * onInit wires the three items to this listener and onConfirm marks the stored level;
     * bindDevice calls them in that order.
     */
    private class SensitivityClickHandler implements ActionCallback, View.OnClickListener {
        private IotDevice device;

        public SensitivityClickHandler(IotDevice device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {
            refreshLevel();
        }

        @Override
        public void onInit(){
            highView.setOnClickListener(this);
            mediumView.setOnClickListener(this);
            lowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Starts at 0 but is always replaced or the method returns, so level 0 is never sent
            // from a click.
            int level = 0;

            // High, medium and low map to levels 3, 2 and 1; an unknown id returns before any
            // send.
            if(id == R.id.view_sensitivity_level_high) {
                level = 3;
            } else if(id == R.id.view_sensitivity_level_medium) {
                level = 2;
            } else if(id == R.id.view_sensitivity_level_low) {
                level = 1;
            } else {
                return;
            }
            setDetectionLevel(level);
        }

        /**
         * Reads the level from the config chosen by alarmType and marks the matching item. For
         * example, alarmType 4 with a stored level of 2 marks the medium item. An alarm type
         * outside 0 to 6 leaves the level at -1, so the error is logged and no item is marked.
         */
        private void refreshLevel() {
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            CheckSettingItemView2 itemView;
            int sensitivityLevel = -1;

            if (alarmType == 1) {
                sensitivityLevel = cameraProperties.getHumanDetect().getValue().getLevel();
            } else if (alarmType == 0) {
                sensitivityLevel = cameraProperties.getMotionDetect().getValue().getLevel();
            } else if (alarmType == 3) {
                sensitivityLevel = cameraProperties.getVgLineDetect().getValue().getLevel();
            } else if (alarmType == 2) {
                sensitivityLevel = cameraProperties.getVgRectDetect().getValue().getLevel();
            } else if(alarmType == 4){
                sensitivityLevel = cameraProperties.getOcclusionDetect().getValue().getLevel();
            } else if (alarmType == 5) {
                sensitivityLevel = cameraProperties.getPetDetect().getValue().getLevel();
            } else if (alarmType == 6) {
                sensitivityLevel = cameraProperties.getVehicleDetect().getValue().getLevel();
            }
            Logger.debug(TAG, "refreshSensitivity: sensitivityLevel = "+sensitivityLevel);
            // Level 0 or a value above 3 falls to the default branch as well, so a config holding
            // such a value shows no selection.
            switch (sensitivityLevel) {

                case 3:
                    itemView = highView;
                    break;
                case 2:
                    itemView = mediumView;
                    break;
                case 1:
                    itemView = lowView;
                    break;
                default:
                    Logger.error(TAG, String.format("refreshSensitivity: invalid sensitivity level: %s, please check!", sensitivityLevel));
                    return;
            }
            itemView.setSelected(true);
        }

        /**
         * Precondition: the device is a DetectConfigSender, checked in setDetectionLevel. The
         * cached human config is changed before sending, so it already holds the new level and
         * threshold while the request is pending.
         */
        protected void applyHumanSensitivity(int level) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final DetectHumanConfig config = cameraProperties.getHumanDetect().getValue();
            // Saved so the level can be put back if the device rejects the change.
            int oldLevel = config.getLevel();
            config.setLevel(level);
            // map the level to the detection threshold
            config.setThresh(level == 3 ? 100 : (level == 2 ? 50 : 1));

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingSensitivityActivity.this.device;
            detectConfigSender.setDetectHumanConfig(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both the flag and code 200; anything else restores the saved
                    // level and shows a failure toast.
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshLevel();
                    } else {
                        config.setLevel(oldLevel);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Used for alarmType 0: edits the motion config in place and sends it through
         * setDetectMotionConfig, with the same rollback as the other apply methods.
         */
        protected void applyMotionSensitivity(int level) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final DetectMotionConfig config = cameraProperties.getMotionDetect().getValue();
            int oldLevel = config.getLevel();
            config.setLevel(level);
            // Level 3 gives 100 and level 2 gives 50; any other level, which from a click can only
            // be 1, gives 1.
            config.setThresh(level == 3 ? 100 : (level == 2 ? 50 : 1));

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingSensitivityActivity.this.device;
            detectConfigSender.setDetectMotionConfig(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    // On success the level is read back from the same cached config, so the item
                    // matching the new level is marked.
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshLevel();
                    } else {
                        config.setLevel(oldLevel);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Used for alarmType 3: edits the VgLine config and sends it through setVGLineDetect, with
         * the same in-place edit and rollback as the other apply methods.
         */
        protected void applyThresholdSensitivity(int level) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final DetectInfo config = cameraProperties.getVgLineDetect().getValue();
            int oldLevel = config.getLevel();
            config.setLevel(level);
            config.setThresh(level == 3 ? 100 : (level == 2 ? 50 : 1));

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingSensitivityActivity.this.device;
            detectConfigSender.setVGLineDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshLevel();
                    } else {
                        config.setLevel(oldLevel);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Used for alarmType 2: edits the VgRect config and sends it through setVGRectDetect; for
         * example, level 3 stores threshold 100 before the send.
         */
        protected void applyBaseSensitivity(int level) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final IntrusionDetectConfig config = cameraProperties.getVgRectDetect().getValue();
            int oldLevel = config.getLevel();
            config.setLevel(level);
            config.setThresh(level == 3 ? 100 : (level == 2 ? 50 : 1));

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingSensitivityActivity.this.device;
            detectConfigSender.setVGRectDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshLevel();
                    } else {
                        config.setLevel(oldLevel);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Used for alarmType 4: edits the occlusion config and sends it through
         * setOcclusionDetect, following the same level and threshold mapping.
         */
        protected void applyOptionSensitivity(int level) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final DeviceLightConfig config = cameraProperties.getOcclusionDetect().getValue();
            int oldLevel = config.getLevel();
            config.setLevel(level);
            config.setThresh(level == 3 ? 100 : (level == 2 ? 50 : 1));

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingSensitivityActivity.this.device;
            detectConfigSender.setOcclusionDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshLevel();
                    } else {
                        config.setLevel(oldLevel);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }
        /**
         * Used for alarmType 5: edits the cached pet config and sends it through setPetDetect, the
         * same call the pet type screen uses for the detect type.
         */
        protected void applyPersonSensitivity(int level) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final DetectPetConfig config = cameraProperties.getPetDetect().getValue();
            int oldLevel = config.getLevel();
            config.setLevel(level);
            config.setThresh(level == 3 ? 100 : (level == 2 ? 50 : 1));

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingSensitivityActivity.this.device;
            detectConfigSender.setPetDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshLevel();
                    } else {
                        config.setLevel(oldLevel);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }
        /**
         * Used for alarmType 6: edits the vehicle config, typed as DetectPetConfig, and sends it
         * through setVehicleDetect; here the threshold is written with setThreshold rather than
         * setThresh.
         */
        protected void applyLevelConfig(int level) {
            loadingView.setVisibility(View.VISIBLE);
            CameraProperties cameraProperties = (CameraProperties) cameraInfo.getDeviceState();
            final DetectPetConfig config = cameraProperties.getVehicleDetect().getValue();
            int oldLevel = config.getLevel();
            config.setLevel(level);
            config.setThreshold(level == 3 ? 100 : (level == 2 ? 50 : 1));

            DetectConfigSender detectConfigSender = (DetectConfigSender) EnhanceSettingSensitivityActivity.this.device;
            detectConfigSender.setVehicleDetect(config, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse result) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (result.isSuccess() && result.getCode() == 200) {
                        refreshLevel();
                    } else {
                        config.setLevel(oldLevel);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }


        /**
         * The instanceof check guards the DetectConfigSender casts in every apply method. A device
         * that fails it, or an alarm type outside 0 to 6 such as the default -1, only logs and
         * changes nothing, so the loading view is never shown for it.
         */
        protected void setDetectionLevel(int sensitivityLevel) {
            boolean isSkyworthSsc335 = EnhanceSettingSensitivityActivity.this.device instanceof DetectConfigSender;
            if (isSkyworthSsc335) {
                if (alarmType == 1) {
                    applyHumanSensitivity(sensitivityLevel);

                } else if (alarmType == 2) {
                    applyBaseSensitivity(sensitivityLevel);

                } else if (alarmType == 3) {
                    applyThresholdSensitivity(sensitivityLevel);

                } else if (alarmType == 0) {
                    applyMotionSensitivity(sensitivityLevel);
                }else if(alarmType == 4){
                    applyOptionSensitivity(sensitivityLevel);
                }else if (alarmType == 5) {
                    applyPersonSensitivity(sensitivityLevel);
                } else if (alarmType == 6) {
                    applyLevelConfig(sensitivityLevel);
                }else {
                    Logger.error(TAG, String.format("setDetectionLevel: invalid alarmType:%s,please check!", alarmType));
                }
            } else {
                Logger.warn(TAG, "setDetectionLevel() device not skyworth SSC335");
            }
        }
    }

    /**
     * Listeners are attached first, then the stored level is marked, then the loading view is
     * hidden.
     */
    private void bindDevice(IotDevice device) {
        clickHandler = createHandler(device);
        clickHandler.onInit();
        clickHandler.onConfirm();

        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        loadingView.setVisibility(View.VISIBLE);
        // The capacity query runs on the io scheduler, and its result is handled on the main
        // thread so the views can be touched.
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ret) throws Exception {
                        if (!ret) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // If the activity is destroyed, the result is dropped without
                        // binding or hiding the loading view. A failure has already been logged
                        // above.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (ret) {
                            // Binds with the IotDevice held by cameraInfo; writes still go through
                            // the factory-built device field.
                            bindDevice((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            // The handler stays unbound after a failed request, so the items
                            // remain without listeners and no level can be changed.
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void onPausePlay() {
        // do nothing
    }

    @Override
    public void onStopPlay() {
        // do nothing
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() == null) {
            return;
        }
        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        // -1 when missing, which both refreshLevel and setDetectionLevel reject with an error log.
        alarmType = intent.getIntExtra("extra_alarm_type", -1);
        // The looked-up CameraInfo holds the CameraProperties whose configs this screen reads and
        // edits in place.
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        device = (BaseDevice2) IotDeviceFactory.createDevice(cameraInfo);

        // Only onStartPlay has any effect; it shows loadingView, so onSeekEnd must already have
        // found the views.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // Looks up the item and loading views that the click handler and the capacity callback
        // use.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        highView = findViewById(R.id.view_sensitivity_level_high);
        mediumView = findViewById(R.id.view_sensitivity_level_medium);
        lowView = findViewById(R.id.view_sensitivity_level_low);
        loadingView = findViewById(R.id.view_loading);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_sensitivity);
        // getData begins the capacity request at once, so the layout must be set before it.
        getData();
    }
}
