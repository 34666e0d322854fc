/*
 * Screen that lets the user turn the alarm light on or off and pick how long it stays lit, for one
 * kind of detection on a camera chosen by an integer alarm type. The device's IoT id and the alarm
 * type come from the launching intent. The device's CameraProperties hold one config object per
 * detection kind, and every branch reads that object, edits it in place and sends it through the
 * controller cast to DetectConfigSender. Each response callback hides the loading view and, on
 * failure, rolls the config and views back and shows a toast. On resume, StateRefresher copies the
 * stored config back into the switch and duration row, and the player-event callbacks serve as
 * setup steps called from getData and initUI.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.DeviceLightConfig;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import java.net.HttpURLConnection;

/**
 * getData and initUI call its PlayerEventListener methods as setup steps. OnClickListener serves
 * the switch and duration rows, and OnTimeSelectedListener receives the duration dialog's choice.
 */
public class SettingAlarmLightActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener, AlarmLightTimeDialog.OnTimeSelectedListener {
    private String tag = SettingAlarmLightActivity.class.getSimpleName();

    /**
     * Selects which config every branch uses: 0 getMotionDetect, 1 getHumanDetect, 2
     * getVgRectDetect, 3 getVgLineDetect, 4 getOcclusionDetect, 5 getPetDetect, 6
     * getVehicleDetect. It is -1 when the intent lacks the extra, and -1 matches no branch.
     */
    private int alarmType;
    /**
     * Looked up in getData from the app's device store. Its getDeviceState() is cast to
     * CameraProperties everywhere, so the state must be of that type.
     */
    private CameraInfo device;
    private TurnOnOffSettingItemView2 switchView;
    private CommonSettingItemView2 durationView;
    /**
     * Made visible when a request starts; the response callback hides it again.
     */
    private LoadingView loadingView = null;

    /**
     * Created from device by IotDeviceFactory in getData. Each send casts it to
     * DetectConfigSender, so a controller of another type throws ClassCastException at the first
     * change.
     */
    private IotDevice controller = null;
    /**
     * Null until onStartPlay runs from getData; onResume checks for null before refreshing.
     */
    private StateRefresher syncCallback;
    /**
     * Last known light duration in seconds. StateRefresher fills it, a dialog choice sets it, a
     * failed send restores it, and it preselects the dialog. It stays 0 until the state is read.
     */
    private int whiteLightDuration = 0;

