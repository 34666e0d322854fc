/*
 * Lets the user view and edit the weekly alarm schedule of one camera, for one of several alarm
 * kinds. The launching intent gives an IoT id and an alarm type. getData resolves the device and
 * picks an AlarmStrategy subclass for that type, then calls onStartPlay, which starts
 * loadTimeStrategy. That load runs the strategy's blocking fetchWeekDays on an IO thread and draws
 * the parsed week array in AlarmTimeRectView on the main thread. The save button reads the grid
 * back and sends it through the same strategy. Every strategy subclass shares the activity's
 * iotDevice, and each one uses a different pair of device getter and setter calls.
 */
package com.zennetra.picamera.devicesetting.jco.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.view.AlarmTimeRectView;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.JcpUtils;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jcp.bean.CarDetectAlarmInfo;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Jco camera alarm time activity
 */
public class JSettingAlarmTimeActivity extends BaseActivity implements PlayerEventListener,View.OnClickListener {
    private static final String TAG = JSettingAlarmTimeActivity.class.getSimpleName();
    /**
     * Intent key for the alarm type; getData reads it with TYPE_COMMON as the default when it is
     * absent.
     */
    private static final String EXTRA_ALARM_TYPE = "extra_alarm_type";
    /**
     * Alarm type codes that createStrategy maps to strategy classes; any code outside 1..6 falls
     * back to the plain AlarmStrategy.
     */
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_HUMAN_DETECT = 1;
    public static final int TYPE_HUMAN_DETECT_2 = 2;
    public static final int TYPE_HUMAN_DETECT_3 = 3;
    public static final int TYPE_HUMAN_DETECT_4 = 4;
    public static final int TYPE_PET_DETECT = 5; // pet detect
    public static final int TYPE_CAR_DETECT = 6; // car detect

    /**
     * Only assigned in onSeekEnd, so onClick and both load paths need that call to have happened
     * before they touch the view.
     */
    private AlarmTimeRectView alarmTimeRectView = null;
    private CameraInfo device = null;
    private CommonDevice iotDevice = null;
    /**
     * Seven entries, one per week day, in the int-bit form that AlarmTimeRectView reads and
     * writes; a successful load fills it in place and a successful save replaces it with the saved
     * array.
     */
    private int[] weekDays = new int[7];
    /**
     * Chosen once in getData from the intent's alarm type, and used by both the load path and the
     * save path.
     */
    private AlarmStrategy alarmStrategy = null;
    /**
     * Holds the load subscription so onDestroy can dispose it; a disposed emitter makes the IO
     * task drop its result.
     */
    private Disposable loadDisposable = null;

