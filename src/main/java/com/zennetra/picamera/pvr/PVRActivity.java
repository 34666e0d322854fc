/*
 * Plays back a camera's recordings day by day, driving one PVRPlayerHelper through whichever of
 * two presenters, portrait or landscape, is shown, and swapping them on rotation or full screen.
 * onStart builds playback and onStop tears it down. Every jump in time (pick a day, seek, play an
 * alarm message, play the latest) installs one current TimeItemStrategy and requests that day's
 * recording list; a response acts only if its request is the newest and its strategy is still
 * current. A day's alarm messages load in pages under a current MessageListStrategy in the same
 * way. Failed list requests are wrapped in retry strategies and replayed through the handler, and
 * requests held back while offline are replayed when the network returns.
 */
package com.zennetra.picamera.pvr;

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
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zennetra.picamera.callback.CameraPlaybackView;
import com.zennetra.picamera.callback.DataChangeListener;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.callback.Recyclable;

import com.zennetra.picamera.camera.PlayerCallback;

import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.device.ChangeRecord;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.ResponseFormatter;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.support.DeviceCapabilities;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.iotrequest.message.QueryMessagesRequest;
import com.zennetra.picamera.iotresponse.message.MessageListResponse;
import com.zennetra.picamera.iotresponse.message.MessageRecord;
import com.zennetra.picamera.iotresponse.message.PushMessage;
import com.zennetra.picamera.model.Result;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.nvr.DeviceListAdapter;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.TimeRulerView;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.DateFormatUtils;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.CloudRecordHelper;
import com.zennetra.picamera.utils.DeviceStatusRefresher;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.RecyclableHelper;
import com.zennetra.picamera.utils.ResourceReleaser;
import com.zennetra.picamera.utils.TimeZoneUtils;
import com.zennetra.picamera.view.PlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PVRActivity extends BaseActivity implements MessageHandler.HandlerCallback {
    private static final String TAG = "PVRActivity";
    /**
     * Codes posted to handler and dispatched in handleMessage; stopPlayback removes every pending
     * one of them in a single call.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    public static final int MSG_RETRY_TIME_ITEM_LIST = 2;
    public static final int MSG_RETRY_MESSAGE_LIST = 3;
    private static final int MSG_REFRESH_DISK = 4;
    /**
     * Created at the end of onCreate, handed to collaborators through getResourceReleaser and
     * released in onDestroy; it stays null if onCreate leaves early because the camera is missing.
     */
    private ResourceReleaser resourceReleaser;
    private ConstraintLayout subDeviceLayout;
    private ListView subDeviceList;
    private DeviceListAdapter subDeviceAdapter;
    private ViewGroup rootLayout = null;
    private PlayerView playerView = null;
    private PVRPortraitPresenter portraitPresenter = null;
    private PVRLandscapePresenter landscapePresenter = null;
    /**
     * The presenter on screen, always either portraitPresenter or landscapePresenter; nearly every
     * UI call in the activity goes through it, so onCreate must set it before it calls
     * presenter.onCreate.
     */
    private CameraPlaybackView presenter = null;
    private PVRPlayerHelper player = null;
    /**
     * Cleared by enterFullScreen and set again by exitFullScreen. While false, neither
     * accelerometer readings nor configuration changes swap the presenter, which keeps a
     * user-chosen full screen in landscape.
     */
    private boolean autoOrientationEnabled = true;
    private EnabledSetting playbackConfig = null;
    /**
     * Position in milliseconds to resume at after onStop. stopPlayer stores the current position
     * when playing and -1 otherwise, switchCamera resets it to 0, and
     * startPlayerOrRequestPVRNodeList only tries it when it is above 0.
     */
    private long resumePosition = 0L;
    /**
     * Five worker threads on which timeItemQuery runs its synchronous time item queries; shut down
     * in onDestroy, after which no further query can be queued.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);
    private CloudVipExpireInfo recordInfo = null;
    /**
     * The one time item strategy whose response may act. Each new request recycles the old one and
     * stores its own here, response callbacks compare against it, and null means no time item
     * request is pending.
     */
    private TimeItemStrategy timeItemStrategy = null;
    // Raised for each time item request; only the callback of the latest request acts on a result.
    private int requestSerial = 0;
    /**
     * Alarm message passed in the intent. When set, the first playback starts at the message's
     * creation time and its day's messages are listed; AlarmMessageListStrategy clears it after
     * its first success, so later resumes fall back to today's list.
     */
    private AlarmMessage messageInfo = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private DatePool imagePool = new DatePool(5);
    private boolean isNvrSubDevice = false;
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Date text of the day whose message list is shown. Message responses, retries and restores
     * whose strategy names another day are dropped without touching the UI.
     */
    private String messageDateText = null;
    private PVRMessageDataManager messageDataManager = new PVRMessageDataManager();
    /**
     * Last orientation code taken from the accelerometer: 1 for portrait, 2 for landscape.
     * onCreate seeds it from the starting configuration, and onSensorOrientationChange only acts
     * on a reading that differs from it.
     */
    private int lastOrientation = -1;
    /**
     * Listener the presenters give to their calendar. Flipping to a month whose record flags are
     * not yet cached asks the device for them.
     */
    private CalendarView.OnMonthChangeListener monthChangeListener = new CalendarView.OnMonthChangeListener() {
        @Override
        public void onMonthChange(int year, int month) {
            // Builds the zero-padded yyyyMM key that the record cache and requestMonthDate use; a
            // one-digit month gets a leading zero, so four-digit years always give six characters.
            String dateString = String.format("%04d%02d", year, month);
            if (!player.getRecordCache().hasCachedDate(dateString)) {
                requestMonthDate(dateString);
            }
        }
    };
    /**
     * Runs when the stream of the current recording ends. Any recording of the stream is closed as
     * complete first, then playback moves on to the next recording in the list, or shows no record
     * when none is left.
     */
    private OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            if (player.isRecording()) {
                player.stopRecord();
                presenter.getRecordCallback().onRecordComplete();
            }
            Logger.debug(TAG, "onCompletionListener onCompletion");
            // The search starts one second past the finished item's end. Example: an item ending
            // at time E gives startTime E + 1000; if the item found covers that moment, playback
            // continues there, otherwise it starts at the found item's own start time.
            long previous = player.getCurrentTimeItem().getEndTime();
            long startTime = previous + 1000L;
            List<PvrTimeItem> timeItemList = player.getTimeItemList();
            PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
            timeRuler.getLeftTime();
            long rightTime = timeRuler.getRightTime();

            PvrTimeItem nextItem = PvrTimeItem.findNextItem(timeItemList, startTime);
            if (nextItem == null) {
                presenter.showNoRecord();
                return;
            }
            startTime = nextItem.contains(startTime) ? startTime : nextItem.getStartTime();
            Logger.info(TAG, "onCompletionListener onCompletion:startTime" + startTime + ", viewRightTime:" + rightTime + ", is (startTime < viewRightTime):" + (startTime < rightTime));
            // The player's date text, the ruler position and the shown date all follow the new
            // start time, so a next item on another day also switches the day.
            player.setDateText(player.toDateText(startTime));
            timeRuler.setCurrentTimeMillSec(startTime);
            player.setTimeRulerView(timeRuler);
            player.start(startTime);

            presenter.hideLoading();
            presenter.updateDateText(player.toDateText(startTime));
        }
    };

    /**
     * Each prepared stream gets the user's stored playback setting, so a setting changed elsewhere
     * reaches the next stream.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            player.applyPlaySetting(playbackConfig.getValue());
        }
    };
    /**
     * On the first drawn frame the pending start time is cleared to -1 in both branches; an online
     * camera shows the playing state and an offline one the unavailable state.
     */
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onRenderedFirstFrame");
            if (player.getCameraInfo().isOnline()) {
                player.setPendingStartTime(-1L);
                presenter.showPlaying();
            } else {
                player.setPendingStartTime(-1L);
                presenter.showDeviceUnavailable();
            }
        }
    };
    /**
     * Error handler set on the player between startPlayback and stopPlayback. Both overloads first
     * end any running recording as failed and check the network; they differ only for an online
     * camera whose status is neither 2 nor 3.
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {
        @Override
        public void onError(PlayerException e) {
            if (player.isRecording()) {
                player.stopRecord();
                presenter.getRecordCallback().onRecordError();
            }
            if (!netConnectivityHelper.isConnected()) {
                presenter.showNetworkError();
                return;
            }
            // For an online camera the status picks the screen: 2 shows offline, 3 shows fault,
            // any other value a play error. Pending start and last position are cleared to -1, so
            // nothing resumes at the failed spot.
            if (player.getCameraInfo().isOnline()) {
                int errorCode = player.getCameraInfo().getStatus();
                if (2 == errorCode) {
                    presenter.showDeviceOffline();
                } else if (3 == errorCode) {
                    presenter.showDeviceFault();
                } else {
                    presenter.showPlayError();
                }
                player.setPendingStartTime(-1L);
                player.setLastPosition(-1L);
            } else {
                player.setPendingStartTime(-1L);
                presenter.showDeviceUnavailable();
            }
        }

        @Override
        public void onRecovered() {
        }

        // Delayed-error overload. It matches the one above, except that an online camera with any
        // other status queues a restart instead of showing a play error, so playback can come back
        // on its own.
        @Override
        public void onError(PlayerException exception, long delayMs) {
            if (player.isRecording()) {
                player.stopRecord();
                presenter.getRecordCallback().onRecordError();
            }
            if (!netConnectivityHelper.isConnected()) {
                presenter.showNetworkError();
                return;
            }
            if (player.getCameraInfo().isOnline()) {
                int errorCode = player.getCameraInfo().getStatus();
                if (2 == errorCode) {
                    presenter.showDeviceOffline();
                } else if (3 == errorCode) {
                    presenter.showDeviceFault();
                } else {
                    // This overload carries a delay: a restart is queued after delayMs ms, replacing any
                    // restart already queued.
                    handler.removeMessages(MSG_RESTART_PLAYER);
                    handler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, delayMs);
                    presenter.showReconnecting();
                }
            } else {
                player.setPendingStartTime(-1L);
                presenter.showDeviceUnavailable();
            }
        }
    };
    /**
     * Only the ready state is handled; it restores the playing view, for example after buffering.
     */
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if (state == LVPlayerState.STATE_READY.getValue()) {
                presenter.showPlaying();
            }
        }
    };

    /**
     * Handed to the presenters through getTouchListener; it forwards every touch to the player
     * view, whose onTouchEvent result decides whether the touch is consumed.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };
    /**
     * Device status listener registered for this camera in onStart and removed in onStop. Values
     * other than 1, 2 and 3 are ignored.
     */
    private DataChangeListener<IntValue> deviceStatusListener = new DataChangeListener<IntValue>() {
        @Override
        public void onValueChanged(@NonNull String deviceId, @NonNull String propKey, @NonNull ChangeRecord record, @Nullable IntValue oldValue, @NonNull IntValue newValue) {
            switch (newValue.getValue()) {
                case 1:
                    // onDeviceOnline fires only on a change into status 1: for the first report,
                    // which has no old value, or when the old value differed. A repeated 1 does
                    // nothing.
                    if (null == oldValue || 1 != oldValue.getValue()) {
                        presenter.onDeviceOnline();
                    }
                    break;
                case 2:
                    presenter.showDeviceOffline();
                    break;
                case 3:
                    presenter.showDeviceFault();
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    };

    /**
     * Built with a 1000 ms step and started in startPlayback with Long.MAX_VALUE, so it keeps
     * ticking until stopPlayback stops it. Each tick refreshes bitrate, position and recording
     * length, but only while resumed, with a player, and while playing.
     */
    protected CountDownTimer progressTimer = new CountDownTimer(1000L, TimeUnit.MILLISECONDS,
            new CountDownTimer.CountDownCallback() {
                @Override
                public void onTick(CountDownTimer countDownTimer, long millisUntilFinished) {
                    if (!isResumedState()) {
                        return;
                    }
                    if (null == player) {
                        return;
                    }
                    if (!player.isPlaying()) {
                        return;
                    }
                    updateBitRate();
                    updateCurrentPosition();
                    updateRecordingDuration();
                }

                private void updateBitRate() {
                    int bitrate = player.getBitrate();
                    presenter.updateBitrate(bitrate);
                }

                // Stores and shows the playing position. Nothing happens until the first image has
                // loaded, while no item is current, or while the player reports -1.
                private void updateCurrentPosition() {
                    if (!player.isVideoImageLoadComplete()) {
                        Logger.info(TAG, "updateCurrentPosition player isVideoImageLoadComplete: false");
                        return;
                    }
                    if (null == player.getCurrentTimeItem()) {
                        Logger.info(TAG, "updateCurrentPosition player current timeItem: null");
                        return;
                    }
                    long currentPosition = player.getCurrentPosition();
                    if (-1L == currentPosition) {
                        return;
                    }
                    player.setLastPosition(currentPosition);
                    presenter.updateCurrentTime(currentPosition);
                    // Once the position reaches the current item's end time, a recording in
                    // progress is closed as complete; moving to the next item is left to
                    // completionListener.
                    if (currentPosition < player.getCurrentTimeItem().getEndTime()) {
                        return;
                    }
                    if (player.isRecording()) {
                        player.stopRecord();
                        presenter.getRecordCallback().onRecordComplete();
                    }
                }

                // Refreshes the recording duration and passes it to the record callback. A
                // duration of -1 counts as a failed recording: the callback is told first, then
                // recording stops.
                private void updateRecordingDuration() {
                    if (!player.isRecording()) {
                        return;
                    }
                    if (!player.isPlaying()) {
                        return;
                    }
                    player.refreshRecordingDuration();
                    RecordCallback recordCallback = presenter.getRecordCallback();
                    long recordingDuration = player.getStreamRecordingDuration();
                    if (-1L != recordingDuration) {
                        recordCallback.updateDuration(recordingDuration, player.getRecordingInfo());
                    } else {
                        Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                        recordCallback.onRecordError();
                        player.stopRecord();
                    }
                }

                @Override
                public void onFinish(CountDownTimer countDownTimer) {
                }
            });
    /**
     * Reads the accelerometer to choose between portrait and landscape while auto orientation is
     * on. Registered in onResume and removed in onPause.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                Log.w(TAG, "onSensorChanged sensor: " + event.sensor.getName() + " is not Sensor.TYPE_ACCELEROMETER");
                return;
            }
            // Readings are negated so the vector points along gravity rather than against it.
            float gravityX = event.values[0] * -1.0F;
            float gravityY = event.values[1] * -1.0F;
            float gravityZ = event.values[2] * -1.0F;
            // Ignore readings where the device lies too flat to tell its orientation.
            if (4.0F * (gravityX * gravityX + gravityY * gravityY) < gravityZ * gravityZ) {
                return;
            }
            // atan2 gives the direction of the in-screen gravity in radians from -π to π, and
            // 57.2957... is 180/π, so degrees runs from -180 to 180. Held upright in portrait, the
            // raw y reading is about +9.8, so gravityY is about -9.8 and gravityX about 0;
            // atan2(9.8, 0) gives 90 degrees, which maps to portrait.
            double gravity = Math.atan2(-gravityY, gravityX);
            int degrees = (int) Math.round(gravity * 57.295779513082323D);
            int orientation = toOrientation(degrees);
            if (-1 == orientation) {
                return;
            }
            onSensorOrientationChange(orientation);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Maps degrees to 1 (portrait) when within 10 degrees of ±90, and to 2 (landscape) when
        // within 10 degrees of 0 or ±180. Any other angle returns -1 and leaves the layout as it
        // is, so a phone tilted near 45 degrees does not flip back and forth.
        private int toOrientation(int degrees) {
            if (Math.abs(degrees) > 80 && Math.abs(degrees) < 100) {
                return 1;
            }
            if (Math.abs(degrees) < 10) {
                return 2;
            }
            if (Math.abs(degrees) > 170) {
                return 2;
            }
            return -1;
        }
    };
    /**
     * Keeps the time ruler's days loaded through timeItemQuery. The provider answers from the
     * player's record cache and asks for item type 2; it is started with the camera's iotId in
     * startPlayback, stopped in stopPlayback, and reports itself inactive while the activity is
     * not started.
     */
    private TimeRulerUpdateTask timeRulerSync = new TimeRulerUpdateTask(new TimeRulerUpdateTask.Provider<PvrTimeItem>() {

        @Override
        public VideoTimeItemRequestHelper<PvrTimeItem> getHelper() {
            return timeItemQuery;
        }

        @Override
        public void onTimeItemsUpdated(String dateText, List<PvrTimeItem> timeItems) {
            // Redraws the ruler only while started; loads that finish after onStop stay in the
            // cache without touching the views.
            if (!isStartedState()) {
                return;
            }
            presenter.getTimeRulerView().invalidate();
        }

        @Override
        public boolean isRequesting(String dateText) {
            if (!isStartedState()) {
                return false;
            }
            return player.getRecordCache().isRequesting(dateText);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }

        @Override
        public boolean hasCachedDate(String dateText) {
            return player.getRecordCache().hasCachedDate(dateText);
        }

        @Override
        public boolean isActive() {
            return isStartedState();
        }

        @Override
        public boolean isCachedInMemory(String dateText) {
            return player.getRecordCache().isCachedInMemory(dateText);
        }

        @Override
        public int getItemType() {
            return 2;
        }

        @Override
        public List<PvrTimeItem> getCachedItems(String dateText) {
            return player.getRecordCache().getTimeItems(dateText);
        }
    });

    /**
     * Callback through which the presenters and their time ruler reach the player, its record
     * cache and the activity's request methods, without holding the activity's fields themselves.
     */
    private PVRCallbackInterface.Callback rulerCallback = new PVRCallbackInterface.Callback() {
        @Override
        public void refreshLoadingState() {
            if (player.isBuffering()) {
                presenter.showLoading();
            } else {
                presenter.hideLoading();
            }
        }

        @Override
        public void updateLoadingState() {
            if (player.isBuffering()) {
                presenter.showLoading();
            } else {
                presenter.hideLoading();
            }
        }

        @Override
        public void setProgress(long time) {
            presenter.updateProgress(time);
        }

        @Override
        public void setTimeRuler(@NonNull PVRTimeRulerView ruler) {
            player.setTimeRulerView(ruler);
        }

        @Override
        public void showDateText(String dateText) {
            presenter.updateDateText(dateText);
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }

        @Override
        public String toDateText(long time) {
            return player.toDateText(time);
        }

        @Override
        public boolean hasCachedDate(String date) {
            return player.getRecordCache().hasCachedDate(date);
        }

        @Override
        public void showNoRecord() {
            presenter.showNoRecord();
        }

        @Override
        public boolean seekTo(long time) {
            return player.seekTo(time);
        }

        @Override
        public boolean isCachedInMemory(String date) {
            return player.getRecordCache().isCachedInMemory(date);
        }

        @Override
        public void seekToTime(long startTime) {
            PVRActivity.this.seekToTime(startTime);
        }

        @Override
        public boolean isResumed() {
            return PVRActivity.this.isResumedState();
        }

        @Override
        public boolean isRequesting(String date) {
            return player.getRecordCache().isRequesting(date);
        }

        @Override
        public String toLocalDateText(long time) {
            return player.toLocalDateText(time);
        }

        @Override
        public void requestMonthDate(String date) {
            PVRActivity.this.requestMonthDate(date);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public long getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public void setDateSource(String date) {
            player.setDateText(date);
        }

        @Override
        public long localDateTextToMillis(String date) {
            return player.localDateTextToMillis(date);
        }

        @Override
        public PvrTimeItem getCurrentItem() {
            return player.getCurrentTimeItem();
        }

        @Override
        public Context getContext() {
            return PVRActivity.this;
        }

        @Override
        public long dateTextToMillis(String date) {
            return player.dateTextToMillis(date);
        }

        @Override
        public void stopPlayer() {
            player.stop();
        }

        // Asks for the days at the ruler's current position and at both of its edges.
        @Override
        public void refreshRulerTimes() {
            requestVisibleTimeItems();
        }

        @Override
        public List<PvrTimeItem> getFileList() {
            return player.getTimeItemList();
        }

        // Drops the pending time item request so a late answer no longer acts, and returns a
        // pooled strategy to its pool.
        @Override
        public void clearTimeItemStrategy() {
            PVRActivity.this.clearTimeItemStrategy();
        }

        // Unlike completion or errors, a stop asked for here is reported as onRecordStopped, and
        // only if a recording was running.
        @Override
        public void stopRecord() {
            if (player.isRecording()) {
                player.stopRecord();
                presenter.getRecordCallback().onRecordStopped();
            }
        }
    };
    private MessageListStrategy messageListStrategy = null;
    /**
     * Three pools, each keeping up to three reset strategies for reuse by seekToTime,
     * playAlarmMessage and selectDate; recycleResponseStrategy returns strategies to them.
     * PlayLatestStrategy and LatestMessageVideoStrategy are created fresh and never pooled.
     */
    private StrategyFactory<SeekTimeStrategy> seekTimeStrategyFactory = new StrategyFactory<SeekTimeStrategy>() {
        @Override
        public SeekTimeStrategy create() {
            return new SeekTimeStrategy();
        }
    };
    private StrategyPool<SeekTimeStrategy> seekTimeStrategyPool = new StrategyPool<>(3, seekTimeStrategyFactory);
    private StrategyFactory<MessageVideoStrategy> messageVideoStrategyFactory = new StrategyFactory<MessageVideoStrategy>() {
        @Override
        public MessageVideoStrategy create() {
            return new MessageVideoStrategy();
        }
    };
    private StrategyPool<MessageVideoStrategy> messageVideoStrategyPool = new StrategyPool<>(3, messageVideoStrategyFactory);
    private StrategyFactory<SelectDateStrategy> selectDateStrategyFactory = new StrategyFactory<SelectDateStrategy>() {
        @Override
        public SelectDateStrategy create() {
            return new SelectDateStrategy();
        }
    };
    private StrategyPool<SelectDateStrategy> selectDateStrategyPool = new StrategyPool<>(3, selectDateStrategyFactory);
    /**
     * Plays the video around an alarm message through the player returned by getPlayer and the
     * presenter's ruler. Its loading state follows whether the player has loaded its first image.
     */
    private AlarmVideoPlayer alarmVideoPlayer = new AlarmVideoPlayer(new AlarmVideoPlayer.Callback() {
        @Override
        public void updateLoadingState() {
            if (player.isVideoImageLoadComplete()) {
                presenter.hideLoading();
            } else {
                presenter.showLoading();
            }
        }

        // Called when no recording covers the message. If the cached list's last item ends before
        // the message was created, the day is fetched again with LatestMessageVideoStrategy, since
        // newer recordings may exist; if the message falls within the list, only the message is
        // shown; with no list at all the day is requested through playAlarmMessage.
        @Override
        public void notifyNoVideo(AlarmMessage message) {
            List<PvrTimeItem> timeItemList = player.getTimeItemList();
            if (timeItemList != null && !timeItemList.isEmpty()) {
                PvrTimeItem lastItem = timeItemList.get(timeItemList.size() - 1);
                if (message.getGmtCreate() > lastItem.getEndTime()) {
                    Logger.info(TAG,
                            "notifyNoVideo request pvr record file list. gmtCreate: " + message.getGmtCreate()
                            + ", lastTimeItem.endTime: " + lastItem.getEndTime());
                    playLatestAlarmMessage(message, message.getGmtCreate());
                    return;
                }
                presenter.getMessageViewer().showMessage(player.getCameraInfo(), message);
                return;
            }
            playAlarmMessage(message, message.getGmtCreate());
        }

        @Override
        public PVRTimeRulerView getTimeRulerView() {
            return presenter.getTimeRulerView();
        }

        @Override
        public PlaybackController getPlayer() {
            return player;
        }
    });
    /**
     * Runs each time item query on executor through the player's synchronous query and stores each
     * loaded non-null list in the record cache, where the ruler and the strategies read it. With
     * no player it logs and returns an empty Result.
     */
    private VideoTimeItemRequestHelper<PvrTimeItem> timeItemQuery = new VideoTimeItemRequestHelper<>(new VideoTimeItemRequestHelper.Source<PvrTimeItem>() {
        @Override
        public Result<List<PvrTimeItem>> queryTimeItemListSync(String dateText, int type) {
            if (player != null) {
                return player.queryTimeItemListSync(dateText, type);
            }
            Logger.error(TAG, "queryTimeItemListSync, player is null");
            return new Result<>();
        }

        @Override
        public ExecutorService getExecutor() {
            return executor;
        }

        @Override
        public void onTimeItemsLoaded(String dateText, List<PvrTimeItem> timeItems) {
            if (player != null && timeItems != null) {
                player.getRecordCache().putTimeItems(dateText, timeItems);
            }
        }
    });

    /**
     * Hides the current presenter, then prepares and shows the landscape one; when landscape is
     * already shown it does nothing, so repeated calls change nothing.
     */
    private void switchToLandscape() {
        CameraPlaybackView current = presenter;
        if (!(current instanceof PVRLandscapePresenter)) {
            current.hide();
            presenter = landscapePresenter;
            presenter.prepare();
            presenter.show();
        }
    }

    /**
     * Portrait counterpart of switchToLandscape, comparing against portraitPresenter directly.
     */
    private void switchToPortrait() {
        CameraPlaybackView current = presenter;
        if (current != portraitPresenter) {
            current.hide();
            presenter = portraitPresenter;
            presenter.prepare();
            presenter.show();
        }
    }

    /**
     * Fetches the device's capacities on an io thread and handles the answer on the main thread.
     * Failure is only logged; on success both presenters are told, but only while started. The
     * subscription joins compositeDisposable, which stopPlayback clears.
     */
    private void requestDeviceCapacity() {
        Disposable disposable = CapacityRequester.requestDeviceCapacity(player.getCameraInfo()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.warn(TAG,
                            "request device capacity failed. cameraInfo: " + player.getCameraInfo().getDebugInfo());
                }
                if (!isStartedState()) {
                    return;
                }
                if (success) {
                    portraitPresenter.onCapacityLoaded();
                    landscapePresenter.onCapacityLoaded();
                }
            }
        });
        compositeDisposable.add(disposable);
    }

    /**
     * Makes sure the camera's properties are loaded before the storage card check. Cached
     * properties are checked at once; otherwise they are fetched, and the presenter is told and
     * the check runs only if the activity is resumed when they arrive. A failed fetch is only
     * logged.
     */
    private void ensureDevicePropertyValue() {
        if (player.getCameraInfo().getProperties() != null) {
            remindFormatSdcard();
            Logger.debug(TAG, "device property not null.");
            return;
        }
        DevicePropertyManager.getInstance()
                .getProperties(player.getCameraInfo(), new DevicePropertyManager.PropertiesCallback() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue properties) {
                Logger.debug(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                if (!isResumedState()) {
                    return;
                }
                if (presenter != null) {
                    presenter.onDevicePropertiesLoaded();
                }
                remindFormatSdcard();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
            }
        });
    }

    /**
     * A player that stopPlayback released is made again, on the player view and not paused, so
     * initPlayback can resume at resumePosition. Listeners are attached before initPlayback so
     * events from the first start reach the activity. Long.MAX_VALUE keeps the progress timer
     * running until stopPlayback stops it.
     */
    private void startPlayback() {
        if (!player.isPlayerCreated()) {
            player.init();
            player.setTextureView(playerView.getTextureView());
            player.setPaused(false);
        }
        // Starts ruler syncing for this camera, then restarts the five-minute device status
        // refresh; removing any queued refresh first leaves a single chain even though onCreate
        // already posted one.
        timeRulerSync.start(player.getCameraInfo().getIotId());
        handler.removeMessages(MSG_REFRESH_DISK);
        handler.sendEmptyMessage(MSG_REFRESH_DISK);
        presenter.onStart();
        playerView.resetView();
        addPlayerListeners();
        initPlayback();
        progressTimer.start(Long.MAX_VALUE);
    }

    /**
     * Only for an NVR channel: lists the parent's channels, highlights the one shown and lets the
     * user switch. The selected index is the position of the entry whose iotId matches the current
     * camera, or 0 when none matches.
     */
    private void initSubDeviceList() {
        if (!isNvrSubDevice) {
            Logger.info(TAG, "is not NVR sub device");
            return;
        }
        SparseArray<CameraInfo> subDevices = player.getCameraInfo().getLiveParent().getChildCameras();
        subDeviceAdapter = new DeviceListAdapter(this, subDevices);
        subDeviceList.setAdapter(subDeviceAdapter);
        int selectedIndex = 0;
        for (int i = 0; i < subDevices.size(); i++) {
            CameraInfo info = subDevices.get(subDevices.keyAt(i));
            if (info != null && TextUtils.equals(info.getIotId(), player.getCameraInfo().getIotId())) {
                selectedIndex = i;
                break;
            }
        }
        updateChannelName(selectedIndex);
        subDeviceAdapter.setSelectedIndex(selectedIndex);
        // Tapping a row closes the list. The channel already shown does nothing more; another
        // channel goes through a full stop and start, as onStop and then onStart would.
        subDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subDeviceLayout.setVisibility(View.GONE);
                subDeviceAdapter.setSelectedIndex(position);
                CameraInfo item = subDeviceAdapter.getItem(position);
                if (item != null && TextUtils.equals(item.getIotId(), player.getCameraInfo().getIotId())) {
                    Logger.info(TAG, "click item is select item, return");
                    return;
                }
                // Order matters: stopPlayback releases the old camera's player, requests and
                // listeners before switchCamera clears per-camera state and sets the new camera;
                // startPlayback then builds playback for it, and the two calls after it repeat
                // what onResume does.
                stopPlayback();
                switchCamera(item);
                updateChannelName(position);
                startPlayback();
                presenter.onResume();
                requestMessagesIfNeeded();
            }
        });
    }

    /**
     * Attached in startPlayback and detached by removePlayerListeners during stopPlayback.
     */
    private void addPlayerListeners() {
        player.setOnRenderedFirstFrameListener(firstFrameListener);
        player.setOnPreparedListener(preparedListener);
        player.setPlayerCallback(playerErrorListener);
        player.setOnPlayerStateChangedListener(playerStateListener);
    }

    /**
     * Called from onResume; unregisterSensor removes the listener again in onPause.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /*
     * Other screens and the presenters call these members by other names.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        start(context, cameraInfo);
    }

    public static void launchWithMessage(Context context, CameraInfo cameraInfo, AlarmMessage message) {
        start(context, cameraInfo, message);
    }

    public PVRMessageDataManager.DayMessageInfo getCurrentDayRecords() {
        return getCurrentDayMessageInfo();
    }

    public void requestDayFromCache(String dateText) {
        showMessageList(dateText);
    }

    public void requestDayRecords(String dateText) {
        refreshMessageList(dateText);
    }

    public void requestDayRecordsWithToken(String dateText, int nextToken) {
        loadMoreMessages(dateText, nextToken);
    }

    /**
     * The month's record flags are loaded (monthText yyyyMM).
     */
    public boolean hasCachedDay(String monthText) {
        return hasCachedDate(monthText);
    }

    /**
     * The day's recordings are loaded (dateText yyyyMMdd).
     */
    public boolean hasCachedMonth(String dateText) {
        return isCachedInMemory(dateText);
    }

    public void requestMonthDates(String dateText) {
        selectDate(dateText);
    }

    public void refreshRulerTimes() {
        requestVisibleTimeItems();
    }

    public void playRecordAt(AlarmMessage message, long time) {
        playAlarmMessage(message, time);
    }

    public AlarmVideoPlayer getNotifyHelper() {
        return getAlarmVideoPlayer();
    }

    public PVRPlayerHelper getPlayerHelper() {
        return getPlayer();
    }

    public View getSubDeviceList() {
        return getSubDeviceLayout();
    }

    public boolean isMessageDateCurrent(String dateText) {
        return isCurrentMessageDate(dateText);
    }

    public void onBackPressedInternal() {
        handleBackPressed();
    }

    public void requestRecordTimeItems(CloudVipExpireInfo recordInfo) {
        setRecordInfo(recordInfo);
    }

    public CloudRecordHelper getCameraVideo() {
        return cloudRecordHelper;
    }

    private final CloudRecordHelper cloudRecordHelper = new CloudRecordHelper();

    /**
     * Only the iotId travels in the intent; onCreate looks the camera up again in the app's device
     * store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, PVRActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    public static void start(Context context, @NonNull CameraInfo cameraInfo,
            @NonNull AlarmMessage message) {
        Intent intent = new Intent(context, PVRActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // The message is stored as JSON under extra_message_info; getData reads it back in
        // onCreate.
        if (message != null) {
            intent.putExtra("extra_message_info", JsonUtils.getInstance().serialize(message));
        }
        context.startActivity(intent);
    }

    /**
     * Handles the delayed restart queued by the player's error callback. It is dropped once the
     * activity has stopped, turns into a network error when offline, and restarts only when the
     * player reports that it needs to.
     */
    private void handleRestartPlayer(Message message) {
        if (!isStartedState()) {
            return;
        }
        if (!netConnectivityHelper.isConnected()) {
            presenter.showNetworkError();
            return;
        }
        if (player.needRestart()) {
            Logger.debug(TAG, "player.restart()");
            player.restart();
        }
    }

    /**
     * Lists the first page of the alarm message's day, taking the player's date text for its
     * creation time; AlarmMessageListStrategy then clears messageInfo on success.
     */
    private void requestMessageListForAlarm(AlarmMessage message) {
        String dateText = player.toDateText(message.getGmtCreate());
        setMessageDateText(dateText);
        AlarmMessageListStrategy strategy = new AlarmMessageListStrategy();
        strategy.setRequest(dateText, 0);
        requestMessageListV2(dateText, 0, strategy);
    }

    /**
     * Returns a pooled strategy to its pool. Strategies that are not Recyclable, such as
     * PlayLatestStrategy, are simply dropped; one already recycled is skipped so a pool never
     * receives it twice; a retry wrapper hands back the strategy it wraps.
     */
    private void recycleResponseStrategy(TimeItemStrategy strategy) {
        if (!(strategy instanceof Recyclable)) {
            Log.d(TAG, "recycleResponseStrategy strategy is not recyclable. strategy: "
                    + (strategy != null ? strategy.getClass().getName() : "null"));
            return;
        }
        if (((Recyclable) strategy).isRecycled()) {
            Log.e(TAG, "recycleResponseStrategy failed. isRecycled: true, strategy: " + strategy.getClass().getName());
            return;
        }
        if (strategy instanceof SeekTimeStrategy) {
            seekTimeStrategyPool.release((SeekTimeStrategy) strategy);
            return;
        }
        if (strategy instanceof SelectDateStrategy) {
            selectDateStrategyPool.release((SelectDateStrategy) strategy);
            return;
        }
        if (strategy instanceof MessageVideoStrategy) {
            messageVideoStrategyPool.release((MessageVideoStrategy) strategy);
            return;
        }
        if (strategy instanceof RetryOnFailedPVRTimeItemListResponseStrategy) {
            recycleResponseStrategy(((RetryOnFailedPVRTimeItemListResponseStrategy) strategy).getStrategy());
        }
    }

    private void setMessageListStrategy(MessageListStrategy strategy) {
        this.messageListStrategy = strategy;
    }

    /**
     * Sends one page request for a day's alarm messages. The strategy becomes current before the
     * network check, so a request made offline is replayed by restoreMessageListRequest once the
     * network returns; any queued retry is cancelled because this request replaces it.
     */
    private void requestMessageListV2(String dateText, int nextToken, MessageListStrategy strategy) {
        Logger.debug(TAG, "dateText: " + dateText + ", nextToken: " + nextToken + ", strategy: " + strategy);
        setMessageListStrategy(strategy);
        handler.removeMessages(MSG_RETRY_MESSAGE_LIST);
        if (!netConnectivityHelper.isConnected()) {
            Log.w(TAG,
                    "requestMessageListV2 network connected: false. dateText: " + dateText + ", nextToken: " + nextToken
                    + ", strategy: " + strategy + " ignore this request and restore when network is connected");
            return;
        }
        // Makes sure the day has a DayMessageInfo before the response arrives; onResponse and
        // processEmptyMessageList read it without a null check.
        if (messageDataManager.get(dateText) == null) {
            PVRMessageDataManager.DayMessageInfo info = new PVRMessageDataManager.DayMessageInfo(dateText);
            messageDataManager.put(dateText, info);
        }
        // The query covers one day from the start of the local date text, startTime to startTime +
        // 86400000 ms, at most 100 messages per page, with nextToken picking the page (0 for the
        // first).
        long startTime = player.localDateTextToMillis(dateText);
        String identityId = player.getCameraInfo().getAccountInfo().getIdentityId();
        IoTRequestHelper helper = new IoTRequestHelper<>();
        QueryMessagesRequest request = new QueryMessagesRequest();
        request.setDateText(dateText);
        request.setStartTime(Long.valueOf(startTime));
        request.setEndTime(Long.valueOf(86400000L + startTime));
        request.setIdentityId(identityId);
        request.setNextToken(Integer.valueOf(nextToken));
        request.setMaxResults(Integer.valueOf(100));
        request.setSubTypes(QueryMessagesRequest.DEFAULT_SUB_TYPES);
        request.setMessageType("NOTICE");
        request.setTargetType("device");
        helper.setRequest(request).send(new MessageListResponseCallback(strategy));
    }

    /**
     * Asks timeItemQuery for a day's recordings on behalf of the strategy. As with messages, the
     * strategy is made current before the network check so restoreTimeItemRequest can replay it,
     * and a queued retry is cancelled.
     */
    private void requestPVRTimeItemList(String dateText, TimeItemStrategy strategy) {
        Logger.debug(TAG,
                "dateText: " + dateText + ", responseStrategy: " + strategy.getClass().getSimpleName());
        setTimeItemStrategy(strategy);
        handler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);
        if (!netConnectivityHelper.isConnected()) {
            Log.w(TAG,
                    "requestPVRTimeItemList, network connected: false, ignore request and restore when network is connected. dateText: "
                    + dateText + ", responseStrategy: " + strategy);
            return;
        }
        // Item type 99 when the device supports all record types, otherwise 2.
        int type = DeviceCapabilities.supportsAllRecordTypes(IotDeviceFactory.createDevice(player.getCameraInfo()))
                ? 99 : 2;
        timeItemQuery.request(dateText, type, new PVRTimeItemRequestResponseCallback(strategy));
    }

    /**
     * Undoes startPlayback. All queued handler messages go first, so no restart, retry or disk
     * refresh fires after onStop; the pending strategy is recycled and cleared, so a late response
     * finds it recycled or no longer current.
     */
    private void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        recycleResponseStrategy(timeItemStrategy);
        setTimeItemStrategy(null);
        progressTimer.stop();
        // Listeners come off before the player is stopped and released; startPlayback attaches
        // them again.
        removePlayerListeners();
        stopPlayer();
        timeRulerSync.stop();
        compositeDisposable.clear();
        presenter.onStop();
    }

    /**
     * Runs a queued message-list retry only if the activity is started, the network is up, the
     * retry is still the current strategy and its day is still the one shown; otherwise it is
     * dropped.
     */
    private void handleRetryRequestMessageList(Message message) {
        if (!isStartedState()) {
            return;
        }
        if (!(message.obj instanceof RetryOnFailedRequestMessageListResponseStrategy)) {
            Log.e(TAG,
                    "handleRetryRequestMessageList error. strategy is not an instance of RetryOnFailedRequestMessageListResponseStrategy.");
            return;
        }
        if (!netConnectivityHelper.isConnected()) {
            presenter.showNetworkError();
            return;
        }
        RetryOnFailedRequestMessageListResponseStrategy strategy = (RetryOnFailedRequestMessageListResponseStrategy) message.obj;
        if (strategy != messageListStrategy) {
            Log.i(TAG,
                    "handleRetryRequestMessageList not need to retry. strategy != curMessageListResponseStrategy");
            return;
        }
        if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
            Log.i(TAG,
                    "handleRetryRequestMessageList not need to retry. messageDateText: " + messageDateText
                    + ", strategy.getDateText: " + strategy.getDateText());
            return;
        }
        retryRequestMessageList(strategy);
    }

    /**
     * Marks the camera as an NVR channel when it is a sub-device with a live parent; nothing sets
     * the flag back to false, so switching channels keeps it.
     */
    private void checkNvrSubDevice(CameraInfo cameraInfo) {
        if (cameraInfo != null && cameraInfo.isSubDevice() && cameraInfo.getLiveParent() != null) {
            isNvrSubDevice = true;
        }
    }

    private void setTimeItemStrategy(TimeItemStrategy strategy) {
        this.timeItemStrategy = strategy;
    }

    /**
     * Shows a storage card dialog from the camera's storage status. Nothing shows with no player
     * or an offline camera. Properties that are missing, not CameraProperties, or without a status
     * count as 0, which shows nothing. Status 2, 81, 82 or 83 shows the format dialog, 84 the
     * damage dialog, any other value nothing.
     */
    private void remindFormatSdcard() {
        PVRPlayerHelper currentPlayer = player;
        if (currentPlayer == null) {
            return;
        }
        if (currentPlayer.getCameraInfo() != null && !player.getCameraInfo().isOnline()) {
            Logger.info(TAG, "device is offline!");
            return;
        }
        BasePropertyValue properties = player.getCameraInfo().getProperties();
        CameraProperties cameraProperties;
        int sdcardStatus;
        if (properties != null && DevicePropertyUtil.isCameraProperties(properties)
                && (cameraProperties = (CameraProperties) properties).getStorageStatus() != null) {
            sdcardStatus = cameraProperties.getStorageStatus().getValue();
        } else {
            sdcardStatus = 0;
        }
        Logger.debug(TAG, "remindFormatSdcard:" + sdcardStatus);
        if (sdcardStatus != 2 && sdcardStatus != 81 && sdcardStatus != 82 && sdcardStatus != 83) {
            if (sdcardStatus == 84) {
                showSdcardDamageDialog();
            }
        } else {
            showSdcardFormatDialog();
        }
    }

    /**
     * Runs a queued time item retry only while started, online, and while the retry is still the
     * current strategy.
     */
    private void handleRetryRequestPVRTimeItemList(Message message) {
        if (!isStartedState()) {
            return;
        }
        if (!(message.obj instanceof RetryOnFailedPVRTimeItemListResponseStrategy)) {
            Log.e(TAG,
                    "handleRetryRequestPVRTimeItemList error. strategy is not an instance of RetryOnFailedPVRTimeItemListResponseStrategy");
            return;
        }
        if (!netConnectivityHelper.isConnected()) {
            presenter.showNetworkError();
            return;
        }
        RetryOnFailedPVRTimeItemListResponseStrategy strategy = (RetryOnFailedPVRTimeItemListResponseStrategy) message.obj;
        if (strategy != timeItemStrategy) {
            Log.i(TAG,
                    "handleRetryRequestPVRTimeItemList not need to retry. strategy != curPVRTimeItemListResponseStrategy");
            return;
        }
        retryRequestPVRTimeItemList(strategy);
    }

    /**
     * Clears everything tied to the previous camera: the alarm message, pending strategy, record
     * info, resume position, the shown message day and all loaded messages in the manager and in
     * both presenters' adapters, then gives the player the new camera.
     */
    private void switchCamera(CameraInfo cameraInfo) {
        messageInfo = null;
        timeItemStrategy = null;
        recordInfo = null;
        resumePosition = 0L;
        messageDateText = null;
        PVRMessageDataManager dataManager = messageDataManager;
        if (dataManager != null) {
            dataManager.clear();
        } else {
            Logger.info(TAG, "messageDataManager is null");
        }
        PVRPortraitPresenter portrait = portraitPresenter;
        if (portrait != null && portrait.getMessageAdapter() != null) {
            portraitPresenter.getMessageAdapter().clear();
        }
        PVRLandscapePresenter landscape = landscapePresenter;
        if (landscape != null && landscape.getMessageAdapter() != null) {
            landscapePresenter.getMessageAdapter().clear();
        }
        player.setCameraInfo(cameraInfo);
    }

    /**
     * Fills dayStarts, after clearing it, with the distinct start-of-day times in the player's
     * time zone of every item's start and end. An item running from 23:30 to 00:30 adds both days;
     * items within one day add it once.
     */
    private void collectDayStarts(List<PvrTimeItem> timeItems, List<Long> dayStarts) {
        dayStarts.clear();
        for (PvrTimeItem item : timeItems) {
            long startDay = TimeZoneUtils.getStartOfDay(player.getTimeZone(), item.getStartTime());
            boolean startExists = false;
            for (int i = 0; i < dayStarts.size(); i++) {
                if (startDay == dayStarts.get(i).longValue()) {
                    startExists = true;
                }
            }
            if (!startExists) {
                dayStarts.add(Long.valueOf(startDay));
            }
            long endDay = TimeZoneUtils.getStartOfDay(player.getTimeZone(), item.getEndTime());
            boolean endExists = false;
            for (int i = 0; i < dayStarts.size(); i++) {
                if (endDay == dayStarts.get(i).longValue()) {
                    endExists = true;
                }
            }
            if (!endExists) {
                dayStarts.add(Long.valueOf(endDay));
            }
        }
    }

    /**
     * Plays the latest recording of today: the date comes from the current time, the ruler moves
     * to now, and a fresh PlayLatestStrategy picks the start once the day's list arrives.
     */
    private void playLatestRecord() {
        long currentTimeMillis = System.currentTimeMillis();
        String dateText = player.toLocalDateText(currentTimeMillis);
        PlayLatestStrategy strategy = new PlayLatestStrategy();
        strategy.setDateText(dateText);
        PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
        timeRuler.setCurrentTimeMillSec(currentTimeMillis);
        if (player.isPlaying()) {
            player.stop();
        }
        player.setDateText(dateText);
        player.setTimeRulerView(timeRuler);
        // The previous strategy is recycled before the new one takes its place, so its late
        // response is ignored.
        recycleResponseStrategy(timeItemStrategy);
        setTimeItemStrategy(strategy);
        requestPVRTimeItemList(dateText, strategy);
        presenter.showLoading();
    }

    /**
     * Run on resume and after a channel switch. A pending alarm message loads its own day;
     * otherwise, when the manager holds nothing for the player's date text, today's messages are
     * requested.
     */
    private void requestMessagesIfNeeded() {
        AlarmMessage message = this.messageInfo;
        if (message != null) {
            requestMessageListForAlarm(message);
        } else if (messageDataManager.get(player.getDateText()) == null) {
            requestTodayMessageList();
        }
    }

    /**
     * Starts playback once startPlayback has attached the listeners; the completion listener is
     * set even when offline. An empty date text means nothing has played yet, so playback starts
     * from the alarm message or the latest recording and the recent months' flags are loaded;
     * otherwise playback resumes.
     */
    private void initPlayback() {
        player.setOnCompletionListener(completionListener);
        if (!netConnectivityHelper.isConnected()) {
            presenter.showNetworkError();
            return;
        }
        if (TextUtils.isEmpty(player.getDateText())) {
            AlarmMessage message = this.messageInfo;
            if (message != null) {
                playAlarmMessage(message, message.getGmtCreate());
            } else {
                playLatestRecord();
            }
            requestRecentMonths();
            return;
        }
        startPlayerOrRequestPVRNodeList();
    }

    /**
     * Replays a time item request held back while offline. With no pending strategy it only starts
     * playback if nothing has played yet. Otherwise, when the pending day is in memory and the
     * current item still covers the ruler position, playback starts there directly; else the day
     * is requested again.
     */
    private void restoreTimeItemRequest() {
        if (timeItemStrategy == null) {
            if (TextUtils.isEmpty(player.getDateText())) {
                initPlayback();
            }
            return;
        }
        TimeRulerView timeRuler = presenter.getTimeRulerView();
        String dateText = timeItemStrategy.getDateText();
        PvrTimeItem currentItem;
        if (player.getRecordCache().isCachedInMemory(dateText) && (currentItem = player.getCurrentTimeItem()) != null
                && currentItem.contains(timeRuler.getCurrentTimeMillSec())) {
            player.start(timeRuler.getCurrentTimeMillSec());
        } else {
            requestPVRTimeItemList(dateText, timeItemStrategy);
        }
        presenter.showLoading();
    }

    /**
     * Replays a held message request with the same page token, but only when its day is still the
     * one shown.
     */
    private void restoreMessageListRequest() {
        MessageListStrategy strategy = this.messageListStrategy;
        if (strategy == null) {
            return;
        }
        if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
            return;
        }
        handler.removeMessages(MSG_RETRY_MESSAGE_LIST);
        requestMessageListV2(strategy.getDateText(), strategy.getNextToken(), strategy);
    }

    /**
     * Resumes playback for a date that was already chosen. Checks run in order: loaded or playing
     * restores the view, paused only hides loading, an empty list shows no record, otherwise
     * playback starts.
     */
    private void startPlayerOrRequestPVRNodeList() {
        Logger.debug(TAG, "startPlayerOrRequestPVRNodeList");
        player.applyPlaySetting(playbackConfig.getValue());
        if (player.isVideoImageLoadComplete()) {
            presenter.restorePlayState();
            return;
        }
        if (player.isPlaying()) {
            presenter.restorePlayState();
            return;
        }
        if (player.isPaused()) {
            presenter.hideLoading();
            return;
        }
        if (player.getTimeItemList().isEmpty()) {
            presenter.showNoRecord();
            return;
        }
        long position = resumePosition;
        // resumePosition is 0 after a camera switch and -1 when playback was not running, so both
        // skip resuming; a failed start also falls back, to the current item's start or else the
        // first item's.
        if (position <= 0L || !player.start(position)) {
            PvrTimeItem currentItem = player.getCurrentTimeItem();
            PvrTimeItem startItem = currentItem == null ? player.getTimeItemList().get(0) : currentItem;
            player.start(startItem.getStartTime());
        }
        presenter.showLoading();
    }

    private List<AlarmMessage> toAlarmMessages(List<PushMessage> pushMessages) {
        List<AlarmMessage> messages = new ArrayList<>();
        if (pushMessages != null && !pushMessages.isEmpty()) {
            for (PushMessage pushMessage : pushMessages) {
                messages.add(new AlarmMessage(pushMessage));
            }
        }
        return messages;
    }

    /**
     * Stores where to resume before release: the current position when playing, else -1. The
     * completion listener is removed before the player stops; initPlayback sets it again.
     */
    private void stopPlayer() {
        if (player.isPlaying()) {
            resumePosition = player.getCurrentPosition();
            player.setPaused(true);
        } else {
            resumePosition = -1L;
        }
        player.setOnCompletionListener(null);
        player.stopRecord();
        player.stop();
        player.release();
    }

    /**
     * Applies an orientation code from the accelerometer. It is ignored with no presenter, with
     * auto orientation off, or when unchanged; with the system's auto-rotate off (setting 0) or
     * unreadable the layout stays. Otherwise the activity requests sensor portrait or sensor
     * landscape, and onConfigurationChanged swaps the presenter.
     */
    private void onSensorOrientationChange(int orientation) {
        if (presenter == null) {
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
                Logger.info(TAG,
                        "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }
        int requestedOrientation;
        if (orientation == 1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            if (orientation != 2) {
                return;
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        setRequestedOrientation(requestedOrientation);
    }

    private void removePlayerListeners() {
        player.setOnRenderedFirstFrameListener(null);
        player.setOnPreparedListener(null);
        player.setPlayerCallback(null);
        player.setOnPlayerStateChangedListener(null);
    }

    /**
     * Channel labels are 1-based while list positions are 0-based, so position 0 shows channel 1.
     * Both presenters get the name so a rotation keeps it.
     */
    private void updateChannelName(int index) {
        String channelName = getChannelName(index + 1);
        portraitPresenter.setChannelName(channelName);
        landscapePresenter.setChannelName(channelName);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(sensorListener, accelerometer);
    }

    public Bitmap getSnapshot() {
        return player.getSnapshot();
    }

    public PVRMessageDataManager getMessageDataManager() {
        return messageDataManager;
    }

    public String getMessageDateText() {
        return messageDateText;
    }

    /**
     * Days with recordings taken from the cached month flags, computed in the default time zone.
     */
    public long[] getRecordDates() {
        return player.getRecordCache().getRecordDates(TimeZone.getDefault());
    }

    public CalendarView.OnMonthChangeListener getMonthChangeListener() {
        return monthChangeListener;
    }

    public final PVRPlayerHelper getPlayer() {
        return player;
    }

    public EnabledSetting getPlaybackConfig() {
        return playbackConfig;
    }

    public final PlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public PVRCallbackInterface.Callback getRulerCallback() {
        return rulerCallback;
    }

    public AlarmVideoPlayer getAlarmVideoPlayer() {
        return alarmVideoPlayer;
    }

    public View getSubDeviceLayout() {
        return subDeviceLayout;
    }

    public boolean isNvrSubDevice() {
        return isNvrSubDevice;
    }

    /**
     * Requests the first page of today's messages, using the local date of the current time, and
     * makes today the shown message day.
     */
    public void requestTodayMessageList() {
        String dateText = player.toLocalDateText(System.currentTimeMillis());
        setMessageDateText(dateText);
        DefaultMessageListStrategy strategy = new DefaultMessageListStrategy();
        strategy.setRequest(dateText, 0);
        requestMessageListV2(dateText, 0, strategy);
    }

    /**
     * Non-cancelable dialog that only informs; its one button dismisses it.
     */
    public void showSdcardDamageDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setTitle(getString(R.string.sdcard_status_reminder))
                .setContent(getString(R.string.sdcard_damage))
                .setButton(getString(R.string.know_it), true);
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(new SingleButtonDialog.OnButtonClickListener() {
            @Override
            public void onClick(SingleButtonDialog buttonDialog) {
                buttonDialog.dismiss();
            }
        });
        FragmentUtils.showDialog(getSupportFragmentManager(), dialog, "sdcard_damage_dialog");
    }

    /**
     * Offers to format the card: the left button dismisses, the right one opens storage settings
     * for this camera and closes playback.
     */
    public void showSdcardFormatDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setContent(getString(R.string.sdcard_no_format))
                .setLeftButton(getString(R.string.later), false)
                .setRightButton(getString(R.string.goto_format), true)
                .setOnButtonClickListener(new CenterDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
                SettingStorageActivity.launch(PVRActivity.this, player.getCameraInfo());
                finish();
            }
        });
        FragmentUtils.showDialog(getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    public void requestRecentMonths() {
        // Start 50 days back and sample every 20 days to cover the recent months.
        long startTime = Calendar.getInstance().getTime().getTime() - 4320000000L;
        Set<String> months = new TreeSet<>();
        // Days 0, 20, 40, 60 and 80 from the start give samples 50, 30 and 10 days back and 10 and
        // 30 days ahead. The TreeSet drops duplicate months and sorts the yyyyMM keys, so usually
        // three or four month requests go out, oldest first.
        for (int day = 0; day < 90; day += 20) {
            months.add(DateFormatUtils.toMonthText(player.toLocalDateText(day * 86400000L + startTime)));
        }
        for (String month : months) {
            requestMonthDate(month);
        }
    }

    /**
     * Makes sure the days at the ruler's current position and at its left and right edges are
     * loaded; when the ruler shows part of a single day all three give the same date text.
     */
    public void requestVisibleTimeItems() {
        PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
        timeRulerSync.requestIfNeeded(player.toDateText(timeRuler.getCurrentTimeMillSec()));
        timeRulerSync.requestIfNeeded(player.toDateText(timeRuler.getLeftTime()));
        timeRulerSync.requestIfNeeded(player.toDateText(timeRuler.getRightTime()));
    }

    /**
     * Back in landscape leaves full screen; in portrait the presenter may consume it, and
     * otherwise the activity finishes.
     */
    public void handleBackPressed() {
        CameraPlaybackView current = presenter;
        if (current instanceof PVRLandscapePresenter) {
            exitFullScreen();
        } else if (!current.onBackPressed()) {
            finish();
        }
    }

    /**
     * Guarded by the activity's lock together with getRecordInfo.
     */
    public synchronized void setRecordInfo(CloudVipExpireInfo recordInfo) {
        this.recordInfo = recordInfo;
    }

    /**
     * Plays the recording around an alarm message at time. A pooled MessageVideoStrategy carries
     * the message and time; playback stops, the ruler moves to time and the day's list is
     * requested, after which alarmVideoPlayer plays it.
     */
    public void playAlarmMessage(AlarmMessage message, long time) {
        String dateText = player.toDateText(time);
        MessageVideoStrategy strategy = messageVideoStrategyPool.obtain();
        strategy.setRequest(dateText, message, time);
        PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
        if (player.isPlaying()) {
            player.stop();
        }
        timeRuler.setCurrentTimeMillSec(time);
        player.setDateText(dateText);
        player.setTimeRulerView(timeRuler);
        recycleResponseStrategy(timeItemStrategy);
        setTimeItemStrategy(strategy);
        requestPVRTimeItemList(dateText, strategy);
        presenter.showLoading();
    }

    /**
     * Counts the attempt before sending. A wrapper starts at 0, so the first retry sends with 1,
     * and canRetry allows retries while the count is under 3: the original request plus three
     * retries, four in all, before showRequestFailed. If the wrapper is not current and does not
     * wrap the current strategy, the current one is recycled and the wrapper takes its place.
     */
    public void retryRequestPVRTimeItemList(RetryOnFailedPVRTimeItemListResponseStrategy strategy) {
        Logger.debug(TAG, "dateText: " + strategy.getDateText() + ", retryTimes: " + strategy.getRetryTimes());
        strategy.increaseRetryTimes();
        if (strategy != this.timeItemStrategy) {
            TimeItemStrategy wrapped = strategy.getStrategy();
            TimeItemStrategy current = this.timeItemStrategy;
            if (wrapped != current) {
                recycleResponseStrategy(current);
                setTimeItemStrategy(strategy);
            }
        }
        requestPVRTimeItemList(strategy.getDateText(), strategy);
    }

    /**
     * Same counting as retryRequestPVRTimeItemList, four attempts in all; the wrapper becomes
     * current again inside requestMessageListV2.
     */
    public void retryRequestMessageList(RetryOnFailedRequestMessageListResponseStrategy strategy) {
        Logger.debug(TAG,
                "dateText: " + strategy.getDateText() + ", nextToken: " + strategy.getNextToken() + ", retryTimes: " + strategy.getRetryTimes());
        strategy.increaseRetryTimes();
        requestMessageListV2(strategy.getDateText(), strategy.getNextToken(), strategy);
    }

    /**
     * True only when both the day and the page token match the current message strategy.
     */
    public boolean isCurrentMessageRequest(String dateText, int nextToken) {
        MessageListStrategy current = this.messageListStrategy;
        if (current == null) {
            return false;
        }
        if (!TextUtils.equals(dateText, current.getDateText())) {
            return false;
        }
        return nextToken == this.messageListStrategy.getNextToken();
    }

    /**
     * Like playAlarmMessage, but with an unpooled LatestMessageVideoStrategy; notifyNoVideo uses
     * it when the message is newer than the cached list's last item.
     */
    public void playLatestAlarmMessage(AlarmMessage message, long time) {
        String dateText = player.toDateText(time);
        LatestMessageVideoStrategy strategy = new LatestMessageVideoStrategy();
        strategy.setRequest(dateText, message, time);
        PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
        if (player.isPlaying()) {
            player.stop();
        }
        timeRuler.setCurrentTimeMillSec(time);
        player.setDateText(dateText);
        player.setTimeRulerView(timeRuler);
        recycleResponseStrategy(timeItemStrategy);
        setTimeItemStrategy(strategy);
        requestPVRTimeItemList(dateText, strategy);
        presenter.showLoading();
    }

    /**
     * Requests a further page; the response appends it and shows from the first new row.
     */
    public void loadMoreMessages(String dateText, int nextToken) {
        LoadMoreMessageListStrategy strategy = new LoadMoreMessageListStrategy();
        strategy.setRequest(dateText, nextToken);
        requestMessageListV2(dateText, nextToken, strategy);
    }

    /**
     * Moves playback to time. Unlike the other jumps the player is not stopped and loading is
     * hidden; once the day's list arrives, SeekTimeStrategy seeks within the playing item or
     * starts anew.
     */
    public void seekToTime(long time) {
        String dateText = player.toDateText(time);
        SeekTimeStrategy strategy = seekTimeStrategyPool.obtain();
        strategy.setRequest(dateText, time);
        PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
        player.setDateText(dateText);
        player.setTimeRulerView(timeRuler);
        recycleResponseStrategy(timeItemStrategy);
        setTimeItemStrategy(strategy);
        requestPVRTimeItemList(dateText, strategy);
        presenter.hideLoading();
    }

    /**
     * Reads back the alarm message JSON that start put into the intent.
     */
    @Override
    protected void getData() {
        String messageJson = getIntent().getStringExtra("extra_message_info");
        messageInfo = (AlarmMessage) JsonUtils.getInstance().deserialize(messageJson);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_RESTART_PLAYER:
                Logger.debug(TAG, "MSG_RESTART_PLAYER");
                handleRestartPlayer(message);
                return;
            case MSG_RETRY_TIME_ITEM_LIST:
                Logger.debug(TAG, "MSG_RETRY_REQUEST_TIME_ITEM_LIST_STRATEGY");
                handleRetryRequestPVRTimeItemList(message);
                return;
            case MSG_RETRY_MESSAGE_LIST:
                Logger.debug(TAG, "MSG_RETRY_REQUEST_MESSAGE_LIST_STRATEGY");
                handleRetryRequestMessageList(message);
                return;
            // Refreshes the device status and posts itself again after 300000 ms, five minutes;
            // the chain ends when stopPlayback or onDestroy removes the message.
            case MSG_REFRESH_DISK:
                DeviceStatusRefresher.refresh(player.getCameraInfo());
                handler.sendEmptyMessageDelayed(MSG_REFRESH_DISK, 300000L);
                return;
            default:
                Log.w(TAG, "handleMessage. unhandle message what: " + message.what);
        }
    }

    /**
     * Returns the adapter's label for the 1-based index when a channel list exists, otherwise the
     * channel string followed by the index number.
     */
    public String getChannelName(int index) {
        String defaultName = getString(R.string.channel) + index;
        DeviceListAdapter adapter = subDeviceAdapter;
        return adapter != null ? adapter.getChannelLabel(index) : defaultName;
    }

    /**
     * Binds the views and gives the player its texture view; startPlayback sets the texture view
     * again whenever it rebuilds a released player.
     */
    @Override
    protected void initUI() {
        presenter.initViews();
        rootLayout = (ViewGroup) findViewById(R.id.layout_activity_root);
        playerView = (PlayerView) findViewById(R.id.view_player);
        player.setTextureView(playerView.getTextureView());
        subDeviceLayout = (ConstraintLayout) findViewById(R.id.layout_sub_device_list);
        subDeviceList = (ListView) findViewById(R.id.listview_sub_device);
        portraitPresenter.initViews();
        landscapePresenter.initViews();
        if (isNvrSubDevice) {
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

    public List<PvrTimeItem> getTimeItems(String dateText) {
        return player.getRecordCache().getTimeItems(dateText);
    }

    public boolean hasCachedDate(String dateText) {
        return player.getRecordCache().hasCachedDate(dateText);
    }

    public boolean isCachedInMemory(String dateText) {
        return player.getRecordCache().isCachedInMemory(dateText);
    }

    public boolean isRequesting(String dateText) {
        return player.getRecordCache().isRequesting(dateText);
    }

    /**
     * Whether the day matches the current message strategy; false when no message request is
     * pending.
     */
    public boolean isCurrentMessageDate(String dateText) {
        MessageListStrategy current = this.messageListStrategy;
        if (current == null) {
            return false;
        }
        return TextUtils.equals(dateText, current.getDateText());
    }

    /**
     * Swaps the presenter to match the new orientation while auto orientation is on; otherwise
     * only logs, since enterFullScreen picks the presenter itself.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger.debug(TAG,
                "newConfig.orientation: " + configuration.orientation + ", isAutoOrientationEnable: " + autoOrientationEnabled);
        String logMessage;
        if (presenter == null) {
            logMessage = "onConfigurationChanged curPresenter is null";
        } else {
            if (autoOrientationEnabled) {
                int orientation = configuration.orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    switchToPortrait();
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    switchToLandscape();
                }
                return;
            }
            logMessage = "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout";
        }
        Logger.info(TAG, logMessage);
    }

    /**
     * Order matters: getData fills messageInfo first; the camera is looked up by iotId and a
     * missing one sends the user home. The player must exist before the presenters, which take it.
     * The starting orientation picks the presenter, locking portrait to sensor portrait, before
     * setContentView and presenter.onCreate run.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getData();
        String iotId = getIntent().getStringExtra("extra_iot_id");
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCamera(iotId);
        if (cameraInfo == null) {
            Logger.error(TAG, "camera is null, goto HomeActivity");
            HomeActivity.launchWithBanner(this, true, null);
            finish();
            return;
        }
        checkNvrSubDevice(cameraInfo);
        playbackConfig = App.getInstance().getDataManager();
        // init runs here once; startPlayback inits again only after stopPlayback has released the
        // player.
        player = new PVRPlayerHelper();
        player.setCameraInfo(cameraInfo);
        player.init();
        portraitPresenter = new PVRPortraitPresenter(this, player);
        portraitPresenter.prepare();
        landscapePresenter = new PVRLandscapePresenter(this, player);
        landscapePresenter.prepare();
        requestDeviceCapacity();
        ensureDevicePropertyValue();
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            presenter = portraitPresenter;
            lastOrientation = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            presenter = landscapePresenter;
            lastOrientation = 2;
        }
        setContentView(R.layout.activity_camera_pvr_content);
        presenter.onCreate(bundle);
        if (isNvrSubDevice) {
            initSubDeviceList();
        }
        // First status refresh; startPlayback replaces it with its own chain.
        handler.sendEmptyMessage(MSG_REFRESH_DISK);
        resourceReleaser = new ResourceReleaser();
    }

    /**
     * Tears down what onCreate built: the presenter, the player (then set to null), message data,
     * released resources, the refresh chain and the executor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraPlaybackView currentPresenter = presenter;
        if (currentPresenter != null) {
            currentPresenter.onDestroy();
        }
        PVRPlayerHelper currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.destroy();
            player = null;
        }
        PVRMessageDataManager dataManager = messageDataManager;
        if (dataManager != null) {
            dataManager.clear();
        }
        ResourceReleaser releaser = this.resourceReleaser;
        if (releaser != null) {
            releaser.release();
        }
        handler.removeMessages(MSG_REFRESH_DISK);
        executor.shutdown();
    }

    /**
     * The back key goes through handleBackPressed and is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the network returns while started, replays the pending time item and message requests
     * and repeats the capacity and property loads; losing the network shows a network error.
     */
    @Override
    public void onNetworkStateChange(int type, boolean connected) {
        super.onNetworkStateChange(type, connected);
        if (!isStartedState()) {
            return;
        }
        if (!connected) {
            presenter.showNetworkError();
            return;
        }
        restoreTimeItemRequest();
        restoreMessageListRequest();
        requestDeviceCapacity();
        ensureDevicePropertyValue();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Pauses the player and stops sensor updates; playback itself is released only in onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()");
        unregisterSensor();
        player.setPaused(true);
        presenter.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Reapplies the playback setting, resumes sensor updates and loads messages when needed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume()");
        player.applyPlaySetting(playbackConfig.getValue());
        registerSensor();
        presenter.onResume();
        requestMessagesIfNeeded();
    }

    /**
     * Stores the iotId under the same key the launch intent uses.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle persistentState) {
        super.onSaveInstanceState(bundle, persistentState);
        bundle.putString("extra_iot_id", player.getCameraInfo().getIotId());
    }

    /**
     * Keeps the screen on while visible and builds playback; device status updates for this camera
     * are registered until onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.debug(TAG, "onStart");
        startPlayback();
        DeviceEventManager.getInstance().register(player.getCameraInfo().getIotId(), "DeviceStatus", deviceStatusListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.debug(TAG, "onStop");
        stopPlayback();
        DeviceEventManager.getInstance().unregister(player.getCameraInfo().getIotId(), "DeviceStatus", deviceStatusListener);
    }

    /**
     * Reloads a day's first page and redraws the list from index 0.
     */
    public void refreshMessageList(String dateText) {
        setMessageDateText(dateText);
        RefreshMessageListStrategy strategy = new RefreshMessageListStrategy();
        strategy.setRequest(dateText, 0);
        requestMessageListV2(dateText, 0, strategy);
    }

    /**
     * Recycles the pending strategy and clears it, so a late response is ignored.
     */
    public void clearTimeItemStrategy() {
        recycleResponseStrategy(timeItemStrategy);
        setTimeItemStrategy(null);
    }

    /**
     * Shows the day from memory when it has messages or is known to be complete; a day with no
     * messages yet but more pending has its first page requested.
     */
    public void showMessageList(String dateText) {
        setMessageDateText(dateText);
        PVRMessageDataManager.DayMessageInfo info = messageDataManager.get(dateText);
        if (info != null && (info.getMessages().size() > 0 || !info.hasMore())) {
            presenter.showMessages(info, 0);
            return;
        }
        DefaultMessageListStrategy strategy = new DefaultMessageListStrategy();
        strategy.setRequest(dateText, 0);
        requestMessageListV2(dateText, 0, strategy);
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    /**
     * Loads a month's record flags. On code 200 the flags are stored and the presenter told, but
     * only while started; other codes are reported only when the month is the one the player's
     * date falls in.
     */
    public void requestMonthDate(String monthText) {
        IotDeviceFactory.createDevice(player.getCameraInfo())
                .queryMonthRecord(monthText, new ObjectPanelCallback<MonthRecordFlags>() {
            @Override
            public Class<?> getResultClass() {
                // The response parser is given long[] as its result type.
                return long[].class;
            }

            @Override
            public void onResponse(PanelObjectResponse<MonthRecordFlags> response) {
                Logger.debug(TAG,
                        "requestMonthDate month: " + monthText + ", code: " + response.getCode() + ", getParseMessage: " + response.getParseMessage());
                if (200 == response.getCode()) {
                    List<Long> dateList = new ArrayList<>();
                    long[] dates = response.getData().getDates(TimeZone.getDefault());
                    for (long date : dates) {
                        dateList.add(Long.valueOf(date));
                    }
                    Logger.debug(TAG,
                            "requestMonthDate month: " + monthText + ", flags: " + response.getData().getFlags() + ", dateList size: "
                            + dateList.size());
                    if (isStartedState()) {
                        player.getRecordCache().putMonthFlags(monthText, response.getData());
                        presenter.onMonthDataLoaded(monthText);
                    }
                } else if (isStartedState() && !TextUtils.isEmpty(player.getDateText())
                        && TextUtils.equals(DateFormatUtils.toMonthText(player.getDateText()), monthText)) {
                    presenter.onMonthDataFailed(monthText);
                }
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    /**
     * Jumps to a day: a pooled SelectDateStrategy starts playback from the day's first recording
     * once the list arrives.
     */
    public void selectDate(String dateText) {
        SelectDateStrategy strategy = selectDateStrategyPool.obtain();
        strategy.setDateText(dateText);
        PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
        if (player.isPlaying()) {
            player.stop();
        }
        player.setDateText(dateText);
        player.setTimeRulerView(timeRuler);
        recycleResponseStrategy(timeItemStrategy);
        setTimeItemStrategy(strategy);
        requestPVRTimeItemList(dateText, strategy);
    }

    /**
     * Locks landscape and switches at once, without waiting for onConfigurationChanged, which
     * ignores changes while auto orientation is off.
     */
    public void enterFullScreen() {
        Logger.debug(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscape();
    }

    public void setMessageDateText(String dateText) {
        messageDateText = dateText;
    }

    /**
     * Re-enables auto orientation before requesting portrait, so the resulting configuration
     * change swaps to the portrait presenter.
     */
    public void exitFullScreen() {
        Logger.debug(TAG, "exitFullScreen");
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public ResourceReleaser getResourceReleaser() {
        return resourceReleaser;
    }

    public synchronized CloudVipExpireInfo getRecordInfo() {
        return recordInfo;
    }

    public TimeItemStrategy getTimeItemStrategy() {
        return timeItemStrategy;
    }

    public DatePool getImagePool() {
        return imagePool;
    }

    public PVRMessageDataManager.DayMessageInfo getCurrentDayMessageInfo() {
        return messageDataManager.get(messageDateText);
    }

    public AlarmMessage getMessageInfo() {
        return messageInfo;
    }

    /**
     * Wraps a failed time item strategy while it is retried: the date text, the result and the
     * recycle calls all go to the wrapped strategy when it is Recyclable, so a pooled inner
     * strategy still returns to its pool. Only the retry count belongs to the wrapper.
     */
    private class RetryOnFailedPVRTimeItemListResponseStrategy implements TimeItemStrategy, Recyclable {
        private TimeItemStrategy strategy = null;
        private int retryTimes = 0;

        @Override
        public String getDateText() {
            return strategy.getDateText();
        }

        public void setStrategy(TimeItemStrategy strategy) {
            this.strategy = strategy;
            retryTimes = 0;
        }

        @Override
        public void onSuccess(String dateText, List<PvrTimeItem> timeItems) {
            strategy.onSuccess(dateText, timeItems);
        }

        @Override
        public void markInUse() {
            TimeItemStrategy wrapped = strategy;
            if (wrapped instanceof Recyclable) {
                ((Recyclable) wrapped).markInUse();
            }
        }

        @Override
        public boolean isRecycled() {
            TimeItemStrategy wrapped = strategy;
            if (wrapped instanceof Recyclable) {
                return ((Recyclable) wrapped).isRecycled();
            }
            return false;
        }

        public TimeItemStrategy getStrategy() {
            return strategy;
        }

        public int getRetryTimes() {
            return retryTimes;
        }

        public void increaseRetryTimes() {
            retryTimes++;
        }

        @Override
        public void recycle() {
            TimeItemStrategy wrapped = strategy;
            if (wrapped instanceof Recyclable) {
                ((Recyclable) wrapped).recycle();
            }
        }

        @Override
        public void reset() {
            strategy = null;
            retryTimes = 0;
        }
    }

    /**
     * Starts today's playback near the present once the day's list arrives. It is not Recyclable,
     * so it is never pooled.
     */
    private class PlayLatestStrategy implements TimeItemStrategy {
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        @Override
        public void onSuccess(String responseDateText, List<PvrTimeItem> timeItems) {
            if (timeItems != null && !timeItems.isEmpty()) {
                PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
                timeRuler.invalidate();
                presenter.hideNoRecord();
                long startTime = player.dateTextToMillis(responseDateText);
                // Aims two hours (7200000 ms) before now, but not before the day starts. Example:
                // at 10:00 with one item 08:30 to 09:45, latestTime is 08:00; if findNextItem
                // returns that item, 08:00 lies outside it and playback starts at 08:30. If no
                // item is found, the first item's start is used.
                long latestTime = Math.max(startTime, System.currentTimeMillis() - 7200000L);
                PvrTimeItem item = PvrTimeItem.findNextItem(timeItems, latestTime);
                if (item == null) {
                    item = timeItems.get(0);
                } else {
                    startTime = latestTime;
                }
                if (!item.contains(startTime)) {
                    startTime = item.getStartTime();
                }
                timeRuler.setCurrentTimeMillSec(startTime);
                player.setTimeRulerView(timeRuler);
                player.start(startTime);
                if (player.getCurrentTimeItem() != null) {
                    timeRuler.highlightTimeItem(player.getCurrentTimeItem());
                }
                return;
            }
            presenter.showNoRecord();
        }

        @Override
        public void reset() {
            dateText = null;
        }
    }

    /**
     * Plays a chosen day from its first recording; pooled and reused through
     * selectDateStrategyPool.
     */
    private class SelectDateStrategy implements TimeItemStrategy, Recyclable {
        private String dateText;
        private RecyclableHelper recyclableHelper = new RecyclableHelper();

        public SelectDateStrategy() {
        }

        @Override
        public String getDateText() {
            return dateText;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        @Override
        public void onSuccess(String responseDateText, List<PvrTimeItem> timeItems) {
            if (timeItems != null && !timeItems.isEmpty()) {
                PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
                timeRuler.invalidate();
                presenter.hideNoRecord();
                long dayStart = player.dateTextToMillis(responseDateText);
                // Starts at the day's start when an item covers it, else at the found item's
                // start, else at the list's first item. A player already playing inside that item
                // only seeks.
                PvrTimeItem item = PvrTimeItem.findNextItem(timeItems, dayStart);
                long startTime;
                if (item == null) {
                    startTime = timeItems.get(0).getStartTime();
                } else {
                    startTime = !item.contains(dayStart) ? item.getStartTime() : dayStart;
                }
                timeRuler.setCurrentTimeMillSec(startTime);
                player.setTimeRulerView(timeRuler);
                if (player.isInCurrentItem(startTime) && player.isPlaying()) {
                    player.seekTo(startTime);
                } else {
                    player.start(startTime);
                }
                if (player.getCurrentTimeItem() != null) {
                    timeRuler.highlightTimeItem(player.getCurrentTimeItem());
                }
                return;
            }
            presenter.showNoRecord();
        }

        @Override
        public void markInUse() {
            recyclableHelper.markInUse();
        }

        @Override
        public boolean isRecycled() {
            return recyclableHelper.isRecycled();
        }

        @Override
        public void recycle() {
            recyclableHelper.recycle();
        }

        /**
         * Nothing to clear: setDateText overwrites the only field on the next use.
         */
        @Override
        public void reset() {
        }
    }

    /**
     * For a message newer than the cached list. After the refetch, a message still newer than the
     * last item only shows the message with the ruler on its time; otherwise alarmVideoPlayer
     * plays it. Not pooled.
     */
    private class LatestMessageVideoStrategy implements TimeItemStrategy {
        private String dateText;
        private long time;
        private AlarmMessage alarmMessage;

        @Override
        public String getDateText() {
            return dateText;
        }

        public void setRequest(String dateText, AlarmMessage alarmMessage, long time) {
            this.dateText = dateText;
            this.time = time;
            this.alarmMessage = alarmMessage;
        }

        @Override
        public void onSuccess(String responseDateText, List<PvrTimeItem> timeItems) {
            TimeRulerView timeRuler = presenter.getTimeRulerView();
            if (timeItems != null && !timeItems.isEmpty()) {
                PvrTimeItem lastItem = timeItems.get(timeItems.size() - 1);
                if (alarmMessage.getGmtCreate() > lastItem.getEndTime()) {
                    timeRuler.setCurrentTimeMillSec(alarmMessage.getGmtCreate());
                    presenter.getMessageViewer().showMessage(player.getCameraInfo(), alarmMessage);
                    return;
                }
                presenter.hideNoRecord();
                alarmVideoPlayer.play(timeItems, alarmMessage, time);
                return;
            }
            timeRuler.setCurrentTimeMillSec(alarmMessage.getGmtCreate());
            presenter.getMessageViewer().showMessage(player.getCameraInfo(), alarmMessage);
        }

        @Override
        public void reset() {
            dateText = null;
            time = 0L;
            alarmMessage = null;
        }
    }

    /**
     * Pooled strategy for playAlarmMessage: a non-empty day hands its list to alarmVideoPlayer,
     * while an empty one moves the ruler to the message and shows it without video.
     */
    private class MessageVideoStrategy implements TimeItemStrategy, Recyclable {
        private String dateText;
        private long time;
        private AlarmMessage alarmMessage;
        private RecyclableHelper recyclableHelper = new RecyclableHelper();

        @Override
        public String getDateText() {
            return dateText;
        }

        public void setRequest(String dateText, AlarmMessage alarmMessage, long time) {
            this.dateText = dateText;
            this.time = time;
            this.alarmMessage = alarmMessage;
        }

        @Override
        public void onSuccess(String responseDateText, List<PvrTimeItem> timeItems) {
            TimeRulerView timeRuler = presenter.getTimeRulerView();
            if (timeItems != null && !timeItems.isEmpty()) {
                presenter.hideNoRecord();
                alarmVideoPlayer.play(timeItems, alarmMessage, time);
                return;
            }
            timeRuler.setCurrentTimeMillSec(alarmMessage.getGmtCreate());
            presenter.getMessageViewer().showMessage(player.getCameraInfo(), alarmMessage);
        }

        @Override
        public void markInUse() {
            recyclableHelper.markInUse();
        }

        @Override
        public boolean isRecycled() {
            return recyclableHelper.isRecycled();
        }

        @Override
        public void recycle() {
            recyclableHelper.recycle();
        }

        @Override
        public void reset() {
            dateText = null;
            time = 0L;
            alarmMessage = null;
        }
    }

    /**
     * Pooled strategy for seekToTime. A time covered by an item seeks or starts there; a time in a
     * gap stops the player and shows no record, as does an empty day.
     */
    private class SeekTimeStrategy implements TimeItemStrategy, Recyclable {
        private String dateText;
        private long seekTime;
        private RecyclableHelper recyclableHelper = new RecyclableHelper();

        @Override
        public String getDateText() {
            return dateText;
        }

        public void setRequest(String dateText, long seekTime) {
            this.dateText = dateText;
            this.seekTime = seekTime;
        }

        @Override
        public void onSuccess(String responseDateText, List<PvrTimeItem> timeItems) {
            if (timeItems != null && !timeItems.isEmpty()) {
                PVRTimeRulerView timeRuler = presenter.getTimeRulerView();
                timeRuler.invalidate();
                presenter.hideNoRecord();
                long time = seekTime;
                timeRuler.setCurrentTimeMillSec(time);
                player.setTimeRulerView(timeRuler);
                if (PvrTimeItem.findItemAt(timeItems, time) != null) {
                    if (player.isInCurrentItem(time) && player.isPlaying()) {
                        player.seekTo(time);
                    } else {
                        player.start(time);
                    }
                    if (player.getCurrentTimeItem() != null) {
                        timeRuler.highlightTimeItem(player.getCurrentTimeItem());
                    }
                    return;
                }
                player.stop();
            }
            presenter.showNoRecord();
        }

        @Override
        public void markInUse() {
            recyclableHelper.markInUse();
        }

        @Override
        public boolean isRecycled() {
            return recyclableHelper.isRecycled();
        }

        @Override
        public void recycle() {
            recyclableHelper.recycle();
        }

        @Override
        public void reset() {
            dateText = null;
            seekTime = -1L;
        }
    }

    /**
     * Creates a strategy when its pool has none to hand out.
     */
    private interface StrategyFactory<T extends TimeItemStrategy> {
        T create();
    }

    /**
     * Thin pool over a synchronized Pools pool. obtain reuses or creates a strategy and marks it
     * in use; release resets and marks it recycled before pooling, which the Recyclable checks in
     * recycleResponseStrategy and the response callbacks rely on. Pools drops releases beyond the
     * pool size and throws if the same instance is released while already pooled.
     */
    private class StrategyPool<T extends TimeItemStrategy & Recyclable> {
        private final Pools.SynchronizedPool<T> pool;
        private final StrategyFactory<T> factory;

        public StrategyPool(int maxSize, StrategyFactory<T> factory) {
            pool = new Pools.SynchronizedPool<>(maxSize);
            this.factory = factory;
        }

        public T obtain() {
            T strategy = pool.acquire();
            if (strategy == null) {
                strategy = factory.create();
            }
            strategy.markInUse();
            return strategy;
        }

        public void release(T strategy) {
            strategy.reset();
            strategy.recycle();
            pool.release(strategy);
        }
    }

    /**
     * Delivers a time item response to the strategy it was created for. A response acts only if
     * its serial is the newest and its strategy is not recycled, and then only while started and
     * while the strategy is still current. Unless a retry is scheduled, the strategy is always
     * cleared and recycled afterwards.
     */
    private class PVRTimeItemRequestResponseCallback implements VideoTimeItemRequestHelper.Callback<PvrTimeItem> {
        private TimeItemStrategy strategy;
        private final int serial;

        public PVRTimeItemRequestResponseCallback(TimeItemStrategy strategy) {
            this.strategy = strategy;
            // Taking the next serial makes every earlier callback fail the serial check from now
            // on.
            this.serial = ++requestSerial;
        }

        /**
         * A plain strategy may always retry; a wrapper may retry while fewer than three retries
         * have run.
         */
        private boolean canRetry(TimeItemStrategy target) {
            return !(target instanceof RetryOnFailedPVRTimeItemListResponseStrategy)
                    || ((RetryOnFailedPVRTimeItemListResponseStrategy) target).getRetryTimes() < 3;
        }

        /**
         * Wraps the strategy for retry and queues it after 2000 ms, replacing any queued retry.
         * Offline, the strategy is only kept current with no message, and restoreTimeItemRequest
         * replays it when the network returns.
         */
        private void scheduleRetry(TimeItemStrategy target) {
            Message message = handler.obtainMessage(MSG_RETRY_TIME_ITEM_LIST);
            if (!netConnectivityHelper.isConnected()) {
                setTimeItemStrategy(target);
                return;
            }
            if (target instanceof RetryOnFailedPVRTimeItemListResponseStrategy) {
                message.obj = target;
                setTimeItemStrategy(target);
            } else {
                RetryOnFailedPVRTimeItemListResponseStrategy retryStrategy = new RetryOnFailedPVRTimeItemListResponseStrategy();
                retryStrategy.setStrategy(target);
                message.obj = retryStrategy;
                setTimeItemStrategy(retryStrategy);
            }
            handler.removeMessages(MSG_RETRY_TIME_ITEM_LIST);
            handler.sendMessageDelayed(message, 2000L);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onFailed(String dateText, int type, int errorCode, String errorMsg) {
            TimeItemStrategy current = strategy;
            // A late answer to a request that a newer one replaced is ignored: its strategy is
            // already recycled, or even handed out again for the newer request. Recycling it again
            // would return it to the pool twice.
            if (serial != requestSerial || (current instanceof Recyclable && ((Recyclable) current).isRecycled())) {
                Log.i(TAG, "onFailed strategy already recycled. We should be return now.");
                return;
            }
            boolean retrying = false;
            try {
                if (!isStartedState()) {
                    Log.i(TAG,
                            "PVRTimeItemRequestResponseCallback::onFailed isStartedState: false. , dateText: "
                            + dateText + ", type: " + type);
                    return;
                }
                // Only the current strategy affects the UI; a replaced one is recycled in the
                // finally block without any screen change.
                if (strategy == timeItemStrategy) {
                    Logger.info(TAG,
                            "onFailed() dateText: " + dateText + ", type: " + type + ", errorCode: " + errorCode + ", errorMsg: "
                            + errorMsg);
                    // An error message containing "timeout" in any letter case is not retried: an
                    // online camera shows no record and an offline one shows unavailable. Any
                    // other error, including a null message, retries while canRetry allows and
                    // then shows request failed.
                    if (errorMsg == null || !errorMsg.toLowerCase(Locale.ENGLISH).contains("timeout")) {
                        if (canRetry(strategy)) {
                            scheduleRetry(strategy);
                            retrying = true;
                        } else {
                            presenter.showRequestFailed();
                        }
                    } else if (player.getCameraInfo().isOnline()) {
                        presenter.showNoRecord();
                    } else {
                        presenter.showDeviceUnavailable();
                    }
                }
            } finally {
                // A scheduled retry keeps the strategy alive; otherwise release it.
                if (!retrying) {
                    if (strategy == timeItemStrategy) {
                        setTimeItemStrategy(null);
                    }
                    recycleResponseStrategy(strategy);
                    strategy = null;
                }
            }
        }

        /**
         * Runs the strategy only if it is still current, then always clears and recycles it, so
         * each strategy serves one response.
         */
        @Override
        public void onSuccess(String dateText, int type, List<PvrTimeItem> timeItems) {
            TimeItemStrategy current = strategy;
            if (serial != requestSerial || (current instanceof Recyclable && ((Recyclable) current).isRecycled())) {
                Log.i(TAG, "onSuccess strategy already recycled. We should be return now.");
                return;
            }
            try {
                if (!isStartedState()) {
                    Log.i(TAG,
                            "PVRTimeItemRequestResponseCallback::onSuccess isStartedState: false. , dateText: " + dateText
                            + ", type: " + type);
                    return;
                }
                if (strategy == timeItemStrategy) {
                    strategy.onSuccess(dateText, timeItems);
                }
            } finally {
                if (strategy == timeItemStrategy) {
                    setTimeItemStrategy(null);
                }
                recycleResponseStrategy(strategy);
                strategy = null;
            }
        }
    }

    /**
     * How a pending time item request handles its day's list; reset clears an instance for reuse.
     */
    interface TimeItemStrategy {
        String getDateText();

        void onSuccess(String dateText, List<PvrTimeItem> timeItems);

        void reset();
    }

    /**
     * Retry wrapper for message requests, forwarding the date, page token and results to the
     * wrapped strategy; unlike the time item wrapper it is never pooled.
     */
    private class RetryOnFailedRequestMessageListResponseStrategy implements MessageListStrategy {
        private MessageListStrategy strategy = null;
        private int retryTimes = 0;

        @Override
        public String getDateText() {
            return strategy.getDateText();
        }

        public void setStrategy(MessageListStrategy strategy) {
            this.strategy = strategy;
            retryTimes = 0;
        }

        @Override
        public void onSuccess(@NonNull PVRMessageDataManager.DayMessageInfo info, int startIndex) {
            strategy.onSuccess(info, startIndex);
        }

        @Override
        public int getNextToken() {
            return strategy.getNextToken();
        }

        @Override
        public void onFailed() {
            strategy.onFailed();
        }

        public MessageListStrategy getStrategy() {
            return strategy;
        }

        public int getRetryTimes() {
            return retryTimes;
        }

        public void increaseRetryTimes() {
            retryTimes++;
        }

        @Override
        public void reset() {
            strategy = null;
            retryTimes = 0;
        }
    }

    /**
     * Reload strategy: shows the whole day again from index 0.
     */
    private class RefreshMessageListStrategy implements MessageListStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onSuccess(PVRMessageDataManager.DayMessageInfo info, int startIndex) {
            presenter.showMessages(info, 0);
        }

        public void setRequest(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onFailed() {
            presenter.onMessageRequestFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    /**
     * Next-page strategy: shows from the first row the page added.
     */
    private class LoadMoreMessageListStrategy implements MessageListStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onSuccess(@NonNull PVRMessageDataManager.DayMessageInfo info, int startIndex) {
            presenter.showMessages(info, startIndex);
        }

        public void setRequest(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onFailed() {
            presenter.onMessageRequestFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    /**
     * First-page strategy used for today and for days not yet in memory.
     */
    private class DefaultMessageListStrategy implements MessageListStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onSuccess(@NonNull PVRMessageDataManager.DayMessageInfo info, int startIndex) {
            presenter.showMessages(info, startIndex);
        }

        public void setRequest(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onFailed() {
            presenter.onMessageRequestFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    /**
     * First page of an alarm message's day; after showing it, messageInfo is cleared so later
     * resumes fall back to today.
     */
    private class AlarmMessageListStrategy implements MessageListStrategy {
        private int nextToken;
        private String dateText;

        @Override
        public String getDateText() {
            return dateText;
        }

        @Override
        public void onSuccess(@NonNull PVRMessageDataManager.DayMessageInfo info, int startIndex) {
            presenter.showMessages(info, startIndex);
            messageInfo = null;
        }

        public void setRequest(String dateText, int nextToken) {
            this.dateText = dateText;
            this.nextToken = nextToken;
        }

        @Override
        public int getNextToken() {
            return nextToken;
        }

        @Override
        public void onFailed() {
            presenter.onMessageRequestFailed(dateText, nextToken);
        }

        @Override
        public void reset() {
            nextToken = 0;
            dateText = null;
        }
    }

    /**
     * Handles one message page request for its strategy. Each outcome acts only while started,
     * while the strategy's day is still shown and while it is the current strategy; failures retry
     * through scheduleRetry, and the finally blocks clear the current strategy unless a retry is
     * pending.
     */
    private class MessageListResponseCallback implements ResponseCallback<QueryMessagesRequest, MessageListResponse> {
        private MessageListStrategy strategy = null;

        public MessageListResponseCallback(MessageListStrategy strategy) {
            this.strategy = strategy;
        }

        private boolean canRetry(MessageListStrategy target) {
            return !(target instanceof RetryOnFailedRequestMessageListResponseStrategy)
                    || ((RetryOnFailedRequestMessageListResponseStrategy) target).getRetryTimes() < 3;
        }

        /**
         * Same as the time item version but with a 3500 ms delay; offline, the strategy is kept
         * current for restoreMessageListRequest.
         */
        private void scheduleRetry(MessageListStrategy target) {
            if (!netConnectivityHelper.isConnected()) {
                setMessageListStrategy(target);
                return;
            }
            Message message = handler.obtainMessage(MSG_RETRY_MESSAGE_LIST);
            if (target instanceof RetryOnFailedRequestMessageListResponseStrategy) {
                message.obj = target;
                setMessageListStrategy(target);
            } else {
                RetryOnFailedRequestMessageListResponseStrategy retryStrategy = new RetryOnFailedRequestMessageListResponseStrategy();
                retryStrategy.setStrategy(target);
                message.obj = retryStrategy;
                setMessageListStrategy(retryStrategy);
            }
            handler.removeMessages(MSG_RETRY_MESSAGE_LIST);
            handler.sendMessageDelayed(message, 3500L);
        }

        /**
         * For a successful but empty page: nothing is added, so the strategy is told to show from
         * the current message count, which adds no new rows.
         */
        private void processEmptyMessageList(ApiRequest<QueryMessagesRequest> request,
                IoTResponse2<MessageListResponse> response) {
            int nextToken = request.getRequest().getNextToken();
            response.getData();
            if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                Log.i(TAG,
                        "processEmptyMessageList. not need to process curMessageListResponseStrategy onSuccessStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                        + strategy.getDateText() + ", request nextToken: " + nextToken + ", messageDateText: " + messageDateText);
                return;
            }
            PVRMessageDataManager.DayMessageInfo info = messageDataManager.get(strategy.getDateText());
            int size = info.getMessages().size();
            if (messageListStrategy != null && strategy == messageListStrategy) {
                messageListStrategy.onSuccess(info, size);
            }
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public Class<MessageListResponse> getResponseClass() {
            return MessageListResponse.class;
        }

        /**
         * A timeout is handled like a failure: retry while allowed, otherwise report to the
         * strategy.
         */
        @Override
        public void onTimeout(ApiRequest<QueryMessagesRequest> request) {
            Logger.info(TAG, "requestMessageList time out");
            boolean retrying = false;
            try {
                if (!isStartedState()) {
                    return;
                }
                if (strategy != messageListStrategy) {
                    Log.i(TAG,
                            "onTimeout curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }
                if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                    Log.i(TAG,
                            "onTimeout not need to process curMessageListResponseStrategy onFailedStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                            + strategy.getDateText() + ", messageDateText: " + messageDateText);
                    return;
                }
                if (messageListStrategy != null && strategy == messageListStrategy) {
                    if (canRetry(strategy)) {
                        scheduleRetry(strategy);
                        retrying = true;
                    } else {
                        messageListStrategy.onFailed();
                    }
                }
            } finally {
                if (!retrying && strategy == messageListStrategy) {
                    setMessageListStrategy(null);
                }
            }
        }

        @Override
        public void onResponse(ApiRequest<QueryMessagesRequest> request,
                IoTResponse2<MessageListResponse> response) {
            boolean retrying = false;
            try {
                if (!isStartedState()) {
                    return;
                }
                if (strategy != messageListStrategy) {
                    Log.i(TAG,
                            "onResponse curMessageListResponseStrategy != strategy. strategy dateText: "
                            + strategy.getDateText());
                }
                QueryMessagesRequest query = request.getRequest();
                // A non-200 code counts as a failure for the shown day: retry while allowed,
                // otherwise report to the strategy.
                if (200 != response.getCode()) {
                    Logger.warn(TAG,
                            "requestMessageList failed. dateText: " + query.getDateText() + ", code: "
                            + response.getCode() + ", nextToken: " + query.getNextToken() + ", maxResults: " + query.getMaxResults()
                            + ", response --> " + ResponseFormatter.format(response));
                    if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                        Log.i(TAG,
                                "onResponse. failed of response code: " + response.getCode()
                                + ", not need to process curMessageListResponseStrategy onFailedStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                                + strategy.getDateText() + ", messageDateText: " + messageDateText);
                        return;
                    }
                    if (messageListStrategy != null && strategy == messageListStrategy) {
                        if (canRetry(strategy)) {
                            scheduleRetry(strategy);
                            retrying = true;
                            return;
                        }
                        messageListStrategy.onFailed();
                    }
                    return;
                }
                PVRMessageDataManager.DayMessageInfo info = messageDataManager.get(query.getDateText());
                MessageListResponse data = response.getData();
                // A next token of 0 marks the day complete, so showMessageList serves it from
                // memory even when it holds no messages.
                info.setNextToken(data.getNextToken().intValue());
                if (data.getNextToken().intValue() == 0) {
                    info.setNoMore();
                }
                if (data.getList() != null && !data.getList().isEmpty()) {
                    List<MessageRecord> records = data.getList();
                    List<AlarmMessage> messages = new ArrayList<>();
                    // Each message's date text is its time formatted as yyyy-MM-dd in the default
                    // locale and time zone.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    for (MessageRecord record : records) {
                        AlarmMessage message = new AlarmMessage(record);
                        message.setDateText(format.format(Long.valueOf(record.getTime())));
                        messages.add(message);
                    }
                    // The count before adding is the start index, so next-page strategies show
                    // only the new rows.
                    int size = info.getMessages().size();
                    info.getMessages().isEmpty();
                    info.addMessages(messages);
                    // The page is stored even when the user has moved to another day; only the UI
                    // update is skipped.
                    if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                        Log.i(TAG,
                                "onResponse. request success but not need to process curMessageListResponseStrategy onSuccessStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                                + strategy.getDateText() + ", messageDateText: " + messageDateText);
                        return;
                    }
                    if (messageListStrategy != null && strategy == messageListStrategy) {
                        messageListStrategy.onSuccess(info, size);
                    }
                    return;
                }
                Logger.warn(TAG,
                        "processEmptyMessageList. request message success but message list is empty. dateText: "
                        + query.getDateText() + ", request nextToken: " + query.getNextToken() + ", maxResults: " + query.getMaxResults()
                        + ". record list is empty. response --> "
                        + ResponseFormatter.format(response));
                processEmptyMessageList(request, response);
            } finally {
                if (!retrying && strategy == messageListStrategy) {
                    setMessageListStrategy(null);
                }
            }
        }

        /**
         * A transport failure takes the same path as a timeout.
         */
        @Override
        public void onFailed(ApiRequest<QueryMessagesRequest> request, Exception exception) {
            Logger.debug(TAG, "requestMessageList onFailed:" + exception);
            boolean retrying = false;
            try {
                if (!isStartedState()) {
                    return;
                }
                if (strategy != messageListStrategy) {
                    Log.i(TAG,
                            "onFailed curMessageListResponseStrategy != strategy. strategy dateText: " + strategy.getDateText());
                }
                if (!TextUtils.equals(messageDateText, strategy.getDateText())) {
                    Log.i(TAG,
                            "onFailed not need to process curMessageListResponseStrategy onFailedStrategy() because messageDataText not equals strategy dateText. strategy dateText: "
                            + strategy.getDateText() + ", messageDateText: " + messageDateText);
                    return;
                }
                if (messageListStrategy != null && strategy == messageListStrategy) {
                    if (canRetry(strategy)) {
                        scheduleRetry(strategy);
                        retrying = true;
                    } else {
                        messageListStrategy.onFailed();
                    }
                }
            } finally {
                if (!retrying && strategy == messageListStrategy) {
                    setMessageListStrategy(null);
                }
            }
        }
    }

    /**
     * How a pending message page request handles its result; getDateText and getNextToken identify
     * the page for retries, restores and isCurrentMessageRequest.
     */
    interface MessageListStrategy {
        String getDateText();

        void onSuccess(@NonNull PVRMessageDataManager.DayMessageInfo info, int startIndex);

        int getNextToken();

        void onFailed();

        void reset();
    }
}