    /**
     * Passes only the device's IoT id, not the CameraInfo, so getData must find the device again
     * in the store. The extra keys here must match the ones read in getData.
     */
    public static void start(Context context, CameraInfo camera, int alarmType) {
        Intent intent = new Intent(context, SettingAlarmLightActivity.class);
        intent.putExtra("extra_iot_id", camera.getDeviceIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Each branch saves the old duration, writes the new one into the config object taken from the
     * device state, and sends the whole object. The object is edited in place, so the device state
     * already holds the new value while the request is pending. Example: change 30 to 60 and the
     * reply fails; the object, whiteLightDuration and the label all return to 30. Types 4 and 3
     * store the value as whiteLightDuration, and the others store it as duration.
     */
    private void applyWhiteLightDuration(final int seconds) {
        // Shown before the send; the response callback of whichever branch runs hides it.
        loadingView.setVisibility(View.VISIBLE);
        // Type 4 keeps its duration in DeviceLightConfig.whiteLightDuration and is sent with
        // setOcclusionDetect.
        if (alarmType == 4) {
            final DeviceLightConfig lightConfig = ((CameraProperties) device.getDeviceState()).getOcclusionDetect().getValue();
            // Captured before the write so the callback can restore it. It is effectively final,
            // so the anonymous callback may read it.
            int original = lightConfig.getWhiteLightDuration();
            lightConfig.setWhiteLightDuration(seconds);
            ((DetectConfigSender) controller).setOcclusionDetect(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    // Every response is logged, whether it succeeded or not.
                    Logger.i(tag, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    // The change stands only if the response reports success and its code is
                    // exactly 200. Either check failing triggers the rollback.
                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        // Rollback restores the config object, the cached field and the label
                        // together, so all three agree again.
                        lightConfig.setWhiteLightDuration(original);
                        whiteLightDuration = original;
                        refreshDurationUI(original);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 0) {
            final DetectMotionConfig lightConfig = ((CameraProperties) device.getDeviceState()).getMotionDetect().getValue();
            int original = lightConfig.getDuration();
            lightConfig.setDuration(seconds);
            ((DetectConfigSender) controller).setDetectMotionConfig(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setDuration(original);
                        whiteLightDuration = original;
                        refreshDurationUI(original);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 2) {
            final IntrusionDetectConfig rectConfig = ((CameraProperties) device.getDeviceState()).getVgRectDetect().getValue();
            int original = rectConfig.getDuration();
            rectConfig.setDuration(seconds);
            ((DetectConfigSender) controller).setVGRectDetect(rectConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        rectConfig.setDuration(original);
                        whiteLightDuration = original;
                        refreshDurationUI(original);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 3) {
            final DetectInfo vgCrossDetect = ((CameraProperties) device.getDeviceState()).getVgLineDetect().getValue();
            int original = vgCrossDetect.getWhiteLightDuration();
            vgCrossDetect.setWhiteLightDuration(seconds);
            ((DetectConfigSender) controller).setVGLineDetect(vgCrossDetect, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        vgCrossDetect.setWhiteLightDuration(original);
                        whiteLightDuration = original;
                        refreshDurationUI(original);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 1) {
            final DetectHumanConfig lightConfig = ((CameraProperties) device.getDeviceState()).getHumanDetect().getValue();
            int original = lightConfig.getDuration();
            lightConfig.setDuration(seconds);
            ((DetectConfigSender) controller).setDetectHumanConfig(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setDuration(original);
                        whiteLightDuration = original;
                        refreshDurationUI(original);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 5) {
            final DetectPetConfig lightConfig = ((CameraProperties) device.getDeviceState()).getPetDetect().getValue();
            int original = lightConfig.getDuration();
            lightConfig.setDuration(seconds);
            ((DetectConfigSender) controller).setPetDetect(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setDuration(original);
                        whiteLightDuration = original;
                        refreshDurationUI(original);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 6) {
            // Type 6 holds a DetectPetConfig but is sent through setVehicleDetect. Type 5 is the
            // one that uses DetectPetConfig and setPetDetect.
            final DetectPetConfig lightConfig = ((CameraProperties) device.getDeviceState()).getVehicleDetect().getValue();
            int original = lightConfig.getDuration();
            lightConfig.setDuration(seconds);
            ((DetectConfigSender) controller).setVehicleDetect(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeWhiteLightDuration:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setDuration(original);
                        whiteLightDuration = original;
                        refreshDurationUI(original);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Writes the light flag as 0 when the argument is true and as 1 when it is false, then sends
     * the config. onClick passes !switchView.isChecked(), so if the switch reads checked the
     * argument is false and 1 is written. On success the duration row is hidden for true and shown
     * for false. On failure the flag is flipped back and the switch view is toggled.
     */
    private void applySwitchStatus(final boolean originalOn) {
        loadingView.setVisibility(View.VISIBLE);
        // Types 4, 3 and 5 store the flag in switchEnable; types 0, 1, 2 and 6 use whiteLight.
        // StateRefresher reads the same field for each type, so both places must change together.
        if (alarmType == 4) {
            final DeviceLightConfig lightConfig = ((CameraProperties) device.getDeviceState()).getOcclusionDetect().getValue();
            lightConfig.setSwitchEnable(originalOn ? 0 : 1);
            ((DetectConfigSender) controller).setOcclusionDetect(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        // Flips 1 to 0 and anything else to 1. Since the write above produced only
                        // 0 or 1, this returns the flag to the opposite of what was sent.
                        lightConfig.setSwitchEnable(lightConfig.getSwitchEnable() == 1 ? 0 : 1);
                        // Toggles relative to what the switch shows at reply time, not to a saved
                        // value.
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else
                        durationView.setVisibility(originalOn ? View.GONE : View.VISIBLE);
                }
            });
        } else if (alarmType == 0) {
            // Type 0 toggles the whiteLight field of DetectMotionConfig.
            final DetectMotionConfig lightConfig = ((CameraProperties) device.getDeviceState()).getMotionDetect().getValue();
            lightConfig.setWhiteLight(originalOn ? 0 : 1);
            ((DetectConfigSender) controller).setDetectMotionConfig(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setWhiteLight(lightConfig.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else
                        durationView.setVisibility(originalOn ? View.GONE : View.VISIBLE);
                }
            });
        } else if (alarmType == 2) {
            // Type 2 toggles whiteLight on the IntrusionDetectConfig.
            final IntrusionDetectConfig config = ((CameraProperties) device.getDeviceState()).getVgRectDetect().getValue();
            config.setWhiteLight(originalOn ? 0 : 1);
            ((DetectConfigSender) controller).setVGRectDetect(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        config.setWhiteLight(config.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else
                        durationView.setVisibility(originalOn ? View.GONE : View.VISIBLE);
                }
            });
        } else if (alarmType == 3) {
            // Type 3 toggles switchEnable on the DetectInfo.
            final DetectInfo config = ((CameraProperties) device.getDeviceState()).getVgLineDetect().getValue();
            config.setSwitchEnable(originalOn ? 0 : 1);
            ((DetectConfigSender) controller).setVGLineDetect(config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        config.setSwitchEnable(config.getSwitchEnable() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else
                        durationView.setVisibility(originalOn ? View.GONE : View.VISIBLE);
                }
            });
        } else if (alarmType == 1) {
            // Type 1 toggles whiteLight on the DetectHumanConfig.
            final DetectHumanConfig lightConfig = ((CameraProperties) device.getDeviceState()).getHumanDetect().getValue();
            lightConfig.setWhiteLight(originalOn ? 0 : 1);
            ((DetectConfigSender) controller).setDetectHumanConfig(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setWhiteLight(lightConfig.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else
                        durationView.setVisibility(originalOn ? View.GONE : View.VISIBLE);
                }
            });
        } else if (alarmType == 5) {
            // Type 5 toggles switchEnable on the pet config.
            final DetectPetConfig lightConfig = ((CameraProperties) device.getDeviceState()).getPetDetect().getValue();
            lightConfig.setSwitchEnable(originalOn ? 0 : 1);
            ((DetectConfigSender) controller).setPetDetect(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setSwitchEnable(lightConfig.getSwitchEnable() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else
                        durationView.setVisibility(originalOn ? View.GONE : View.VISIBLE);
                }
            });
        } else if (alarmType == 6) {
            // Type 6 reads getVehicleDetect and, unlike type 5, toggles the whiteLight field of
            // its DetectPetConfig.
            final DetectPetConfig lightConfig = ((CameraProperties) device.getDeviceState()).getVehicleDetect().getValue();
            lightConfig.setWhiteLight(originalOn ? 0 : 1);
            ((DetectConfigSender) controller).setVehicleDetect(lightConfig, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(tag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);

                    if (!response.isSuccess()
                            || response.getCode() != HttpURLConnection.HTTP_OK) {
                        lightConfig.setWhiteLight(lightConfig.getWhiteLight() == 1 ? 0 : 1);
                        switchView.setChecked(!switchView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    } else
                        durationView.setVisibility(originalOn ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Sets the row's text only for positive values; for example, 45 gives
     * R.string.light_delay_second formatted with 45. Zero or a negative value keeps the previous
     * text and only logs, so a rollback to 0 leaves the label showing the rejected value.
     */
    private void refreshDurationUI(int seconds) {
        if (seconds > 0)
            durationView.setOptionText(getString(R.string.light_delay_second, seconds));
        else
            Logger.d(tag, "refreshDurationUI: uninitialized whiteLightDuration value is 0");
    }

    /**
     * Maps the flag onto both views: 0 unchecks the switch and hides the duration row, and 1
     * checks it and shows the row. Any other value, such as 2, only logs and leaves both views as
     * they were.
     */
    private void refreshSwitchStatusUI(int whiteLightEnable) {
        if (whiteLightEnable == 0) {
            switchView.setChecked(false);
            durationView.setVisibility(View.GONE);
        } else if (whiteLightEnable == 1) {
            switchView.setChecked(true);
            durationView.setVisibility(View.VISIBLE);
        } else {
            Logger.d(tag, "refreshSwitchStatusUI: invalid param whiteLightEnable:" + whiteLightEnable);
        }
    }

    @Override
    public void onStartPlay() {
        // Creates the refresher that onResume uses to copy device state into the views. onInit
        // does nothing here.
        syncCallback = new StateRefresher();
        syncCallback.onInit();
    }

    @Override
    public void onPausePlay() {
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
    }

    /**
     * Called from initUI to bind the three views and make this activity the click listener for the
     * switch and duration rows. Every apply and refresh method uses these fields, so this must run
     * before any of them.
     */
    @Override
    public void onStopPlay() {
        switchView = (TurnOnOffSettingItemView2) findViewById(R.id.view_flash_switch);
        durationView = (CommonSettingItemView2) findViewById(R.id.view_flash_time);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        switchView.setOnClickListener(this);
        durationView.setOnClickListener(this);
    }

    /**
     * Updates the cache and label before sending; applyWhiteLightDuration restores both if the
     * device rejects the value.
     */
    @Override
    public void onTimeSelected(int seconds) {
        whiteLightDuration = seconds;
        refreshDurationUI(seconds);
        applyWhiteLightDuration(seconds);
    }

    /**
     * Reads the IoT id and alarm type from the launch intent, resolves the device and its
     * controller, and then runs the setup callbacks.
     */
    @Override
    protected void getData() {
        super.getData();

        if (getIntent() != null) {
            Intent intent = getIntent();
            String deviceId = intent.getStringExtra("extra_iot_id");
            // Defaults to -1, which no branch handles. A launch without the extra therefore sends
            // nothing, and the refresher shows the switch off.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            Logger.i(tag, "iotId: " + deviceId);

            // The device must be resolved before createDevice and before the refresher, since both
            // use it.
            device = App.getInstance().getDeviceStore().getDeviceById(deviceId);
            controller = IotDeviceFactory.createDevice(device);

            // onPausePlay and onSeekEnd have empty bodies. onStartPlay must come after device and
            // alarmType are set, because the refresher it builds reads both.
            onPausePlay();
            onSeekEnd();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // onStopPlay binds the views and listeners; onSeekStart has an empty body.
        onStopPlay();
        onSeekStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onStopPlay calls findViewById, or the view fields would be
        // null.
        setContentView(R.layout.activity_camera_setting_alarm_flash);

        getData();
    }

    /**
     * Dispatches by view id. The switch passes the inverse of its current checked state to
     * applySwitchStatus, and the duration row opens the time dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_flash_switch:
                applySwitchStatus(!switchView.isChecked());
                break;

            case R.id.view_flash_time:
                // Preselects the cached duration (0 if the state has not been read yet) and
                // registers this activity as the dialog's listener, which feeds onTimeSelected.
                AlarmLightTimeDialog dialog = new AlarmLightTimeDialog(this);
                dialog.setSelectedTime(whiteLightDuration);
                dialog.setListener(this);
                dialog.show();
                break;

            // Only the two rows get this listener in onStopPlay, so any other id just logs here.
            default:
                Logger.d(tag, "onClick: unHandle click event,please check.");
        }
    }

    /**
     * Re-reads the device state on every resume, so returning to this screen shows the current
     * stored switch flag and duration.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (syncCallback != null)
            syncCallback.onConfirm();
    }

    /**
     * Copies the light flag and duration for the current alarmType out of the device state into
     * whiteLightDuration and the two views. onInit has an empty body.
     */
    private class StateRefresher implements ActionCallback {
        @Override
        public void onConfirm() {
            // Stays 0 when alarmType matches no branch, which shows the switch off and hides the
            // duration row.
            int whiteLightEnable = 0;
            // Reads the same config objects that the apply methods edit in place, so a change
            // still awaiting its reply already shows here.
            final CameraProperties deviceState = (CameraProperties) device.getDeviceState();

            // 实时更新夜灯限时时长
            if (alarmType == 4) {
                final DeviceLightConfig lightConfig = deviceState.getOcclusionDetect().getValue();

                // Type 4 reads switchEnable and whiteLightDuration, the same fields its apply
                // branches write.
                whiteLightEnable = lightConfig.getSwitchEnable();
                whiteLightDuration = lightConfig.getWhiteLightDuration();
            } else if (alarmType == 2) {
                final IntrusionDetectConfig config = deviceState.getVgRectDetect().getValue();

                whiteLightEnable = config.getWhiteLight();
                whiteLightDuration = config.getDuration();
            } else if (alarmType == 3) {
                final DetectInfo config = deviceState.getVgLineDetect().getValue();

                whiteLightEnable = config.getSwitchEnable();
                whiteLightDuration = config.getWhiteLightDuration();
            } else if (alarmType == 0) {

                final DetectMotionConfig lightConfig = deviceState.getMotionDetect().getValue();

                whiteLightEnable = lightConfig.getWhiteLight();
                whiteLightDuration = lightConfig.getDuration();
            } else if (alarmType == 1) {
                final DetectHumanConfig lightConfig = deviceState.getHumanDetect().getValue();

                whiteLightEnable = lightConfig.getWhiteLight();
                whiteLightDuration = lightConfig.getDuration();
            } else if (alarmType == 5) {
                final DetectPetConfig lightConfig = deviceState.getPetDetect().getValue();

                // Type 5 reads switchEnable, while type 6 below reads whiteLight, even though both
                // hold a DetectPetConfig.
                whiteLightEnable = lightConfig.getSwitchEnable();
                whiteLightDuration = lightConfig.getDuration();
            } else if (alarmType == 6) {
                final DetectPetConfig lightConfig = deviceState.getVehicleDetect().getValue();

                whiteLightEnable = lightConfig.getWhiteLight();
                whiteLightDuration = lightConfig.getDuration();
            }

            // 更新夜灯开关状态
            refreshSwitchStatusUI(whiteLightEnable);

            // Runs after the switch refresh; a duration of 0 leaves the label unchanged and only
            // logs.
            refreshDurationUI(whiteLightDuration);
        }

        @Override
        public void onInit() {

        }
    }
}
