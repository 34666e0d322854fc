/*
 * Drives cloud-recording playback for one camera or one NVR channel. A portrait and a landscape
 * presenter share one CloudVideoPlayerHelper, and the layout decides which presenter is shown.
 * Every record-file request carries a strategy object, and a response acts only if that strategy
 * is still held in curCloudRecordFileListStrategy, so a newer seek, date pick or alarm jump
 * quietly replaces older requests. Message-list requests follow the same rule through
 * curMessageListStrategy and messageDateText. Failed requests are retried through delayed handler
 * messages up to three times, and requests made offline are parked as current and sent again from
 * onNetworkStateChange. onStart starts playback and the one-second tick, onResume loads messages
 * and the orientation sensor, and onStop saves the play position and tears playback down.
 */
package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.content.DialogInterface;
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
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pools;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlags;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.callback.DataChangeListener;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.callback.PvrPlaybackView;
import com.zennetra.picamera.callback.Recyclable;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.device.ChangeRecord;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.ResponseLogger;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotrequest.message.QueryMessagesRequest;
import com.zennetra.picamera.iotresponse.message.AlarmMessagePage;
import com.zennetra.picamera.iotresponse.message.AlarmPushMessage;
import com.zennetra.picamera.iotresponse.message.PushMessage;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.nvr.DeviceListAdapter;
import com.zennetra.picamera.pvr.NoVideoNotifier;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.pvr.PVRCallbackInterface;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.TimeRulerUpdateTask;
import com.zennetra.picamera.pvr.VideoTimeItemRequestHelper;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.api.cloud.ConsumePresentedRequest;
import com.zennetra.picamera.api.cloud.GetPresentedRequest;
import com.zennetra.picamera.response.cloud.PresentedResponse;
import com.zennetra.picamera.service.BackgroundService;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.CloudVipCache;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.RecyclableHelper;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Cloud video playback screen, shared by the portrait and the landscape layout.
 */
public class CloudVideoActivity extends BaseActivity implements MessageHandler.HandlerCallback {

    private static final String LOG_TAG = "CloudVideoActivity";
    /**
     * Handler message codes. MSG_RESTART_PLAYER is posted by onRetryError, and the two retry codes
     * are posted by the response callbacks; handleMessage dispatches all three.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    public static final int MSG_RETRY_TIME_ITEM_LIST = 2;
    public static final int MSG_RETRY_MESSAGE_LIST = 3;

    private ConstraintLayout subDeviceLayout;
    private ListView subDeviceListView;
    private DeviceListAdapter nvrAdapter;
    private LoadingView loadingView;
    private ViewGroup rootLayout = null;
    private PlayerView playerView = null;
    /**
     * Created in onCreate and set to null in onDestroy. The tick timer and the fetch callback
     * check for null because they can run after the activity is gone.
     */
    private CloudVideoPlayerHelper player = null;

    private CloudVideoPortraitPresenter portraitPresenter = null;
    private CloudVideoLandscapePresenter landscapePresenter = null;
    /** Presenter of the layout currently shown */
    private PvrPlaybackView currentPresenter = null;

    /**
     * Cleared by enterFullScreen and restored by exitFullScreen. While it is false, neither sensor
     * readings nor configuration changes swap the layout.
     */
    private boolean autoOrientationEnabled = true;
    private EnabledSetting accountInfo = null;
    /**
     * Play position stored by savePlaybackState. It is set to -1 when nothing was playing, and any
     * value of 0 or below makes startPlayerOrRequestRecordList fall back to the current or first
     * record file.
     */
    private long pendingStartTime = 0L;
    /**
     * Five worker threads for the record-file fetches made by cloudRecordFileRequester; onDestroy
     * shuts the pool down.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(5);
    /**
     * Strategy of the newest record-file request. Responses whose strategy is not this one are
     * ignored, and null means no request is pending.
     */
    private RecordFileResponseStrategy curCloudRecordFileListStrategy = null;
    private int channelIndex = 0;
    /** Message passed in by the launching intent, played once the message list is loaded */
    private AlarmMessage pendingMessageInfo = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private DatePool smoothingBuffer = new DatePool(5);
    /**
     * Set by updateNvrFlag when the camera's live parent is an NVR. It gates the channel list
     * setup in onCreate and the backdrop handling in initUI.
     */
    private boolean nvrSubDevice = false;
    /**
     * Delivers delayed retries and player restarts to handleMessage; stopPlayback removes every
     * pending message.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    /**
     * Date of the message list on screen. Message responses for any other date are cached but not
     * shown, and retries for any other date are dropped.
     */
    private String messageDateText = null;
    /**
     * Per-day message cache keyed by date text. requestMessageList creates the entry before the
     * query is sent, so the response normally finds its day; after resetForDevice clears the
     * cache, a late response finds none and is dropped.
     */
    private PVRMessageDataManager messageDataManager = new PVRMessageDataManager();
    /**
     * Last sensor band applied: Surface.ROTATION_90 for portrait, ROTATION_180 for landscape. It
     * holds -1 until onCreate seeds it from the starting layout, and repeated readings in the same
     * band are skipped.
     */
    private int lastOrientation = -1;

    private CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            // Builds the month key as a four-digit year followed by a two-digit month, the same
            // shape requestMonthOfTime produces. Only months that the record cache has not marked
            // as cached are queried.
            String strtMonth = String.format("%04d%02d", Integer.valueOf(year), Integer.valueOf(month));

