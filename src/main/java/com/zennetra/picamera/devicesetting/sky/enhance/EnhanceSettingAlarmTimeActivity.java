/*
 * Edits the weekly alarm schedule of one detection feature on a camera. The launching intent
 * carries the device id and an alarm type number. getData looks the device up, builds a
 * DetectConfigSender for it and picks a TimeStrategy subclass; each subclass reads and writes one
 * detection config inside the device's CameraProperties. loadTimeStrategy reads the stored
 * schedule on an io thread and paints it into the AlarmTimeRectView on the main thread. The save
 * button hands the view's bits to the strategy, which rewrites the config's time strategy string,
 * sends it, and puts the old string back unless the device answers with success and code 200. Back
 * presses and title clicks show a prompt instead of leaving while the stored schedule counts as
 * empty.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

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
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.command.JcpUtils;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.sky.clientcommon.Logger;

/**
 * The PlayerEventListener callbacks serve only as setup hooks called from getData and initUI.
 * onStartPlay starts loading, onSeekEnd and onStopPlay wire the views, and onPausePlay and
 * onSeekStart do nothing.
 */
public class EnhanceSettingAlarmTimeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceSettingAlarmTimeActivity.class.getSimpleName();
    /**
     * Intent key for the alarm type. getData falls back to -1 when it is absent, and
     * createStrategy turns -1 into the base TimeStrategy.
     */
    private static final String EXTRA_ALARM_TYPE = "extra_alarm_type";
    /**
     * Assigned in onSeekEnd. The loaded result in onNext, the clean button and saveWeekDays all
     * use it, so it must be set before any of them runs.
     */
    private AlarmTimeRectView timeRectView = null;
    private CameraInfo deviceInfo = null;
    /**
     * Cast from whatever IotDeviceFactory builds for the device; every strategy subclass sends its
     * config through it.
     */
    private DetectConfigSender settingService = null;
    /**
     * Seven-entry buffer holding the last schedule painted into the view. It is filled only by
     * loadTimeStrategy, in the int form that setDataFromIntBit takes.
     */
    private int[] weekDays = new int[7];
    /**
     * Chosen once in getData from the alarm type and used for every read and write of the
     * schedule, including the empty check on back press.
     */
    private TimeStrategy strategy = null;

    /**
     * Only the device's IoT id travels in the intent, so getData must find the same device again
     * in the app's device store.
     */
    public static void start(Context context, CameraInfo deviceInfo, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingAlarmTimeActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        intent.putExtra(EXTRA_ALARM_TYPE, alarmType);
        context.startActivity(intent);
    }

    // Picks the strategy that reads and writes the time schedule of the given alarm type
    private TimeStrategy createStrategy(int alarmType) {
        // Types 0 to 6 map in order to the motion, human, rectangle area (getVgRectDetect), line
        // (getVgLineDetect), occlusion, pet and vehicle configs; go by the getter each subclass
        // calls.
        if (0 == alarmType) {
            return new MotionDetectStrategy(alarmType);
        } else if (1 == alarmType) {
            return new HumanDetectStrategy(alarmType);
        } else if (2 == alarmType) {
            return new AreaDetectStrategy(alarmType);
        } else if (3 == alarmType) {
            return new CrossBorderStrategy(alarmType);
        } else if (4 == alarmType) {
            return new SecondaryShelterStrategy(alarmType);
        } else if (5 == alarmType) {
            return new ShelterDetectStrategy(alarmType);
        } else if (6 == alarmType) {
            return new VideoShelterStrategy(alarmType);
        }
        // Any other number, including the -1 fallback, gets the base strategy. It reports seven
        // zeros, and its applyWeekDays only logs, so nothing is sent to the device.
        return new TimeStrategy(-1);
    }

    /**
     * Runs strategy.getWeekDays on an io thread, since the strategies parse the schedule out of
     * the device state, and handles the result on the main thread, where the view may be touched.
     */
    private void loadTimeStrategy() {
        Observable<int[]> observable = Observable.create(new ObservableOnSubscribe<int[]>() {
            @Override
            public void subscribe(ObservableEmitter<int[]> emitter) throws Exception {
                // The read happens before the disposed check, so a disposed subscription drops the
                // result without emitting onNext or onComplete.
                int[] weekDays = strategy.getWeekDays();
                if (emitter.isDisposed()) {
                    Logger.warn(TAG,
                            "initTimeStrategy emitter isDisposed: " + true);
                    return;
                }
                // A null read is only logged here; the next step turns it into the empty-array
                // signal.
                if (weekDays == null) {
                    Logger.error(TAG,
                            "initTimeStrategy get alarm week days failed. alarmInfos is null");
                }
                // RxJava 2 rejects null in onNext, so a failed read is sent as an empty array,
                // which onNext treats as nothing loaded.
                emitter.onNext(weekDays == null ? new int[]{} : weekDays);
                emitter.onComplete();
            }
        });
        // The Disposable passed to onSubscribe is not kept. The resumed-state check in onNext is
        // what keeps a late result off the view.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<int[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(int[] weekDays) {
                        // An empty array means the strategy returned null or parsed no days, and
                        // the view keeps what it already shows.
                        if (weekDays.length == 0) {
                            Logger.warn(TAG,
                                    "initTimeStrategy() onNext, response: "
                                            + false);
                            return;
                        }
                        // A result that arrives while the activity is not resumed is dropped, not
                        // queued, so this load never reaches the view.
                        boolean resumedState = isResumedState();
                        if (!resumedState) {
                            Logger.warn(TAG,
                                    "initTimeStrategy() onNext, ignore isResumedState: "
                                            + resumedState);
                            return;
                        }
                        // Copies exactly seven entries, the length of the activity's buffer, from
                        // the loaded array. Entries past the seventh are ignored, so a parsed
                        // array of seven values replaces all seven slots.
                        System.arraycopy(weekDays, 0, EnhanceSettingAlarmTimeActivity.this.weekDays, 0,
                                EnhanceSettingAlarmTimeActivity.this.weekDays.length);
                        // Paints from the activity's copy rather than the loaded array, so the
                        // view and the weekDays field hold the same values.
                        timeRectView.setDataFromIntBit(EnhanceSettingAlarmTimeActivity.this.weekDays);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG,
                                "initTimeStrategy() onError. message: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends whatever the view shows at this moment. With the base strategy this only logs.
     * Otherwise the outcome comes back through the subclass's panel callback, which shows a toast.
     */
    private void saveWeekDays() {
        int[] weekDays = timeRectView.getWeekDaysAsIntBit();
        strategy.applyWeekDays(weekDays);
    }

    /**
     * Reads the stored schedule through the strategy, on the calling thread, and not the view, so
     * cells cleared but not yet saved do not count. It returns false at the first entry above
     * Integer.MIN_VALUE. It is true only for null, an empty array, or every entry equal to
     * Integer.MIN_VALUE; the base strategy's seven zeros give false at index 0.
     */
    public boolean isWeekDaysEmpty() {
        int[] weekDays = strategy.getWeekDays();
        if (weekDays != null) {
            for (int i = 0; i < weekDays.length; i++) {
                Logger.warn(TAG, (i + ":" + weekDays[i] + ", " + Integer.MIN_VALUE));
                if (weekDays[i] > Integer.MIN_VALUE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shown by onBackPressed instead of leaving. The single confirm button only dismisses the
     * dialog, so the user stays on this screen.
     */
    private void showUnselectPrompt() {
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setHint(getString(R.string.unselect_time))
                .setButton(getString(R.string.confirm), true);
        // Not cancelable, so the back key and outside touches do not dismiss it; the confirm
        // button is the only way out.
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        // Appending the current time gives each call its own fragment tag.
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "showUnselectPrompt" + System.currentTimeMillis());
    }

    /**
     * Reached from getData only after the strategy is assigned. Loading any earlier would call
     * getWeekDays on a null strategy.
     */
    @Override
    public void onStartPlay() {
        loadTimeStrategy();
    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Called from initUI. Both buttons route to this activity's onClick.
     */
    @Override
    public void onStopPlay() {
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    /**
     * Runs from onCreate after setContentView. All work sits inside the intent check, so without
     * an intent the strategy stays null. After the strategy is built, onPausePlay and onSeekStart
     * do nothing and onStartPlay starts the asynchronous load.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            int alarmType = intent.getIntExtra(EXTRA_ALARM_TYPE, -1);
            Logger.info(TAG, "iotId: " + iotId);
            // Every strategy reads the device only through this deviceInfo's getDeviceState, so
            // the id must match a device in the store.
            deviceInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            // The cast requires the factory's object for this camera to implement
            // DetectConfigSender; otherwise it throws ClassCastException.
            settingService = (DetectConfigSender) IotDeviceFactory.createDevice(deviceInfo);
            strategy = createStrategy(alarmType);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Finds the schedule and title views and wires the buttons. timeRectView is assigned here
     * through onSeekEnd, and the loaded schedule can be painted only after that.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Besides finding the schedule view, routes title-bar clicks to onBackPressed, so that path
     * also goes through the empty-schedule check.
     */
    @Override
    public void onSeekEnd() {
        timeRectView = findViewById(R.id.view_alarm_time_rect);
        CommonTitleView titleView = findViewById(R.id.view_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The check uses the schedule stored in the device state. If that is empty, the prompt is
     * shown and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (isWeekDaysEmpty()) {
            showUnselectPrompt();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clean only resets the view to seven zeros. Nothing reaches the device until save is pressed,
     * and isWeekDaysEmpty still sees the old stored schedule.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_clean) {
            int[] weekDays = new int[7];
            timeRectView.setDataFromIntBit(weekDays);
        } else if (id == R.id.view_save) {
            saveWeekDays();
        }
    }

    /**
     * setContentView must come before getData, because the load started there ends by drawing into
     * views looked up from this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);
        getData();
    }

    /**
     * Base strategy, used for unknown alarm types and as the parent of the per-config subclasses.
     * applyWeekDays sends nothing here, and getAlarmType is final, so subclasses keep the number
     * passed in.
     */
    private class TimeStrategy {
        /**
         * Nothing in this class writes into it, so the base strategy reports seven zeros.
         */
        private final int[] weekDays = new int[7];
        private final int alarmType;

        public TimeStrategy(int alarmType) {
            this.alarmType = alarmType;
        }

        public final int getAlarmType() {
            return alarmType;
        }

        public void applyWeekDays(int[] weekDays) {
            Logger.error(TAG, "setAlarmWeekDays: loss implementation!!!");
        }

        /**
         * Returns the internal array itself; loadTimeStrategy copies it before use, and
         * isWeekDaysEmpty only reads it.
         */
        public int[] getWeekDays() {
            return weekDays;
        }
    }

    /**
     * Motion detect config, alarm type 0. Every subclass follows the same cycle: read
     * CameraProperties from the device state, take one config, then either parse its time strategy
     * string or replace it and send it.
     */
    private class MotionDetectStrategy extends TimeStrategy {
        public MotionDetectStrategy(int alarmType) {
            super(alarmType);
        }

        /**
         * Writes the new string into the config object obtained from the device state before
         * sending. A null state or a null config gives a failure toast and sends no request.
         */
        @Override
        public void applyWeekDays(int[] days) {
            CameraProperties state = (CameraProperties) deviceInfo.getDeviceState();
            // A null CameraProperties short-circuits to null, so one check below covers both a
            // missing state and a missing motion config.
            DetectMotionConfig deviceMotionInfo = state == null ? null : state.getMotionDetect().getValue();
            if (deviceMotionInfo == null) {
                Logger.error(TAG, "setAlarmWeekDays but property or config is null");
                ToastUtils.show(getString(R.string.setting_failed));
                return;
            }
            // Kept so that a failed send can put the previous schedule string back into the
            // config.
            String oldStr = deviceMotionInfo.getTimeStrategy();
            String newStr = JcpUtils.toWeekDaysString(days);
            Logger.info(TAG,
                    String.format("setAlarmWeekDays: timeStrategy:%s",
                    newStr));
            deviceMotionInfo.setTimeStrategy(newStr);
            settingService.setDetectMotionConfig(deviceMotionInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setAlarmWeekDays motion detect:" + response);
                    String message;
                    // Success needs both the flag and code 200. For example, isSuccess true with
                    // code 500 still restores the old string and shows the failure toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        message = getString(R.string.setting_success);
                    } else {
                        // Rolls back only the string in the config object. The view keeps showing
                        // the schedule that failed to save until it is loaded again.
                        deviceMotionInfo.setTimeStrategy(oldStr);
                        message = getString(R.string.setting_failed);
                    }
                    ToastUtils.show(message);
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Called on the io thread by loadTimeStrategy and on the main thread by isWeekDaysEmpty.
         * Returns null when the state or the motion config is missing; otherwise returns the
         * parsed time strategy string.
         */
        @Override
        public int[] getWeekDays() {
            CameraProperties deviceProperty = (CameraProperties) deviceInfo.getDeviceState();
            if (deviceProperty == null) {
                Logger.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectMotionConfig motionConfig = deviceProperty.getMotionDetect().getValue();
            if (motionConfig != null) {
                return JcpUtils.parseWeekDays(motionConfig.getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }
    }

    /**
     * Alarm type 1: the same read and write cycle on the human detect config, sent with
     * setDetectHumanConfig.
     */
    private class HumanDetectStrategy extends TimeStrategy {
        public HumanDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void applyWeekDays(int[] days) {
            CameraProperties state = (CameraProperties) deviceInfo.getDeviceState();
            DetectHumanConfig deviceHumanInfo = state == null ? null : state.getHumanDetect().getValue();
            if (deviceHumanInfo == null) {
                Logger.error(TAG, "setAlarmWeekDays but property or config is null");
                ToastUtils.show(getString(R.string.setting_failed));
                return;
            }
            // Saved before the overwrite so that the callback can restore it when the device
            // rejects the change.
            String oldStr = deviceHumanInfo.getTimeStrategy();
            deviceHumanInfo.setTimeStrategy(JcpUtils.toWeekDaysString(days));
            settingService.setDetectHumanConfig(deviceHumanInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setAlarmWeekDays human detect:" + response);
                    String message;
                    if (response.isSuccess() && response.getCode() == 200) {
                        message = getString(R.string.setting_success);
                    } else {
                        deviceHumanInfo.setTimeStrategy(oldStr);
                        message = getString(R.string.setting_failed);
                    }
                    ToastUtils.show(message);
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        @Override
        public int[] getWeekDays() {
            CameraProperties deviceProperty = (CameraProperties) deviceInfo.getDeviceState();
            if (deviceProperty == null) {
                Logger.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectHumanConfig humanConfig = deviceProperty.getHumanDetect().getValue();
            if (humanConfig != null) {
                return JcpUtils.parseWeekDays(humanConfig.getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }
    }

    /**
     * Alarm type 2: the rectangle area config from getVgRectDetect, an IntrusionDetectConfig, sent
     * with setVGRectDetect.
     */
    private class AreaDetectStrategy extends TimeStrategy {
        public AreaDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void applyWeekDays(int[] days) {
            CameraProperties state = (CameraProperties) deviceInfo.getDeviceState();
            IntrusionDetectConfig deviceRectInfo = state == null ? null : state.getVgRectDetect().getValue();
            if (deviceRectInfo == null) {
                Logger.error(TAG, "setAlarmWeekDays but property or config is null");
                ToastUtils.show(getString(R.string.setting_failed));
                return;
            }
            String oldStr = deviceRectInfo.getTimeStrategy();
            deviceRectInfo.setTimeStrategy(JcpUtils.toWeekDaysString(days));
            settingService.setVGRectDetect(deviceRectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setAlarmWeekDays area detect:" + response);
                    String message;
                    if (response.isSuccess() && response.getCode() == 200) {
                        message = getString(R.string.setting_success);
                    } else {
                        deviceRectInfo.setTimeStrategy(oldStr);
                        message = getString(R.string.setting_failed);
                    }
                    ToastUtils.show(message);
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        @Override
        public int[] getWeekDays() {
            CameraProperties deviceProperty = (CameraProperties) deviceInfo.getDeviceState();
            if (deviceProperty == null) {
                Logger.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            IntrusionDetectConfig rectConfig = deviceProperty.getVgRectDetect().getValue();
            if (rectConfig != null) {
                return JcpUtils.parseWeekDays(rectConfig.getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }
    }

    /**
     * Alarm type 3: the line config from getVgLineDetect, held as a DetectInfo and sent with
     * setVGLineDetect.
     */
    private class CrossBorderStrategy extends TimeStrategy {
        public CrossBorderStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void applyWeekDays(int[] days) {
            CameraProperties state = (CameraProperties) deviceInfo.getDeviceState();
            DetectInfo deviceBorderInfo = state == null ? null : state.getVgLineDetect().getValue();
            if (deviceBorderInfo == null) {
                Logger.error(TAG, "setAlarmWeekDays but property or config is null");
                ToastUtils.show(getString(R.string.setting_failed));
                return;
            }
            String oldStr = deviceBorderInfo.getTimeStrategy();
            deviceBorderInfo.setTimeStrategy(JcpUtils.toWeekDaysString(days));
            settingService.setVGLineDetect(deviceBorderInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setAlarmWeekDays cross border detect:" + response);
                    String message;
                    if (response.isSuccess() && response.getCode() == 200) {
                        message = getString(R.string.setting_success);
                    } else {
                        deviceBorderInfo.setTimeStrategy(oldStr);
                        message = getString(R.string.setting_failed);
                    }
                    ToastUtils.show(message);
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        @Override
        public int[] getWeekDays() {
            CameraProperties deviceProperty = (CameraProperties) deviceInfo.getDeviceState();
            if (deviceProperty == null) {
                Logger.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectInfo stdBorderConfig = deviceProperty.getVgLineDetect().getValue();
            if (stdBorderConfig != null) {
                return JcpUtils.parseWeekDays(stdBorderConfig.getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }
    }

    /**
     * Alarm type 4: the occlusion config, a DeviceLightConfig read from getOcclusionDetect and
     * sent with setOcclusionDetect.
     */
    private class SecondaryShelterStrategy extends TimeStrategy {
        public SecondaryShelterStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void applyWeekDays(int[] days) {
            CameraProperties state = (CameraProperties) deviceInfo.getDeviceState();
            DeviceLightConfig deviceShelterInfo = state == null ? null : state.getOcclusionDetect().getValue();
            if (deviceShelterInfo == null) {
                Logger.error(TAG, "setAlarmWeekDays but property or config is null");
                ToastUtils.show(getString(R.string.setting_failed));
                return;
            }
            String oldStr = deviceShelterInfo.getTimeStrategy();
            deviceShelterInfo.setTimeStrategy(JcpUtils.toWeekDaysString(days));
            settingService.setOcclusionDetect(deviceShelterInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    String message;
                    if (response.isSuccess() && response.getCode() == 200) {
                        message = getString(R.string.setting_success);
                    } else {
                        deviceShelterInfo.setTimeStrategy(oldStr);
                        message = getString(R.string.setting_failed);
                    }
                    ToastUtils.show(message);
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        @Override
        public int[] getWeekDays() {
            CameraProperties deviceProperty = (CameraProperties) deviceInfo.getDeviceState();
            if (deviceProperty == null) {
                Logger.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DeviceLightConfig occlusionConfig = deviceProperty.getOcclusionDetect().getValue();
            if (occlusionConfig != null) {
                return JcpUtils.parseWeekDays(occlusionConfig.getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }
    }

    /**
     * Alarm type 5, sent with setPetDetect. Its result log uses the same text as types 4 and 6, so
     * only the logged response tells those three apart.
     */
    private class ShelterDetectStrategy extends TimeStrategy {
        public ShelterDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void applyWeekDays(int[] days) {
            CameraProperties state = (CameraProperties) deviceInfo.getDeviceState();
            // Alarm type 5 writes into the pet detect config, held as a DetectPetConfig.
            DetectPetConfig devicePetInfo = state == null ? null : state.getPetDetect().getValue();
            if (devicePetInfo == null) {
                Logger.error(TAG, "setAlarmWeekDays but property or config is null");
                ToastUtils.show(getString(R.string.setting_failed));
                return;
            }
            String oldStr = devicePetInfo.getTimeStrategy();
            devicePetInfo.setTimeStrategy(JcpUtils.toWeekDaysString(days));
            settingService.setPetDetect(devicePetInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    String message;
                    if (response.isSuccess() && response.getCode() == 200) {
                        message = getString(R.string.setting_success);
                    } else {
                        devicePetInfo.setTimeStrategy(oldStr);
                        message = getString(R.string.setting_failed);
                    }
                    ToastUtils.show(message);
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        @Override
        public int[] getWeekDays() {
            CameraProperties deviceProperty = (CameraProperties) deviceInfo.getDeviceState();
            if (deviceProperty == null) {
                Logger.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectPetConfig petConfig = deviceProperty.getPetDetect().getValue();
            if (petConfig != null) {
                return JcpUtils.parseWeekDays(petConfig.getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }
    }

    /**
     * Alarm type 6: the vehicle config, read from getVehicleDetect and sent with setVehicleDetect.
     */
    private class VideoShelterStrategy extends TimeStrategy {
        public VideoShelterStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void applyWeekDays(int[] days) {
            CameraProperties state = (CameraProperties) deviceInfo.getDeviceState();
            // The vehicle config shares the DetectPetConfig type with the pet config but comes
            // from its own property.
            DetectPetConfig deviceVehicleInfo = state == null ? null : state.getVehicleDetect().getValue();
            if (deviceVehicleInfo == null) {
                Logger.error(TAG, "setAlarmWeekDays but property or config is null");
                ToastUtils.show(getString(R.string.setting_failed));
                return;
            }
            String oldStr = deviceVehicleInfo.getTimeStrategy();
            deviceVehicleInfo.setTimeStrategy(JcpUtils.toWeekDaysString(days));
            settingService.setVehicleDetect(deviceVehicleInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setAlarmWeekDays video shelter detect:" + response);
                    String message;
                    if (response.isSuccess() && response.getCode() == 200) {
                        message = getString(R.string.setting_success);
                    } else {
                        deviceVehicleInfo.setTimeStrategy(oldStr);
                        message = getString(R.string.setting_failed);
                    }
                    ToastUtils.show(message);
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        /**
         * Same null handling as the other subclasses: a missing state or vehicle config yields
         * null, which loadTimeStrategy turns into an empty array.
         */
        @Override
        public int[] getWeekDays() {
            CameraProperties deviceProperty = (CameraProperties) deviceInfo.getDeviceState();
            if (deviceProperty == null) {
                Logger.error(TAG, "getAlarmWeekDaysSync but property is null");
                return null;
            }
            DetectPetConfig vehicleConfig = deviceProperty.getVehicleDetect().getValue();
            if (vehicleConfig != null) {
                return JcpUtils.parseWeekDays(vehicleConfig.getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync days info is null");
            return null;
        }
    }
}
