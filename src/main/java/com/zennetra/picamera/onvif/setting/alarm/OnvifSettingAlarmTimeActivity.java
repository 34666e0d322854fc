/*
 * Lets the user view and edit a seven-entry weekly schedule for one detection alarm of a device,
 * then send it back to the device. start() packs the device, the alarm settings and an alarm type
 * into the launching Intent. getData() unpacks the settings and picks a WeekStrategy subclass from
 * the type; each subclass reads and writes the schedule string of one detection response inside
 * the shared alarmSettingInfo. Loading parses that string on an IO thread and hands the result to
 * the AlarmTimeRectView on the main thread. Saving reads the view and lets the strategy encode it,
 * send a command and restore the old string if the device refuses. alarmTimeView is looked up only
 * in onSeekEnd(), reached from initUI(), so that lookup must run before the loaded result is
 * delivered.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.detect.HumanDetectResp;
import com.zennetra.picamera.bean.detect.MotionDetectResp;
import com.zennetra.picamera.bean.detect.RectDetectResponse;
import com.zennetra.picamera.bean.detect.ShelterDetectResp;
import com.zennetra.picamera.bean.detect.VgLineDetectResp;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.command.JcpUtils;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifSettingAlarmTimeActivity extends OnvifBaseActivity implements
        PlayerEventListener, View.OnClickListener {
    private static final String TAG = OnvifSettingAlarmTimeActivity.class.getSimpleName();
    /**
     * Shows and edits the schedule grid. It stays null until onSeekEnd() finds it, so the load
     * result and both click actions depend on that lookup having run.
     */
    private AlarmTimeRectView alarmTimeView = null;
    /**
     * Parsed from the launching Intent in getData(). The strategies read and mutate its detection
     * responses in place, so a saved schedule stays on this object for later loads and saves.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * Holds the seven values last copied in by loadWeekDays(). Saving reads the view instead, so
     * edits never update this array.
     */
    private int[] weekDays = new int[7];
    /**
     * Chosen once in getData() from the alarm type. It is null before that, so loadWeekDays() and
     * saveWeekDays() must not run earlier.
     */
    private WeekStrategy strategy = null;

    /**
     * The device and settings travel as JSON strings in the Intent. getData() reads back
     * extra_data_key_2 and extra_alarm_type, and no code in this class reads extra_data_key.
     */
    public static void start(Context context, OnvifDevice device, AlarmSettingInfo alarmSettingInfo, int alarmType) {
        Intent intent = new Intent(context, OnvifSettingAlarmTimeActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(device));
        intent.putExtra("extra_data_key_2", JsonUtils.getInstance().toJson(alarmSettingInfo));
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Maps the alarm type to the strategy bound to one detection response: 0 motion, 1 human, 2
     * virtual rectangle, 3 virtual line and 4 occlusion. Any other value, such as the -1 getData()
     * uses when the extra is absent, yields a plain WeekStrategy. Its load returns seven zeros, so
     * the view shows an all-zero schedule, and its save only logs.
     */
    private WeekStrategy createStrategy(int alarmType) {
        if (0 == alarmType) {
            return new MotionStrategy(alarmType);
        } else if (1 == alarmType) {
            return new HumanStrategy(alarmType);
        } else if (2 == alarmType) {
            return new VirtualRectStrategy(alarmType);
        } else if (3 == alarmType) {
            return new VirtualLineStrategy(alarmType);
        } else if (4 == alarmType) {
            return new OcclusionStrategy(alarmType);
        }
        return new WeekStrategy(-1);
    }

    /**
     * Parses the schedule off the main thread and applies it on the main thread. Null is swapped
     * for an empty array because RxJava 2 rejects a null onNext value. The observer treats an
     * empty array as nothing to show and leaves the view unchanged.
     */
    private void loadWeekDays() {
        Observable.create(new ObservableOnSubscribe<int[]>() {
            @Override
            public void subscribe(ObservableEmitter<int[]> emitter) throws Exception {
                int[] days = strategy.getWeekDays();
                // When the subscriber is already gone, nothing is emitted and the parsed result is
                // dropped.
                if (emitter.isDisposed()) {
                    Logger.info(TAG, "initTimeStrategy emitter isDisposed: true");
                    return;
                }
                if (null == days) {
                    Logger.error(TAG, "initTimeStrategy get alarm week days failed. alarmInfos is null");
                }
                emitter.onNext((null == days) ? new int[0] : days);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<int[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(int[] alarmWeekDays) {
                        if (alarmWeekDays.length == 0) {
                            Logger.info(TAG, "initTimeStrategy() onNext, response: false");
                            return;
                        }
                        // A result that arrives while isResumedState() reports false is dropped,
                        // and the view keeps its current content.
                        if (!isResumedState()) {
                            Logger.info(TAG, "initTimeStrategy() onNext, ignore isResumedState: false");
                            return;
                        }
                        // Copies exactly seven entries, one per weekday. A non-empty result must
                        // therefore hold at least seven, or arraycopy throws
                        // IndexOutOfBoundsException.
                        System.arraycopy(alarmWeekDays, 0, weekDays, 0, weekDays.length);
                        // alarmTimeView must already have been assigned by onSeekEnd() when this
                        // runs on the main thread.
                        alarmTimeView.setDataFromIntBit(weekDays);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "initTimeStrategy() onError. message: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends what is currently drawn in the view, not the weekDays field, which this local array
     * shadows. The strategy does the encoding, the request and the rollback.
     */
    private void saveWeekDays() {
        int[] weekDays = alarmTimeView.getWeekDaysAsIntBit();
        strategy.setWeekDays(weekDays);
    }

    @Override
    public void onStartPlay() {
        // The schedule load hangs off this callback, which getData() calls directly after the
        // strategy is chosen.
        loadWeekDays();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Wires both buttons to onClick(). This runs from initUI(), after onSeekEnd() has set the
        // view.
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        // Without an Intent nothing is parsed, strategy stays null and no load starts.
        if (null != getIntent()) {
            int alarmType = getIntent().getIntExtra("extra_alarm_type", -1);
            String alarmSettingInfoStr = getIntent().getStringExtra("extra_data_key_2");
            // If this gives null, each typed strategy logs and returns an empty array on load and
            // shows param_invalid on save.
            alarmSettingInfo = (AlarmSettingInfo) JsonUtils.getInstance().fromJson(alarmSettingInfoStr);
            strategy = createStrategy(alarmType);

            // The first two calls do nothing here; onStartPlay() starts the background load, which
            // needs strategy set just above.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Finds the view first, then onStopPlay() attaches the button listeners.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        alarmTimeView = findViewById(R.id.view_alarm_time_rect);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.layout_clean) {
            // Only resets the view to seven zeros; the device sees the change only when save is
            // tapped.
            int[] weekDays = new int[7];
            alarmTimeView.setDataFromIntBit(weekDays);
        } else if (id == R.id.view_save) {
            saveWeekDays();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first so the ids looked up later by findViewById exist.
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);
        getData();
    }

    /**
     * Fallback for unknown alarm types. It keeps its own array of seven zeros, returns it from
     * getWeekDays() and only logs from setWeekDays(). Subclasses override both to work on one
     * response object inside the outer alarmSettingInfo, which they reach as inner classes.
     */
    private class WeekStrategy {
        /**
         * Holds the type passed by createStrategy(), or -1 for this fallback, and getAlarmType()
         * returns it.
         */
        private final int alarmType;
        private final int[] weekDays = new int[7];

        public WeekStrategy(int alarmType) {
            this.alarmType = alarmType;
        }

        public final int getAlarmType() {
            return alarmType;
        }

        public void setWeekDays(int[] weekDays) {
            Logger.error(TAG, "setAlarmWeekDays: loss implementation!!!");
        }

        public int[] getWeekDays() {
            return weekDays;
        }
    }

    /**
     * Handles the motion detection response and the SK_SETTING_SET_MOTIONDETECT command.
     */
    private class MotionStrategy extends WeekStrategy {

        public MotionStrategy(int alarmType) {
            super(alarmType);
        }

        /**
         * The encoded schedule is written onto the shared response before the command is built
         * from that object, and the old string is kept for rollback. A false reply or an error
         * puts the old string back so alarmSettingInfo again matches the device. A missing
         * response shows param_invalid and sends nothing.
         */
        @Override
        public void setWeekDays(int[] weekDays) {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getMotionDetectResp())) {
                MotionDetectResp motionDetectResp = alarmSettingInfo.getMotionDetectResp();
                String lastWeekDays = motionDetectResp.getTimeStrategy();
                motionDetectResp.setTimeStrategy(JcpUtils.toWeekDaysString(weekDays));
                String request = CommandBuilder.build("SK_SETTING_SET_MOTIONDETECT", motionDetectResp);
                requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        // This early return also skips the rollback, so if the activity is already
                        // destroyed, a false reply leaves the new string on the response.
                        if (isDestroyed()) {
                            return;
                        }
                        int promptTextId;
                        if (response) {
                            promptTextId = R.string.setting_success;
                        } else {
                            motionDetectResp.setTimeStrategy(lastWeekDays);
                            promptTextId = R.string.setting_failed;
                        }
                        ToastUtils.show(getString(promptTextId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This error path restores the old string and shows the toast without
                        // checking isDestroyed().
                        throwable.printStackTrace();
                        motionDetectResp.setTimeStrategy(lastWeekDays);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                });
            } else {
                ToastUtils.show(getString(R.string.param_invalid));
            }
        }

        @Override
        public int[] getWeekDays() {
            // Decodes the stored string with JcpUtils.parseWeekDays. A missing response yields an
            // empty array, which loadWeekDays() treats as no data.
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getMotionDetectResp())) {
                return JcpUtils.parseWeekDays(alarmSettingInfo.getMotionDetectResp().getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync, alarm is null ");
            return new int[0];
        }
    }

    /**
     * Follows the MotionStrategy flow for the human detection response and the
     * SK_SETTING_SET_HUMANDETECT command.
     */
    private class HumanStrategy extends WeekStrategy {

        public HumanStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getHumanDetectResp())) {
                HumanDetectResp humanDetectResp = alarmSettingInfo.getHumanDetectResp();
                String lastWeekDays = humanDetectResp.getTimeStrategy();
                humanDetectResp.setTimeStrategy(JcpUtils.toWeekDaysString(weekDays));
                String request = CommandBuilder.build("SK_SETTING_SET_HUMANDETECT", humanDetectResp);
                requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        // As in the other strategies, a destroyed activity skips both the rollback
                        // and the toast.
                        if (isDestroyed()) {
                            return;
                        }
                        int promptTextId;
                        if (response) {
                            promptTextId = R.string.setting_success;
                        } else {
                            humanDetectResp.setTimeStrategy(lastWeekDays);
                            promptTextId = R.string.setting_failed;
                        }
                        ToastUtils.show(getString(promptTextId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // Restores the previous string so the in-memory settings drop the rejected
                        // schedule.
                        humanDetectResp.setTimeStrategy(lastWeekDays);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                });
            } else {
                ToastUtils.show(getString(R.string.param_invalid));
            }
        }

        @Override
        public int[] getWeekDays() {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getHumanDetectResp())) {
                return JcpUtils.parseWeekDays(alarmSettingInfo.getHumanDetectResp().getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync, alarm is null ");
            return new int[0];
        }
    }

    /**
     * Follows the MotionStrategy flow for the virtual rectangle response from
     * getVgRectDetectResp() and the SK_SETTING_SET_VGRECTDETECT command.
     */
    private class VirtualRectStrategy extends WeekStrategy {

        public VirtualRectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getVgRectDetectResp())) {
                RectDetectResponse rectDetectResponse = alarmSettingInfo.getVgRectDetectResp();
                String lastWeekDays = rectDetectResponse.getTimeStrategy();
                // Set before CommandBuilder.build so the request carries the new schedule.
                rectDetectResponse.setTimeStrategy(JcpUtils.toWeekDaysString(weekDays));
                String request = CommandBuilder.build("SK_SETTING_SET_VGRECTDETECT", rectDetectResponse);
                requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        int promptTextId;
                        if (response) {
                            promptTextId = R.string.setting_success;
                        } else {
                            rectDetectResponse.setTimeStrategy(lastWeekDays);
                            promptTextId = R.string.setting_failed;
                        }
                        ToastUtils.show(getString(promptTextId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // An error leaves the device unchanged as far as this code knows, so the
                        // old string returns.
                        rectDetectResponse.setTimeStrategy(lastWeekDays);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                });
            } else {
                ToastUtils.show(getString(R.string.param_invalid));
            }
        }

        @Override
        public int[] getWeekDays() {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getVgRectDetectResp())) {
                return JcpUtils.parseWeekDays(alarmSettingInfo.getVgRectDetectResp().getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync, alarm is null ");
            return new int[0];
        }
    }

    /**
     * Follows the MotionStrategy flow for the virtual line response and the
     * SK_SETTING_SET_VGLINEDETECT command.
     */
    private class VirtualLineStrategy extends WeekStrategy {

        public VirtualLineStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getVgLineDetectResp())) {
                VgLineDetectResp vgLineDetectResp = alarmSettingInfo.getVgLineDetectResp();
                String lastWeekDays = vgLineDetectResp.getTimeStrategy();
                vgLineDetectResp.setTimeStrategy(JcpUtils.toWeekDaysString(weekDays));
                String request = CommandBuilder.build("SK_SETTING_SET_VGLINEDETECT", vgLineDetectResp);
                requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        int promptTextId;
                        if (response) {
                            promptTextId = R.string.setting_success;
                        } else {
                            // A false reply restores the string that was on the response before
                            // this save.
                            vgLineDetectResp.setTimeStrategy(lastWeekDays);
                            promptTextId = R.string.setting_failed;
                        }
                        ToastUtils.show(getString(promptTextId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        vgLineDetectResp.setTimeStrategy(lastWeekDays);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                });
            } else {
                ToastUtils.show(getString(R.string.param_invalid));
            }
        }

        @Override
        public int[] getWeekDays() {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getVgLineDetectResp())) {
                return JcpUtils.parseWeekDays(alarmSettingInfo.getVgLineDetectResp().getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync, alarm is null ");
            return new int[0];
        }
    }

    /**
     * Follows the MotionStrategy flow for the occlusion response from getShelterDetectResp() and
     * the SK_SETTING_SET_OCCLUSION command.
     */
    private class OcclusionStrategy extends WeekStrategy {

        public OcclusionStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void setWeekDays(int[] weekDays) {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getShelterDetectResp())) {
                ShelterDetectResp shelterDetectResp = alarmSettingInfo.getShelterDetectResp();
                String lastWeekDays = shelterDetectResp.getTimeStrategy();
                // The old string captured just above is what both failure paths put back.
                shelterDetectResp.setTimeStrategy(JcpUtils.toWeekDaysString(weekDays));
                String request = CommandBuilder.build("SK_SETTING_SET_OCCLUSION", shelterDetectResp);
                requestSuccess(onvifDevice, request, new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean response) throws Exception {
                        if (isDestroyed()) {
                            return;
                        }
                        int promptTextId;
                        if (response) {
                            promptTextId = R.string.setting_success;
                        } else {
                            shelterDetectResp.setTimeStrategy(lastWeekDays);
                            promptTextId = R.string.setting_failed;
                        }
                        ToastUtils.show(getString(promptTextId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        shelterDetectResp.setTimeStrategy(lastWeekDays);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                });
            } else {
                ToastUtils.show(getString(R.string.param_invalid));
            }
        }

        @Override
        public int[] getWeekDays() {
            if ((null != alarmSettingInfo) && (null != alarmSettingInfo.getShelterDetectResp())) {
                // When the occlusion response is absent, this uses the same empty-array fallback
                // as the other strategies, so the view is left as it is.
                return JcpUtils.parseWeekDays(alarmSettingInfo.getShelterDetectResp().getTimeStrategy());
            }
            Logger.error(TAG, "getAlarmWeekDaysSync, alarm is null ");
            return new int[0];
        }
    }
}
