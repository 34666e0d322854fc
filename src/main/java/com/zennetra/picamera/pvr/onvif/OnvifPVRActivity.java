/*
 * Plays back a camera's recorded video against a time ruler, using a portrait and a landscape
 * presenter that share one PvrPlayerHelper; curPresenter points at whichever is shown. onStart
 * attaches player listeners, starts the ruler loader and a 500 ms position timer, then either
 * plays from the current time or resumes the last source, and onStop undoes these steps in
 * reverse. Each seek or date pick makes a response strategy current and asks timeItemLoader, on a
 * five-thread pool, for that day's time items. The result callback acts only if it belongs to the
 * newest request and its strategy is still current; failures are retried through delayed handler
 * messages up to MAX_RETRY_TIMES. Month record flags are fetched separately with RxJava and stored
 * in the player's time item cache.
 */
package com.zennetra.picamera.pvr.onvif;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlags;
import com.zennetra.picamera.bean.response.MonthRecordResponse;
import com.zennetra.picamera.callback.CameraPlaybackView;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.callback.Recyclable;
import com.zennetra.picamera.camera.LandscapeCameraPresenter;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PortraitLayout;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.pvr.PVRCallbackInterface;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.TimeRulerUpdateTask;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.RecyclableHelper;
import com.zennetra.picamera.view.IjkPlayerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Also receives its own MessageHandler messages, which carry the delayed player restart and the
 * delayed time-item retry.
 */
public class OnvifPVRActivity extends OnvifBaseActivity implements MessageHandler.HandlerCallback {
    private static final String TAG = "OnvifPVRActivity";
    /**
     * Posted by onTimedError with the delay the player asks for, and handled by
     * restartPlayerIfNeeded.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    /**
     * Sent two seconds after a failed time-item request, with the RetryResponseStrategy to rerun
     * in msg.obj.
     */
    public static final int MSG_RETRY_REQUEST = 2;
    /**
     * A wrapper whose count has reached this value stops retrying. The original request plus three
     * retries (counts 1, 2, 3 at the time each is sent) make four attempts before
     * notifyRequestFailed.
     */
    public static final int MAX_RETRY_TIMES = 3;

    private ViewGroup rootLayout = null;
    private IjkPlayerView playerView = null;

    /**
     * Both presenters live for the whole activity; curPresenter always refers to one of them and
     * receives the lifecycle and player notifications.
     */
    private OnvifPVRPortraitPresenter portraitPresenter = null;
    private LandscapePresenter landscapePresenter = null;
    private CameraPlaybackView curPresenter = null;

    private PvrPlayerHelper player = null;

    /**
     * Cleared by enterFullScreen and set again by exitFullScreen; while false, neither sensor
     * readings nor configuration changes swap the layout.
     */
    private boolean autoOrientationEnabled = true;
    /**
     * config.isEnabled() is passed straight to setMuted, so true means the player is muted on
     * resume, on prepare and on start.
     */
    private EnabledSetting config = null;

    //恢复播放的点
    private long lastPlayingPosition = 0;

    //请求时间条列表的线程池
    private ExecutorService threadPool = Executors.newFixedThreadPool(5);

    //处理请求回来的时间条列表
    private ResponseStrategy currentResponseStrategy = null;
    // Raised for each time item request; only the callback of the latest request acts on a result.
    private int requestSerial = 0;
    // Month record requests, disposed in onDestroy.
    private final CompositeDisposable monthRecordDisposables = new CompositeDisposable();
    /**
     * Fetched again in every registerSensor call; unregisterSensor relies on onResume having set
     * them before onPause runs.
     */
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;

    /**
     * Five-entry DatePool, exposed through getPool.
     */
    private DatePool pool = new DatePool(5);
    /**
     * Delivers messages to handleMessage on this activity; onStop removes every pending message,
     * so no restart or retry outlives the started state.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Orientation last acted on by applyAutoOrientation. It starts at -1 and is set in onCreate,
     * so repeated sensor readings in the same orientation are ignored.
     */
    private int lastOrientation = -1;