    /**
     * Puts only the device's IoT id into the intent, not the CameraInfo itself; getData looks the
     * device up again in the app's device store using that id.
     */
    public static void start(Context context, CameraInfo device, int alarmType) {
        Intent intent = new Intent(context, JSettingAlarmTimeActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        intent.putExtra(EXTRA_ALARM_TYPE, alarmType);
        context.startActivity(intent);
    }

    /**
     * Picks the device API pair by type code. For example, 3 gives HumanDetectStrategyB, which
     * uses the area-detect calls, and 6 gives CarDetectStrategy.
     */
    private AlarmStrategy createStrategy(int type) {
        if (TYPE_HUMAN_DETECT == type) {
            return new HumanDetectStrategyN(type);
        } else if (TYPE_HUMAN_DETECT_2 == type) {
            return new HumanDetectStrategyQ(type);
        } else if (TYPE_HUMAN_DETECT_3 == type) {
            return new HumanDetectStrategyB(type);
        } else if (TYPE_HUMAN_DETECT_4 == type) {
            return new HumanDetectStrategyG(type);
        }  else if (TYPE_PET_DETECT == type) {
            return new PetDetectStrategy(type);
        }  else if (TYPE_CAR_DETECT == type) {
            return new CarDetectStrategy(type);
        }

        // Fallback for TYPE_COMMON and for any unknown code: its fetch and save always report
        // failure, so the grid is never filled from the device and every save shows the failure
        // toast.
        return new AlarmStrategy(TYPE_COMMON);
    }

    /**
     * Runs the strategy's fetch on Schedulers.io(), because fetchWeekDays blocks until the device
     * callback answers, then delivers the response on the main thread where the view is updated.
     */
    private void loadTimeStrategy() {
        Observable.create(new ObservableOnSubscribe<PanelObjectResponse<int[]>>() {
            @Override
            public void subscribe(ObservableEmitter<PanelObjectResponse<int[]>> emitter) throws Exception {
                // Blocking call; on the IO thread this waits for the device reply, or for the base
                // class's immediate failure response.
                PanelObjectResponse<int[]> resp = alarmStrategy.fetchWeekDays();

                // The activity may have been destroyed while the fetch was blocked; once onDestroy
                // has disposed the subscription, the response is simply logged and dropped.
                if (emitter.isDisposed()) {
                    Logger.info(TAG, "initTimeStrategy emitter isDisposed: true");
                    return;
                }

                // A failed response is still emitted, only logged here, because onNext decides
                // whether to use it.
                if (!resp.isSuccess()) {
                    Logger.error(TAG, "initTimeStrategy request alarm week days failed. response: " + resp);
                }

                emitter.onNext(resp);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PanelObjectResponse<int[]>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept for onDestroy, which disposes it to stop delivery to an activity that is
                // gone.
                loadDisposable = d;
            }

            @Override
            public void onNext(PanelObjectResponse<int[]> response) {

                // Both the transport result and the time-strategy parse have to succeed. For
                // example, a device reply whose timeStrategy is empty has isSuccess true but
                // isParseSuccess false, so the grid keeps its current contents.
                if (!response.isSuccess() || (!response.isParseSuccess())) {
                    Logger.info(TAG, "initTimeStrategy() onNext, isSuccess: " + response.isSuccess() + ", isParseDataSuccess:" + response.isParseSuccess());
                    return;
                }

                // Skips the UI update unless the activity is resumed, so a reply that arrives
                // while paused is discarded rather than saved for later.
                if (!isResumedState()) {
                    Logger.info(TAG, "initTimeStrategy() onNext, ignore isResumedState: false");
                    return;
                }

                // Copies the first seven parsed entries into the existing array; the parsed array
                // needs at least seven entries, or System.arraycopy throws
                // IndexOutOfBoundsException.
                System.arraycopy(response.getData(), 0, weekDays, 0, weekDays.length);
                alarmTimeRectView.setDataFromIntBit(weekDays);
            }

            // Errors are only logged, and the grid stays as it was.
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
     * Sends the grid's current schedule through the strategy's setter; the device answers through
     * the callback, and its result decides the toast and whether weekDays is updated.
     */
    private void saveWeekDaysFromUi() {
        // Captured once and made final, so the same array is sent to the device and stored in
        // weekDays on success, even if the grid changes in the meantime.
        final int[] weekDaysBits = alarmTimeRectView.getWeekDaysAsIntBit();
        alarmStrategy.saveWeekDaysToDevice(weekDaysBits, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<?> getDataClass() {
                return JcpResult.class;
            }

            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // On failure, the failure toast is shown whether or not the activity is resumed,
                // and weekDays keeps its old value.
                if (!response.isSuccess()) {
                    Logger.error(TAG, "saveWeekDaysOnClick setAlarmWeekDays failed. response: " + response);
                    ToastUtils.show(getString(R.string.setting_failed));
                    return;
                }

                // weekDays is updated before the resume check, so the saved schedule is recorded
                // even when the success toast is skipped.
                JSettingAlarmTimeActivity.this.weekDays = weekDaysBits;
                // The success toast is only shown while the activity is in the resumed state.
                if (!isResumedState()) {
                    Logger.info(TAG, "saveWeekDaysOnClick setAlarmWeekDays, activity is not resume");
                    return;
                }

                ToastUtils.show(getString(R.string.setting_success));
            }
        });
    }

    /**
     * getData calls this to start loading the schedule; it does no playback work itself.
     */
    @Override
    public void onStartPlay() {
        loadTimeStrategy();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Looks up the grid view; initUI calls this, and it has to run before onClick or
     * loadTimeStrategy's onNext uses alarmTimeRectView.
     */
    @Override
    public void onSeekEnd() {
        alarmTimeRectView = (AlarmTimeRectView) findViewById(R.id.view_alarm_time_rect);
    }

    /**
     * Setup runs in order: resolve the device from the intent, wrap it as a CommonDevice, pick the
     * strategy, then start the load. The strategy has to exist before onStartPlay, because
     * loadTimeStrategy calls it.
     */
    @Override
    protected void getData() {
        // With no intent, none of device, iotDevice or alarmStrategy are set and no load starts.
        if (getIntent() == null) {
            return;
        }

        Intent intent = getIntent();
        String iotId = intent.getStringExtra("extra_iot_id");
        int alarmType = intent.getIntExtra(EXTRA_ALARM_TYPE, TYPE_COMMON);

        Logger.debug(TAG, "iotId: "+iotId);
        // The CameraInfo comes from the device store through the IoT id that start put into the
        // intent.
        device = App.getInstance().getDeviceStore().getDevice(iotId);
        // The factory's result is cast to CommonDevice, and every strategy's getter and setter
        // calls go to this instance.
        iotDevice = (CommonDevice) IotDeviceFactory.createDevice(device);
        alarmStrategy = createStrategy(alarmType);

        // Of these three calls, only onStartPlay does anything here: it starts loadTimeStrategy.
        // The other two have empty bodies.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    /**
     * Wires the views: onSeekEnd looks up the grid and onStopPlay sets the click listeners.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before getData, because the views it contains are looked up by
        // id later.
        setContentView(R.layout.activity_jco_camera_setting_alarm_time);
        getData();
    }

    /**
     * Disposes the load so a response still in flight is not delivered; the save callback is not
     * cancelled here.
     */
    @Override
    protected void onDestroy() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Registers this activity as the click handler for the clear and save views; onClick tells
     * them apart by view id.
     */
    @Override
    public void onStopPlay() {
        findViewById(R.id.layout_clean).setOnClickListener(this);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    /**
     * The clear action only resets the grid on screen. Nothing is sent to the device until the
     * save view is clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.layout_clean) {//clean
            // Seven zeros give every day an empty schedule in the view's int-bit form.
            int[] days = new int[7];
            alarmTimeRectView.setDataFromIntBit(days);
            return;
        }

        if(id == R.id.view_save){
            saveWeekDaysFromUi();
        }

    }




    /**
     * Base strategy with no device access; subclasses override both methods to read and write one
     * kind of detection schedule through iotDevice. fetchWeekDays returns synchronously, while
     * saveWeekDaysToDevice reports through a callback.
     */
    private class AlarmStrategy {
        private final int alarmType;
        /**
         * Seven zeros returned as the data of the base failure response, so the response never
         * carries a null array.
         */
        private final int[] weekDays = new int[7];

        public AlarmStrategy(int alarmType) {
            this.alarmType = alarmType;
        }

        public final int getAlarmType() {
            return alarmType;
        }

        /**
         * Calls the callback directly on the calling thread with success false and code -1.
         */
        public void saveWeekDaysToDevice(int[] weekDaysBits, ObjectPanelCallback<JcpResult> callback) {
            PanelObjectResponse<JcpResult> response = new PanelObjectResponse<>();
            response.setSuccess(false);
            response.setCode(-1);
            response.setMessage("CommonAlarmInterface is not implementation");
            callback.onResponse(response);
        }

        /**
         * Returns at once with success false, so loadTimeStrategy's onNext ignores it and the grid
         * stays empty.
         */
        public PanelObjectResponse<int[]> fetchWeekDays() {
            PanelObjectResponse<int[]> response = new PanelObjectResponse<>();
            response.setSuccess(false);
            response.setCode(-1);
            response.setMessage("CommonAlarmInterface is not implementation");
            response.setData(this.weekDays);
            return response;
        }

    }

    /**
     * Reads and writes the schedule through the motion-detect calls on iotDevice:
     * getMotionDetectInfo to load and setMotionDetectTimeStrategy to save.
     */
    private class HumanDetectStrategyN extends AlarmStrategy {
        public HumanDetectStrategyN(int alarmType) {
            super(alarmType);
        }

        /**
         * The grid bits are converted to the device's time-strategy string by
         * JcpUtils.toTimeStrategy, and the device reply goes straight to the activity's callback.
         */
        @Override
        public void saveWeekDaysToDevice(int[] weekDaysBits, ObjectPanelCallback<JcpResult> callback) {
            String value = JcpUtils.toTimeStrategy(weekDaysBits);
            iotDevice.setMotionDetectTimeStrategy(value, callback);
        }

        /**
         * Turns the callback-based device query into a blocking call. onResponse builds the int[]
         * result and signals blockingValue, and the caller waits for that signal. It has to run
         * off the main thread, and loadTimeStrategy runs it on Schedulers.io().
         */
        @Override
        public PanelObjectResponse<int[]> fetchWeekDays() {
            // Carries the result from the device callback, on whatever thread delivers it, back to
            // the waiting thread.
            final BlockingValue<PanelObjectResponse<int[]>> blockingValue = new BlockingValue<>();
            iotDevice.getMotionDetectInfo(new ObjectPanelCallback<JCPMotionDetectInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPMotionDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return false;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                    // The result takes the device response's status through copyFrom; then its
                    // data and parse flags are set from the time-strategy string.
                    final PanelObjectResponse<int[]> result = new PanelObjectResponse<>();
                    result.copyFrom(response);
                    // On a failed request or missing data, the parse flags are not set here, so
                    // the result keeps whatever copyFrom left; onNext rejects it when isSuccess is
                    // false.
                    if (!response.isSuccess() || (null == response.getData())) {
                        Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                    } else {
                        String timeStrategy = response.getData().getTimeStrategy();
                        // An empty string counts as a parse failure, so onNext ignores the result
                        // even though the request succeeded.
                        if (TextUtils.isEmpty(timeStrategy)) {
                            Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                            result.setParseSuccess(false);
                            result.setParseMessage("parse timeStrategy isEmpty.");
                        } else {
                            // A null return from parseTimeStrategy marks the parse as failed; only
                            // a non-null array becomes the result data.
                            int[] weekDays = JcpUtils.parseTimeStrategy(timeStrategy);
                            if (null != weekDays) {
                                result.setData(weekDays);
                                result.setParseSuccess(true);
                                result.setParseMessage("success");
                            } else {
                                Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                                result.setParseSuccess(false);
                                result.setParseMessage("parse timeStrategy failed.");
                            }
                        }
                    }

                    // The value is set before the ready flag and the signal, so a waiter that sees
                    // ready, or that wakes, reads the finished result.
                    blockingValue.setValue(result);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }
            });

            // If the callback already ran on this thread during the getter call, ready is true and
            // the wait is skipped; otherwise the thread waits for the signalAll from onResponse.
            if (!blockingValue.isReady()) {
                blockingValue.await();
            }

            return blockingValue.getValue();
        }

    }





    /**
     * Same blocking fetch and parse flow as HumanDetectStrategyN, but through the human-detect
     * calls: getHumanDetectConfig to load and setHumanDetectTimeStrategy to save.
     */
    private class HumanDetectStrategyQ extends AlarmStrategy {
        public HumanDetectStrategyQ(int alarmType) {
            super(alarmType);
        }

        @Override
        public void saveWeekDaysToDevice(int[] weekDaysBits, ObjectPanelCallback<JcpResult> callback) {
            String value = JcpUtils.toTimeStrategy(weekDaysBits);
            iotDevice.setHumanDetectTimeStrategy(value, callback);
        }

        /**
         * Builds the result and flags just as HumanDetectStrategyN.fetchWeekDays does, with the
         * time strategy taken from JCPPeopleDetectInfo.
         */
        @Override
        public PanelObjectResponse<int[]> fetchWeekDays() {
            final BlockingValue<PanelObjectResponse<int[]>> blockingValue = new BlockingValue<>();
            iotDevice.getHumanDetectConfig(new ObjectPanelCallback<JCPPeopleDetectInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPPeopleDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return false;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {
                    final PanelObjectResponse<int[]> result = new PanelObjectResponse<>();
                    result.copyFrom(response);
                    if (!response.isSuccess() || (null == response.getData())) {
                        Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                    } else {
                        String timeStrategy = response.getData().getTimeStrategy();
                        if (TextUtils.isEmpty(timeStrategy)) {
                            Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                            result.setParseSuccess(false);
                            result.setParseMessage("parse timeStrategy isEmpty.");
                        } else {
                            int[] weekDays = JcpUtils.parseTimeStrategy(timeStrategy);
                            if (null != weekDays) {
                                result.setData(weekDays);
                                result.setParseSuccess(true);
                                result.setParseMessage("success");
                            } else {
                                Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                                result.setParseSuccess(false);
                                result.setParseMessage("parse timeStrategy failed.");
                            }
                        }
                    }

                    blockingValue.setValue(result);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }
            });

            if (!blockingValue.isReady()) {
                blockingValue.await();
            }

            return blockingValue.getValue();
        }
    }

    /**
     * Same flow as HumanDetectStrategyN, but through the area-detect calls: getAreaDetectConfig to
     * load and setAreaDetectTimeStrategy to save.
     */
    private class HumanDetectStrategyB extends AlarmStrategy {
        public HumanDetectStrategyB(int alarmType) {
            super(alarmType);
        }

        @Override
        public void saveWeekDaysToDevice(int[] weekDaysBits, ObjectPanelCallback<JcpResult> callback) {
            String value = JcpUtils.toTimeStrategy(weekDaysBits);
            iotDevice.setAreaDetectTimeStrategy(value, callback);
        }

        /**
         * The time strategy comes from JCPAreaDetectInfo; empty or unparseable strings give a
         * parse failure, which onNext ignores.
         */
        @Override
        public PanelObjectResponse<int[]> fetchWeekDays() {
            final BlockingValue<PanelObjectResponse<int[]>> blockingValue = new BlockingValue<>();
            iotDevice.getAreaDetectConfig(new ObjectPanelCallback<JCPAreaDetectInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPAreaDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return false;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPAreaDetectInfo> response) {
                    final PanelObjectResponse<int[]> result = new PanelObjectResponse<>();
                    result.copyFrom(response);
                    if (!response.isSuccess() || (null == response.getData())) {
                        Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                    } else {
                        String timeStrategy = response.getData().getTimeStrategy();
                        if (TextUtils.isEmpty(timeStrategy)) {
                            Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                            result.setParseSuccess(false);
                            result.setParseMessage("parse timeStrategy isEmpty.");
                        } else {
                            int[] weekDays = JcpUtils.parseTimeStrategy(timeStrategy);
                            if (null != weekDays) {
                                result.setData(weekDays);
                                result.setParseSuccess(true);
                                result.setParseMessage("success");
                            } else {
                                Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                                result.setParseSuccess(false);
                                result.setParseMessage("parse timeStrategy failed.");
                            }
                        }
                    }

                    blockingValue.setValue(result);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }
            });

            if (!blockingValue.isReady()) {
                blockingValue.await();
            }

            return blockingValue.getValue();
        }

    }

    /**
     * Same flow as HumanDetectStrategyN, but through the cross-border calls:
     * getCrossBorderDetectInfo to load and setCrossBorderDetectTimeStrategy to save.
     */
    private class HumanDetectStrategyG extends AlarmStrategy {
        public HumanDetectStrategyG(int alarmType) {
            super(alarmType);
        }

        @Override
        public void saveWeekDaysToDevice(int[] weekDaysBits, ObjectPanelCallback<JcpResult> callback) {
            String value = JcpUtils.toTimeStrategy(weekDaysBits);
            iotDevice.setCrossBorderDetectTimeStrategy(value, callback);
        }

        /**
         * The time strategy comes from JCPCrossBorderDetectInfo; the blocking wait and the parse
         * flags follow the same rules as in the other strategies.
         */
        @Override
        public PanelObjectResponse<int[]> fetchWeekDays() {
            final BlockingValue<PanelObjectResponse<int[]>> blockingValue = new BlockingValue<>();
            iotDevice.getCrossBorderDetectInfo(new ObjectPanelCallback<JCPCrossBorderDetectInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return JCPCrossBorderDetectInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return false;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPCrossBorderDetectInfo> response) {
                    final PanelObjectResponse<int[]> result = new PanelObjectResponse<>();
                    result.copyFrom(response);
                    if (!response.isSuccess() || (null == response.getData())) {
                        Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                    } else {
                        String timeStrategy = response.getData().getTimeStrategy();
                        if (TextUtils.isEmpty(timeStrategy)) {
                            Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                            result.setParseSuccess(false);
                            result.setParseMessage("parse timeStrategy isEmpty.");
                        } else {
                            int[] weekDays = JcpUtils.parseTimeStrategy(timeStrategy);
                            if (null != weekDays) {
                                result.setData(weekDays);
                                result.setParseSuccess(true);
                                result.setParseMessage("success");
                            } else {
                                Logger.error(TAG, "HumanDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                                result.setParseSuccess(false);
                                result.setParseMessage("parse timeStrategy failed.");
                            }
                        }
                    }

                    blockingValue.setValue(result);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }
            });

            if (!blockingValue.isReady()) {
                blockingValue.await();
            }

            return blockingValue.getValue();
        }
    }

    /**
     * Schedule for the pet alarm type: loads with getPetDetectInfo and saves with
     * setPetDetectTimeStrategy, using the same string conversion as the other strategies.
     */
    private class PetDetectStrategy extends AlarmStrategy {
        public PetDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void saveWeekDaysToDevice(int[] weekDaysBits, ObjectPanelCallback<JcpResult> callback) {
            String value = JcpUtils.toTimeStrategy(weekDaysBits);
            iotDevice.setPetDetectTimeStrategy(value, callback);
        }

        @Override
        public PanelObjectResponse<int[]> fetchWeekDays() {
            final BlockingValue<PanelObjectResponse<int[]>> blockingValue = new BlockingValue<>();
            // The pet reply is parsed into CarDetectAlarmInfo, the data class this callback
            // reports, and its getTimeStrategy gives the string to parse.
            iotDevice.getPetDetectInfo(new ObjectPanelCallback<CarDetectAlarmInfo>() {
                @Override
                public Class<?> getDataClass() {
                    return CarDetectAlarmInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return false;
                }

                @Override
                public void onResponse(PanelObjectResponse<CarDetectAlarmInfo> response) {
                    final PanelObjectResponse<int[]> result = new PanelObjectResponse<>();
                    result.copyFrom(response);
                    if (!response.isSuccess() || (null == response.getData())) {
                        Logger.error(TAG, "PetDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                    } else {
                        String timeStrategy = response.getData().getTimeStrategy();
                        if (TextUtils.isEmpty(timeStrategy)) {
                            Logger.error(TAG, "PetDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                            result.setParseSuccess(false);
                            result.setParseMessage("parse timeStrategy isEmpty.");
                        } else {
                            int[] weekDays = JcpUtils.parseTimeStrategy(timeStrategy);
                            if (null != weekDays) {
                                result.setData(weekDays);
                                result.setParseSuccess(true);
                                result.setParseMessage("success");
                            } else {
                                Logger.error(TAG, "PetDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                                result.setParseSuccess(false);
                                result.setParseMessage("parse timeStrategy failed.");
                            }
                        }
                    }

                    blockingValue.setValue(result);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }
            });

            if (!blockingValue.isReady()) {
                blockingValue.await();
            }

            return blockingValue.getValue();
        }
    }

    /**
     * Schedule for the car alarm type: loads with getCarDetectConfig and saves with
     * setCarDetectTimeStrategy.
     */
    private class CarDetectStrategy extends AlarmStrategy {
        public CarDetectStrategy(int alarmType) {
            super(alarmType);
        }

        @Override
        public void saveWeekDaysToDevice(int[] weekDaysBits, ObjectPanelCallback<JcpResult> callback) {
            String value = JcpUtils.toTimeStrategy(weekDaysBits);
            iotDevice.setCarDetectTimeStrategy(value, callback);
        }

        @Override
        public PanelObjectResponse<int[]> fetchWeekDays() {
            final BlockingValue<PanelObjectResponse<int[]>> blockingValue = new BlockingValue<>();
            // The time strategy comes from CarDetectConfig; a failed request, empty string or
            // failed parse leaves the grid unchanged once the result reaches onNext.
            iotDevice.getCarDetectConfig(new ObjectPanelCallback<CarDetectConfig>() {
                @Override
                public Class<?> getDataClass() {
                    return CarDetectConfig.class;
                }

                @Override
                public boolean isParsed() {
                    return false;
                }

                @Override
                public void onResponse(PanelObjectResponse<CarDetectConfig> response) {
                    final PanelObjectResponse<int[]> result = new PanelObjectResponse<>();
                    result.copyFrom(response);
                    if (!response.isSuccess() || (null == response.getData())) {
                        Logger.error(TAG, "CarDetectAlarmInterface::getAlarmWeekDaysSync failed. ");
                    } else {
                        String timeStrategy = response.getData().getTimeStrategy();
                        if (TextUtils.isEmpty(timeStrategy)) {
                            Logger.error(TAG, "CarDetectAlarmInterface::getAlarmWeekDaysSync failed. timeStrategy is empty");
                            result.setParseSuccess(false);
                            result.setParseMessage("parse timeStrategy isEmpty.");
                        } else {
                            int[] weekDays = JcpUtils.parseTimeStrategy(timeStrategy);
                            if (null != weekDays) {
                                result.setData(weekDays);
                                result.setParseSuccess(true);
                                result.setParseMessage("success");
                            } else {
                                Logger.error(TAG, "CarDetectAlarmInterface::getAlarmWeekDaysSync failed. parse timeStrategy failed");
                                result.setParseSuccess(false);
                                result.setParseMessage("parse timeStrategy failed.");
                            }
                        }
                    }

                    blockingValue.setValue(result);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }
            });

            if (!blockingValue.isReady()) {
                blockingValue.await();
            }

            return blockingValue.getValue();
        }
    }

}