            if (!player.getRecordCache().isCached(strtMonth)) {
                requestMonthDates(strtMonth);
            }
        }
    };

    /**
     * When a record file plays to its end, any recording is stopped and reported complete, and
     * playback moves on to the next available recording.
     */
    private OnCompletionListener completionListener = new OnCompletionListener() {

        @Override
        public void onCompletion() {

            if (player.isRecording()) {
                player.stopRecord();
                currentPresenter.getRecordCallback().onRecordCompleted();
            }

            Logger.debug(LOG_TAG, "onCompletionListener onCompletion");
            // Looks one second past the end of the finished item, and uses the nearest item's
            // start if that moment falls in a gap. For example, an item ending at 10:05:00 gives
            // 10:05:01; if the nearest item runs from 10:07:00, playback restarts at 10:07:00.
            long startTime = player.getCurrentItem().getEndTime() + 1000L;

            List<CloudVideo> timeItems = player.getTimeItems();

            PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
            // leftTime and rightTime are only used in the log line below.
            long leftTime = timeRulerView.getLeftTime();
            long rightTime = timeRulerView.getRightTime();

            PvrTimeItem videoInfo = PvrTimeItem.findNearest(timeItems, startTime);

            // With no item near the target there is nothing left to continue into, so the no-video
            // state is shown.
            if (videoInfo == null) {
                currentPresenter.showNoVideo();
                return;
            }
            if (!videoInfo.contains(startTime)) {
                startTime = videoInfo.getStartTime();
            }

            Logger.info(LOG_TAG, "onCompletionListener onCompletion:startTime" + startTime
                    + ", viewRightTime:" + rightTime
                    + ", is (startTime < viewRightTime):" + (startTime < rightTime));

            String currentTimeText = player.toDateText(startTime);

            // The player's date, the ruler position and the ruler binding are all set before
            // start, in the same order the other play paths in this class use.
            player.setCurrentDate(currentTimeText);
            timeRulerView.setCurrentTimeMillSec(startTime);
            player.bindTimeRuler(timeRulerView);

            player.start(startTime);

            currentPresenter.showPlaying();
            currentPresenter.setDateText(player.toDateText(startTime));
        }
    };

    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            // Reapplies the account's config on every prepare, before the presenter is told the
            // player is ready.
            player.setConfig(accountInfo.getConfig());
            currentPresenter.onPlayerPrepared();
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(LOG_TAG, "onRenderedFirstFrame");
            // A rendered frame means playback is working, so the stored error time is cleared to
            // -1.
            player.setLastErrorTime(-1L);
            currentPresenter.onPlayStarted();
        }
    };

    /**
     * Both error paths first end an active recording as failed. When offline, only the
     * disconnected state is shown and the stored times are kept.
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {

        @Override
        public void onError(PlayerException e) {

            if (player.isRecording()) {
                player.stopRecord();
                currentPresenter.getRecordCallback().onRecordFailed();
            }

            if (!netConnectivityHelper.isConnected()) {
                currentPresenter.showNetworkDisconnected();
                return;
            }

            currentPresenter.showPlayError();

            player.setLastErrorTime(-1L);
            player.setCurrentPlayTime(-1L);
        }

        @Override
        public void onRetryError(PlayerException e, long time) {

            if (player.isRecording()) {
                player.stopRecord();
                currentPresenter.getRecordCallback().onRecordFailed();
            }

            if (!netConnectivityHelper.isConnected()) {
                currentPresenter.showNetworkDisconnected();
                return;
            }

            // Replaces any queued restart so that only one is pending, then restarts after the
            // delay the player supplies. restartPlayer checks the state again when it fires.
            messageHandler.removeMessages(MSG_RESTART_PLAYER);
            messageHandler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, time);

            currentPresenter.showRetrying();
        }

        @Override
        public void onRecovered() {
        }
    };

    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            // Calls the same presenter hook as the first-frame listener when the player reports
            // STATE_READY.
            if (state == LVPlayerState.STATE_READY.getValue()) {
                currentPresenter.onPlayStarted();
            }
        }
    };

    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Hands every touch on the attached view to the player view, and that result decides
            // whether the event is consumed.
            return playerView.onTouchEvent(event);
        }
    };

    /**
     * Listens to the DeviceStatus property of the current camera. It is registered in onStart and
     * on channel switches, and unregistered in onStop.
     */
    private DataChangeListener<IntValue> deviceStatusListener = new DataChangeListener<IntValue>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyKey,
                                   @NonNull ChangeRecord changeRecord,
                                   @Nullable IntValue oldValue,
                                   @NonNull IntValue newValue) {

            // Value 1 calls onDeviceOnline only when the previous value was missing or different,
            // so repeated 1s do not fire it again. Values 2 and 3 call offline and sleep every
            // time, and any other value is ignored.
            switch (newValue.getValue()) {
                case 1:
                    if (oldValue == null || 1 != oldValue.getValue()) {
                        currentPresenter.onDeviceOnline();
                    }
                    break;
                case 2:
                    currentPresenter.onDeviceOffline();
                    break;
                case 3:
                    currentPresenter.onDeviceSleep();
                    break;
            }
        }
    };

    /**
     * Ticks every second from startPresenterPlayback until stopPlayback cancels it. It only does
     * work while the activity is resumed and the player is playing.
     */
    protected CountDownTimer tickTimer = new CountDownTimer(1000L, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {

        private void updatePlaybackState() {

            // Waits until a frame has been rendered and a current item exists. A play time of -1
            // means the player has no position to report.
            if (!player.isRendered()) {
                return;
            }

            if (player.getCurrentItem() == null) {
                return;
            }

            long timeMillsec = player.getCurrentPlayTime();

            if (-1L == timeMillsec) {
                return;
            }

            player.setCurrentPlayTime(timeMillsec);

            currentPresenter.updatePlayTime(timeMillsec);

            // Once the play time reaches the current item's end, an active recording is stopped
            // and reported complete. Switching to the next item is left to the completion
            // listener.
            if (timeMillsec < player.getCurrentItem().getEndTime()) {
                return;
            }
            if (player.isRecording()) {
                player.stopRecord();
                currentPresenter.getRecordCallback().onRecordCompleted();
            }
        }

        private void refreshChannelIndex() {
            int index = player.getChannelIndex();
            currentPresenter.updateChannelIndex(index);
        }

        private void updateRecordingDuration() {

            // Runs only while both recording and playing. A duration of -1 from the player is
            // treated as a broken recording: the view is told it failed and recording stops.
            if (player.isRecording() && player.isPlaying()) {
                player.refreshRecording();

                RecordCallback viewRecordCallback = currentPresenter.getRecordCallback();
                long recordingDuration = player.getStreamRecordingDuration();
                if (-1L != recordingDuration) {
                    viewRecordCallback.onRecordProgress(recordingDuration, player.getRecordingFile());
                } else {
                    Log.i(LOG_TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                    viewRecordCallback.onRecordFailed();
                    player.stopRecord();
                }
            }
        }

        @Override
        public void onFinish(CountDownTimer countDownTimer) {
        }

        @Override
        public void onTick(CountDownTimer countDownTimer, long l) {

            // Order per tick: channel index, then play time, then recording progress. The player
            // is null after onDestroy, hence the check.
            if (!isResumedState()) {
                return;
            }

            if (player == null) {
                return;
            }

            if (!player.isPlaying()) {
                return;
            }

            refreshChannelIndex();

            updatePlaybackState();

            updateRecordingDuration();
        }
    });

    /**
     * Turns accelerometer readings into portrait or landscape requests.
     */
    private SensorEventListener orientationListener = new SensorEventListener() {

        /** Maps a tilt angle to a rotation, or -1 when the angle is between the two bands. */
        private int classifyOrientation(int angle) {
            // 80 to 100 degrees of either sign counts as upright and gives portrait; under 10 or
            // over 170 counts as on its side and gives landscape. Angles between the bands return
            // -1 and are ignored, so the last choice stays while the phone is tilted diagonally.
            if (Math.abs(angle) > 80 && Math.abs(angle) < 100) {
                return Surface.ROTATION_90;
            }
            if (Math.abs(angle) < 10) {
                return Surface.ROTATION_180;
            }
            if (Math.abs(angle) > 170) {
                return Surface.ROTATION_180;
            }
            return -1;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                Log.w(LOG_TAG, "onSensorChanged sensor: " + event.sensor.getName() + " is not Sensor.TYPE_ACCELEROMETER");
                return;
            }
            float[] values = event.values;
            // The axes are negated so that a phone held upright gives y near -9.8, and atan2(-y,
            // x) then lands near 90 degrees.
            float x = values[0] * -1.0F;
            float y = values[1] * -1.0F;
            float z = values[2] * -1.0F;
            // Ignore the reading when the device lies nearly flat
            if ((x * x + y * y) * 4.0F >= z * z) {
                // Readings that pass have a horizontal component of at least half of |z|. The
                // factor converts radians to degrees. Upright, x 0 and y -9.8 give 90, which means
                // portrait. On its side, x of ±9.8 and y 0 give 0 or 180, which means landscape.
                int orientation = classifyOrientation((int) Math.round(Math.atan2(-y, x) * 57.29577951308232));
                if (-1 != orientation) {
                    applySensorOrientation(orientation);
                }
            }
        }
    };

    /**
     * Supplies record data to the time ruler task, always read from the player's record cache.
     * Item type 99 matches the type used in requestCloudRecordFileList.
     */
    private TimeRulerUpdateTask pvrListManager = new TimeRulerUpdateTask(new TimeRulerUpdateTask.Provider<CloudVideo>() {

        @Override
        public VideoTimeItemRequestHelper<CloudVideo> getHelper() {
            return cloudRecordFileRequester;
        }

        @Override
        public void cacheItems(String dateText, List<CloudVideo> items) {
            // Only redraws the ruler while started. The items passed in are not stored here; the
            // record cache is filled by onItemsFetched in cloudRecordFileRequester.
            if (!isStartedState()) {
                return;
            }
            currentPresenter.getTimeRulerView().invalidate();
        }

        @Override
        public boolean isRequesting(String dateText) {
            // Reports false once the activity is not started, whatever the cache holds.
            if (!isStartedState()) {
                return false;
            }
            return player.getRecordCache().isRequesting(dateText);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return currentPresenter.getTimeRulerView();
        }

        @Override
        public boolean hasCachedDate(String dateText) {
            return player.getRecordCache().isCached(dateText);
        }

        @Override
        public boolean isActive() {
            return isStartedState();
        }

        @Override
        public boolean isCachedInMemory(String dateText) {
            return player.getRecordCache().hasItems(dateText);
        }

        @Override
        public int getItemType() {
            return 99;
        }

        @Override
        public List<CloudVideo> getCachedItems(String dateText) {
            return player.getRecordCache().getItems(dateText);
        }
    });

    /**
     * Bridge the time ruler uses to query and drive playback. Most methods forward to the player,
     * its record cache or the current presenter.
     */
    private PVRCallbackInterface.TimeRulerCallback timeRulerCallback = new PVRCallbackInterface.TimeRulerCallback() {

        @Override
        public void refreshPlayState() {
            // refreshPlayState and updatePlayState behave the same: the playing state once a frame
            // is rendered, the loading state otherwise.
            if (player.isRendered()) {
                currentPresenter.showPlaying();
            } else {
                currentPresenter.showLoading();
            }
        }

        @Override
        public void updatePlayState() {
            if (player.isRendered()) {
                currentPresenter.showPlaying();
            } else {
                currentPresenter.showLoading();
            }
        }

        @Override
        public void onTimeChanged(long time) {
            currentPresenter.onTimeChanged(time);
        }

        @Override
        public void bindTimeRuler(@NonNull PVRTimeRulerView view) {
            player.bindTimeRuler(view);
        }

        @Override
        public void onDateChanged(String dateText) {
            currentPresenter.setDateText(dateText);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return currentPresenter.getTimeRulerView();
        }

        @Override
        public String toDateText(long time) {
            return player.toDateText(time);
        }

        @Override
        public boolean isCached(String dateText) {
            return player.getRecordCache().isCached(dateText);
        }

        @Override
        public void onNoVideo() {
            currentPresenter.showNoVideo();
        }

        @Override
        public boolean seekTo(long time) {
            return player.seekTo(time);
        }

        @Override
        public boolean hasItems(String dateText) {
            return player.getRecordCache().hasItems(dateText);
        }

        @Override
        public void playAt(long time) {
            // A jump on the ruler goes through seekToTime, which reloads that day's record list
            // before playing.
            seekToTime(time);
        }

        @Override
        public boolean isResumed() {
            return isResumedState();
        }

        @Override
        public boolean isRequesting(String dateText) {
            return player.getRecordCache().isRequesting(dateText);
        }

        @Override
        public String toLocalDateText(long time) {
            return player.toLocalDateText(time);
        }

        @Override
        public void requestMonth(String month) {
            requestMonthDates(month);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public long getCurrentPlayTime() {
            return player.getCurrentPlayTime();
        }

        @Override
        public void setCurrentDate(String dateText) {
            player.setCurrentDate(dateText);
        }

        @Override
        public long getDayStartTime(String dateText) {
            return player.getDayStartTime(dateText);
        }

        @Override
        public CloudVideo getCurrentItem() {
            return player.getCurrentItem();
        }

        @Override
        public Context getContext() {
            return CloudVideoActivity.this;
        }

        @Override
        public long getPlayTime(String dateText) {
            return player.getPlayTime(dateText);
        }

        @Override
        public void stopPlayer() {
            player.stop();
        }

        @Override
        public void refreshTimeRuler() {
            refreshTimeRulerMarks();
        }

        @Override
        public List<CloudVideo> getTimeItems() {
            return player.getTimeItems();
        }

        @Override
        public void cancelRequest() {
            cancelRecordFileRequest();
        }

        @Override
        public void stopRecord() {
            // onRecordStopped is reported only when a recording was active, so a stop with nothing
            // recording does nothing.
            if (player.isRecording()) {
                player.stopRecord();
                currentPresenter.getRecordCallback().onRecordStopped();
            }
        }
    };

    /**
     * Strategy of the newest message-list request. RecordListRequestCallback applies a result only
     * when its own strategy is still this one.
     */
    private MessageListResponseStrategy curMessageListStrategy = null;

    /**
     * Pools hold up to three reusable strategies each, for seeks, alarm-message jumps and date
     * picks. Strategies created directly with new are not pooled.
     */
    private StrategyFactory<SeekToTimeStrategy> seekToTimeFactory = new StrategyFactory<SeekToTimeStrategy>() {
        @Override
        public SeekToTimeStrategy create() {
            return new SeekToTimeStrategy();
        }
    };
    private StrategyPool<SeekToTimeStrategy> seekToTimePool = new StrategyPool<>(3, seekToTimeFactory);

    private StrategyFactory<RecordFileSelectStrategy> recordFileSelectFactory = new StrategyFactory<RecordFileSelectStrategy>() {
        @Override
        public RecordFileSelectStrategy create() {
            return new RecordFileSelectStrategy();
        }
    };
    private StrategyPool<RecordFileSelectStrategy> recordFileSelectPool = new StrategyPool<>(3, recordFileSelectFactory);

    private StrategyFactory<SeekOrStartStrategy> seekOrStartFactory = new StrategyFactory<SeekOrStartStrategy>() {
        @Override
        public SeekOrStartStrategy create() {
            return new SeekOrStartStrategy();
        }
    };
    private StrategyPool<SeekOrStartStrategy> seekOrStartPool = new StrategyPool<>(3, seekOrStartFactory);

    /**
     * Decides what to show when an alarm message has no matching recording.
     */
    private NoVideoNotifier noVideoNotifier = new NoVideoNotifier(new NoVideoNotifier.Callback() {
        @Override
        public void onStateChanged() {
            if (player.isRendered()) {
                currentPresenter.showPlaying();
            } else {
                currentPresenter.showLoading();
            }
        }

        @Override
        public void onNoVideo(AlarmMessage alarmMessage) {
            // If items are loaded and the event is later than the last item's end, the day's list
            // is fetched again through playOrNotifyNoVideo. An event inside the loaded span shows
            // the video-missing view. With no items loaded, the day's list is requested through
            // playRecordFileAt.
            List<CloudVideo> timeItems = player.getTimeItems();
            if (timeItems != null && !timeItems.isEmpty()) {
                PvrTimeItem lastTimeItem = timeItems.get(timeItems.size() - 1);
                if (alarmMessage.getEventTime() > lastTimeItem.getEndTime()) {
                    Logger.info(LOG_TAG, "notifyNoVideo request cloud record file list. gmtCreate: " + alarmMessage.getEventTime()
                            + ", lastTimeItem.endTime: " + lastTimeItem.getEndTime());
                    playOrNotifyNoVideo(alarmMessage, alarmMessage.getEventTime());
                    return;
                }
                currentPresenter.getNoVideoView().showVideoMissing(player.getCameraInfo(), alarmMessage);
                return;
            }
            playRecordFileAt(alarmMessage, alarmMessage.getEventTime());
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return currentPresenter.getTimeRulerView();
        }

        @Override
        public PlaybackController getPlaybackController() {
            return player;
        }
    });

    /**
     * Fetches a day's cloud record files through the player on threadPool and stores non-null
     * results in the record cache. The player null check covers fetches that finish after
     * onDestroy.
     */
    private VideoTimeItemRequestHelper<CloudVideo> cloudRecordFileRequester = new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.DataSource<CloudVideo>() {
        @Override
        public ApiResponse<List<CloudVideo>> fetchItems(String dateText, int type) {
            return player.requestTimeItems(dateText, type);
        }

        @Override
        public ExecutorService getExecutor() {
            return threadPool;
        }

        @Override
        public void onItemsFetched(String dateText, List<CloudVideo> items) {
            if (player != null && items != null) {
                player.getRecordCache().putItems(dateText, items);
            }
        }
    });

    /**
     * Swaps only when landscape is not already shown. The old presenter is unbound before the new
     * one binds and refreshes its views.
     */
    private void switchToLandscapePresenter() {
        PvrPlaybackView presenter = currentPresenter;
        if (!(presenter instanceof CloudVideoLandscapePresenter)) {
            presenter.unbind();
            currentPresenter = landscapePresenter;
            currentPresenter.bind();
            currentPresenter.refreshViews();
        }
    }

    /**
     * Same swap toward the portrait presenter, this time compared by identity.
     */
    private void switchToPortraitPresenter() {
        PvrPlaybackView presenter = currentPresenter;
        if (presenter != portraitPresenter) {
            presenter.unbind();
            currentPresenter = portraitPresenter;
            currentPresenter.bind();
            currentPresenter.refreshViews();
        }
    }

    /**
     * Shows the open-cloud-video dialog when the camera's cloud subscription has expired. A cached
     * answer, keyed by the parent's device name and the camera's device name, is used without a
     * request. Otherwise the server is queried on an io thread while the loading view is shown.
     * Only successful responses with data are cached, so a failed query gives an empty
     * CloudVipExpireInfo and is asked again next time.
     */
    private void checkVipExpire() {

        CameraInfo cameraInfo = player.getCameraInfo();
        CameraInfo parent = cameraInfo.getLiveParent();
        // Without a live parent there is no cache key, so the check is skipped.
        if (parent == null) {
            Logger.error(LOG_TAG, "checkVipExpire, cameraInfo.getParent is null");
            return;
        }

        CloudVipExpireInfo vipInfo = CloudVipCache.getInstance().get(parent.getDeviceName(), cameraInfo.getDeviceName());
        if (vipInfo != null) {
            if (vipInfo.isVipExpired()) {
                showOpenCloudVideoDialog();
            }
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        Single.create(new SingleOnSubscribe<CloudVipExpireInfo>() {
            @Override
            public void subscribe(SingleEmitter<CloudVipExpireInfo> emitter) throws Exception {
                Response<CloudVipExpireResp> response
                        = RetrofitProvider.getAppApi().queryCloudVip(cameraInfo.getDeviceIotId()).execute();

                CloudVipExpireInfo result;
                if (response.isSuccessful() && null != response.body() && null != response.body().getData()) {
                    CloudVipCache.getInstance().put(parent.getDeviceName(), cameraInfo.getDeviceName(), response.body().getData());
                    result = response.body().getData();
                } else {
                    result = new CloudVipExpireInfo();
                }
                emitter.onSuccess(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CloudVipExpireInfo>() {
                    @Override
                    public void accept(CloudVipExpireInfo vipInfo) throws Exception {

                        // The activity may be destroyed by the time the answer arrives, so views
                        // are only touched while it exists.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);

                        if (null != vipInfo && vipInfo.isVipExpired()) {
                            showOpenCloudVideoDialog();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug(LOG_TAG, "checkVipExpire onError：" + throwable.toString());
                        if (!isDestroyed()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void requestDeviceCapacity() {

        // Fetches the device capacity off the main thread. The subscription joins
        // compositeDisposable, so onPause and stopPlayback cancel it. A false result is only
        // logged, and the presenter is told only on success while started.
        Disposable disposable = CapacityRequester.requestCapacity(player.getCameraInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            Logger.warn(LOG_TAG, "request device capacity failed."
                                    + " cameraInfo: " + player.getCameraInfo().toDebugString());
                        }

                        if (!isStartedState()) {
                            return;
                        }

                        if (aBoolean && null != currentPresenter) {
                            currentPresenter.onCapacityUpdated();
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Loads device properties only when the camera has no device state yet. The presenter
     * refreshes on success only if the activity is resumed.
     */
    private void ensureDevicePropertyValue() {
        if (null != player.getCameraInfo().getDeviceState()) {
            Logger.debug(LOG_TAG, "device property not null.");
            return;
        }

        DevicePropertyManager.getInstance().getPropertiesSync(player.getCameraInfo(), new DevicePropertyManager.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue basePropertyValue) {
                Logger.debug(LOG_TAG, "ensureDevicePropertyValue getPropertiesSync(): success");

                if (!isResumedState()) {
                    return;
                }

                if (null != currentPresenter) {
                    currentPresenter.onPropertyUpdated();
                }
            }

            @Override
            public void onFailed() {
                Log.w(LOG_TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
            }
        });
    }

    /**
     * Asks whether the device has a cloud package. Status 1 starts playback for the current date,
     * and any other status offers the trial dialog. Non-200 codes, timeouts and failures do
     * nothing.
     */
    private void checkCloudPackage() {
        GetPresentedRequest getPresentedRequest = new GetPresentedRequest();

        getPresentedRequest.setIotId(player.getCameraInfo().getAliDeviceInfo().getIotId());

        new IoTRequestHelper<GetPresentedRequest>().setRequestInfo(getPresentedRequest).send(new ResponseCallback<GetPresentedRequest, PresentedResponse>() {

            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<PresentedResponse> getDataType() {
                return PresentedResponse.class;
            }

            @Override
            public void onTimeout(ApiRequest<GetPresentedRequest> iotApiRequest) {
            }

            @Override
            public void onSuccess(ApiRequest<GetPresentedRequest> request, IoTResponse2<PresentedResponse> response) {

                if (response.getCode() == 200) {

                    PresentedResponse aliResponse = response.getData();

                    if (aliResponse != null) {
                        if (aliResponse.getStatus() == 1) {
                            startPlaybackForCurrentDate();
                        } else {
                            showApplyExperienceDialog();
                        }
                    }
                }
            }

            @Override
            public void onFailure(ApiRequest<GetPresentedRequest> iotApiRequest, Exception e) {
            }
        });
    }

    private void showApplyExperienceDialog() {

        // On confirm, applies for the trial package and shows a success toast only for code 200
        // with status 1. Every other outcome, timeout included, shows a failure toast. Cancel just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.apply_for_experience_the_cloud_package);
        builder.setMessage(R.string.hint_no_cloud_package);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ConsumePresentedRequest consumePresentedRequest = new ConsumePresentedRequest();

                consumePresentedRequest.setApply(true);

                consumePresentedRequest.setIotId(player.getCameraInfo().getAliDeviceInfo().getIotId());

                new IoTRequestHelper<ConsumePresentedRequest>().setRequestInfo(consumePresentedRequest).send(new ResponseCallback<ConsumePresentedRequest, PresentedResponse>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<PresentedResponse> getDataType() {
                        return PresentedResponse.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<ConsumePresentedRequest> apiRequest) {
                        ToastUtils.show(getString(R.string.obtain_failed));
                    }

                    @Override
                    public void onSuccess(ApiRequest<ConsumePresentedRequest> apiRequest, IoTResponse2<PresentedResponse> response2) {

                        int tipId = R.string.obtain_failed;
                        if (response2.getCode() == 200) {
                            PresentedResponse aliResponse = response2.getData();
                            if (aliResponse != null && aliResponse.getStatus() == 1) {
                                tipId = R.string.obtain_success;
                            }
                        }
                        ToastUtils.show(getString(tipId));
                    }

                    @Override
                    public void onFailure(ApiRequest<ConsumePresentedRequest> apiRequest, Exception e) {
                        ToastUtils.show(getString(R.string.obtain_failed));
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    private void startPresenterPlayback() {
        // Common start path for onStart and channel switches. Listeners are registered before
        // playback starts, so the first prepared and rendered callbacks reach this activity. The
        // tick timer runs for Long.MAX_VALUE, so in practice it runs until stopPlayback cancels
        // it.
        pvrListManager.setDeviceId(player.getCameraInfo().getDeviceIotId());

        currentPresenter.onStart();
        playerView.reset();
        registerPlayerListeners();

        startPlaybackForCurrentDate();

        tickTimer.start(Long.MAX_VALUE);
    }

    private void setupNvrChannelList() {
        // Lists the NVR's channels and preselects the one whose iot id matches the current camera,
        // falling back to position 0.
        if (!nvrSubDevice) {
            Logger.info(LOG_TAG, "is not NVR sub device");
            return;
        }
        SparseArray<CameraInfo> subDeviceInfos = player.getCameraInfo().getLiveParent().getChildCameras();
        nvrAdapter = new DeviceListAdapter(this, subDeviceInfos);
        subDeviceListView.setAdapter(nvrAdapter);
        int index = 0;
        // Walks the SparseArray by position using keyAt, so the selected index is a list position,
        // not the channel key.
        for (int i = 0; i < subDeviceInfos.size(); i++) {
            CameraInfo cameraInfo = subDeviceInfos.get(subDeviceInfos.keyAt(i));
            if (cameraInfo != null && TextUtils.equals(cameraInfo.getDeviceIotId(), player.getCameraInfo().getDeviceIotId())) {
                index = i;
                break;
            }
        }
        updateChannelTitle(index);
        nvrAdapter.setSelectedIndex(index);
        subDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                subDeviceLayout.setVisibility(View.GONE);
                nvrAdapter.setSelectedIndex(position);
                CameraInfo cameraInfo = nvrAdapter.getItem(position);
                // Tapping the channel that is already playing only closes the list.
                if (cameraInfo != null && TextUtils.equals(cameraInfo.getDeviceIotId(), player.getCameraInfo().getDeviceIotId())) {
                    Logger.info(LOG_TAG, "click item is select item, return");
                    return;
                }

                // Switching the channel restarts the whole playback flow
                stopPlayback();
                // The old device's status listener must be removed before resetForDevice swaps the
                // camera, because the iot id is read from the player's camera info.
                DeviceEventManager.getInstance().unregister(player.getCameraInfo().getDeviceIotId(), "DeviceStatus", deviceStatusListener);
                resetForDevice(cameraInfo);
                DeviceEventManager.getInstance().register(player.getCameraInfo().getDeviceIotId(), "DeviceStatus", deviceStatusListener);
                updateChannelTitle(position);
                startPresenterPlayback();
                // Repeats what onStart and onResume do, now for the new channel, then reloads the
                // message list and checks the cloud subscription again.
                currentPresenter.onResume();
                resumeCurrentRecordFileList();

                checkVipExpire();
            }
        });
    }

    private void registerPlayerListeners() {
        // Paired with clearPlayerListeners. The completion listener is not cleared there but in
        // savePlaybackState, and startPlaybackForCurrentDate sets it again.
        player.setOnRenderedFirstFrameListener(firstFrameListener);
        player.setOnPreparedListener(preparedListener);
        player.setPlayerCallback(playerErrorListener);
        player.setOnPlayerStateChangedListener(playerStateListener);
        player.setOnCompletionListener(completionListener);
    }

    private void registerOrientationSensor() {
        // Registered in onResume and unregistered in onPause, so readings arrive only while the
        // screen is in front.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static void launch(@NonNull Context context, @NonNull CameraInfo deviceInfo) {
        // Opens playback for a camera identified by iot id; onCreate looks the device up in the
        // device store.
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    public static void launchWithMessage(@NonNull Context context, @NonNull CameraInfo deviceInfo, @NonNull AlarmMessage messageInfo) {
        // Adds the alarm message as JSON. getData restores it into pendingMessageInfo, which makes
        // the first start play at the message's event time.
        Intent intent = new Intent(context, CloudVideoActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        if (null != messageInfo) {
            intent.putExtra("extra_message_info", JsonUtils.getInstance().toJson(messageInfo));
        }
        context.startActivity(intent);
    }

    private void restartPlayer(Message msg) {
        // Fired by MSG_RESTART_PLAYER after onRetryError. If the player cannot restart but still
        // reports playing, the error state is shown; otherwise nothing happens.
        if (!isStartedState()) {
            return;
        }
        if (player.canRestart()) {
            player.restart();
        } else if (player.isPlaying()) {
            currentPresenter.showPlayError();
        }
    }

    private void setMessageListStrategy(MessageListResponseStrategy strategy) {
        curMessageListStrategy = strategy;
    }

    private void requestMessageListByMessage(AlarmMessage alarmMessage) {
        // Loads the message list of the day holding the alarm's event time and makes that the
        // shown date. ResetMessageStrategy clears pendingMessageInfo once the list arrives.
        String timeText = player.toDateText(alarmMessage.getEventTime());

        setMessageDateText(timeText);

        ResetMessageStrategy responseStrategy = new ResetMessageStrategy();

        responseStrategy.setDateAndToken(timeText, 0);

        requestMessageList(timeText, 0, responseStrategy);
    }

    private void requestMessageList(String dateText, int nextToken, MessageListResponseStrategy strategy) {

        // Sends one page query for a day's messages. The strategy becomes current before the
        // network check, so a call made offline still leaves it for retryMessageListStrategy to
        // resend on reconnect. Any queued retry is removed because this request replaces it.
        Logger.debug(LOG_TAG, "dateText: " + dateText + ", nextToken: " + nextToken + ", strategy: " + strategy);

        setMessageListStrategy(strategy);
        messageHandler.removeMessages(MSG_RETRY_MESSAGE_LIST);
        if (!netConnectivityHelper.isConnected()) {
            Log.w(LOG_TAG, "requestMessageListV2 network connected: false. dateText: " + dateText + ", nextToken: " + nextToken
                    + ", strategy: " + strategy + " ignore this request and restore when network is connected");
            return;
        }

        // Creates the day entry up front, because the success handler drops responses whose day is
        // missing.
        if (messageDataManager.get(dateText) == null) {
            PVRMessageDataManager.DayMessageInfo cacheDayMessageInfo = new PVRMessageDataManager.DayMessageInfo(dateText);
            messageDataManager.put(dateText, cacheDayMessageInfo);
        }

        long targetTimeMills = player.getDayStartTime(dateText);

        String iotId = player.getCameraInfo().getAliDeviceInfo().getIotId();

        IoTRequestHelper<QueryMessagesRequest> requestHelper = new IoTRequestHelper<>();

        QueryMessagesRequest queryMessagesRequest = new QueryMessagesRequest();

        queryMessagesRequest.setDateText(dateText);
        queryMessagesRequest.setStartTime(Long.valueOf(targetTimeMills));
        // The query covers one day from the day's start (86400000 ms is 24 hours). Up to 100
        // device notices come per page, and further pages are fetched with nextToken.
        queryMessagesRequest.setEndTime(Long.valueOf(86400000L + targetTimeMills));
        queryMessagesRequest.setIotId(iotId);
        queryMessagesRequest.setNextToken(Integer.valueOf(nextToken));
        queryMessagesRequest.setMaxResults(Integer.valueOf(100));
        queryMessagesRequest.setSortType(QueryMessagesRequest.DEFAULT_ORDER);
        queryMessagesRequest.setMessageType("NOTICE");
        queryMessagesRequest.setMessageSource("device");

        requestHelper.setRequestInfo(queryMessagesRequest).send(new RecordListRequestCallback(strategy));
    }

    private void requestCloudRecordFileList(String dateText, RecordFileResponseStrategy strategy) {

        // Follows the same pattern for record files: the strategy becomes current first and any
        // queued retry is removed. Offline, the request is skipped so that retryPendingMessageList
        // can send it after reconnecting. Type 99 matches the time ruler task's item type.
        Logger.debug(LOG_TAG, "dateText: " + dateText + ", responseStrategy: " + strategy.getClass().getSimpleName());

        setCurrentRecordFileStrategy(strategy);

        messageHandler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);

        if (!netConnectivityHelper.isConnected()) {
            Log.w(LOG_TAG, "requestCloudRecordFileList, network connected: false, ignore request and restore when network is connected. "
                    + "dateText: " + dateText + ", responseStrategy: " + strategy);
            return;
        }

        cloudRecordFileRequester.request(dateText, 99, new CloudRecordFileListCallback(strategy));
    }

    private void stopPlayback() {
        // Shared teardown for onStop and channel switches. Removing all handler messages cancels
        // pending retries and restarts, and the play position is saved before the player is
        // stopped and reset.
        messageHandler.removeCallbacksAndMessages(null);

        tickTimer.cancel();

        savePlaybackState();

        clearPlayerListeners();

        pvrListManager.cancel();

        compositeDisposable.clear();

        currentPresenter.onStop();
    }

    private void handleRetryMessageList(Message msg) {

        // Runs a queued message-list retry only if the activity is still started and online, the
        // strategy is still current, and its date is still the shown date. A newer request or date
        // pick makes the retry stale.
        if (!isStartedState()) {
            return;
        }

        if (!(msg.obj instanceof RetryMessageListStrategy)) {
            Log.e(LOG_TAG, "handleRetryRequestMessageList error. strategy is not an instance of RetryOnFailedRequestMessageListResponseStrategy.");
            return;
        }

        if (!netConnectivityHelper.isConnected()) {
            currentPresenter.showNetworkDisconnected();
            return;
        }

        RetryMessageListStrategy retryStrategy = (RetryMessageListStrategy) msg.obj;
        if (retryStrategy != curMessageListStrategy) {
            Log.i(LOG_TAG, "handleRetryRequestMessageList not need to retry. strategy != curMessageListResponseStrategy");
            return;
        }

        if (!TextUtils.equals(messageDateText, retryStrategy.getDateText())) {
            Log.i(LOG_TAG, "handleRetryRequestMessageList not need to retry. "
                    + "messageDateText: " + messageDateText + ", strategy.getDateText: " + retryStrategy.getDateText());
            return;
        }

        retryMessageListRequest(retryStrategy);
    }

    private void updateNvrFlag(CameraInfo cameraInfo) {
        // Only ever sets the flag to true; a camera that is not an NVR channel leaves the earlier
        // value.
        if (null != cameraInfo && null != cameraInfo.getLiveParent() && cameraInfo.getLiveParent().isNvrDevice()) {
            nvrSubDevice = true;
        }
    }

    private void recycleResponseStrategy(RecordFileResponseStrategy strategy) {
        // Returns pooled strategies to their pool. Strategies that are not Recyclable, such as
        // CurrentTimeStrategy or NoVideoFallbackStrategy, are left alone. One whose isRunning is
        // true is skipped as already released, and a retry wrapper passes its wrapped strategy on
        // recursively.
        if (!(strategy instanceof Recyclable)) {
            Logger.debug(LOG_TAG, "recycleResponseStrategy strategy is not recyclable. strategy: "
                    + (strategy != null ? strategy.getClass().getName() : "null"));
            return;
        }

        if (((Recyclable) strategy).isRunning()) {
            Log.e(LOG_TAG, "recycleResponseStrategy failed. isRecycled: true, strategy: " + strategy.getClass().getName());
            return;
        }

        if (strategy instanceof SeekToTimeStrategy) {
            seekToTimePool.release((SeekToTimeStrategy) strategy);
            return;
        }
        if (strategy instanceof SeekOrStartStrategy) {
            seekOrStartPool.release((SeekOrStartStrategy) strategy);
            return;
        }
        if (strategy instanceof RecordFileSelectStrategy) {
            recordFileSelectPool.release((RecordFileSelectStrategy) strategy);
            return;
        }
        if (strategy instanceof RetryCloudRecordFileListStrategy) {
            recycleResponseStrategy(((RetryCloudRecordFileListStrategy) strategy).getWrappedStrategy());
        }
    }

    private void playFromCurrentTime() {
        // Plays today's recordings near the current time. It stops the player, puts the ruler at
        // now, and requests today's list with a CurrentTimeStrategy, which picks the start point
        // when the list arrives.
        long now = System.currentTimeMillis();

        String timeText = player.toLocalDateText(now);

        CurrentTimeStrategy strategy = new CurrentTimeStrategy();
        strategy.setDate(timeText);

        PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
        timeRulerView.setCurrentTimeMillSec(now);
        if (player.isPlaying()) {
            player.stop();
        }

        player.setCurrentDate(timeText);
        player.bindTimeRuler(timeRulerView);
        // The outgoing strategy is recycled and replaced, so the response to its request no longer
        // matches the current strategy.
        recycleResponseStrategy(curCloudRecordFileListStrategy);
        setCurrentRecordFileStrategy(strategy);
        requestCloudRecordFileList(timeText, strategy);

        currentPresenter.showPlaying();
    }

    private void handleRetryRecordFileList(Message msg) {

        // Runs the same staleness checks as handleRetryMessageList, minus the date check, before
        // resending a record-file retry.
        if (!isStartedState()) {
            return;
        }

        if (!(msg.obj instanceof RetryCloudRecordFileListStrategy)) {
            Log.e(LOG_TAG, "handleRetryRequestPVRTimeItemList error. strategy is not an instance of RetryOnFailedCloudRecordFileListResponseStrategy");
            return;
        }

        if (!netConnectivityHelper.isConnected()) {
            currentPresenter.showNetworkDisconnected();
            return;
        }

        RetryCloudRecordFileListStrategy retryStrategy = (RetryCloudRecordFileListStrategy) msg.obj;
        if (retryStrategy != curCloudRecordFileListStrategy) {
            Log.i(LOG_TAG, "handleRetryRequestPVRTimeItemList not need to retry. strategy != curCloudRecordFileListResponseStrategy");
            return;
        }

        retryRecordFileListRequest(retryStrategy);
    }

    private void resetForDevice(CameraInfo cameraInfo) {

        // Clears all per-device state before pointing the player at another camera. That covers
        // the pending message, pending start, current strategy, shown message date, message cache
        // and both presenters' message adapters.
        pendingMessageInfo = null;
        curCloudRecordFileListStrategy = null;
        pendingStartTime = 0L;
        messageDateText = null;

        if (messageDataManager != null) {
            messageDataManager.clear();
        } else {
            Logger.info(LOG_TAG, "messageDataManager is null");
        }
        if (portraitPresenter != null && portraitPresenter.getMessageAdapter() != null) {
            portraitPresenter.getMessageAdapter().clear();
        }
        if (landscapePresenter != null && landscapePresenter.getMessageAdapter() != null) {
            landscapePresenter.getMessageAdapter().clear();
        }

        player.setCameraInfo(cameraInfo);
    }

    private void resumeCurrentRecordFileList() {
        // A pending alarm message takes priority and loads that day's messages. Otherwise today's
        // messages are requested only when the cache has no entry for the player's current date.
        if (null != pendingMessageInfo) {
            requestMessageListByMessage(pendingMessageInfo);
        } else if (null == messageDataManager.get(player.getCurrentCalendarTime())) {
            requestCurrentDayRecordList();
        }
    }

    private void startPlaybackForCurrentDate() {

        // The completion listener is set again here because savePlaybackState removed it. An empty
        // current date means a first start: play at the pending message's time or from now, and
        // prefetch record flags for nearby months. If a date is already chosen, playback resumes
        // from the loaded list.
        Logger.debug(LOG_TAG, "player.getCurrentCalendarTime(): " + player.getCurrentCalendarTime());

        player.setOnCompletionListener(completionListener);

        if (!netConnectivityHelper.isConnected()) {
            currentPresenter.showNetworkDisconnected();
            return;
        }

        if (TextUtils.isEmpty(player.getCurrentCalendarTime())) {
            if (null != pendingMessageInfo) {
                playRecordFileAt(pendingMessageInfo, pendingMessageInfo.getEventTime());
            } else {
                playFromCurrentTime();
            }
            prefetchRecentMonths();
            return;
        }

        startPlayerOrRequestRecordList();
    }

    private void retryPendingMessageList() {
        // Called on reconnect for record files. With no current strategy, only a first start is
        // redone. If that day is cached and the current item covers the ruler's time, playback
        // restarts there directly; otherwise the same strategy's request is sent again.
        if (curCloudRecordFileListStrategy == null) {
            if (TextUtils.isEmpty(player.getCurrentCalendarTime())) {
                startPlaybackForCurrentDate();
            }
            return;
        }

        TimeRulerView timeRulerView = currentPresenter.getTimeRulerView();

        String timeText = curCloudRecordFileListStrategy.getDateText();

        PvrTimeItem videoInfo;
        if (player.getRecordCache().hasItems(timeText) && (videoInfo = player.getCurrentItem()) != null
                && videoInfo.contains(timeRulerView.getCurrentTimeMillSec())) {
            player.start(timeRulerView.getCurrentTimeMillSec());
        } else {
            requestCloudRecordFileList(timeText, curCloudRecordFileListStrategy);
        }

        currentPresenter.showLoading();
    }

    private void retryMessageListStrategy() {
        // Called on reconnect: resends the current message request with its own page token, but
        // only if its date is still the shown date.
        MessageListResponseStrategy strategy = curMessageListStrategy;
        if (strategy == null) {
            return;
        }

        if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
            return;
        }

        messageHandler.removeMessages(MSG_RETRY_MESSAGE_LIST);
        requestMessageList(strategy.getDateText(), strategy.getNextToken(), strategy);
    }

    private void updateDeviceCover() {
        // Saves a snapshot as the device cover only for cover type 2, and only when the view is
        // available and a frame has been rendered.
        if (player.getCameraInfo().getCoverInfo() == null) {
            return;
        }

        Logger.debug(LOG_TAG, "coverType: " + player.getCameraInfo().getCoverInfo().getCoverType());
        if (2 != player.getCameraInfo().getCoverInfo().getCoverType()) {
            return;
        }

        if (playerView.isAvailable() && player.isRendered()) {
            Bitmap bitmap = playerView.getBitmap();
            if (bitmap != null) {
                player.getCameraInfo().setCover(bitmap);
                BackgroundService.saveCover(this, player.getCameraInfo(), bitmap);
            } else {
                Logger.debug(LOG_TAG, "bitmap: null");
            }
        }
    }

    private void showOpenCloudVideoDialog() {
        // The left button opens the device's own playback screen and finishes this one. The right
        // button takes only the owner to the cloud store, using the parent NVR's name and id for
        // an NVR channel; other users get a toast.
        CenterDialog dialog = new CenterDialog();
        dialog.setContent(getString(player.getCameraInfo().isNvrChannel()
                ? R.string.tip_nvr_channel_open_cloud_video
                : R.string.tip_open_cloud_video))
                .setLeftButton(getString(R.string.pvr_video_playback), false)
                .setRightButton(getString(R.string.goto_open_cloud_video), true)
                .show(getSupportFragmentManager(), "");
        dialog.setOnButtonClickListener(new CenterDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick(CenterDialog dialog) {
                dialog.dismiss();
                PVRActivity.launch(CloudVideoActivity.this, player.getCameraInfo());
                finish();
            }

            @Override
            public void onRightButtonClick(CenterDialog dialog) {
                dialog.dismiss();
                if (player.getCameraInfo().isOwner()) {
                    if (player.getCameraInfo().isNvrChannel()) {
                        CameraInfo nvrInfo = player.getCameraInfo().getLiveParent();
                        if (nvrInfo != null) {
                            CloudMarketActivity.startWithDeviceName(CloudVideoActivity.this, nvrInfo.getDeviceName(), nvrInfo.getDeviceIotId());
                        } else {
                            Logger.warn(LOG_TAG, "onRightButtonClick: nvr info is null.");
                        }
                    } else {
                        CloudMarketActivity.startForDevice(CloudVideoActivity.this, player.getCameraInfo());
                    }
                } else {
                    ToastUtils.show(getString(R.string.share_user_can_not_by_cloud_storage));
                }
            }
        });
    }

    private List<AlarmMessage> toMessageItems(List<PushMessage> messageList) {

        // Always returns a new list, which is empty for null or empty input.
        List<AlarmMessage> messageInfoList = new ArrayList<>();

        if (messageList != null && !messageList.isEmpty()) {
            for (PushMessage item : messageList) {
                messageInfoList.add(new AlarmMessage(item));
            }
        }
        return messageInfoList;
    }

    private void startPlayerOrRequestRecordList() {

        // If the player is rendered or playing, the presenter is just told it is prepared. If no
        // start is pending and nothing is preparing, playback starts from the saved position, then
        // the current item, then the day's first item, and an empty list shows no video. If a
        // start is already under way, only the playing state is shown.
        Logger.debug(LOG_TAG, "startPlayerOrRequestPVRNodeList");

        player.setConfig(accountInfo.getConfig());

        if (player.isRendered()) {
            currentPresenter.onPlayerPrepared();
            return;
        }

        if (player.isPlaying()) {
            currentPresenter.onPlayerPrepared();
            return;
        }

        if (!player.hasPendingStart() && !player.isPreparing()) {

            if (player.getTimeItems().isEmpty()) {
                currentPresenter.showNoVideo();
                return;
            }

            // Short-circuits: a saved position of 0 or -1 never reaches start, and a start that
            // returns false falls through to the item-based start.
            boolean status = pendingStartTime > 0L && player.start(pendingStartTime);
            if (!status) {
                PvrTimeItem videoInfo = player.getCurrentItem();
                if (videoInfo == null) {
                    // Fall back to the first record file of the day
                    videoInfo = player.getTimeItems().get(0);
                }

                player.start(videoInfo.getStartTime());
            }

            currentPresenter.showLoading();
            return;
        }

        currentPresenter.showPlaying();
    }

    private void savePlaybackState() {
        // Remember the play position so that playback resumes from there
        if (player.isPlaying()) {
            pendingStartTime = player.getCurrentPlayTime();
            player.setPaused(true);
        } else {
            pendingStartTime = -1L;
        }
        player.setOnCompletionListener(null);
        player.stopRecord();
        player.stop();
        player.reset();
    }

    private void applySensorOrientation(int orientation) {
        // Turns a sensor band into a requested orientation. It does nothing without a presenter,
        // while auto orientation is off, when the band has not changed, or when the system
        // auto-rotate setting is off or missing. lastOrientation is updated before that system
        // check, so the same band is not applied again until the band changes.
        if (currentPresenter == null) {
            return;
        }
        if (!autoOrientationEnabled) {
            return;
        }
        if (lastOrientation == orientation) {
            return;
        }
        lastOrientation = orientation;
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                Logger.info(LOG_TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        int requestedOrientation;
        if (orientation == Surface.ROTATION_90) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            if (orientation != Surface.ROTATION_180) {
                return;
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        setRequestedOrientation(requestedOrientation);
    }

    private void clearPlayerListeners() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerCallback(null);
        player.setOnPlayerStateChangedListener(null);
    }

    private void updateChannelTitle(int index) {
        // Titles count from 1, so position 0 shows channel 1. Both presenters get the name so it
        // survives a layout switch.
        String channelName = getChannelName(index + 1);
        portraitPresenter.setChannelName(channelName);
        landscapePresenter.setChannelName(channelName);
    }

    private void unregisterOrientationSensor() {
        sensorManager.unregisterListener(orientationListener, accelerometer);
    }

    public String getMessageDateText() {
        return messageDateText;
    }

    public long[] getRecordDates() {
        // Dates with recordings, read from the record cache for the device's default time zone.
        return player.getRecordCache().getRecordDates(TimeZone.getDefault());
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public final CloudVideoPlayerHelper getPlayer() {
        return player;
    }

    public EnabledSetting getAccountInfo() {
        return accountInfo;
    }

    public final PlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public PVRCallbackInterface.TimeRulerCallback getTimeRulerCallback() {
        return timeRulerCallback;
    }

    public NoVideoNotifier getNoVideoNotifier() {
        return noVideoNotifier;
    }

    public View getSubDeviceLayout() {
        return subDeviceLayout;
    }

    public boolean isNvrSubDevice() {
        return nvrSubDevice;
    }

    public void requestCurrentDayRecordList() {
        // Loads today's message list, where today is the player's local date of now, and makes it
        // the shown date.
        String timeText = player.toLocalDateText(System.currentTimeMillis());

        setMessageDateText(timeText);

        DateMessageStrategy responseStrategy = new DateMessageStrategy();

        responseStrategy.setDateAndToken(timeText, 0);

        requestMessageList(timeText, 0, responseStrategy);
    }

    public void prefetchRecentMonths() {
        // Collect the months covering the last 50 days up to 40 days ahead, sampled every 20 days
        long startTime = Calendar.getInstance().getTime().getTime() - 4320000000L;

        Set<String> months = new TreeSet<>();

        for (int i = 0; i < 90; i += 20) {
            months.add(DateFormatUtils.toMonthText(player.toLocalDateText(i * 86400000L + startTime)));
        }

        for (String month : months) {
            requestMonthDates(month);
        }
    }

    public void refreshTimeRulerMarks() {
        // Updates the ruler task for the date under the cursor and for both ruler edges, so a view
        // spanning midnight loads both days. Repeated dates are passed on as they are.
        PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
        pvrListManager.update(player.toDateText(timeRulerView.getCurrentTimeMillSec()));
        pvrListManager.update(player.toDateText(timeRulerView.getLeftTime()));
        pvrListManager.update(player.toDateText(timeRulerView.getRightTime()));
    }

    public void handleBackPressed() {
        // In landscape, back leaves full screen. In portrait the presenter may consume it, and
        // otherwise the activity finishes.
        PvrPlaybackView presenter = currentPresenter;
        if (presenter instanceof CloudVideoLandscapePresenter) {
            exitFullScreen();
        } else if (!presenter.onBackPressed()) {
            finish();
        }
    }

    public void setCurrentRecordFileStrategy(RecordFileResponseStrategy strategy) {
        curCloudRecordFileListStrategy = strategy;
    }

    public void retryRecordFileListRequest(RetryCloudRecordFileListStrategy strategy) {
        Logger.debug(LOG_TAG, "dateText: " + strategy.getDateText() + ", retryTimes: " + strategy.getRetryCount());
        // Counts the retry before sending, so the count equals the retries sent. If neither the
        // wrapper nor its wrapped strategy is current, the current one is recycled and the wrapper
        // takes its place. Example: the first failure wraps at count 0, retries raise it to 1, 2
        // and 3, and a failure at 3 stops retrying, so at most four requests go out.
        strategy.incrementRetryCount();
        if (strategy != curCloudRecordFileListStrategy) {
            RecordFileResponseStrategy wrappedStrategy = strategy.getWrappedStrategy();
            RecordFileResponseStrategy currentStrategy = curCloudRecordFileListStrategy;
            if (wrappedStrategy != currentStrategy) {
                recycleResponseStrategy(currentStrategy);
                setCurrentRecordFileStrategy(strategy);
            }
        }
        requestCloudRecordFileList(strategy.getDateText(), strategy);
    }

    public void retryMessageListRequest(RetryMessageListStrategy strategy) {
        Logger.debug(LOG_TAG, "dateText: " + strategy.getDateText() + ", nextToken: " + strategy.getNextToken()
                + ", retryTimes: " + strategy.getRetryCount());
        // Message-list counterpart: counts the retry and resends the same page token.
        strategy.incrementRetryCount();

        requestMessageList(strategy.getDateText(), strategy.getNextToken(), strategy);
    }

    public void playRecordFileAt(AlarmMessage alarmMessage, long gmtTimeMillSec) {
        // Jumps to an alarm's recording. It takes a pooled RecordFileSelectStrategy, stops
        // playback, moves the ruler to the event time and requests that day's record list; the
        // strategy then locates the recording or shows no video.
        String timeText = player.toDateText(gmtTimeMillSec);
        RecordFileSelectStrategy strategy = recordFileSelectPool.acquire();
        strategy.setRecordFile(timeText, alarmMessage, gmtTimeMillSec);

        PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();

        if (player.isPlaying()) {
            player.stop();
        }

        timeRulerView.setCurrentTimeMillSec(gmtTimeMillSec);

        player.setCurrentDate(timeText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curCloudRecordFileListStrategy);

        setCurrentRecordFileStrategy(strategy);

        requestCloudRecordFileList(timeText, strategy);

        currentPresenter.showLoading();
    }

    public boolean isCurrentMessageStrategy(String dateText, int nextToken) {
        // True only when the current message strategy has the same date and page token.
        MessageListResponseStrategy strategy = curMessageListStrategy;
        if (strategy == null) {
            return false;
        }
        if (!TextUtils.equals(dateText, strategy.getDateText())) {
            return false;
        }
        return nextToken == curMessageListStrategy.getNextToken();
    }

    public void playOrNotifyNoVideo(AlarmMessage alarmMessage, long gmtTimeMillSec) {
        // Works like playRecordFileAt, but with a non-pooled NoVideoFallbackStrategy that first
        // checks whether the event is later than every loaded record.
        String timeText = player.toDateText(gmtTimeMillSec);
        NoVideoFallbackStrategy strategy = new NoVideoFallbackStrategy();
        strategy.setRecordFile(timeText, alarmMessage, gmtTimeMillSec);

        PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();

        if (player.isPlaying()) {
            player.stop();
        }

        timeRulerView.setCurrentTimeMillSec(gmtTimeMillSec);

        player.setCurrentDate(timeText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curCloudRecordFileListStrategy);

        setCurrentRecordFileStrategy(strategy);

        requestCloudRecordFileList(timeText, strategy);

        currentPresenter.showLoading();
    }

    public void requestNextMessagePage(String dateText, int nextToken) {
        // Requests the page after nextToken. NextPageMessageStrategy passes the earlier item count
        // on to showMessages.
        NextPageMessageStrategy strategy = new NextPageMessageStrategy();
        strategy.setDateAndToken(dateText, nextToken);
        requestMessageList(dateText, nextToken, strategy);
    }

    public void seekToTime(long time) {
        // Unlike the other jumps, this does not stop the player, because SeekToTimeStrategy seeks
        // in place when the time falls inside the item already playing. The view shows loading
        // while the player prepares and playing otherwise.
        String timeText = player.toDateText(time);
        SeekToTimeStrategy strategy = seekToTimePool.acquire();
        strategy.setSeekTime(timeText, time);

        PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();

        player.setCurrentDate(timeText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curCloudRecordFileListStrategy);
        setCurrentRecordFileStrategy(strategy);
        requestCloudRecordFileList(timeText, strategy);

        if (player.isPreparing()) {
            currentPresenter.showLoading();
        } else {
            currentPresenter.showPlaying();
        }
    }

    public void requestMonthOfTime(long time) {
        // Formats as yyyyMM using the default time zone and locale, the same key shape the month
        // listener builds.
        requestMonthDates(new SimpleDateFormat("yyyyMM").format(new Date(time)));
    }

    @Override
    protected void getData() {
        // Reads the alarm JSON extra that launchWithMessage adds.
        String alarmMsgInfoJson = getIntent().getStringExtra("extra_message_info");
        pendingMessageInfo = (AlarmMessage) JsonUtils.getInstance().fromJson(alarmMsgInfoJson);
    }

    @Override
    public void handleMessage(Message msg) {
        // Dispatches the three handler codes; any other code is only logged.
        int what = msg.what;
        if (MSG_RESTART_PLAYER == what) {
            Logger.debug(LOG_TAG, "MSG_RESTART_PLAYER");
            restartPlayer(msg);
            return;
        }
        if (MSG_RETRY_TIME_ITEM_LIST == what) {
            Logger.debug(LOG_TAG, "MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY");
            handleRetryRecordFileList(msg);
            return;
        }
        if (MSG_RETRY_MESSAGE_LIST == what) {
            Logger.debug(LOG_TAG, "MSG_RETRY_REQUEST_MESSAGE_LIST_STRATEGY");
            handleRetryMessageList(msg);
            return;
        }
        Log.w(LOG_TAG, "handleMessage. unhandle message what: " + msg.what);
    }

    public String getChannelName(int index) {
        // Without the NVR adapter, the name is the channel label text followed by the number. With
        // the adapter, it supplies the label for that number.
        String channelName = getString(R.string.channel) + index;

        DeviceListAdapter adapter = nvrAdapter;
        return adapter != null ? adapter.getChannelLabel(index) : channelName;
    }

    @Override
    protected void initUI() {

        rootLayout = (ViewGroup) findViewById(R.id.layout_activity_root);

        playerView = (PlayerView) findViewById(R.id.view_player);
        // The player renders into the PlayerView's texture view.
        player.setTextureView(playerView.getTextureView());

        subDeviceLayout = (ConstraintLayout) findViewById(R.id.layout_sub_device_list);
        subDeviceListView = (ListView) findViewById(R.id.listview_sub_device);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        portraitPresenter.initViews();
        landscapePresenter.initViews();
        if (nvrSubDevice) {
            // The channel list's dim backdrop covers the screen, so a tap outside the list closes it.
            subDeviceLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            subDeviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subDeviceLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setChannelIndex(int index) {
        this.channelIndex = index;
    }

    /**
     * Record files cached for a day in the player's record cache.
     */
    public List<CloudVideo> getMessageRecords(String dateText) {
        return player.getRecordCache().getItems(dateText);
    }

    public boolean hasCachedRecords(String dateText) {
        return player.getRecordCache().hasItems(dateText);
    }

    public boolean isMonthCached(String month) {
        return player.getRecordCache().isCached(month);
    }

    public boolean hasRecordsOn(String dateText) {
        return player.getRecordCache().isRequesting(dateText);
    }

    public boolean isCurrentMessageDate(String dateText) {
        MessageListResponseStrategy strategy = curMessageListStrategy;
        if (strategy == null) {
            return false;
        }
        return TextUtils.equals(dateText, strategy.getDateText());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(LOG_TAG, "newConfig.orientation: " + newConfig.orientation
                + ", isAutoOrientationEnable: " + autoOrientationEnabled);
        if (currentPresenter == null) {
            Logger.info(LOG_TAG, "onConfigurationChanged curPresenter is null");
            return;
        }
        if (!autoOrientationEnabled) {
            Logger.info(LOG_TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                switchToPortraitPresenter();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                switchToLandscapePresenter();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The intent's message is read first, then the camera is looked up by
        // iot id and the NVR flag set, before the player and both presenters are built. The
        // starting presenter follows the current orientation, and lastOrientation is seeded to the
        // same band so the first matching sensor reading changes nothing.
        super.onCreate(savedInstanceState);

        getData();

        accountInfo = App.getInstance().getDataManager();

        String iotId = getIntent().getStringExtra("extra_iot_id");

        CameraInfo cameraInfo = App.getInstance().getDeviceStore().findDevice(iotId);

        updateNvrFlag(cameraInfo);

        player = new CloudVideoPlayerHelper(this);
        player.setCameraInfo(cameraInfo);
        player.init();

        portraitPresenter = new CloudVideoPortraitPresenter(this, player);
        portraitPresenter.bind();
        landscapePresenter = new CloudVideoLandscapePresenter(this, player);
        landscapePresenter.bind();

        requestDeviceCapacity();

        ensureDevicePropertyValue();

        int requestedOrientation;
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            currentPresenter = portraitPresenter;
            lastOrientation = Surface.ROTATION_90;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            currentPresenter = landscapePresenter;
            lastOrientation = Surface.ROTATION_180;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        setRequestedOrientation(requestedOrientation);

        setContentView(R.layout.activity_cloud_video_content);

        currentPresenter.onCreate(savedInstanceState);

        if (nvrSubDevice) {
            setupNvrChannelList();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is set to null here, which is why the tick timer and the fetch callback check
        // for null. The thread pool stops taking new fetches.
        super.onDestroy();
        currentPresenter.onDestroy();
        player.releasePlayer();
        player = null;
        messageDataManager.clear();
        threadPool.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleBackPressed, so in landscape it first returns to portrait.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChange(int lastType, boolean isConnected) {
        // Ignored unless started. On disconnect only the state is shown. On reconnect, the parked
        // record-file and message requests are sent again, and capacity and properties are fetched
        // again.
        super.onNetworkStateChange(lastType, isConnected);
        if (!isStartedState()) {
            return;
        }

        if (!isConnected) {
            currentPresenter.showNetworkDisconnected();
            return;
        }

        retryPendingMessageList();

        retryMessageListStrategy();

        requestDeviceCapacity();

        ensureDevicePropertyValue();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onPause() {
        // Clearing compositeDisposable drops pending capacity results. The cover is saved only for
        // devices that are not shared, and only while a frame is on screen and playing.
        super.onPause();

        Logger.debug(LOG_TAG, "onPause");

        unregisterOrientationSensor();

        compositeDisposable.clear();

        currentPresenter.onPause();
        player.setPaused(true);
        if (player.isRendered() && !player.getCameraInfo().isShared() && player.isPlaying()) {
            updateDeviceCover();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        currentPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Reapplies the config and restarts sensor orientation, then makes sure the message list
        // is loaded before the presenter resumes.
        super.onResume();
        Logger.debug(LOG_TAG, "onResume");
        player.setConfig(accountInfo.getConfig());
        registerOrientationSensor();
        resumeCurrentRecordFileList();
        currentPresenter.onResume();
    }

    @Override
    protected void onStart() {
        // Keeps the screen on during playback and listens for device status; onStop undoes both.
        super.onStart();
        Logger.debug(LOG_TAG, "onStart()");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startPresenterPlayback();

        DeviceEventManager.getInstance().register(player.getCameraInfo().getDeviceIotId(), "DeviceStatus", deviceStatusListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(LOG_TAG, "onStop");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        stopPlayback();

        DeviceEventManager.getInstance().unregister(player.getCameraInfo().getDeviceIotId(), "DeviceStatus", deviceStatusListener);
    }

    public void playDate(String dateText) {
        // Plays a picked date. A pooled SeekOrStartStrategy resumes near the player's stored time
        // for that date, or else at the first recording.
        SeekOrStartStrategy strategy = seekOrStartPool.acquire();
        strategy.setDate(dateText);

        PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();

        if (player.isPlaying()) {
            player.stop();
        }

        player.setCurrentDate(dateText);
        player.bindTimeRuler(timeRulerView);
        recycleResponseStrategy(curCloudRecordFileListStrategy);
        setCurrentRecordFileStrategy(strategy);
        requestCloudRecordFileList(dateText, strategy);
    }

    public void cancelRecordFileRequest() {
        // Abandons the pending record-file request by recycling and clearing its strategy, so its
        // response is ignored.
        recycleResponseStrategy(curCloudRecordFileListStrategy);
        setCurrentRecordFileStrategy(null);
    }

    public void reloadMessageList(String dateText) {
        // Reloads the first page of a day's messages without checking the cache;
        // FirstPageMessageStrategy shows them from index 0.
        setMessageDateText(dateText);

        FirstPageMessageStrategy strategy = new FirstPageMessageStrategy();
        strategy.setDateAndToken(dateText, 0);

        requestMessageList(dateText, 0, strategy);
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    public void loadDate(String dateText) {
        // The day becomes the shown date first, so responses for other days are not shown. It is
        // served from cache when it has messages or needs no further loading; otherwise its first
        // page is requested.
        setMessageDateText(dateText);

        PVRMessageDataManager.DayMessageInfo cache = messageDataManager.get(dateText);

        if (cache != null && (cache.getMessages().size() > 0 || !cache.needsLoading())) {
            currentPresenter.showMessages(cache, 0);
            return;
        }

        DateMessageStrategy strategy = new DateMessageStrategy();
        strategy.setDateAndToken(dateText, 0);

        requestMessageList(dateText, 0, strategy);
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    public void requestMonthDates(final String month) {

        // Asks the device for a month's record flags, keyed yyyyMM. On code 200 the flags are
        // stored and the presenter told, but only while started. On failure, only the month of the
        // current play date reports a load failure, so failed background prefetches stay silent.
        IotDeviceFactory.createDevice(player.getCameraInfo())
                .requestMonthRecordFlags(month, new ObjectPanelCallback<MonthRecordFlags>() {
                    @Override
                    public Class<?> getDataClass() {
                        return long[].class;
                    }

                    @Override
                    public void onResponse(PanelObjectResponse<MonthRecordFlags> response) {

                        Logger.debug(LOG_TAG, "requestMonthDate month: " + month + ", code: " + response.getCode()
                                + ", getParseMessage: " + response.getParseMessage());

                        if (200 == response.getCode()) {

                            List<Long> dateList = new ArrayList<>();

                            long[] dates = response.getData().getRecordDates(TimeZone.getDefault());
                            for (long date : dates) {
                                dateList.add(Long.valueOf(date));
                            }

                            Logger.debug(LOG_TAG, "requestMonthDate month: " + month
                                    + ", flags: " + response.getData().getFlags()
                                    + ", dateList size: " + dateList.size());

                            if (isStartedState()) {
                                player.getRecordCache().putMonthFlags(month, response.getData());
                                currentPresenter.onMonthLoaded(month);
                            }

                        } else if (isStartedState() && !TextUtils.isEmpty(player.getCurrentCalendarTime())
                                && TextUtils.equals(DateFormatUtils.toMonthText(player.getCurrentCalendarTime()), month)) {
                            currentPresenter.onMonthLoadFailed(month);
                        }
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }
                });
    }

    public void enterFullScreen() {
        // Auto orientation is switched off first so that onConfigurationChanged ignores the
        // rotation, and the presenter is switched directly.
        Logger.debug(LOG_TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscapePresenter();
    }

    public void setMessageDateText(String textDate) {
        messageDateText = textDate;
    }

    public void exitFullScreen() {
        // Auto orientation is enabled again before portrait is requested, so the switch to the
        // portrait presenter happens in onConfigurationChanged.
        Logger.debug(LOG_TAG, "exitFullScreen");
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public RecordFileResponseStrategy getCurrentRecordFileStrategy() {
        return curCloudRecordFileListStrategy;
    }

    public DatePool getSmoothingBuffer() {
        return smoothingBuffer;
    }

    public PVRMessageDataManager.DayMessageInfo getCurrentRecordFileList() {
        // Message cache entry for the shown date, or null when there is none.
        return messageDataManager.get(messageDateText);
    }

    public AlarmMessage getPendingMessageInfo() {
        return pendingMessageInfo;
    }

    public Bitmap getCurrentFrame() {
        return player.getSnapshot();
    }

    public PVRMessageDataManager getMessageDataManager() {
        return messageDataManager;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Strategy
    ///////////////////////////////////////////////////////////////////////////

    /** Wraps another strategy and counts how often its request was retried */
    private class RetryCloudRecordFileListStrategy implements RecordFileResponseStrategy, Recyclable {
        /**
         * Not pooled; processRetry creates it around a plain strategy. The date and the load
         * callback go straight to the wrapped strategy, and pooling state is read from it when it
         * is Recyclable.
         */
        private RecordFileResponseStrategy wrappedStrategy = null;
        private int retryCount = 0;

        @Override
        public String getDateText() {
            return wrappedStrategy.getDateText();
        }

        public void setWrappedStrategy(RecordFileResponseStrategy wrappedStrategy) {
            this.wrappedStrategy = wrappedStrategy;
            // Wrapping again restarts the count, which canRetry limits to three.
            this.retryCount = 0;
        }

        @Override
        public void onRecordFilesLoaded(String dateText, List<CloudVideo> timeItemList) {
            wrappedStrategy.onRecordFilesLoaded(dateText, timeItemList);
        }

        @Override
        public void pause() {
            if (wrappedStrategy instanceof Recyclable) {
                ((Recyclable) wrappedStrategy).pause();
            }
        }

        @Override
        public boolean isRunning() {
            if (wrappedStrategy instanceof Recyclable) {
                return ((Recyclable) wrappedStrategy).isRunning();
            }
            return false;
        }

        public RecordFileResponseStrategy getWrappedStrategy() {
            return wrappedStrategy;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void incrementRetryCount() {
            this.retryCount++;
        }

        @Override
        public void recycle() {
            if (wrappedStrategy instanceof Recyclable) {
                ((Recyclable) wrappedStrategy).recycle();
            }
        }

        @Override
        public void reset() {
            wrappedStrategy = null;
            retryCount = 0;
        }
    }

    /**
     * Created by playFromCurrentTime. It is not Recyclable, so recycleResponseStrategy leaves it
     * alone.
     */
    private class CurrentTimeStrategy implements RecordFileResponseStrategy {

        private String date;

        @Override
        public String getDateText() {
            return date;
        }

        public void setDate(String dateText) {
            this.date = dateText;
        }

        @Override
        public void onRecordFilesLoaded(String dateText, List<CloudVideo> records) {
            if (records != null && !records.isEmpty()) {
                PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
                timeRulerView.invalidate();

                currentPresenter.hideLoading();

                long needPlayTime = player.getPlayTime(dateText);

                // Do not start earlier than two hours before now
                long latestTime = Math.max(needPlayTime, System.currentTimeMillis() - 7200000L);

                // Example: at 12:00 with a stored time of 08:00, the target is 10:00. If the
                // nearest item runs from 10:30 to 10:40, it does not contain 10:00, so playback
                // starts at 10:30.
                PvrTimeItem videoInfo = PvrTimeItem.findNearest(records, latestTime);
                // With no nearest item, the player's time is kept and the first record is used;
                // the check below then moves the start to that record's start if it does not
                // contain the time.
                if (videoInfo == null) {
                    videoInfo = records.get(0);
                } else {
                    needPlayTime = latestTime;
                }
                if (!videoInfo.contains(needPlayTime)) {
                    needPlayTime = videoInfo.getStartTime();
                }

                timeRulerView.setCurrentTimeMillSec(needPlayTime);

                player.bindTimeRuler(timeRulerView);
                player.start(needPlayTime);

                if (null != player.getCurrentItem()) {
                    timeRulerView.setSelectedItem(player.getCurrentItem());
                }
                return;
            }
            // An empty or null list shows no video.
            currentPresenter.showNoVideo();
        }

        @Override
        public void reset() {
            date = null;
        }
    }

    /**
     * Pooled in seekOrStartPool. reset keeps the date, and setDate overwrites it on reuse.
     */
    private class SeekOrStartStrategy implements RecordFileResponseStrategy, Recyclable {
        private String date;
        private RecyclableHelper recycleHelper = new RecyclableHelper();

        public SeekOrStartStrategy() {
        }

        @Override
        public String getDateText() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public void onRecordFilesLoaded(String dateText, List<CloudVideo> records) {

            if (records != null && !records.isEmpty()) {
                PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
                timeRulerView.invalidate();

                currentPresenter.hideLoading();

                long requestTime = player.getPlayTime(dateText);

                PvrTimeItem videoInfo = PvrTimeItem.findNearest(records, requestTime);

                // The target is the player's time for the date when the nearest record contains
                // it, else that record's start, else the first record's start.
                long needPlayTime;
                if (videoInfo == null) {
                    needPlayTime = records.get(0).getStartTime();
                } else {
                    needPlayTime = !videoInfo.contains(requestTime) ? videoInfo.getStartTime() : requestTime;
                }

                timeRulerView.setCurrentTimeMillSec(needPlayTime);
                player.bindTimeRuler(timeRulerView);

                // Seeks inside the item already playing; otherwise the player restarts at the
                // target.
                if (player.isInCurrentItem(needPlayTime) && player.isPlaying()) {
                    player.seekTo(needPlayTime);
                } else {
                    player.start(needPlayTime);
                }

                if (null != player.getCurrentItem()) {
                    timeRulerView.setSelectedItem(player.getCurrentItem());
                }
                return;
            }
            currentPresenter.showNoVideo();
        }

        @Override
        public void pause() {
            recycleHelper.pause();
        }

        @Override
        public boolean isRunning() {
            return recycleHelper.isRunning();
        }

        @Override
        public void recycle() {
            recycleHelper.recycle();
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Checks whether the alarm is newer than the whole list before trying to locate it.
     */
    private class NoVideoFallbackStrategy implements RecordFileResponseStrategy {

        private String date;
        private long time;
        private AlarmMessage recordInfo;

        @Override
        public String getDateText() {
            return date;
        }

        public void setRecordFile(String dateText, AlarmMessage recordInfo, long time) {
            this.date = dateText;
            this.recordInfo = recordInfo;
            this.time = time;
        }

        @Override
        public void onRecordFilesLoaded(String dateText, List<CloudVideo> records) {
            TimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
            if (records != null && !records.isEmpty()) {
                PvrTimeItem last = records.get(records.size() - 1);

                // If the event is after the last record's end, the ruler moves to the event and
                // the no-video view is shown instead of locating.
                if (recordInfo.getEventTime() > last.getEndTime()) {
                    timeRulerView.setCurrentTimeMillSec(recordInfo.getEventTime());
                    currentPresenter.getNoVideoView().showNoVideo(player.getCameraInfo(), recordInfo);
                    return;
                }

                currentPresenter.hideLoading();
                noVideoNotifier.locate(records, recordInfo, time);
                return;
            }
            timeRulerView.setCurrentTimeMillSec(recordInfo.getEventTime());
            currentPresenter.getNoVideoView().showNoVideo(player.getCameraInfo(), recordInfo);
        }

        @Override
        public void reset() {
            date = null;
            time = 0L;
            recordInfo = null;
        }
    }

    /**
     * Pooled. The notifier locates the alarm's recording in the list; with no list, no video is
     * shown at the event time.
     */
    private class RecordFileSelectStrategy implements RecordFileResponseStrategy, Recyclable {

        private String date;
        private long time;
        private AlarmMessage recordInfo;
        private RecyclableHelper recycleHelper = new RecyclableHelper();

        @Override
        public String getDateText() {
            return date;
        }

        public void setRecordFile(String dateText, AlarmMessage recordInfo, long time) {
            this.date = dateText;
            this.recordInfo = recordInfo;
            this.time = time;
        }

        @Override
        public void onRecordFilesLoaded(String dateText, List<CloudVideo> records) {
            TimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
            if (records != null && !records.isEmpty()) {
                currentPresenter.hideLoading();
                noVideoNotifier.locate(records, recordInfo, time);
                return;
            }
            timeRulerView.setCurrentTimeMillSec(recordInfo.getEventTime());
            currentPresenter.getNoVideoView().showNoVideo(player.getCameraInfo(), recordInfo);
        }

        @Override
        public void pause() {
            recycleHelper.pause();
        }

        @Override
        public boolean isRunning() {
            return recycleHelper.isRunning();
        }

        @Override
        public void recycle() {
            recycleHelper.recycle();
        }

        @Override
        public void reset() {
            date = null;
            recordInfo = null;
            time = 0L;
        }
    }

    /**
     * Pooled seek target; reset sets seekTime to -1.
     */
    private class SeekToTimeStrategy implements RecordFileResponseStrategy, Recyclable {
        private String date;
        private long seekTime;
        private RecyclableHelper recycleHelper = new RecyclableHelper();

        @Override
        public String getDateText() {
            return date;
        }

        public void setSeekTime(String dateText, long seekTime) {
            this.date = dateText;
            this.seekTime = seekTime;
        }

        @Override
        public void onRecordFilesLoaded(String dateText, List<CloudVideo> records) {
            if (records != null && !records.isEmpty()) {
                PVRTimeRulerView timeRulerView = currentPresenter.getTimeRulerView();
                timeRulerView.invalidate();

                currentPresenter.hideLoading();

                long needPlayTime = seekTime;

                timeRulerView.setCurrentTimeMillSec(needPlayTime);

                player.bindTimeRuler(timeRulerView);

                // Plays only when some record contains the exact seek time; otherwise the player
                // stops and no video is shown. An empty list shows no video without stopping the
                // player.
                if (PvrTimeItem.findContaining(records, needPlayTime) != null) {

                    if (player.isInCurrentItem(needPlayTime) && player.isPlaying()) {
                        player.seekTo(needPlayTime);
                    } else {
                        player.start(needPlayTime);
                    }

                    if (null != player.getCurrentItem()) {
                        timeRulerView.setSelectedItem(player.getCurrentItem());
                    }
                    return;
                }

                player.stop();
            }

            currentPresenter.showNoVideo();
        }

        @Override
        public void pause() {
            recycleHelper.pause();
        }

        @Override
        public boolean isRunning() {
            return recycleHelper.isRunning();
        }

        @Override
        public void recycle() {
            recycleHelper.recycle();
        }

        @Override
        public void reset() {
            date = null;
            seekTime = -1L;
        }
    }

    private interface StrategyFactory<T extends RecordFileResponseStrategy> {
        T create();
    }

    /**
     * Wraps an androidx SynchronizedPool. acquire reuses an instance or builds a new one, and
     * calls pause before handing it out. release resets the fields, recycles the instance and
     * returns it to the pool. release is reached through recycleResponseStrategy, which skips
     * instances whose isRunning is true.
     */
    private class StrategyPool<T extends RecordFileResponseStrategy & Recyclable> {
        private final Pools.SynchronizedPool<T> pool;
        private final StrategyFactory<T> factory;

        public StrategyPool(int poolSize, StrategyFactory<T> factory) {
            this.pool = new Pools.SynchronizedPool<>(poolSize);
            this.factory = factory;
        }

        public T acquire() {
            T strategy = pool.acquire();
            if (strategy == null) {
                strategy = factory.create();
            }

            strategy.pause();

            return strategy;
        }

        public void release(T strategy) {
            strategy.reset();
            strategy.recycle();
            pool.release(strategy);
        }
    }

    /**
     * Response handler bound to one record-file request and its strategy. Results are applied only
     * while the activity is started and the strategy is still current.
     */
    private class CloudRecordFileListCallback implements VideoTimeItemRequestHelper.ResultCallback<CloudVideo> {
        private RecordFileResponseStrategy strategy;

        public CloudRecordFileListCallback(RecordFileResponseStrategy strategy) {
            this.strategy = strategy;
        }

        private boolean canRetry(RecordFileResponseStrategy strategy) {
            // Plain strategies may always retry; a wrapper may retry while its count is below
            // three.
            return !(strategy instanceof RetryCloudRecordFileListStrategy)
                    || ((RetryCloudRecordFileListStrategy) strategy).getRetryCount() < 3;
        }

        /** Schedules a retry, or only keeps the strategy current while offline so that reconnecting restores it. */
        private void processRetry(RecordFileResponseStrategy strategy) {
            if (!netConnectivityHelper.isConnected()) {
                setCurrentRecordFileStrategy(strategy);
                return;
            }

            // Reuses the wrapper when retrying a retry and wraps the strategy otherwise. The
            // wrapper becomes current so that handleRetryRecordFileList accepts it. Any queued
            // retry is replaced, and the new one fires after 2000 ms.
            Message message = messageHandler.obtainMessage(MSG_RETRY_TIME_ITEM_LIST);
            if (strategy instanceof RetryCloudRecordFileListStrategy) {
                message.obj = strategy;
                setCurrentRecordFileStrategy(strategy);
            } else {
                RetryCloudRecordFileListStrategy retryStrategy = new RetryCloudRecordFileListStrategy();
                retryStrategy.setWrappedStrategy(strategy);
                message.obj = retryStrategy;
                setCurrentRecordFileStrategy(retryStrategy);
            }

            messageHandler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);
            messageHandler.sendMessageDelayed(message, 2000L);
        }

        @Override
        public boolean runOnMainThread() {
            return true;
        }

        @Override
        public void onFailure(String dateText, int filterType, int errorCode, String message) {
            // isRunning true marks a strategy that has already been released, so the response is
            // ignored without touching the current one.
            if (strategy instanceof Recyclable && ((Recyclable) strategy).isRunning()) {
                Log.i(LOG_TAG, "onFailed strategy already recycled. We should be return now.");
                return;
            }

            boolean isRequested = false;
            try {
                if (!isStartedState()) {
                    Log.i(LOG_TAG, "CloudRecordFileTimeItemRequestResponseCallback::onFailed isStartedState: false. "
                            + ", dateText: " + dateText + ", type: " + filterType);
                    return;
                }

                // Only the current request may retry or show the failure; stale failures are just
                // cleaned up below.
                if (strategy == curCloudRecordFileListStrategy) {
                    if (canRetry(strategy)) {
                        processRetry(strategy);
                        isRequested = true;
                    } else {
                        currentPresenter.showRequestFailed();
                    }
                }

            } finally {
                // Unless a retry was scheduled, the strategy is cleared if it is still current and
                // is returned to its pool.
                if (!isRequested) {
                    if (strategy == curCloudRecordFileListStrategy) {
                        setCurrentRecordFileStrategy(null);
                    }
                    recycleResponseStrategy(strategy);

                    strategy = null;
                }
            }
        }

        @Override
        public void onSuccess(String dateText, int filterType, List<CloudVideo> cloudVideos) {
            if (strategy instanceof Recyclable && ((Recyclable) strategy).isRunning()) {
                Log.i(LOG_TAG, "onSuccess strategy already recycled. We should be return now.");
                return;
            }
            try {
                if (!isStartedState()) {
                    Log.i(LOG_TAG, "CloudRecordFileTimeItemRequestResponseCallback::onSuccess isStartedState: false. "
                            + ", dateText: " + dateText + ", type: " + filterType);
                    return;
                }

                // Stale results are dropped, but the strategy is still cleared and recycled in the
                // finally block.
                if (strategy == curCloudRecordFileListStrategy) {
                    strategy.onRecordFilesLoaded(dateText, cloudVideos);
                }

            } finally {
                if (strategy == curCloudRecordFileListStrategy) {
                    setCurrentRecordFileStrategy(null);
                }
                recycleResponseStrategy(strategy);

                strategy = null;
            }
        }
    }

    /**
     * Per-request behaviour for a record-file list; reset clears the fields before an instance is
     * pooled.
     */
    interface RecordFileResponseStrategy {
        String getDateText();

        void onRecordFilesLoaded(String dateText, List<CloudVideo> timeItemList);

        void reset();
    }

    /** Wraps another strategy and counts how often its request was retried */
    private class RetryMessageListStrategy implements MessageListResponseStrategy {
        /**
         * Not pooled. It wraps a message strategy on the retry path in RecordListRequestCallback
         * and passes on the date, page token and callbacks.
         */
        private MessageListResponseStrategy wrappedStrategy = null;
        private int retryCount = 0;

        @Override
        public String getDateText() {
            return wrappedStrategy.getDateText();
        }

        public void setWrappedStrategy(MessageListResponseStrategy wrappedStrategy) {
            this.wrappedStrategy = wrappedStrategy;
            this.retryCount = 0;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastItemsCount) {
            wrappedStrategy.onMessagesLoaded(dayMessageInfo, lastItemsCount);
        }

        @Override
        public int getNextToken() {
            return wrappedStrategy.getNextToken();
        }

        @Override
        public void retryLoad() {
            wrappedStrategy.retryLoad();
        }

        public MessageListResponseStrategy getWrappedStrategy() {
            return wrappedStrategy;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void incrementRetryCount() {
            this.retryCount++;
        }

        @Override
        public void reset() {
            wrappedStrategy = null;
            retryCount = 0;
        }
    }

    private class FirstPageMessageStrategy implements MessageListResponseStrategy {

        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastItemsCount) {
            // The first page is shown from index 0, whatever items the day already had.
            currentPresenter.showMessages(dayMessageInfo, 0);
        }

        public void setDateAndToken(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void retryLoad() {
            // Called once retries run out; the presenter shows the load failure for this date and
            // token.
            currentPresenter.showMessageLoadFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    private class NextPageMessageStrategy implements MessageListResponseStrategy {

        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastItemsCount) {
            currentPresenter.showMessages(dayMessageInfo, lastItemsCount);
        }

        public void setDateAndToken(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void retryLoad() {
            currentPresenter.showMessageLoadFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    private class DateMessageStrategy implements MessageListResponseStrategy {

        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastItemsCount) {
            currentPresenter.showMessages(dayMessageInfo, lastItemsCount);
        }

        public void setDateAndToken(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void retryLoad() {
            currentPresenter.showMessageLoadFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    /** Message list strategy for the message passed in by the launching intent; it is consumed once loaded. */
    private class ResetMessageStrategy implements MessageListResponseStrategy {

        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastItemsCount) {
            currentPresenter.showMessages(dayMessageInfo, lastItemsCount);
            // Clearing pendingMessageInfo stops resumeCurrentRecordFileList from requesting the
            // alarm's day again.
            pendingMessageInfo = null;
        }

        public void setDateAndToken(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void retryLoad() {
            currentPresenter.showMessageLoadFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    private class RecordListRequestCallback implements ResponseCallback<QueryMessagesRequest, AlarmMessagePage> {
        /**
         * Handles one message-page request. Timeouts, non-200 codes and failures follow one rule:
         * act only if the strategy's date is still shown and the strategy is current, retry up to
         * three times after 3500 ms, then call retryLoad. Unless a retry was scheduled, a current
         * strategy is cleared at the end.
         */
        private MessageListResponseStrategy strategy = null;

        public RecordListRequestCallback(MessageListResponseStrategy strategy) {
            this.strategy = strategy;
        }

        private boolean canRetry(MessageListResponseStrategy strategy) {
            return !(strategy instanceof RetryMessageListStrategy)
                    || ((RetryMessageListStrategy) strategy).getRetryCount() < 3;
        }

        /** Schedules a retry, or only keeps the strategy current while offline so that reconnecting restores it. */
        private void processRetry(MessageListResponseStrategy strategy) {
            if (!netConnectivityHelper.isConnected()) {
                setMessageListStrategy(strategy);
                return;
            }

            Message message = messageHandler.obtainMessage(MSG_RETRY_MESSAGE_LIST);
            if (strategy instanceof RetryMessageListStrategy) {
                message.obj = strategy;
                setMessageListStrategy(strategy);
            } else {
                RetryMessageListStrategy retryStrategy = new RetryMessageListStrategy();
                retryStrategy.setWrappedStrategy(strategy);
                message.obj = retryStrategy;
                setMessageListStrategy(retryStrategy);
            }

            messageHandler.removeMessages(MSG_RETRY_MESSAGE_LIST);
            messageHandler.sendMessageDelayed(message, 3500L);
        }

        private void processEmptyMessageList(ApiRequest<QueryMessagesRequest> request, IoTResponse2<AlarmMessagePage> response) {
            // An empty page still completes the load. The current strategy is told with the
            // existing item count, since nothing new was added.
            int nextToken = request.getRequest().getNextToken();
            AlarmMessagePage responseData = response.getData();

            if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                Log.i(LOG_TAG, "processEmptyMessageList. not need to process curMessageListResponseStrategy onSuccessStrategy() "
                        + "because messageDataText not equals strategy dateText. "
                        + "strategy dateText: " + strategy.getDateText() + ", request nextToken: " + nextToken
                        + ", messageDateText: " + messageDateText);
                return;
            }
            PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageDataManager.get(strategy.getDateText());

            int lastItemsCount = dayMessageInfo.getMessages().size();

            if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                curMessageListStrategy.onMessagesLoaded(dayMessageInfo, lastItemsCount);
            }
        }

        @Override
        public boolean isPostToMainThread() {
            return true;
        }

        @Override
        public Class<AlarmMessagePage> getDataType() {
            return AlarmMessagePage.class;
        }

        @Override
        public void onTimeout(ApiRequest<QueryMessagesRequest> iotApiRequest) {
            Logger.info(LOG_TAG, "requestMessageList time out");

            boolean isRequested = false;
            try {
                if (!isStartedState()) {
                    return;
                }

                if (strategy != curMessageListStrategy) {
                    Log.i(LOG_TAG, "onTimeout curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }

                if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                    Log.i(LOG_TAG, "onTimeout not need to process curMessageListResponseStrategy onFailedStrategy() "
                            + "because messageDataText not equals strategy dateText. "
                            + "strategy dateText: " + strategy.getDateText() + ", messageDateText: " + messageDateText);
                    return;
                }

                if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                    if (canRetry(strategy)) {
                        processRetry(strategy);
                        isRequested = true;
                    } else {
                        curMessageListStrategy.retryLoad();
                    }
                }

            } finally {
                if (!isRequested && strategy == curMessageListStrategy) {
                    setMessageListStrategy(null);
                }
            }
        }

        @Override
        public void onSuccess(ApiRequest<QueryMessagesRequest> request, IoTResponse2<AlarmMessagePage> response) {

            boolean isRequested = false;
            try {
                if (!isStartedState()) {
                    return;
                }

                if (strategy != curMessageListStrategy) {
                    Log.i(LOG_TAG, "onResponse curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }

                QueryMessagesRequest requestParams = request.getRequest();

                if (200 != response.getCode()) {
                    Logger.warn(LOG_TAG, "requestMessageList failed. dateText: " + requestParams.getDateText()
                            + ", code: " + response.getCode()
                            + ", request nextToken: " + requestParams.getNextToken() + ", maxResults: " + requestParams.getMaxResults()
                            + ", response --> "
                            + ResponseLogger.describe(response));
                    if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                        Log.i(LOG_TAG, "onResponse. failed of response code: " + response.getCode() + ", not need to process curMessageListResponseStrategy onFailedStrategy() "
                                + "because messageDataText not equals strategy dateText. "
                                + "strategy dateText: " + strategy.getDateText() + ", messageDateText: " + messageDateText);
                        return;
                    }
                    if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                        if (canRetry(strategy)) {
                            processRetry(strategy);
                            isRequested = true;
                        } else {
                            curMessageListStrategy.retryLoad();
                        }
                    }
                    return;
                }

                PVRMessageDataManager.DayMessageInfo dayMessageInfo = messageDataManager.get(requestParams.getDateText());
                // A missing day entry, for example after resetForDevice cleared the cache, drops
                // the response.
                if (dayMessageInfo == null) {
                    return;
                }

                AlarmMessagePage responseData = response.getData();

                // The token for the next page is stored, and 0 marks the day as complete.
                dayMessageInfo.setNextToken(responseData.getNextToken().intValue());

                if (responseData.getNextToken().intValue() == 0) {
                    Logger.info(LOG_TAG, "onResponse message is in the end. responseData.getNextToken(): 0"
                            + ", request dateText: " + strategy.getDateText() + ", request nextToken: " + requestParams.getNextToken()
                            + ", request maxResults: " + requestParams.getMaxResults());

                    dayMessageInfo.setEnd();
                }

                if (null != responseData.getData() && !responseData.getData().isEmpty()) {
                    List<AlarmPushMessage> pushMessages = responseData.getData();
                    List<AlarmMessage> messageList = new ArrayList<>();
                    // Event date text uses the default locale and time zone.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    for (AlarmPushMessage item : pushMessages) {
                        AlarmMessage alarmMessage = new AlarmMessage(item);
                        alarmMessage.setDateText(format.format(Long.valueOf(item.getGmtCreate())));
                        messageList.add(alarmMessage);
                    }

                    // Taking the count before appending lets the presenter tell old items from new
                    // ones. Messages are cached even if the user has moved on to another date.
                    int lastItemsCount = dayMessageInfo.getMessages().size();
                    boolean isFirstPage = dayMessageInfo.getMessages().isEmpty();
                    dayMessageInfo.addMessages(messageList);

                    if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                        Log.i(LOG_TAG, "onResponse. request success but not need to process curMessageListResponseStrategy onSuccessStrategy() "
                                + "because messageDataText not equals strategy dateText. "
                                + "strategy dateText: " + strategy.getDateText() + ", messageDateText: " + messageDateText);
                        return;
                    }

                    if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                        curMessageListStrategy.onMessagesLoaded(dayMessageInfo, lastItemsCount);
                    }
                    return;
                }

                Logger.warn(LOG_TAG, "processEmptyMessageList. request message success but message list is empty. dateText: " + requestParams.getDateText()
                        + ", request nextToken: " + requestParams.getNextToken() + ", maxResults: " + requestParams.getMaxResults()
                        + ". record list is empty. response --> "
                        + ResponseLogger.describe(response));

                processEmptyMessageList(request, response);

            } finally {
                if (!isRequested && strategy == curMessageListStrategy) {
                    setMessageListStrategy(null);
                }
            }
        }

        @Override
        public void onFailure(ApiRequest<QueryMessagesRequest> request, Exception e) {

            Logger.debug(LOG_TAG, "requestMessageList onFailed:" + e);

            boolean isRequested = false;
            try {
                if (!isStartedState()) {
                    return;
                }

                if (strategy != curMessageListStrategy) {
                    Log.i(LOG_TAG, "onFailed curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }

                if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                    Log.i(LOG_TAG, "onFailed not need to process curMessageListResponseStrategy onFailedStrategy() "
                            + "because messageDataText not equals strategy dateText. "
                            + "strategy dateText: " + strategy.getDateText() + ", messageDateText: " + messageDateText);
                    return;
                }

                if (curMessageListStrategy != null && strategy == curMessageListStrategy) {
                    if (canRetry(strategy)) {
                        processRetry(strategy);
                        isRequested = true;
                    } else {
                        curMessageListStrategy.retryLoad();
                    }
                }
            } finally {
                if (!isRequested && strategy == curMessageListStrategy) {
                    setMessageListStrategy(null);
                }
            }
        }
    }

    /**
     * Per-request behaviour for a message page: the date and token it asked for, what to show on
     * success, and what to show once retries are exhausted.
     */
    interface MessageListResponseStrategy {
        String getDateText();

        void onMessagesLoaded(@NonNull PVRMessageDataManager.DayMessageInfo dayMessageInfo, int lastItemsCount);

        int getNextToken();

        void retryLoad();

        void reset();
    }
}