    /**
     * Fetches a month's record flags when the calendar pages to a month the time item cache does
     * not yet hold.
     */
    private CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            // Builds the month key from a four-digit zero-padded year and a two-digit month, so
            // month 3 becomes "03" after the year.
            final String monthDate = String.format("%04d%02d", year, month);
            if (!player.getTimeItemCache().hasCachedDate(monthDate)) {
                requestMonthRecord(monthDate);
            }
        }
    };

    /**
     * Swaps presenters only when the current one is not a LandscapeCameraPresenter. The outgoing
     * presenter gets onLowMemory, and the incoming one gets onRestart followed by onPostCreate.
     */
    private void switchToLandscape() {
        if (!(curPresenter instanceof LandscapeCameraPresenter)) {
            curPresenter.onLowMemory();
            curPresenter = landscapePresenter;
            curPresenter.onRestart();
            curPresenter.onPostCreate();
        }
    }

    /**
     * Mirror of switchToLandscape; the check is against PortraitLayout.
     */
    private void switchToPortrait() {
        if (!(curPresenter instanceof PortraitLayout)) {
            curPresenter.onLowMemory();
            curPresenter = portraitPresenter;
            curPresenter.onRestart();
            curPresenter.onPostCreate();
        }
    }

    /**
     * Binds the root layout and the player view that PvrPlayerHelper renders into.
     */
    @Override
    protected void initUI() {
        rootLayout = findViewById(R.id.layout_activity_root);
        playerView = findViewById(R.id.view_player);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.activity_camera_onvif_pvr_content);

        config = App.getInstance().getDataManager();

        // One player is built from the view and device, and both presenters are constructed around
        // it.
        player = new PvrPlayerHelper(this, playerView, onvifDevice);
        portraitPresenter = new OnvifPVRPortraitPresenter(OnvifPVRActivity.this, player);
        // Both presenters are restarted and initialised up front, so a later orientation switch
        // only needs onRestart and onPostCreate.
        portraitPresenter.onRestart();
        landscapePresenter = new LandscapePresenter(OnvifPVRActivity.this, player);
        landscapePresenter.onRestart();
        portraitPresenter.initViews();
        landscapePresenter.onInit();
        // The first presenter follows the current configuration. Only the portrait case locks the
        // requested orientation to sensor portrait; the landscape case leaves it unchanged.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            curPresenter = portraitPresenter;
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            curPresenter = landscapePresenter;
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        // Only the presenter chosen here receives onCreate.
        curPresenter.onCreate(savedInstanceState);
    }


    /**
     * Month requests are disposed and the pool is shut down with interrupts before the player is
     * released and nulled, so their callbacks cannot reach a released player. saveItems and the
     * position timer also check for a null player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        curPresenter.onDestroy();
        monthRecordDisposables.dispose();
        threadPool.shutdownNow();
        player.releasePlayer();
        player = null;
    }

    /**
     * Back is always consumed here and routed to handleBackPress, so the base class never sees it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChange(int netWorkStateCode, boolean isConnected) {
        super.onNetworkStateChange(netWorkStateCode, isConnected);
        Logger.d(TAG, "isConnected: " + isConnected + ", player.isPlaying: " + player.isPlaying());
    }

    /**
     * Stops orientation tracking and mutes the player while the activity is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause()");
        unregisterSensor();
        player.setMuted(true);
        curPresenter.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Mute state is restored from config, and the sensor is registered again because onPause
     * removed it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");
        player.setMuted(config.isEnabled());
        registerSensor();
        curPresenter.onResume();
    }

    /**
     * Dispatches the two message types; any other value is only logged.
     */
    @Override
    public void handleMessage(Message msg) {
        if (MSG_RESTART_PLAYER == msg.what) {
            Logger.d(TAG, "MSG_RESTART_PLAYER");
            restartPlayerIfNeeded(msg);
        } else if (MSG_RETRY_REQUEST == msg.what) {
            Logger.d(TAG, "MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY");
            handleRetryRequest(msg);
        } else {
            Log.w(TAG, "handleMessage. unhandle message what: " + msg.what);
        }
    }

    /**
     * Does nothing once the activity is stopped. It restarts only when the player reports it is
     * playing or restoring, so a user stop is not undone by a late restart.
     */
    private void restartPlayerIfNeeded(Message msg) {
        if (!isStartedState()) {
            return;
        }
        if (player.isPlayingOrRestoring()) {
            Logger.d(TAG, "player.restartPlayback()");
            player.restartPlayback();
        }
    }


    /**
     * Runs when a clip finishes. Any stream recording is completed first, then playback continues
     * from the next recorded item on the ruler, or the presenter shows "no video".
     */
    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordCallback().onCompleted();
            }
            Logger.d(TAG, "onCompletionListener onCompletion");
            // The next time is one second past the current item's end. An item ending at E
            // searches from E + 1000 ms.
            long nextTime = player.getCurrentItem().getEndTime() + 1000L;
            List<PvrTimeItem> currentPvrTimeItemList = player.getFileList();
            PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();
            long leftTime = timeRulerView.getLeftTime();
            long rightTime = timeRulerView.getRightTime();
            // No later item means nothing is left to play after this clip.
            PvrTimeItem nextItem = PvrTimeItem.findNextItem(currentPvrTimeItemList, nextTime);
            if (nextItem == null) {
                curPresenter.notifyNoVideo();
            } else if (nextItem.contains(nextTime)) {
                if (nextTime < rightTime) {
                    // The source is set from the new time's date, and the ruler is moved and
                    // handed back to the player before loading is shown.
                    player.setSource(player.formatDate(nextTime));
                    timeRulerView.setCurrentTimeMillSec(nextTime);
                    player.setTimeRuler(timeRulerView);
                    curPresenter.showLoading();
                    curPresenter.onDateChanged(player.formatDate(nextTime));
                } else {
                    curPresenter.notifyNoVideo();
                }
            } else {
                nextTime = nextItem.getStartTime();
                if (nextTime < rightTime) {
                    player.setSource(player.formatDate(nextTime));
                    timeRulerView.setCurrentTimeMillSec(nextTime);
                    player.setTimeRuler(timeRulerView);
                    curPresenter.showLoading();
                    curPresenter.onDateChanged(player.formatDate(nextTime));
                } else {
                    curPresenter.notifyNoVideo();
                }
            }
        }
    };

    /**
     * Reapplies the configured mute state once the player is prepared.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            player.setMuted(config.isEnabled());
        }
    };

    /**
     * The first-frame notice is dropped while the activity is not resumed.
     */
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.d(TAG, "onFirstPicShow");
            if (!isResumedState()) {
                return;
            }
            curPresenter.notifyFirstFrameRendered();
        }
    };

    /**
     * Routes player errors: onError4 stops any recording and shows the play error, while
     * onTimedError schedules a restart after the player's delay.
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {
        @Override
        public void onError4(PlayerException e) {
            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordCallback().onStop();
            }

            curPresenter.notifyPlayError();
        }

        @Override
        public void onTimedError(PlayerException e, long delayMillis) {
            Logger.d(TAG, "tryRestartPlayer delayTimeMillSec: " + delayMillis);

            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordCallback().onStop();
            }

            // Any earlier pending restart is removed, so only the newest delay is honoured.
            handler.removeMessages(MSG_RESTART_PLAYER);
            handler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, delayMillis);
            curPresenter.notifyRestarting();
        }

        @Override
        public void onRecovered() {
        }

    };

    /**
     * The READY state is treated the same as the first frame being rendered.
     */
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if (state == LVPlayerState.STATE_READY.getValue()) {
                curPresenter.notifyFirstFrameRendered();
            }
        }
    };

    /**
     * Forwards touches from other views to the player view's own touch handling.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return playerView.onTouchEvent(motionEvent);
        }
    };

    /**
     * Ticks every 500 ms from onStart until onStop cancels it. A tick does nothing unless the
     * activity is resumed, the player exists and it is playing; otherwise it updates the live
     * offset, the play position and the recording duration, in that order.
     */
    protected CountDownTimer positionTimer = new CountDownTimer(500L, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {
        @Override
        public void onFinish(CountDownTimer timer) {

        }

        @Override
        public void onTick(CountDownTimer timer, long millisUntilFinished) {
            if (!isResumedState()) {
                return;
            }
            if (player == null) {
                return;
            }
            if (!player.isPlaying()) {
                return;
            }

            updateTimeRulerPosition();
            updatePlaybackPosition();
            updateRecordingDuration();
        }

        // Pushes the player's live time offset to the presenter.
        private void updateTimeRulerPosition() {
            int liveOffset = player.getLiveTimeOffset();
            curPresenter.updateLiveOffset(liveOffset);
        }

        // Skips the tick until a first frame exists and a current item is set. A position of -1
        // also skips it, because the player has no position to report.
        private void updatePlaybackPosition() {
            boolean bl = player.isFirstFrameRendered();
            if (!bl) {
                Logger.w(TAG, "updateCurrentPosition player isVideoImageLoadComplete: false");
                return;
            }
            if (player.getCurrentItem() == null) {
                Logger.w(TAG, "updateCurrentPosition player current timeItem: null");
                return;
            }
            long currentPlayTimeMillSec = player.getCurrentPosition();
            if (-1 == currentPlayTimeMillSec) {
                return;
            }

            // The position is stored in the player before the presenter redraws it.
            player.setCurrentTimeMillSec(currentPlayTimeMillSec);
            curPresenter.updatePlayPosition(currentPlayTimeMillSec);

            // 当前片段播放结束，检查后面是否还有可播放的片段
            if (currentPlayTimeMillSec >= player.getCurrentItem().getEndTime()) {
                if (player.isStreamRecording()) {
                    player.stopRecord();
                    curPresenter.getRecordCallback().onCompleted();
                }
                // Same next-item search as the completion listener, starting from the end plus
                // 1000 ms. With no later item, or one that starts at or past the ruler's right
                // edge, playback and recording stop and "no video" is shown. Otherwise only the
                // position is reported again.
                long nextTime = player.getCurrentItem().getEndTime() + 1000L;
                List<PvrTimeItem> currentPvrTimeItemList = player.getFileList();
                PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();
                long leftTime = timeRulerView.getLeftTime();
                long rightTime = timeRulerView.getRightTime();
                PvrTimeItem nextItem = PvrTimeItem.findNextItem(currentPvrTimeItemList, nextTime);
                if (nextItem == null) {
                    player.stop();
                    player.stopRecord();
                    curPresenter.notifyNoVideo();
                } else {
                    long nextStartTime = nextItem.getStartTime();
                    if (nextStartTime < rightTime) {
                        curPresenter.updatePlayPosition(currentPlayTimeMillSec);
                    } else {
                        player.stop();
                        player.stopRecord();
                        curPresenter.notifyNoVideo();
                    }
                }
            }
        }

        // A duration of -1 ends the recording and reports onStop; any other value is sent as
        // progress together with the record file.
        private void updateRecordingDuration() {
            if (player.isStreamRecording() && player.isPlaying()) {
                player.getStreamRecordingDuration();
                RecordCallback recordCallback = curPresenter.getRecordCallback();
                long value = player.getStreamRecordingDuration();
                if (-1 != value) {
                    recordCallback.onRecordProgress(value, player.getRecordFile());
                } else {
                    Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                    recordCallback.onStop();
                    player.stopRecord();
                }
            }
        }
    });


    /**
     * Derives portrait or landscape from gravity, because the sensor listener is how auto rotation
     * is followed while autoOrientationEnabled is set.
     */
    private SensorEventListener orientationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                Log.w(TAG, "onSensorChanged sensor: " + event.sensor.getName() + " is not Sensor.TYPE_ACCELEROMETER");
                return;
            }
            // All three axes are negated before the angle is computed.
            float x = event.values[0] * -1;
            float y = event.values[1] * -1;
            float z = event.values[2] * -1;
            // 设备不是平放时才根据重力方向计算旋转角度
            if ((x * x + y * y) * 4 >= z * z) {
                // atan2 gives an angle from -180 to 180 degrees. With x = 0 and y = -9.8 after
                // negation, atan2(9.8, 0) is 90, which is portrait.
                int orientation = toOrientation((int) Math.round(Math.atan2(-y, x) * (180 / Math.PI)));
                if (-1 != orientation) {
                    applyAutoOrientation(orientation);
                }
            }
        }

        // Maps an angle to an orientation. Absolute values between 80 and 100 mean portrait, and
        // below 10 or above 170 mean landscape. Anything else returns -1, a dead zone where the
        // current orientation stays.
        private int toOrientation(int degree) {
            if (Math.abs(degree) > 80 && Math.abs(degree) < 100) {
                return Configuration.ORIENTATION_PORTRAIT;
            } else if (Math.abs(degree) < 10) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else if (Math.abs(degree) > 170) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return -1;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    /**
     * Swaps presenters only while auto orientation is enabled. When it is disabled,
     * enterFullScreen has already switched to landscape itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.d(TAG, "newConfig.orientation: " + newConfig.orientation + ", isAutoOrientationEnable: " + autoOrientationEnabled);

        if (curPresenter == null) {
            Logger.w(TAG, "onConfigurationChanged curPresenter is null");
        } else {
            if (autoOrientationEnabled) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    switchToPortrait();
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    switchToLandscape();
                }
            } else {
                Logger.w(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            }
        }
    }

    /**
     * Ignored with no presenter, with auto orientation disabled, or when the orientation has not
     * changed.
     */
    private void applyAutoOrientation(int orientation) {
        if (curPresenter == null) {
            return;
        }
        if (!autoOrientationEnabled) {
            return;
        }

        if (lastOrientation == orientation) {
            return;
        } else {
            // lastOrientation is updated before the system setting is read. With auto rotate off,
            // the same orientation is not checked again until the device turns another way.
            lastOrientation = orientation;
        }

        //如果系统设置是禁止自动翻转，则不管
        int rotation = 0;
        try {
            // Reads the system auto-rotate setting by key. A value of 0 means rotation is locked,
            // and a missing setting also aborts.
            rotation = android.provider.Settings.System.getInt(getContentResolver(), "accelerometer_rotation");
            if (0 == rotation) {
                Logger.w(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        int requestedOrientation;
        // Portrait maps to sensor portrait and landscape to sensor landscape; any other value
        // leaves the requested orientation unchanged.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            break;
            default:
                return;
        }
        setRequestedOrientation(requestedOrientation);
    }

    public final PvrPlayerHelper getPlayer() {
        return player;
    }

    public EnabledSetting getConfig() {
        return config;
    }

    public final IjkPlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * Presenters reach the player and this activity through this callback.
     */
    public PVRCallbackInterface.Callback getPVRCallback() {
        return pvrCallback;
    }

    /**
     * Requests record flags for the months around today. It samples five days at -50, -30, -10,
     * +10 and +30 days from now (i = 0, 20, 40, 60, 80). The TreeSet removes duplicate months and
     * sorts them, so each month is requested once.
     */
    public void requestRecentMonths() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        long timeMillSec = date.getTime();

        // 从50天前开始，每隔20天取一个月份请求录像记录
        long startTime = timeMillSec - 50L * 24 * 3600 * 1000;
        Set<String> set = new TreeSet<>();
        for (int i = 0; i < 90; i += 20) {
            // The int product is at most 80 * 86,400 = 6,912,000, well within range before the
            // long factor of 1000L is applied.
            long timeTemp = startTime + i * 24 * 3600 * 1000L;
            String datePattern = player.formatDate(timeTemp);
            datePattern = DateFormatUtils.toMonthText(datePattern);
            set.add(datePattern);
        }

        for (String dateTemp : set) {
            requestMonthRecord(dateTemp);
        }
    }

    /**
     * Asks the loader for the dates at the ruler's current time and at both edges, so a view that
     * spans midnight loads both days.
     */
    public void updateTimeRulerPositions() {
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();
        pvrDataLoader.requestDate(player.formatDate(timeRulerView.getCurrentTimeMillSec()));
        pvrDataLoader.requestDate(player.formatDate(timeRulerView.getLeftTime()));
        pvrDataLoader.requestDate(player.formatDate(timeRulerView.getRightTime()));
    }

    /**
     * In landscape, back only leaves full screen. In portrait, the presenter may consume it;
     * otherwise the activity finishes.
     */
    public void handleBackPress() {
        if (curPresenter instanceof LandscapePresenter) {
            exitFullScreen();
        } else {
            if (!curPresenter.onBackPressed()) {
                finish();
            }
        }
    }

    /**
     * This and the three methods below delegate to the player's time item cache.
     */
    public List<PvrTimeItem> getCachedItems(String dateText) {
        return player.getTimeItemCache().getCachedItems(dateText);
    }

    public boolean hasCachedDate(String dateText) {
        return player.getTimeItemCache().hasCachedDate(dateText);
    }

    public boolean isCachedInMemory(String dateText) {
        return player.getTimeItemCache().isCachedInMemory(dateText);
    }

    public boolean isRequesting(String dateText) {
        return player.getTimeItemCache().isRequesting(dateText);
    }

    /**
     * Provider for the ruler loader. cacheItems does not store the list itself and only redraws
     * the ruler while started; the loader is handed timeItemLoader through getHelper.
     */
    private TimeRulerUpdateTask pvrDataLoader = new TimeRulerUpdateTask(new TimeRulerUpdateTask.Provider<PvrTimeItem>() {

        @Override
        public void cacheItems(String dateText, List<PvrTimeItem> list) {
            if (!isStartedState()) {
                return;
            }
            curPresenter.getTimeRulerView().invalidate();
        }


        @Override
        public boolean isActive() {
            return isStartedState();
        }

        @Override
        public List<PvrTimeItem> getCachedItems(String dateText) {
            return player.getTimeItemCache().getCachedItems(dateText);
        }

        @Override
        public boolean isCachedInMemory(String dateText) {
            return player.getTimeItemCache().isCachedInMemory(dateText);
        }

        @Override
        public boolean hasCachedDate(String dateText) {
            return player.getTimeItemCache().hasCachedDate(dateText);
        }

        @Override
        public boolean isRequesting(String dateText) {
            // Reports false once stopped, whatever the cache says.
            if (!isStartedState()) {
                return false;
            }
            return player.getTimeItemCache().isRequesting(dateText);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return curPresenter.getTimeRulerView();
        }

        @Override
        public int getItemType() {
            // Uses the same list type that requestTimeItemList sends.
            return GET_LIST_TYPE_MONTH_VIDEO;
        }

        @Override
        public VideoTimeItemRequestHelper<PvrTimeItem> getHelper() {
            return timeItemLoader;
        }
    });

    /**
     * Bridge used by the presenters; most methods forward to the player, its cache or this
     * activity.
     */
    private PVRCallbackInterface.Callback pvrCallback = new PVRCallbackInterface.Callback() {
        @Override
        public void onResumePlay() {
            // A prepared player shows the playing UI; otherwise the loading UI is shown until it
            // is ready.
            if (player.isPrepared()) {
                curPresenter.setPlayingUI();
            } else {
                curPresenter.showLoading();
            }
        }

        @Override
        public void onPlayStateChanged() {
            if (player.isPrepared()) {
                curPresenter.setPlayingUI();
            } else {
                curPresenter.showLoading();
            }
        }

        @Override
        public void onSeekTimeChanged(long timeMillSec) {
            curPresenter.showSeekTime(timeMillSec);
        }

        @Override
        public void setTimeRulerView(@NonNull PVRTimeRulerView timeRulerView) {
            player.setTimeRuler(timeRulerView);
        }

        @Override
        public void onDateChanged(String dateText) {
            curPresenter.onDateChanged(dateText);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return curPresenter.getTimeRulerView();
        }

        @Override
        public String getDateText(long timeMillSec) {
            return player.formatDate(timeMillSec);
        }

        @Override
        public boolean hasCachedDate(String dateText) {
            return player.getTimeItemCache().hasCachedDate(dateText);
        }

        @Override
        public void notifyNoVideo() {
            curPresenter.notifyNoVideo();
        }

        @Override
        public boolean seekTo(long timeMillSec) {
            return player.seekTo(timeMillSec);
        }

        @Override
        public boolean isCachedInMemory(String dateText) {
            return player.getTimeItemCache().isCachedInMemory(dateText);
        }

        @Override
        public void seekToPosition(long timeMillSec) {
            OnvifPVRActivity.this.seekToPosition(timeMillSec);
        }

        @Override
        public boolean isActive() {
            // Active here means resumed, a stricter test than the started check used by
            // pvrDataLoader.
            return isResumedState();
        }

        @Override
        public boolean isRequesting(String dateText) {
            return player.getTimeItemCache().isRequesting(dateText);
        }

        @Override
        public String formatDate(long timeMillSec) {
            return player.formatDate(timeMillSec);
        }

        @Override
        public void requestMonthRecord(String month) {
            OnvifPVRActivity.this.requestMonthRecord(month);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public long getCurrentPlayTime() {
            return player.getCurrentPosition();
        }

        @Override
        public void setSelectedDate(String dateText) {
            player.setSource(dateText);
        }

        @Override
        public long getDateEndTime(String dateText) {
            // The day end is exactly 86,400,000 ms after the parsed day start.
            return player.parseDateToMillis(dateText) + 24 * 3600 * 1000L;
        }

        @Override
        public PvrTimeItem getCurrentTimeItem() {
            return player.getCurrentItem();
        }

        @Override
        public Context getContext() {
            return OnvifPVRActivity.this;
        }

        @Override
        public long getDateStartTime(String dateText) {
            return player.parseDateToMillis(dateText);
        }

        @Override
        public void stop() {
            player.stop();
        }

        @Override
        public void updateTimeRulerPositions() {
            OnvifPVRActivity.this.updateTimeRulerPositions();
        }

        @Override
        public List<PvrTimeItem> getTimeItemList() {
            return player.getFileList();
        }

        @Override
        public void clearCurrentStrategy() {
            OnvifPVRActivity.this.clearCurrentStrategy();
        }

        // Reports onStopManually only if a recording was running.
        @Override
        public void stopRecord() {
            if (player.isStreamRecording()) {
                player.stopRecord();
                curPresenter.getRecordCallback().onStopManually();
            }
        }
    };

    /**
     * List type passed with every time item request and returned by pvrDataLoader.getItemType.
     */
    private static final int GET_LIST_TYPE_MONTH_VIDEO = 2;

    /**
     * Seeks to an exact time. A pooled TimeResponseStrategy carries the target, and that day's
     * time items are requested; the result then seeks or starts at that time.
     */
    public void seekToPosition(long timeMillSec) {
        String date = player.formatDate(timeMillSec);
        TimeResponseStrategy timeResponseStrategy = timeItemStrategyPool.obtain();
        timeResponseStrategy.setTarget(date, timeMillSec);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();

        player.setSource(date);
        player.setTimeRuler(timeRulerView);
        // The previous strategy is recycled before being replaced, so its late response is dropped
        // by the callback's checks.
        recycleResponseStrategy(currentResponseStrategy);
        setCurrentResponseStrategy(timeResponseStrategy);
        requestTimeItemList(date, timeResponseStrategy);
        curPresenter.showLoading();
    }

    /**
     * Like seekToPosition, but targets a whole day through a SeekResponseStrategy and stops
     * current playback first. No loading UI is shown here.
     */
    public void playFromDate(String date) {
        SeekResponseStrategy seekResponseStrategy = seekStrategyPool.obtain();
        seekResponseStrategy.setDate(date);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();

        if (player.isPlaying()) {
            player.stop();
        }
        player.setSource(date);
        player.setTimeRuler(timeRulerView);
        recycleResponseStrategy(currentResponseStrategy);
        setCurrentResponseStrategy(seekResponseStrategy);
        requestTimeItemList(date, seekResponseStrategy);
    }

    /**
     * Paired with unregisterPlayerListeners: onStart attaches the listeners and onStop detaches
     * them.
     */
    private void registerPlayerListeners() {
        player.setFirstFrameListener(firstFrameListener);
        player.setPreparedListener(preparedListener);
        player.setPlayerCallback(playerErrorListener);
        player.setPlayerStateListener(playerStateListener);
    }

    private void unregisterPlayerListeners() {
        player.setFirstFrameListener(null);
        player.setPreparedListener(null);
        player.setPlayerCallback(null);
        player.setPlayerStateListener(null);
    }

    /**
     * The manager and sensor are looked up again on every resume before the listener is registered
     * at normal rate.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(
                orientationListener,
                accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(orientationListener, accelerometer);
    }

    /**
     * Passes the whole device as JSON under "extra_data_key".
     */
    public static void startForDevice(Activity activity, OnvifDevice cameraInfo) {
        Intent intent = new Intent(activity, OnvifPVRActivity.class);
        String dataStr = JsonUtils.getInstance().toJson(cameraInfo);
        intent.putExtra("extra_data_key", dataStr);
        activity.startActivity(intent);
    }

    /**
     * Passes only the device's IoT id under "extra_iot_id".
     */
    public static void startForIotDevice(Context context, CameraInfo info) {
        Intent intent = new Intent(context, OnvifPVRActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Fills days with the distinct day starts, in the player's time zone, of every item's start
     * and end. An item that crosses midnight adds both days, and a day already in the list is not
     * added again.
     */
    private void collectRecordDays(List<PvrTimeItem> items, List<Long> days) {
        days.clear();
        for (PvrTimeItem item : items) {
            long startDay = PicameraUtils.getDayStartTime(player.getTimeZone(), item.getStartTime());
            boolean startDayFound = false;
            for (int i = 0; i < days.size(); i++) {
                if (startDay == days.get(i).longValue()) {
                    startDayFound = true;
                }
            }
            if (!startDayFound) {
                days.add(Long.valueOf(startDay));
            }
            long endDay = PicameraUtils.getDayStartTime(player.getTimeZone(), item.getEndTime());
            boolean endDayFound = false;
            for (int i = 0; i < days.size(); i++) {
                if (endDay == days.get(i).longValue()) {
                    endDayFound = true;
                }
            }
            if (!endDayFound) {
                days.add(Long.valueOf(endDay));
            }
        }
    }

    /**
     * Resumes an existing source. A rendered or playing player only needs the prepared notice; an
     * editing player shows loading. Otherwise playback starts from the saved position, falling
     * back to the current or first item.
     */
    private void startPlayerOrRequestList() {
        Logger.d(TAG, "startPlayerOrRequestPVRNodeList");
        player.setMuted(config.isEnabled());
        if (player.isFirstFrameRendered()) {
            curPresenter.notifyPlayerPrepared();
            Logger.d(TAG, "startPlayer notifyPlayerPrepared");
        } else if (player.isPlaying()) {
            curPresenter.notifyPlayerPrepared();
            Logger.d(TAG, "startPlayer isPlaying:true");
        } else if (player.isEditing()) {
            curPresenter.showLoading();
            Logger.d(TAG, "startPlayer isBuffering:true");
        } else {
            long startTime = 0;
            boolean isStarted = false;
            // An empty file list ends here with "no video".
            if (player.getFileList().isEmpty()) {
                curPresenter.notifyNoVideo();
                Logger.d(TAG, "startPlayer notifyNoVideo");
            } else {
                Logger.d(TAG, "lastPlayingPosition:" + lastPlayingPosition);
                // savePositionAndRelease leaves -1 when the player was not playing, so only a real
                // saved position is tried first.
                if (lastPlayingPosition > 0) {
                    startTime = lastPlayingPosition;
                    isStarted = player.start(startTime);
                }
                Logger.d(TAG, "isStarted:" + isStarted);
                if (!isStarted) {
                    // With no current item, the first entry of the non-empty list is used.
                    PvrTimeItem currentItem = player.getCurrentItem();
                    if (currentItem == null) {
                        List<PvrTimeItem> itemList = player.getFileList();
                        currentItem = itemList.get(0);
                    }
                    player.start(currentItem.getStartTime());
                }
                curPresenter.setPlayingUI();
            }
        }
    }

    /**
     * Keeps the position only if playing, and -1 otherwise. The completion listener is detached
     * before stopping, and initPlayback attaches it again on the next start.
     */
    private void savePositionAndRelease() {
        if (player.isPlaying()) {
            lastPlayingPosition = player.getCurrentPosition();
            player.setMuted(true);
        } else {
            lastPlayingPosition = -1;
        }
        player.setCompletionListener(null);
        player.stopRecord();
        player.stop();
    }

    private StrategyFactory<TimeResponseStrategy> timeItemStrategyFactory = new StrategyFactory<TimeResponseStrategy>() {
        @Override
        public TimeResponseStrategy create() {
            return new TimeResponseStrategy();
        }
    };

    /**
     * Keeps up to three idle strategies. When the pool is full a released instance is not kept,
     * and releasing one already pooled throws, which the recycled check in recycleResponseStrategy
     * prevents.
     */
    private StrategyPool<TimeResponseStrategy> timeItemStrategyPool = new StrategyPool<TimeResponseStrategy>(3, timeItemStrategyFactory);

    private StrategyFactory<SeekResponseStrategy> seekStrategyFactory = new StrategyFactory<SeekResponseStrategy>() {
        @Override
        public SeekResponseStrategy create() {
            return new SeekResponseStrategy();
        }
    };
    private StrategyPool<SeekResponseStrategy> seekStrategyPool = new StrategyPool<SeekResponseStrategy>(3, seekStrategyFactory);

    /**
     * Fetches a day's items on threadPool through the player. saveItems writes them to the cache,
     * but skips a null list or a player already nulled by onDestroy.
     */
    private VideoTimeItemRequestHelper<PvrTimeItem> timeItemLoader = new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.DataSource2<PvrTimeItem>() {

        @Override
        public ExecutorService getExecutor() {
            return threadPool;
        }

        @Override
        public ApiResponse<List<PvrTimeItem>> fetchItems(String dateText, int type) {
            return player.queryDayRecords(dateText, type);
        }

        @Override
        public void saveItems(String dateText, List<PvrTimeItem> list) {
            if (player == null || list == null) {
                return;
            }
            player.getTimeItemCache().putItems(dateText, list);
        }
    });

    /**
     * Wraps one time item request. Its serial is the new value of requestSerial, so only the most
     * recent callback acts on a result. A strategy that is already recycled is ignored as well.
     */
    private class TimeItemResponseCallback implements VideoTimeItemRequestHelper.ResultCallback<PvrTimeItem> {
        private ResponseStrategy strategy;
        private final int serial;

        public TimeItemResponseCallback(ResponseStrategy strategy) {
            this.strategy = strategy;
            this.serial = ++requestSerial;
        }

        /**
         * Asks the helper to deliver results on the main thread, where currentResponseStrategy and
         * the presenters are used.
         */
        @Override
        public boolean runOnMainThread() {
            return true;
        }

        /**
         * 不再重试时回收策略
         */
        @Override
        public void onFailure(String dateText, int type, int errorCode, String errorMsg) {

            // isRunning reports the RecyclableHelper's recycled flag. A newer request or a
            // recycled strategy makes this callback return without touching anything.
            if (serial != requestSerial || (strategy instanceof Recyclable && ((Recyclable) strategy).isRunning())) {
                Log.i(TAG, "onFailed strategy already recycled. We should be return now.");
                return;
            }

            // Set when a retry is scheduled, so the finally block keeps the strategy alive for the
            // pending message.
            boolean noNeedRecycleSelf = false;

            try {
                if (!isStartedState()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onFailed isStartedState: false. " + ", dateText: " + dateText + ", type: " + type);
                    return;
                }

                // Only the current strategy retries or reports failure. A stale one falls through
                // to the finally block and is recycled.
                if (strategy == currentResponseStrategy) {
                    Logger.w(TAG, "onFailed() dateText: " + dateText + ", type: " + type + ", errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                    boolean hasRetry = false;
                    // Example: a wrapper that has been retried three times has count 3, so it
                    // stops and the failure is reported. A first failure has no wrapper and always
                    // retries.
                    if (strategy instanceof RetryResponseStrategy && ((RetryResponseStrategy) strategy).getRetryCount() >= MAX_RETRY_TIMES) {
                        hasRetry = false;
                    } else {
                        hasRetry = true;
                    }
                    if (hasRetry) {
                        noNeedRecycleSelf = true;
                        Message msg = handler.obtainMessage(MSG_RETRY_REQUEST);
                        // An existing wrapper is reused so its count carries over; a plain
                        // strategy is wrapped fresh with count 0.
                        if (strategy instanceof RetryResponseStrategy) {
                            msg.obj = strategy;
                            setCurrentResponseStrategy(strategy);
                        } else {
                            RetryResponseStrategy retryStrategy = new RetryResponseStrategy();
                            retryStrategy.setStrategy(strategy);
                            msg.obj = retryStrategy;
                            setCurrentResponseStrategy(retryStrategy);
                        }
                        // Only one retry is ever pending; an older queued retry is replaced.
                        handler.removeMessages(MSG_RETRY_REQUEST);
                        handler.sendMessageDelayed(msg, 2 * 1000);
                    } else {
                        curPresenter.notifyRequestFailed();
                    }
                }
            } finally {
                // Runs even after the early return for a stopped activity, so the strategy is
                // recycled and cleared unless a retry still needs it.
                if (!noNeedRecycleSelf) {
                    if (strategy == currentResponseStrategy) {
                        setCurrentResponseStrategy(null);
                    }
                    recycleResponseStrategy(strategy);
                    strategy = null;
                }
            }
        }

        @Override
        public void onSuccess(String dateText, int type, List<PvrTimeItem> list) {
            // Same newest-request and recycled gate as onFailure.
            if (serial != requestSerial || (strategy instanceof Recyclable && ((Recyclable) strategy).isRunning())) {
                Log.i(TAG, "onSuccess strategy already recycled. We should be return now.");
                return;
            }
            try {
                if (!isStartedState()) {
                    Log.i(TAG, "PVRTimeItemRequestResponseCallback::onSuccess isStartedState: false. " + ", dateText: " + dateText + ", type: " + type);
                    return;
                }
                if (strategy == currentResponseStrategy) {
                    // Only the current strategy applies the items to the ruler and player.
                    strategy.onResult(dateText, list);

                }
            } finally {
                // A strategy is used once: it is always cleared if current and recycled after a
                // success.
                if (strategy == currentResponseStrategy) {
                    setCurrentResponseStrategy(null);
                }
                recycleResponseStrategy(strategy);
                strategy = null;
            }
        }
    }

    /**
     * getDate lets a retry ask for the same day again, and reset clears state before pooling.
     */
    interface ResponseStrategy {
        String getDate();

        void onResult(String dateText, List<PvrTimeItem> list);

        void reset();
    }

    /**
     * A null or non-Recyclable strategy, such as DateResponseStrategy, is only logged. One already
     * recycled is skipped, so it never enters a pool twice. A retry wrapper recycles its inner
     * strategy; the wrapper itself is not pooled.
     */
    private void recycleResponseStrategy(ResponseStrategy strategy) {
        if (strategy instanceof Recyclable) {
            if (((Recyclable) strategy).isRunning()) {
                Log.e(TAG, "recycleResponseStrategy failed. isRecycled: true, strategy: " + strategy.getClass().getName());
                return;
            }
        } else {
            Log.d(TAG, "recycleResponseStrategy strategy is not recyclable. " + "strategy: " + (strategy != null ? strategy.getClass().getName() : "null"));
            return;
        }

        if (strategy instanceof TimeResponseStrategy) {
            TimeResponseStrategy time = (TimeResponseStrategy) strategy;
            timeItemStrategyPool.recycle2(time);
        } else if (strategy instanceof SeekResponseStrategy) {
            SeekResponseStrategy seek = (SeekResponseStrategy) strategy;
            seekStrategyPool.recycle2(seek);
        } else if (strategy instanceof RetryResponseStrategy) {
            RetryResponseStrategy retryStrategy = (RetryResponseStrategy) strategy;
            recycleResponseStrategy(retryStrategy.getStrategy());
        }
    }


    private interface StrategyFactory<T extends ResponseStrategy> {
        T create();
    }

    /**
     * obtain takes a pooled instance or builds one, then marks it in use. recycle2 resets it,
     * marks it recycled and returns it to the pool.
     */
    private class StrategyPool<T extends ResponseStrategy & Recyclable> {
        private final Pools.SynchronizedPool<T> pool;
        private final StrategyFactory<T> factory;

        public StrategyPool(int maxPoolSize, StrategyFactory<T> factory) {
            pool = new Pools.SynchronizedPool<T>(maxPoolSize);
            this.factory = factory;
        }

        public T obtain() {
            T t = pool.acquire();
            if (t == null) {
                t = factory.create();
            }
            // pause marks the instance in use, so isRunning reports false until it is recycled.
            t.pause();
            return t;
        }

        public void recycle2(T instance) {
            instance.reset();
            instance.recycle();
            pool.release(instance);
        }
    }

    /**
     * Targets an exact time within a day, set through setTarget.
     */
    private class TimeResponseStrategy implements ResponseStrategy, Recyclable {
        private long time;
        private String date;
        private RecyclableHelper recyclableState;

        public TimeResponseStrategy() {
            recyclableState = new RecyclableHelper();
        }

        @Override
        public String getDate() {
            return date;
        }

        public void setTarget(String date, long timeMillSec) {
            this.date = date;
            this.time = timeMillSec;
        }

        @Override
        public void reset() {
            date = null;
            time = -1;
        }

        /**
         * Moves the ruler to the target time and plays the item that contains it. It seeks when
         * the target is within the player's limit and already playing, and starts fresh otherwise.
         * If no item covers the target, playback stops and "no video" is shown.
         */
        @Override
        public void onResult(String dateText, List<PvrTimeItem> list) {
            if (list == null || list.isEmpty()) {
                curPresenter.notifyNoVideo();
            } else {
                PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();
                timeRulerView.invalidate();
                curPresenter.notifyTimeItemsLoaded();
                long targetTimeMillSec = time;
                timeRulerView.setCurrentTimeMillSec(targetTimeMillSec);
                player.setTimeRuler(timeRulerView);

                PvrTimeItem timeItem = PvrTimeItem.findItem(list, targetTimeMillSec);
                if (timeItem != null) {
                    boolean isSeek = player.isWithinLimit(targetTimeMillSec);
                    if (isSeek && player.isPlaying()) {
                        player.seekTo(targetTimeMillSec);
                    } else {
                        player.start(targetTimeMillSec);
                    }
                    PvrTimeItem pvrTimeItem = player.getCurrentItem();
                    if (pvrTimeItem != null) {
                        timeRulerView.setCurrentTimeItem(pvrTimeItem);
                    }
                } else {
                    player.stop();
                    curPresenter.notifyNoVideo();
                }
            }
        }

        @Override
        public void pause() {
            recyclableState.markInUse();
        }

        @Override
        public boolean isRunning() {
            return recyclableState.isRecycled();
        }

        @Override
        public void recycle() {
            recyclableState.recycle();
        }
    }

    /**
     * reset leaves date unchanged, so a pooled instance keeps its old date until setDate is
     * called.
     */
    private class SeekResponseStrategy implements ResponseStrategy, Recyclable {
        private String date;
        private RecyclableHelper recyclableState;

        public SeekResponseStrategy() {
            recyclableState = new RecyclableHelper();
        }

        @Override
        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public void reset() {

        }

        /**
         * Plays from the start of the chosen day. With items from 07:15 to 07:45, the target 00:00
         * is not contained, so play starts at 07:15. If no item follows the day start, the list's
         * first item is used.
         */
        @Override
        public void onResult(String dateText, List<PvrTimeItem> list) {
            if (list == null || list.isEmpty()) {
                curPresenter.notifyNoVideo();
            } else {
                PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();
                timeRulerView.invalidate();
                curPresenter.notifyTimeItemsLoaded();
                long targetTimeMillSec = player.parseDateToMillis(dateText);
                PvrTimeItem timeItem = PvrTimeItem.findNextItem(list, targetTimeMillSec);
                if (timeItem == null) {
                    PvrTimeItem firstItem = list.get(0);
                    targetTimeMillSec = firstItem.getStartTime();
                } else {
                    if (!timeItem.contains(targetTimeMillSec)) {
                        targetTimeMillSec = timeItem.getStartTime();
                    }
                }
                timeRulerView.setCurrentTimeMillSec(targetTimeMillSec);
                player.setTimeRuler(timeRulerView);
                // Seeks only when playing within the player's limit; otherwise it starts at the
                // target.
                boolean isSeek = player.isWithinLimit(targetTimeMillSec);
                if (isSeek && player.isPlaying()) {
                    player.seekTo(targetTimeMillSec);
                } else {
                    player.start(targetTimeMillSec);
                }
                PvrTimeItem pvrTimeItem = player.getCurrentItem();
                if (pvrTimeItem != null) {
                    timeRulerView.setCurrentTimeItem(pvrTimeItem);
                }
            }
        }

        @Override
        public void pause() {
            recyclableState.markInUse();
        }

        @Override
        public boolean isRunning() {
            return recyclableState.isRecycled();
        }

        @Override
        public void recycle() {
            recyclableState.recycle();
        }
    }


    /**
     * 从指定日期开始播放，优先播放最近两小时内的录像
     */
    private class DateResponseStrategy implements ResponseStrategy {
        /**
         * Not Recyclable, so recycleResponseStrategy only logs it and each use creates a new
         * instance.
         */
        private String date;

        @Override
        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public void reset() {
            date = null;
        }

        /**
         * Prefers recordings from the last two hours. Example: the day starts at 00:00 and the
         * time is 15:00, so the search starts at 13:00. A found item sets the target to 13:00, or
         * to that item's start if it does not contain 13:00. Otherwise the list's first item is
         * used from the day start.
         */
        @Override
        public void onResult(String dateText, List<PvrTimeItem> list) {
            if (list == null || list.isEmpty()) {
                curPresenter.notifyNoVideo();
            } else {
                PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();
                timeRulerView.invalidate();
                curPresenter.notifyTimeItemsLoaded();
                long targetTimeMillSec = player.parseDateToMillis(dateText);
                long recentTimeMillSec = Math.max(targetTimeMillSec, System.currentTimeMillis() - 2 * 60 * 60 * 1000);
                PvrTimeItem timeItem = PvrTimeItem.findNextItem(list, recentTimeMillSec);
                if (timeItem == null) {
                    timeItem = list.get(0);
                } else {
                    targetTimeMillSec = recentTimeMillSec;
                }
                if (!timeItem.contains(targetTimeMillSec)) {
                    targetTimeMillSec = timeItem.getStartTime();
                }
                timeRulerView.setCurrentTimeMillSec(targetTimeMillSec);
                player.setTimeRuler(timeRulerView);
                player.start(targetTimeMillSec);
                PvrTimeItem pvrTimeItem = player.getCurrentItem();
                if (pvrTimeItem != null) {
                    timeRulerView.setCurrentTimeItem(pvrTimeItem);
                }
            }
        }
    }

    /**
     * 请求失败时包装原策略，记录重试次数
     */
    private class RetryResponseStrategy implements ResponseStrategy, Recyclable {

        /**
         * Wraps the strategy that failed. Its Recyclable methods forward to the inner strategy, so
         * the wrapper counts as recycled exactly when the inner one is.
         */
        private ResponseStrategy strategy = null;
        private int retryCount = 0;

        RetryResponseStrategy() {

        }

        @Override
        public String getDate() {
            return strategy.getDate();
        }

        /**
         * Wrapping a strategy resets the retry count to 0.
         */
        public void setStrategy(ResponseStrategy strategy) {
            this.strategy = strategy;
            retryCount = 0;
        }

        @Override
        public void reset() {
            strategy = null;
            retryCount = 0;
        }

        @Override
        public void onResult(String dateText, List<PvrTimeItem> list) {
            strategy.onResult(dateText, list);
        }

        @Override
        public void pause() {
            if (strategy instanceof Recyclable) {
                ((Recyclable) strategy).pause();
            }
        }

        @Override
        public boolean isRunning() {
            if (strategy instanceof Recyclable) {
                return ((Recyclable) strategy).isRunning();
            }
            return false;
        }

        @Override
        public void recycle() {
            if (strategy instanceof Recyclable) {
                ((Recyclable) strategy).recycle();
            }
        }

        public ResponseStrategy getStrategy() {
            return strategy;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void incrementRetry() {
            retryCount++;
        }
    }

    /**
     * Drops the retry when the activity is stopped, when msg.obj is not a wrapper, or when that
     * wrapper is no longer current.
     */
    private void handleRetryRequest(Message msg) {
        if (!isStartedState()) {
            return;
        }
        Object retryStrategy = msg.obj;
        if (!(retryStrategy instanceof RetryResponseStrategy)) {
            Log.e(TAG, "handleRetryRequestPVRTimeItemList error. strategy is not an instance of RetryOnFailedPVRTimeItemListResponseStrategy");
            return;
        }

        RetryResponseStrategy strategy = (RetryResponseStrategy) retryStrategy;
        if (strategy != currentResponseStrategy) {
            Log.i(TAG, "handleRetryRequestPVRTimeItemList not need to retry. strategy != curPVRTimeItemListResponseStrategy");
            return;
        }

        retryRequest(strategy);
    }

    /**
     * Increments the count before requesting, so the first retry is sent with count 1. The current
     * strategy is replaced only if neither the wrapper nor its inner strategy is current. The new
     * callback takes a fresh serial, so earlier callbacks are ignored.
     */
    public void retryRequest(RetryResponseStrategy strategy) {
        String date = strategy.getDate();
        Logger.d(TAG, "dateText: " + date + ", retryTimes: " + strategy.getRetryCount());
        strategy.incrementRetry();
        if (strategy != currentResponseStrategy) {
            ResponseStrategy s = strategy.getStrategy();
            if (s != currentResponseStrategy) {
                recycleResponseStrategy(currentResponseStrategy);
                setCurrentResponseStrategy(strategy);
            }
        }

        requestTimeItemList(date, strategy);
    }

    private void setCurrentResponseStrategy(ResponseStrategy strategy) {
        this.currentResponseStrategy = strategy;
    }

    /**
     * Makes the strategy current and cancels any pending retry before sending. Each request gets a
     * new callback and therefore a new serial.
     */
    private void requestTimeItemList(String date, ResponseStrategy responseStrategy) {
        Logger.d(TAG, "dateText: " + date + ", responseStrategy: " + responseStrategy.getClass().getSimpleName());
        setCurrentResponseStrategy(responseStrategy);
        handler.removeMessages(MSG_RETRY_REQUEST);

        timeItemLoader.requestTimeItems(date, GET_LIST_TYPE_MONTH_VIDEO, new TimeItemResponseCallback(responseStrategy));
    }

    /**
     * Runs the device query on an io thread and handles the reply on the main thread.
     * Subscriptions go into monthRecordDisposables, so onDestroy can drop replies still in flight.
     */
    public void requestMonthRecord(String datePatternMonth) {
        monthRecordDisposables.add(Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                // The command JSON gets the requested month added as "Month" before it is sent to
                // the device.
                JsonObject jsonObject = JsonParser.parseString(CommandBuilder.create("SK_SETTING_GET_LOCAL_VIDEO_MONTH_RECORD")).getAsJsonObject();
                jsonObject.addProperty("Month", datePatternMonth);
                String sptz = OnvifUtils.callSkySystemData(onvifDevice, jsonObject.toString());
                // A null or empty reply becomes an empty string. Gson returns null for it, which
                // the consumer turns into a JsonSyntaxException.
                if (TextUtils.isEmpty(sptz)) {
                    sptz = "";
                }
                emitter.onSuccess(sptz);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String responseStr) throws Exception {
                        try {
                            MonthRecordResponse monthRecord = new Gson().fromJson(responseStr, MonthRecordResponse.class);
                            if (monthRecord == null) {
                                throw new JsonSyntaxException("Empty month record reply");
                            }
                            if (monthRecord != null && monthRecord.isSuccess()) {
                                // Each character of the record string becomes one flag. Day times
                                // are derived in the default time zone only for the log count.
                                char[] cPos = monthRecord.getRecord().toCharArray();
                                MonthRecordFlags recordFlags = new MonthRecordFlags(datePatternMonth);
                                recordFlags.setRecord(monthRecord.getRecord());
                                recordFlags.setFlags(cPos);

                                List<Long> dateList = new ArrayList<>();
                                long[] recordTimeList = recordFlags.getRecordDayTimes(TimeZone.getDefault());
                                for (long time : recordTimeList) {
                                    dateList.add(time);
                                }

                                Logger.d(TAG, "requestMonthDate month: " + datePatternMonth + ", flags: " + recordFlags.getFlags() + ", dateList size: " + dateList.size());
                                // The flags are cached and the presenter is told only while
                                // started.
                                if (isStartedState()) {
                                    player.getTimeItemCache().putMonthRecord(datePatternMonth, recordFlags);
                                    curPresenter.onMonthRecordLoaded(datePatternMonth);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            Logger.e(TAG, "JsonSyntaxException:" + e.toString());
                            // A failure is reported only for the month of the day the player is
                            // currently set to; other months fail silently.
                            if (!TextUtils.isEmpty(player.getPath())) {
                                String targetMonth = DateFormatUtils.toMonthText(player.getPath());
                                if (TextUtils.equals(targetMonth, datePatternMonth)) {
                                    curPresenter.onMonthRecordFailed(datePatternMonth);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(TAG, "requestMonthDate error:" + throwable.toString());
                        if (!TextUtils.isEmpty(player.getPath())) {
                            String targetMonth = DateFormatUtils.toMonthText(player.getPath());
                            if (TextUtils.equals(targetMonth, datePatternMonth)) {
                                curPresenter.onMonthRecordFailed(datePatternMonth);
                            }
                        }
                    }
                }));

    }

    /**
     * Recycles and forgets the current strategy, so a response still in flight is ignored.
     */
    public void clearCurrentStrategy() {
        recycleResponseStrategy(currentResponseStrategy);
        setCurrentResponseStrategy(null);
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    /**
     * Auto orientation is disabled first so the sensor cannot rotate back. The presenter is
     * switched directly, because onConfigurationChanged does not swap presenters while auto
     * orientation is disabled.
     */
    public void enterFullScreen() {
        Logger.d(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscape();
    }

    /**
     * Auto orientation is re-enabled before portrait is requested, so onConfigurationChanged,
     * which swaps presenters only while it is enabled, can switch back.
     */
    public void exitFullScreen() {
        Logger.d(TAG, "exitFullScreen");
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }


    public ResponseStrategy getCurrentResponseStrategy() {
        return currentResponseStrategy;
    }

    public DatePool getPool() {
        return pool;
    }

    public Bitmap getSnapshot() {
        return player.getSnapshot();
    }

    /**
     * Record day start times from the cache, in the default time zone.
     */
    public long[] getDayTimestamps() {
        return player.getTimeItemCache().getRecordDayTimes(TimeZone.getDefault());
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    /**
     * Keeps the screen on while visible and starts the loader for this device's uuid. Player
     * listeners are attached before initPlayback so its callbacks arrive. Long.MAX_VALUE keeps the
     * timer ticking until onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.d(TAG, "onStart");
        pvrDataLoader.start(onvifDevice.getUuid());

        curPresenter.onStart();
        registerPlayerListeners();
        initPlayback();
        positionTimer.start(Long.MAX_VALUE);
    }


    /**
     * Pending restart and retry messages are removed and the current strategy is recycled, so no
     * late response acts after stop. The position is saved before stopping, and the base class's
     * compositeDisposable is cleared; monthRecordDisposables stay until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.d(TAG, "onStop");
        handler.removeCallbacksAndMessages(null);
        recycleResponseStrategy(currentResponseStrategy);
        setCurrentResponseStrategy(null);
        positionTimer.cancel();
        unregisterPlayerListeners();
        savePositionAndRelease();
        pvrDataLoader.stop();
        compositeDisposable.clear();
        curPresenter.onStop();
    }

    /**
     * Attaches the completion listener again. With no source yet, playback starts from now and
     * recent months are requested; otherwise the existing source is resumed.
     */
    private void initPlayback() {
        player.setCompletionListener(completionListener);
        if (TextUtils.isEmpty(player.getPath())) {
            playFromCurrentTime();
            requestRecentMonths();
        } else {
            startPlayerOrRequestList();
        }
    }

    /**
     * Sets the ruler to now and requests today's items through a fresh DateResponseStrategy. The
     * playing UI is shown before the list arrives.
     */
    private void playFromCurrentTime() {
        long currentTimeMillSec = System.currentTimeMillis();
        String date = player.formatDate(currentTimeMillSec);
        DateResponseStrategy strategy = new DateResponseStrategy();
        strategy.setDate(date);
        PVRTimeRulerView timeRulerView = curPresenter.getTimeRulerView();
        timeRulerView.setCurrentTimeMillSec(currentTimeMillSec);
        if (player.isPlaying()) {
            player.stop();
        }
        player.setSource(date);
        player.setTimeRuler(timeRulerView);
        recycleResponseStrategy(currentResponseStrategy);
        setCurrentResponseStrategy(strategy);
        requestTimeItemList(date, strategy);
        curPresenter.setPlayingUI();
    }
}
