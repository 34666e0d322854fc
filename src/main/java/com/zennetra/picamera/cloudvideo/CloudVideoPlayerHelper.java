/*
 * Plays a camera's cloud recordings through a LinkVisual VOD player, addressing every position as
 * an absolute millisecond timestamp. queryRecordTimeItems pulls a day's clips from the device page
 * by page, keeps those touching that day, drops duplicates and sorts them. setTimeRuler turns the
 * ruler's visible span into a min/max play window. start and seekTo check a time against that
 * window and a clip, then give the player the clip's file name and an offset into it. Player
 * callbacks update the shared clip selector, the pending start target and the first-frame flag
 * before passing events to the screen's listeners. initPlayer must run before start, seekTo,
 * pause, stop and most other calls, because they use the player without a null check.
 */
package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.aliprotocol.RecordFileInfo;
import com.zennetra.picamera.bean.aliprotocol.RecordFileList;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.PvrTimeItemSelector;
import com.zennetra.picamera.pvr.TimeTarget;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.RecordFileCreator;
import com.zennetra.picamera.utils.DatePool;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import static com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode.LV_PLAYER_SUCCESS;
import static com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState.STATE_BUFFERING;
import static com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState.STATE_ENDED;
import static com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState.STATE_IDLE;
import static com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState.STATE_READY;

/**
 * Implements PlaybackController on top of one LVVodPlayer. Callers work in epoch milliseconds; the
 * player works in millisecond offsets from the start of the current clip, and the conversion
 * happens in setDataSource, seekTo and getCurrentPosition.
 */
public class CloudVideoPlayerHelper implements PlaybackController{

    /**
     * Returned by getCurrentPosition when no position can be reported, and written to the restore
     * position and the pending seek time to clear them. The play-window limits use the same -1 to
     * mean "not computed yet".
     */
    public static final long INVALID_TIME = -1;
    private static final String TAG = "AliHLSPlayerHelper";
    /**
    * 播放器,每个 player helper 持有一个播放器实例
    */
    private LVVodPlayer player = null;

    /**
     * Stays null after the one-argument constructor until setCameraInfo runs. start,
     * restartPlayback and isOnRestartState read it without a check.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Only stored and returned by getChannel; queryRecordTimeItems takes its own channel number
     * and does not read this field.
     */
    private int channel = 0;
    /**
     * Set true by onRenderedFirstFrame. Cleared on idle or ended states, on errors, and by start,
     * stop and completion. updateLastSnapshotBitmap takes a frame only while it is true, so a
     * black or half-loaded surface is not saved.
     */
    private boolean videoImageLoadComplete = false;

    /**
     * 保存定位的位置
     */
    private long pendingSeekTime  = -1;

    /**
     * 是否已经开始录像
     */
    private boolean streamRecording = false;

    /**
     * 录像时长
     */
    private long streamRecordingDuration = 0;

    /**
     * 当前录像文件
     */
    private File recordingFile = null;

    /**
     * 记录播放时间范围调整情况
     */
    private boolean limitationDirty = false;
    /**
     * 限定最小播放时间
     */
    private long limitMinPlayTime = -1;
    /**
     * 限定最大播放时间
     */
    private long limitMaxPlayTime = -1;

    /**
     * 设置播放起始日期
     */
    private String calendarTime = "";

    /**
     * 设置播放起始时间（毫秒）
     */
    private long calendarTimeMillis = -1;

    /**
     * 重新开始播放的位置
     */
    private long restorePlayPosition = -1;


    /**
     * 时间列表缓存
     */
    private TimeItemCache timeItemCache = new TimeItemCache();

    /**
     * 播放器需要播放时间列表
     */
    private List<CloudVideo> timeItemList = new ArrayList<>();

    /**
     * 时间操作选择器
     */
    private PvrTimeItemSelector<CloudVideo> timeItemQueue = new PvrTimeItemSelector<>();

    /**
     * date time pool. use to format date
     */
    private DatePool datePool = new DatePool(3);

    /**
     * date formatter of calendar source
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

    /**
     * 设备时区
     */
    private SimpleTimeZone timeZone = null;

    /**
     * 备份日期格式化器
     */
    private SimpleDateFormat backupDateFormatter = new SimpleDateFormat("yyyyMMdd");

    /**
     * 播放失败处理类. 用于处理播放异常状态
     */
    private PlayerErrorHandler playerErrorHelper = new PlayerErrorHandler(TAG);

    /**
     * 播放开始时间信息
     */
    private TimeTarget startTimeInfo = new TimeTarget();

    /**
     * 当前播放视频帧截图
     */
    private Bitmap snapshotBitmap = null;

    /**
     * 播放速度
     */
    private float playSpeed = 1.0f;

    /**
     * Only its application context is used, in initPlayer when the player is created.
     */
    private Context context = null;

    /**
     * 播放器回调
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener(){

        // Wraps the player's error so that both error paths end in playerErrorHelper. After
        // initPlayer, the helper passes them on to internalEventListener.
        @Override
        public void onError(@NonNull LVPlayerError linkVisualPlayerError){
            Logger.error(TAG, "onError code: " + linkVisualPlayerError.getCode() + ", subCode: " + linkVisualPlayerError.getSubCode());
            playerErrorHelper.onError(new PlayerException(linkVisualPlayerError));
        }

        // Runs in this order: clear the first-frame flag on idle or ended; stop if there is no
        // current clip; mark the clip ended; on READY, consume the start target; hold back
        // everything else while a target remains; restore the speed; then notify the screen
        // listener.
        @Override
        public void onPlayerStateChange(LVPlayerState state){
            Logger.debug(TAG, "state: " + state);
            // After releasePlayer the field is null, so a callback that arrives late is dropped
            // here instead of dereferencing the released player.
            if (player == null) {
                return;
            }
            // 播放状态变更为不可播放或播放结束,设置 videoImageLoadComplete 参数为 false
            if (STATE_IDLE == state || STATE_ENDED == state){
                setVideoImageLoadComplete(false);
            }

            // Without a current clip the state is not forwarded either, so playerStateListener
            // hears nothing before the first start.
            if (timeItemQueue.getCurrentItem() == null){
                return;
            }

            if (state == STATE_ENDED){
                timeItemQueue.markEnded();
            }

            // READY means the data source or seek has taken effect, so the target set by start
            // (offset) or seekTo (fixed) is cleared here and later states are no longer held back.
            if (state == STATE_READY && !startTimeInfo.isNone()){
                if (startTimeInfo.isOffsetTime()){
                    long playerTimeMillSec = player.getCurrentPositionMs() + limitMinPlayTime;
                    // The check only writes a log line: if the estimate differs from the requested
                    // time by more than 10000 ms, an info line is written. The target is cleared
                    // either way.
                    if (Math.abs(playerTimeMillSec - startTimeInfo.getTimeMillSec()) > 10000L) {
                        Logger.info(TAG, "onPlayerStateChange unexpected player position, state: STATE_READY, " +
                                ", player.getCurrentPosition(): " + player.getCurrentPositionMs() +
                                ", playerTimeMillSec: " + playerTimeMillSec +
                                ", actually startTime: " + startTimeInfo.getTimeMillSec());
                    }
                    startTimeInfo.clear();
                }

                if (startTimeInfo.isFixedTime()){
                    startTimeInfo.clear();
                }
            }

            // Between start() and the first READY, the offset target is still set, so buffering
            // states from the initial load stop here and never reach the screen listener.
            if (!startTimeInfo.isNone()){
                // 设置播放位置完成前不应该响应状态变更
                Log.w(TAG, "onPlayerStateChange ignore because consume: false. state. state: " + state + ", startTimeInfo: " + startTimeInfo);
                return;
            }

            // setSpeed changes the rate only in READY. The stored speed is therefore applied again
            // on each READY that gets this far, which carries a chosen speed across restarts of
            // the source.
            if (state == STATE_READY){
                Logger.debug(TAG, "restore play speed:" + playSpeed);
                setSpeed(playSpeed);
            }

            // 调试信息,获取 视频的宽高、当前缓冲视频时长、当前视频帧帧率、当前视频帧码率等信息
            if (STATE_READY == state && player.getStatisticsInfo() != null){
                Logger.debug(TAG, "state: LVPlayerState.STATE_READY, player.getStatisticsInfo(): " + player.getStatisticsInfo());
            }

            // start notify
            if (playerStateListener != null){
                // Listeners receive the state's integer value, not the enum.
                playerStateListener.onPlayerStateChange(state.getValue());
            }
        }

        // Raising the flag here allows snapshots from now on, and it is what isVideoImageLoaded
        // and isRendered report.
        @Override
        public void onRenderedFirstFrame(int i){
            Logger.debug(TAG, "onRenderedFirstFrame");
            setVideoImageLoadComplete(true);

            if (renderedFirstFrameListener != null){
                renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }

        // Jitter-buffer and SEI events are received and ignored.
        @Override
        public void onVideoJitterBufferEmpty(){ }

        @Override
        public void onVideoSizeChanged(int width, int height){
            if (videoSizeListener != null){
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onSeiInfoUpdate(byte[] bytes, int i, long l){ }

    };

    /**
     * 播放器播放结束回调
     */
    private ILVVodPlayerCompletionListener completionListener = new ILVVodPlayerCompletionListener(){
        // The snapshot must come before the flag is cleared, because updateLastSnapshotBitmap
        // needs the flag still true to keep the final frame.
        @Override
        public void onCompletion(){
            Logger.debug(TAG, "onCompletion");
            updateLastSnapshotBitmap();
            setVideoImageLoadComplete(false);
            timeItemQueue.markEnded();
            if (completionCallback != null){
                completionCallback.onCompletion();
            }
        }
    };

    /**
     * 播放器注册的监听器
     */
    private OnPreparedListener preparedListener = null;
    /**
     * Listener fields start as null and are filled by the setters. Every place that notifies one
     * checks it for null first.
     */
    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    /**
     * Sends PlayerException errors to playerErrorHelper in the same way the player listener's
     * onError does.
     */
    private OnErrorListener errorListener = new OnErrorListener(){
        @Override
        public void onError(PlayerException exception){
            Logger.error(TAG, "onError code: " + exception.getCode() + ", subCode: " + exception.getSubCode());
            playerErrorHelper.onError(exception);
        }
    };
    /**
     * Receives state values only after the start target has been consumed; see
     * onPlayerStateChange.
     */
    private OnPlayerStateChangedListener playerStateListener = null;
    /**
     * Called after the helper has saved the last frame and marked the clip ended.
     */
    private OnCompletionListener completionCallback = null;
    /**
     * Receives the width and height exactly as the player reports them.
     */
    private OnVideoSizeChangedListener videoSizeListener = null;

    /**
     * The screen's error callback. It is reached only through internalEventListener, which
     * playerErrorHelper calls.
     */
    private PlayerCallback eventListener = null;

    /**
     * Registered with playerErrorHelper in initPlayer. Both error paths clear the first-frame flag
     * before forwarding, so no snapshot is taken from a stream that failed. onRecovered only
     * forwards.
     */
    private PlayerCallback internalEventListener = new PlayerCallback(){
        @Override
        public void onError(PlayerException exception){
            setVideoImageLoadComplete(false);
            if (eventListener != null){
                eventListener.onError(exception);
            }
        }

        @Override
        public void onTimedError(PlayerException exception, long timeMillSec){
            setVideoImageLoadComplete(false);
            if (eventListener != null){
                eventListener.onTimedError(exception, timeMillSec);
            }
        }

        @Override
        public void onRecovered(){
            if (eventListener != null){
                eventListener.onRecovered();
            }
        }
    };

    /**
     * Leaves cameraInfo and timeZone null and timeItemList as the field's own empty list.
     * setCameraInfo has to run before start or queryRecordTimeItems can work.
     */
    public CloudVideoPlayerHelper(@NonNull Context context) {
        this.context = context;
    }

    /**
     * After this, start, seekTo, updateLimitationTime and getFileList all read the list obtained
     * from timeItemCache, not the field's initial list.
     */
    public CloudVideoPlayerHelper(@NonNull Context context, @NonNull CameraInfo cameraInfo){
        // 构造器中把设备信息与播放器绑定在一起. 如果以后需要重新设置,调用 setCameraInfo.
        this.context = context;
        this.cameraInfo = cameraInfo;
        this.timeItemList = timeItemCache.getTimeItems();
        applyDefaultTimeZone(cameraInfo);
    }

    /**
     * Pairs the phone's raw UTC offset with the device's time-zone id. A SimpleTimeZone built from
     * a raw offset alone has no daylight-saving rules. Example: on a phone at UTC+8 the raw offset
     * is 28800000, so parseDateTime of a day string returns that day's midnight at UTC+8.
     * backupDateFormatter is not changed.
     */
    protected void applyDefaultTimeZone(@NonNull CameraInfo cameraInfo) {
        int deviceTimeZoneRawOffset = TimeZone.getDefault().getRawOffset();
        timeZone = new SimpleTimeZone(deviceTimeZoneRawOffset, cameraInfo.getAliDeviceInfo().getTimeZoneId());  //直接存毫秒时间戳
        // The same lock guards every parse and format on this formatter, because SimpleDateFormat
        // keeps mutable state and cannot be shared across threads without it.
        synchronized (dateFormatter) {
            dateFormatter.setTimeZone(timeZone);
        }
    }

    /**
     * Prefers the raw offset the device reports in its state. It falls back to the phone's offset
     * when the state is missing, is not that property type, has no value, or has a timestamp of
     * zero or less. The finally block pushes whatever timeZone then holds into the formatter, even
     * if the try block throws.
     */
    protected void applyDeviceTimeZone(@NonNull CameraInfo cameraInfo) {
        try {
            BasePropertyValue deviceState = cameraInfo.getDeviceState();
            if (deviceState != null && DevicePropertyUtil.isSkyIpcPropertyValue(deviceState)) {
                CameraProperties skyIPCPropertyValue = (CameraProperties)deviceState;
                GenericValue<LocalTimeZone> newTimeZone = skyIPCPropertyValue.getNewTimeZone();
                // A timestamp of zero or less is treated as "never reported", the same as a
                // missing value.
                if (newTimeZone == null || newTimeZone.getTimestamp() <= 0 || newTimeZone.getValue() == null) {
                    int deviceTimeZoneRawOffset = TimeZone.getDefault().getRawOffset();
                    timeZone = new SimpleTimeZone(deviceTimeZoneRawOffset, cameraInfo.getAliDeviceInfo().getTimeZoneId());
                    Log.w(TAG, "constructor get time zone from SkyIPCPropertyValue failed. " +
                            "using phone default time zone. time zone raw offset: " + deviceTimeZoneRawOffset);
                } else {
                    LocalTimeZone localTimeZone = newTimeZone.getValue();
                    String localTimeZoneId = cameraInfo.getAliDeviceInfo().getTimeZoneId();
                    timeZone = new SimpleTimeZone(localTimeZone.getRawOffset(), localTimeZoneId);  //直接存毫秒时间戳
                }
            } else {
                int deviceTimeZoneRawOffset = TimeZone.getDefault().getRawOffset();
                timeZone = new SimpleTimeZone(deviceTimeZoneRawOffset, cameraInfo.getAliDeviceInfo().getTimeZoneId());  //直接存毫秒时间戳
                Log.w(TAG, "constructor get time zone from SkyIPCPropertyValue failed. " +
                        "using phone default time zone. time zone raw offset: " + deviceTimeZoneRawOffset);
            }
        } finally {
            synchronized (dateFormatter) {
                dateFormatter.setTimeZone(timeZone);
            }
        }
    }

    /**
     * The field and the formatter change under one lock, so formatDateTime and parseDateTime never
     * see them out of step. The backup formatter keeps its own zone.
     */
    public void setTimeZone(SimpleTimeZone timeZone) {
        synchronized (dateFormatter) {
            dateFormatter.setTimeZone(timeZone);
            this.timeZone = timeZone;
        }
    }


    public void onIdle() {
        // for idle
    }

    public void setChannel(int channel){
        this.channel = channel;
    }

    public void setEventListener(PlayerCallback listener){
        eventListener = listener;
    }

    /**
     * Needs initPlayer first, because the player is dereferenced directly.
     */
    public void setTextureView(TextureView textureView){
        player.setTextureView(textureView);
    }

    public void setCompletionListener(OnCompletionListener listener){
        completionCallback = listener;
    }

    public void setPlayerStateListener(OnPlayerStateChangedListener listener){
        playerStateListener = listener;
    }

    public void setPreparedListener(OnPreparedListener listener){
        preparedListener = listener;
    }

    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener listener){
        renderedFirstFrameListener = listener;
    }


    /**
     * resetState sets the play window back to -1. start and seekTo then fail until setTimeRuler
     * runs again against a loaded clip list.
     */
    public void setCameraInfo(@NonNull CameraInfo cameraInfo){
        this.cameraInfo = cameraInfo;
        timeItemList = timeItemCache.getTimeItems();
        applyDefaultTimeZone(cameraInfo);
        // 重置播放器信息
        resetState();
    }

    /**
     * 开始播放
     *
     * @param timeMillSec   开始进度毫秒时间戳 有效的录像文件定位起始时间
     */
    @Override
    public boolean start(long timeMillSec){
        // Validates in order: a non-negative time, limits set, time inside the window, a clip
        // found, and the time inside that clip. Any failure returns false before the player is
        // touched.
        Logger.debug(TAG, "timeMillSec: " + timeMillSec);
        if (timeMillSec < 0){
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }

        // The limits stay -1 until updateLimitationTime runs with a non-empty clip list, so
        // bindTimeRuler or setTimeRuler must come after the clips are loaded.
        if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime){
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime +
                    ", limitMaxPlayTime: " + limitMaxPlayTime + ", timeMillSec: " + timeMillSec);
            return false;
        }

        if (timeMillSec < limitMinPlayTime){
            Log.w(TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }

        if (timeMillSec > limitMaxPlayTime){
            Log.w(TAG, "start failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but timeMillSec: " + timeMillSec);
            return false;
        }

        // The clip returned by the lookup is still checked with contains below; only a clip that
        // holds the exact time is played.
        CloudVideo cloudTimeItem = PvrTimeItem.findByTime(timeItemList, timeMillSec);
        if (cloudTimeItem == null){
            Log.w(TAG, "start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList");
            return false;
        }

        if (!cloudTimeItem.contains(timeMillSec)){
            Log.w(TAG, "start failed. Invalid position: " + timeMillSec + " which is not contain in [" +
                    cloudTimeItem.getStartTime() +
                    ", " + cloudTimeItem.getEndTime() +
                    "]");
            return false;
        }

        // Saved so that restore() can start here again after the player has stopped.
        setRestorePosition(timeMillSec);

        // A source that is playing or loading is stopped first, together with any local recording,
        // before a new data source is set.
        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()){
            player.stop();
            player.stopRecordingContent();
            timeItemQueue.markStopped();
            setVideoImageLoadComplete(false);
        }
        // Clears error and retry state left from the previous source so that isOnRestartState does
        // not report a stale retry.
        playerErrorHelper.reset();
        // Listeners are registered again on every start because stop() and releasePlayer() set
        // them to null.
        player.setVodCompletionListener(completionListener);
        player.setPlayerListener(playerListener);
        // The source has to be set before the selector and the target are updated, and before
        // player.start() is called.
        setDataSource(cameraInfo.getDeviceIotId(), cloudTimeItem, timeMillSec, "start()");

        timeItemQueue.setCurrentItem(cloudTimeItem);
        timeItemQueue.markStarted();
        // The offset target holds back state callbacks until the first READY; getCurrentPosition
        // also returns -1 until then.
        startTimeInfo.setOffsetTime(timeMillSec);
        // While this value is above zero, hasPendingStart reports true. seekTo and stop set it
        // back to -1.
        setPendingSeekTime(timeMillSec);
        setVideoImageLoadComplete(false);
        player.start();
        return true;
    }

    /**
     * 跳转位置
     *
     * @param position 目标位置(毫秒时间戳)
     * @return true 跳转成功. false：跳转失败
     */
    @Override
    public boolean seekTo(long position) {
        // When the player is neither READY nor BUFFERING, or there is no current clip, seekTo
        // falls back to a full start(position). Only a seek inside the current clip is done in
        // place on the running player.
        Logger.debug(TAG, "position: " + position);
        // 注意: 只有播放器处于 LVPlayerState.STATE_READY 或 STATE_BUFFERING 才能直接定位
        if (position < 0){
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        }

        if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " + limitMaxPlayTime +
                    ", position: " + position);
            return false;
        }

        if (position > limitMaxPlayTime) {
            Log.w(TAG, "seekTo failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but position: " + position);
            return false;
        }

        if (position < limitMinPlayTime) {
            Log.w(TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", but position: " + position);
            return false;
        }

        if (!(player.getPlayerState() == STATE_READY ||
                player.getPlayerState() == STATE_BUFFERING)) {
            Logger.info(TAG, "seekTo current playerState is " + player.getPlayerState() +
                    ", we have to start player as invoke start(long)") ;
            // Here start's own result is returned, so a position with no clip still fails.
            return start(position);
        }

        CloudVideo curTimeItem = timeItemQueue.getCurrentItem();
        if (curTimeItem == null) {
            Log.w(TAG, "seekTo failed. position: " + position +
                    " which curTimeItem is null. try using start(timeMillSec)");
            return start(position);
        }

        if (!(player.getPlayerState() == STATE_READY ||
                player.getPlayerState() == STATE_BUFFERING)) {
            Logger.info(TAG, "seekTo current playerState is " + player.getPlayerState() +
                    ", we have to start player as invoke start(long)") ;
            return start(position);
        }

        // A position in another clip loads that clip through start, which sets a new data source
        // instead of seeking the running one.
        if (!curTimeItem.contains(position)) {
            CloudVideo newTimeItem = PvrTimeItem.findByTime(timeItemList, position);
            if (newTimeItem != null) {
                Log.w(TAG, "seekTo Invalid position: " + position + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]" +
                        ", new cloudTimeItem[" + newTimeItem.getStartTime() + ", " + newTimeItem.getEndTime() + "], " +
                        " position it not contain oldTimeItem. " +
                        "start with newTimeItem");
                timeItemQueue.setCurrentItem(newTimeItem);
                start(position);
                return true;
            } else {
                Log.w(TAG, "seekTo failed. Invalid position: " + position + " which is not contain in item[" + curTimeItem.getStartTime() + ", " + curTimeItem.getEndTime() + "]");
                return false;
            }
        }

        setRestorePosition(position);

        Logger.debug(TAG, "seekTo, curTimeItem.getStartTime(): " + curTimeItem.getStartTime() + ", curTimeItem.getEndTime(): " + curTimeItem.getEndTime() +
            " offset: " + (position - curTimeItem.getStartTime()));
        // Seeks by offset into the clip. Example: clip start 5000000 and position 5030000 give a
        // seek to 30000 ms.
        player.seekTo(position - curTimeItem.getStartTime());
        // A fixed target does not block getCurrentPosition, unlike the offset target from start.
        // The next READY clears it.
        startTimeInfo.setFixedTime(position);
        // No restart is pending after an in-place seek, so hasPendingStart turns false.
        setPendingSeekTime(INVALID_TIME);
        return true;
    }

    /**
     * 播放器暂停
     */
    public void pause(){
        // The position is read before pausing. If it is -1 (not READY, or still loading after
        // start), the earlier restore position is kept.
        Logger.debug(TAG, "pause");

        // 暂停时记录当前播放位置
        long timeMillSec = getCurrentPosition();
        if (INVALID_TIME != timeMillSec) {
            setRestorePosition(timeMillSec);
        }

        // 暂停时停止录像
        player.stopRecordingContent();

        player.pause();
        timeItemQueue.markPaused();
    }


    /**
     * 播放器恢复播放
     */
    public void restore() {
        // A player that is still READY or BUFFERING is resumed in place. Otherwise playback
        // restarts from getRestorePlayPosition, and only a value above zero is used.
        Logger.debug(TAG, "restore()");

        LVPlayerState currentState = player.getPlayerState();
        if (STATE_BUFFERING == currentState || STATE_READY == currentState) {
            CloudVideo curTimeItem = timeItemQueue.getCurrentItem();
            if (curTimeItem == null) {
                Logger.warn(TAG, "restore failed. curTimeItem: null");
                return;
            }

            player.resume();
            timeItemQueue.markResumed();
            return;
        }

        long restorePlayPosition = getRestorePlayPosition();
        if (restorePlayPosition > 0) {
            Logger.info(TAG, "restore player start. playerState: " + currentState);
            start(restorePlayPosition);
        } else {
            Logger.warn(TAG, "restore failed. invalid restorePlayPosition: " + restorePlayPosition);
        }
    }

    /**
     * 当前播放帧截图
     */
    public Bitmap takeSnapshot() {
        // Unlike updateLastSnapshotBitmap, this checks no state and does not store the bitmap.
        return player.snapShot();
    }

    /**
     * 判断播放状态为播放中
     */
    @Override
    public boolean isPlaying() {

        // Only READY counts as playing; BUFFERING is reported by isEditing instead.
        if(player == null){
            Log.w(TAG,"isPlaying player is null");
            return false;
        }

        return player.getPlayerState() == LVPlayerState.STATE_READY;

    }

    @Override
    public boolean isEditing() {

        // Without a player it reports false rather than failing.
        if (player == null) {
            return false;
        }
        return player.getPlayerState() == STATE_BUFFERING;
    }

    /**
     * 设置静音状态
     * @param mute ture：为静音状态。false：非静音
     */
    public void setMute(boolean mute){
        // Logs and does nothing when no player exists.
        if(player == null){
            Log.w(TAG,"setMute player is null");
            return;
        }
        player.mute(mute);
    }

    public boolean isMute() {
        if (player == null) {
            return false;
        }
        return player.isMute();
    }

    /**
     * Returns clip start plus the player's offset, or -1 when there is no player, no clip, the
     * state is not READY, or an offset target is still pending.
     */
    public long getCurrentPosition() {
        if (player == null) {
            Log.w(TAG, "getCurrentPosition player: null");
            return INVALID_TIME;
        }

        CloudVideo curTimeItem = timeItemQueue.getCurrentItem();
        if (curTimeItem == null) {
            Log.w(TAG, "getCurrentPosition curTimeItem: null");
            return INVALID_TIME;
        }

        if (!(player.getPlayerState() == STATE_READY)) {
            Log.w(TAG, "getCurrentPosition playState: " + player.getPlayerState());
            return INVALID_TIME;
        }

        // Between start() and the first READY the player's offset may not yet reflect the
        // requested start, so no position is given.
        if (!startTimeInfo.isNone() && startTimeInfo.isOffsetTime()) {
            Log.w(TAG, "getCurrentPosition statTimeInfo consume: false. startTimeInfo: " + startTimeInfo);
            return INVALID_TIME;
        }
        // 获得当前播放进度，单位毫秒
        long playerTimeMillSec = curTimeItem.getStartTime() + player.getCurrentPositionMs();
        // Example: clip start 5000000 and offset 12000 give 5012000. That value is returned unless
        // the target time is larger.
        long currentPosition = Math.max(startTimeInfo.getTimeMillSec(), playerTimeMillSec);
        Logger.debug(TAG, "player.getCurrentPosition(): " + player.getCurrentPositionMs() +
                ", playerTimeMillSec: " + playerTimeMillSec +
                ", currentPosition: " + currentPosition);
        return currentPosition;
    }

    /**
     * 视频加速或减速播放
     * 速度范围：[0.0625, 16]
     *
     * @param speed 速度倍数
     * @return true 设置播放速度成功. false 设置播放速度失败
     */
    public boolean setSpeed(float speed){
        // Clamps the requested speed to [0.0625, 16], so 32 becomes 16 and 0.01 becomes 0.0625.
        // Only in READY is the value stored and applied; otherwise it returns false and the
        // previous speed is kept.
        float realSpeed = Math.min(16, Math.max(0.0625f, speed));
        Logger.debug(TAG, "setSpeed. speed: " + speed + ", realSpeed: " + realSpeed + ", player state: " + player.getPlayerState());
        if (player.getPlayerState() == STATE_READY){
            playSpeed = realSpeed;
            player.setPlaybackSpeed(realSpeed);
            return true;
        }
        return false;
    }

    /**
     * 获取播放速度
     *
     * @return 当前播放速度
     */
    public float getSpeed() {
        Logger.debug(TAG, "current speed:" + playSpeed);
        return playSpeed;
    }


    /**
     * Returns the selected day's start from setSource, not a length. It is -1 before any date is
     * set and 0 if the date failed to parse.
     */
    @Override
    public long getDuration(){
        return calendarTimeMillis;
    }

    /**
     * 查询指定日期的云端录像时间列表（从前一天12点开始查询）
     *
     * @param dateTimeText  日历时间
     * @param channelNo 指定通道
     *
     * @return 返回指定日期的录像时间列表
     */
    public ApiResponse<List<CloudVideo>> queryRecordTimeItems(@NonNull String dateTimeText, int channelNo) {
        // The query window runs from 12 hours before the day's start to the next day's start,
        // fetched 50 items per request. The success flag, code and messages are overwritten by
        // each request, so the response reflects the last request made.
        Logger.debug(TAG, "dateTimeText: " + dateTimeText);
        ApiResponse<List<CloudVideo>> response = new ApiResponse<>();

        // The day starts at midnight in the device time zone set on dateFormatter. Text that
        // cannot be parsed yields 0.
        long startTime = parseDateTime(dateTimeText);
        // 86400000 ms is 24 hours, and 43200000 ms below is 12 hours.
        long duration = 86400000L;
        // 当日结束时间
        long tomorrowBeginTime = startTime + duration;

        // 查询起始时间往前提12小时
        long queryStartTime = startTime - 43200000L;

        int pageSize = 50;
        int pageStart = 0;
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        List<CloudVideo> allItemList = new ArrayList<>();
        // 分页查询,直到某页没有结果
        int resultSize;
        // The loop stops at the first request that returns no entries. A failed request with no
        // data also stops it.
        do {
            Logger.debug(TAG, "dateText: " + dateTimeText + ", pageStart: " + pageStart + ", pageSize: " + pageSize);
            ApiResponse<RecordFileList> fileListAPIResponse = device
                    .queryRecordFileList(queryStartTime, tomorrowBeginTime, channelNo, pageStart, pageSize);
            response.setSuccess(fileListAPIResponse.isSuccess());
            response.setCode(fileListAPIResponse.getCode());
            response.setMessage(fileListAPIResponse.getMessage());
            response.setLocalizedMsg(fileListAPIResponse.getLocalizedMsg());

            // Reset for every request, so a request that returns null data counts as empty and
            // ends the loop.
            resultSize = 0;
            if (fileListAPIResponse.getData() != null
                    && fileListAPIResponse.getData().getRecordFiles() != null) {
                RecordFileList data = fileListAPIResponse.getData();
                for (RecordFileInfo aliTimeItem : data.getRecordFiles()) {
                    allItemList.add(new CloudVideo(aliTimeItem));
                    resultSize++;
                }
            }

            pageStart++;
        } while (resultSize > 0);

        // 只保留与当天有交集的片段
        List<CloudVideo> timeItemList = new ArrayList<>();
        for (PvrTimeItem rawItem : allItemList) {
            // Keeps clips that start within [day start, next day start) or end within (day start,
            // next day start]. Example: with day start D, a clip from D-600000 to D+600000 is kept
            // through its end, and a clip from D-3600000 to D-60000 is dropped.
            if ((rawItem.getStartTime() >= startTime && rawItem.getStartTime() < tomorrowBeginTime)
                    ||
                    (rawItem.getEndTime() > startTime && rawItem.getEndTime() <= tomorrowBeginTime)) {
                boolean contain = false;
                // 有重复的片段就略过
                for (CloudVideo timeItem : timeItemList) {
                    if (rawItem.getStartTime() == timeItem.getStartTime()
                            && rawItem.getEndTime() == timeItem.getEndTime()) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    // The cast holds because allItemList contains only CloudVideo objects built
                    // above.
                    timeItemList.add((CloudVideo)rawItem);
                }
            }
        }
        // The list is sorted after filtering, so getRestorePlayPosition's "first element" is the
        // earliest clip by this comparator.
        Collections.sort(timeItemList, PvrTimeItem.COMPARATOR);
        response.setData(timeItemList);
        return response;
    }

    /**
     * Returns the date text given to setSource, or "" after resetState.
     */
    @Override
    public String getPath() {
        return calendarTime;
    }

    /**
     * Returns its argument, so callers can set and use the value in one expression.
     */
    public long setRestorePosition(long restorePosition) {
        restorePlayPosition = restorePosition;
        return restorePosition;
    }

    public long getRestorePosition() {
        return restorePlayPosition;
    }


    /**
    * 根据备份日期的天字符串 转换成毫秒时间戳
    */
    @SuppressWarnings("all")
    public long parseBackupDate(String date){
        // The backup formatter never has a time zone set in this code, so it parses in the JVM
        // default zone. A date that fails to parse returns 0.
        synchronized (backupDateFormatter) {
            long timestamp = 0;
            try {
                timestamp = backupDateFormatter.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return timestamp;
        }
    }

    /**
    * 由时间戳转换成备份日期
    */
    public String formatBackupDate(long timeMillSec) {
        // A Date is borrowed from the pool and returned after formatting. This runs under the
        // formatter's lock.
        synchronized (backupDateFormatter) {
            Date datetmp = datePool.obtain();
            datetmp.setTime(timeMillSec);
            String date = backupDateFormatter.format(datetmp);
            datePool.recycle(datetmp);
            return date;
        }
    }


    /**
     * clear all state
     */
    public void resetState(){
        // Clears playback, recording, play-window, date and restore state and creates a fresh
        // start target. The player, listeners, cameraInfo, timeZone, channel and paused are left
        // as they are.
        videoImageLoadComplete = false;
        pendingSeekTime = -1;
        streamRecording = false;
        streamRecordingDuration = 0;
        recordingFile = null;
        limitationDirty = false;
        limitMinPlayTime = -1;
        limitMaxPlayTime = -1;
        calendarTime = "";
        calendarTimeMillis = -1;
        restorePlayPosition = -1;
        timeItemCache.clear();
        timeItemQueue.clear();
        playerErrorHelper.reset();
        startTimeInfo = new TimeTarget();
        snapshotBitmap = null;
        playSpeed = 1.0f;
    }


    /**
     * Falls back in this order: the saved restore position if above zero, then the current clip's
     * start clamped into the play window, then the first listed clip's start but not below the
     * window's minimum, and finally -1. Example: window [1000, 9000] with a current clip starting
     * at 500 returns 1000.
     */
    public long getRestorePlayPosition() {
        if (restorePlayPosition > 0){
            return restorePlayPosition;
        }

        CloudVideo cloudTimeItem = timeItemQueue.getCurrentItem();
        if (cloudTimeItem != null){
            return Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, cloudTimeItem.getStartTime()));
        }

        // 当 queue 没有元素时,取待播放列表中的第一个元素,但不能小于限定最小时间
        if (timeItemList.size() > 0) {
            // If the limits are still -1, Math.max leaves the clip's start unchanged.
            return Math.max(limitMinPlayTime, timeItemList.get(0).getStartTime());
        }

        // 如果待播放列表也还没有数据,就只好放弃了
        return INVALID_TIME;
    }

    @Override
    public CloudVideo getCurrentItem() {
        return timeItemQueue.getCurrentItem();
    }

    @Override
    public List<CloudVideo> getFileList() {
        return timeItemList;
    }

    /**
     * Performs no seek. It only reports whether the time lies in a clip that has already started
     * playing.
     */
    @Override
    public boolean skipTo(long timeMillSec) {

        if (timeItemQueue.getCurrentItem() == null) {
            return false;
        }

        if(timeItemQueue.isPlayStart() == false){
            Log.w(TAG, "timeItemPlayInfo.isPlayStart: " + false);
            return false;
        }

        CloudVideo itemPlaying = timeItemQueue.getCurrentItem();
        return itemPlaying.contains(timeMillSec);
    }

    @SuppressWarnings("all")
    @Override
    public void setSource(String date) {
        // 只有日历时间变化后才更新
        Logger.debug(TAG, "calendarTime: " + date);
        // Setting the same date again keeps the restore position and the parsed time as they are.
        if (TextUtils.equals(calendarTime, date)){
            return;
        }

        if (INVALID_TIME !=  getRestorePosition()
                && !TextUtils.equals(calendarTime, date) ) {
            setRestorePosition(INVALID_TIME);
        }

        calendarTime = date;

        // A date that cannot be parsed stores 0, which getDuration then returns.
        calendarTimeMillis = parseDateTime(date);

    }

    /**
     * The ruler's visible left and right times become the basis for the play window that start and
     * seekTo enforce.
     */
    @Override
    public void setTimeRuler(@NonNull PVRTimeRulerView pvrTimeRulerView) {
        updateLimitationTime(pvrTimeRulerView.getLeftTime(), pvrTimeRulerView.getRightTime());
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this.cameraInfo;
    }

    /**
     * Holds the last frame kept by stop() or by completion; it is null after resetState.
     */
    public Bitmap getSnapshotBitmap() {
        return snapshotBitmap;
    }


    /************************************* for Activity lifecycle ********************************************/

    public void initPlayer(){
        // Only the scaling mode and the error route are set here. The player listeners are
        // attached by start, so no state callbacks arrive before the first start.
        player = new LVVodPlayer(context.getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        // Until this runs, errors handled by playerErrorHelper do not reach eventListener.
        playerErrorHelper.setListener(internalEventListener);
    }

    /**
     * Restarts the current clip from its beginning. It needs a current clip, because getStartTime
     * is called without a check. It does not register listeners again: stop() sets them to null,
     * and start() sets them again.
     */
    public void restartPlayback(){
        player.reset();
        CloudVideo curTimeItem = timeItemQueue.getCurrentItem();
        long timeMillSec = curTimeItem.getStartTime();
        setRestorePosition(timeMillSec);
        setDataSource(cameraInfo.getDeviceIotId(), curTimeItem, timeMillSec, "restart()");
        timeItemQueue.markStarted();
        startTimeInfo.setOffsetTime(timeMillSec);
        setPendingSeekTime(timeMillSec);
        setVideoImageLoadComplete(false);
        player.start();
    }

    /**
     * 以当前片段和开始时间重新设置播放源
     */
    @Deprecated
    private boolean restartToFixWrongPosition(){
        long timeMillSec = startTimeInfo.getTimeMillSec();

        if (-1 == limitMinPlayTime || -1 == limitMaxPlayTime){
            Log.w(TAG, "restartToFixWrongPosition failed. limitMinPlayTime: " + limitMinPlayTime +
                    ", limitMaxPlayTime: " + limitMaxPlayTime + ", timeMillSec: " + timeMillSec);
            player.stop();
            timeItemQueue.markStopped();
            setVideoImageLoadComplete(false);
            return false;
        }

        CloudVideo curTimeItem = timeItemQueue.getCurrentItem();
        if(curTimeItem == null){
            Log.w(TAG, "restartToFixWrongPosition failed. curTimeItem: null");
            player.stop();
            timeItemQueue.markStopped();
            setVideoImageLoadComplete(false);
            return false;
        }

        if (!curTimeItem.contains(timeMillSec)){
            player.stop();
            timeItemQueue.markStopped();
            setVideoImageLoadComplete(false);
            return false;
        }

        setRestorePosition(timeMillSec);
        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()){
            player.stop();
            player.stopRecordingContent();
            setVideoImageLoadComplete(false);
            timeItemQueue.markStopped();
        }
        // 重试时清理
        playerErrorHelper.reset();
        player.setVodCompletionListener(completionListener);
        player.setPlayerListener(playerListener);
        setDataSource(cameraInfo.getDeviceIotId(), curTimeItem, timeMillSec, "restartToFixWrongPosition()");
        timeItemQueue.setCurrentItem(curTimeItem);
        timeItemQueue.markStarted();
        startTimeInfo.setOffsetTime(timeMillSec);
        setPendingSeekTime(timeMillSec);
        setVideoImageLoadComplete(false);
        return true;
    }

    /**
     * 停止播放,停止前保存最后一帧截图
     */
    @Override
    public void stop() {
        // The listeners are removed first, so the state changes caused by stopping do not reach
        // the screen. The frame is saved while the player is still READY.
        Logger.debug(TAG, "stop");
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);

        updateLastSnapshotBitmap();

        // 防止停止播放时还在录像
        player.stopRecordingContent();
        player.stop();
        timeItemQueue.markStopped();

        // Clearing this makes hasPendingStart false after a stop.
        setPendingSeekTime(INVALID_TIME);
        setVideoImageLoadComplete(false);
    }

    /**
     * Keeps the previous bitmap when the player is not READY, no frame has rendered yet, or the
     * snapshot returns null.
     */
    private void updateLastSnapshotBitmap() {
        Logger.info(TAG, "updateLastSnapshotBitmap, state:" + player.getPlayerState() + ", isVideoImageLoadComplete:" + videoImageLoadComplete);
        if (LVPlayerState.STATE_READY == player.getPlayerState()
                && videoImageLoadComplete) {
            Bitmap tmpSnapshotBitmap = player.snapShot();
            if (tmpSnapshotBitmap != null) {
                snapshotBitmap = tmpSnapshotBitmap;
            }
        }
    }

    /**
     * Widens each edge to the clip boundary that contains it. If the current window already covers
     * that span, nothing changes. Otherwise a window at least 24 hours wide is centered on the
     * midpoint. Example: min 1000000000 and max 1003600000 give a midpoint of 1001800000 and a
     * window of [958600000, 1045000000].
     */
    private void updateLimitationTime(long leftTime, long rightTime){

        long minTime = leftTime;
        long maxTime = rightTime;

        // With no clips the limits keep their earlier values, possibly -1, so start keeps failing
        // until clips are loaded and the ruler is bound again.
        if (timeItemList.isEmpty()){
            Log.w(TAG, "updateLimitationTime timeItemList is empty.");
            return;
        }
        // 查找当前时间所在片段
        for (PvrTimeItem item : timeItemList){
            if(item.contains(leftTime)){
                minTime = item.getStartTime();
            }
            if (item.contains(rightTime)){
                maxTime = item.getEndTime();
            }
        }

        // 已有范围覆盖时不重复设置
        if (-1 != limitMinPlayTime && limitMinPlayTime <= minTime && -1 != limitMaxPlayTime && limitMaxPlayTime >= maxTime){
            return;
        }

        // recompute limit time
        // limit提前或延后12小时
        long half = minTime/2 + maxTime/2;
        limitMinPlayTime = Math.min(minTime, half - 43200000L);
        limitMaxPlayTime = Math.max(maxTime, half + 43200000L);
        limitationDirty = true;
    }

    @Deprecated
    private void clearTimeItemList() {
        timeItemList.clear();
    }

    @Deprecated
    @SuppressWarnings("all")
    private void setTimeItemList(List<CloudVideo> timeItemList){
        this.timeItemList.clear();
        if(timeItemList != null){
            this.timeItemList.addAll(timeItemList);
        }
    }
    @Deprecated
    private long getLimitMinPlayTime() {
        return limitMinPlayTime;
    }

    @Deprecated
    private void setLimitMinPlayTime(long limitMinPlayTime) {
        this.limitMinPlayTime = limitMinPlayTime;
        // 容错,当设置限定时间时,查看是否影响当前 restore position
        if (getRestorePosition() < limitMinPlayTime){
            // invalidate
            setRestorePosition(INVALID_TIME);
        }
    }

    @Deprecated
    private long getLimitMaxPlayTime() {
        return limitMaxPlayTime;
    }

    @Deprecated
    private void setLimitMaxPlayTime(long limitMaxPlayTime) {
        this.limitMaxPlayTime = Math.min(limitMaxPlayTime, System.currentTimeMillis() + 7200000L);

        // 容错,当设置限定时间时,查看是否影响当前 restore position
        if (getRestorePosition() > limitMaxPlayTime){
            // invalidate
            setRestorePosition(INVALID_TIME);
        }
    }

    @Deprecated
    private void syncPlayTime(long timeMillSec) {}

    /**
     * Example: clip start 1000500 ms rounds up to 1001 s, and a target of 1030000 ms gives an
     * offset of 1030000 - 1001000 = 29000 ms. endTime is only logged.
     */
    private void setDataSource(@NonNull String deviceIotId, @NonNull CloudVideo cloudTimeItem, long timeMillSec, @NonNull String invokeMethod){
        // 起始时间按秒向上取整,播放偏移相对该起始秒计算
        int startTime = (int)((cloudTimeItem.getStartTime() + 999) / 1000);
        int endTime = (int)(cloudTimeItem.getEndTime() / 1000);
        long seekToPositionInMs = timeMillSec - startTime * 1000L;
        Logger.debug(TAG, "setDataSource" +
                ", invokeMethod: " + invokeMethod +
                ", timeMillSec: " + timeMillSec +
                ", beginTimeInS: "+ startTime +
                ", endTimeInS: "+ endTime +
                ", seekToPositionInMs: " + seekToPositionInMs +
                ", fileName: " + cloudTimeItem.getRecordFileInfo().getFileName());
        // Set again on each source change, just before the new file name and offset are passed.
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setDataSourceByCloudRecordFileName(deviceIotId, cloudTimeItem.getRecordFileInfo().getFileName(), seekToPositionInMs);
    }

    private void setVideoImageLoadComplete(boolean videoImageLoadComplete) {
        this.videoImageLoadComplete = videoImageLoadComplete;
    }

    @Deprecated
    private boolean isTimeInLimitation(long timeMillSec){
        if (limitationDirty) {
            return false;
        }
        return timeMillSec > limitMinPlayTime && timeMillSec < limitMaxPlayTime;
    }

    /**
     * Reports the selector's own emptiness, which resetState clears.
     */
    public boolean isTimeItemQueueEmpty() {
        return timeItemQueue.isEmpty();
    }

    /**
     * False when there is no current clip, even if the selector has other state.
     */
    public boolean hasCurrentTimeItemStarted() {
        if (timeItemQueue.getCurrentItem() == null) {
            return false;
        }

        return timeItemQueue.isCurrentItemStarted();
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    private void setStreamRecording(boolean streamRecording) {
        this.streamRecording = streamRecording;
    }

    /**
     * Keeps the largest duration seen, so the returned value does not go down during one
     * recording. Example: stored 5000 and player 4800 return 5000 and log a warning. resetPlayback
     * sets it back to 0.
     */
    public long getStreamRecordingDuration(){
        Logger.debug(TAG, "getStreamRecordingDuration, getPlayState:"+player.getPlayerState());
        long duration = player.getCurrentRecordingContentDurationInMs();
        Logger.debug(TAG, "duration:" + duration);
        streamRecordingDuration = Math.max(duration, streamRecordingDuration);
        if (duration < streamRecordingDuration) {
            Log.w(TAG, "getStreamRecordingDuration streamRecordingDuration > duration , "
                    + "streamRecordingDuration: " + streamRecordingDuration
                    + ", duration: " + duration);
        }
        return streamRecordingDuration;
    }

    /**
     * Returns "" when not recording. Example: 3725000 ms is 1 hour with 125000 left, then 2
     * minutes and 5 seconds, giving "01:02:05".
     */
    public String getStreamRecordingDurationText() {

        String result = "";

        if (!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: " + false +
                    ". Please start phone record.");
            return result;
        }

        long streamRecordingDuration = getStreamRecordingDuration();
        if (INVALID_TIME == streamRecordingDuration) {
            Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: "
                    + INVALID_TIME + ". Please start phone record.");
            return result;
        }

        long diffHours = streamRecordingDuration / 3600000L;
        long remainder = streamRecordingDuration % 3600000L;
        long diffMinutes = remainder / 60000L;
        long diffSeconds = remainder % 60000L / 1000L;
        result = String.format("%02d:%02d:%02d",diffHours, diffMinutes, diffSeconds);
        return result;
    }

    /**
     * 开始录像
     * @return true 启动录像成功. false 启动录像失败
     */
    public boolean startRecord(Context context) {
        // A recording already in progress is rejected. Otherwise the recording state is cleared,
        // READY is required, and a file is created from the camera's display name. The flag and
        // file are set only when the player reports success.
        Logger.debug(TAG, "startRecord()");
        if (isStreamRecording()) {
            Log.e(TAG, "startRecord() start record failed. conflict state: isStreamRecording: " +
                    true);
            return false;
        }
        resetPlayback();

        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            Log.w(TAG, "startRecord Illegal state. current player state is not " +
                    "LVPlayerState.STATE_READY, playState: " + player.getPlayerState());
            return false;
        }

        RecordFileCreator recordFileCreator = new RecordFileCreator(context);
        File file = recordFileCreator.createRecordFile(getCameraInfo()
                .getDisplayName());
        if (file == null) {
            Log.w(TAG, "startPhoneRecord create file failed.");
            return false;
        }
        // start recording
        LVPlayerCode ret = player.startRecordingContent(file.getAbsolutePath());
        if (ret == LV_PLAYER_SUCCESS) {
            setStreamRecording(true);
            recordingFile = file;
        } else {
            Log.w(TAG, "startRecord failed. ret: " + ret);
        }

        return ret == LV_PLAYER_SUCCESS;
    }

    /**
     * Clears only the recording flag, file and duration; playback is left untouched.
     */
    private void resetPlayback() {
        setStreamRecording(false);
        recordingFile = null;
        streamRecordingDuration = 0;
    }
    /**
     * The duration is read before the player's recording stops, so it comes from the live
     * recording. The state is cleared even if the rename fails, in which case null is returned.
     */
    public File stopRecord() {
        Logger.debug(TAG, "stopRecord isStreamRecording: " + isStreamRecording());
        if (!isStreamRecording()) {
            return null;
        }

        long durationInMs = getStreamRecordingDuration();
        player.stopRecordingContent();
        File moveFile = moveRecordingFile(durationInMs);
        resetPlayback();
        return moveFile;

    }

    /**
     * Adds the duration to the file name and forces an .mp4 extension. Example: a.mp4 with 12345
     * ms becomes a_12345.mp4 in the same directory. On an IOException null is returned.
     */
    private File moveRecordingFile(long durationInMs) {
        String tmpPath = FilenameUtils.removeExtension(recordingFile.getAbsolutePath())
                + "_" + durationInMs + ".mp4";
        // 把录像时长加入文件名
        File moveFile = null;
        try {
            File tmpFile = new File(tmpPath);
            FileUtils.moveFile(recordingFile, tmpFile);
            moveFile = tmpFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return moveFile;
    }

    /**
     * 获取录像文件
     */
    public File getRecordingFile() {
        return recordingFile;
    }

    /**
     * -1 when no start is pending; start and restartPlayback set it to the requested time.
     */
    public long getPendingSeekTime() {
        return pendingSeekTime;
    }

    public void setPendingSeekTime(long pendingSeekTime) {
        this.pendingSeekTime = pendingSeekTime;
    }

    public TimeItemCache getTimeItemCache() {
        return timeItemCache;
    }

    public int getChannel(){ return channel; }

    /**
     * 格式化日期毫秒时间戳
     */
    public String formatDateTime(long timeMillSec) {
        // Formats as yyyyMMdd in the device time zone set on dateFormatter. toLocalDateText uses
        // the backup formatter in the default zone instead.
        synchronized (dateFormatter) {
            Date datetmp = datePool.obtain();
            datetmp.setTime(timeMillSec);
            String date = dateFormatter.format(datetmp);
            datePool.recycle(datetmp);
            return date;
        }
    }

    @Deprecated
    public void onResume(){}

    public boolean isPlayerCreated(){
        return player != null;
    }

    public boolean isVideoImageLoaded(){
        return videoImageLoadComplete;
    }

    /**
     * The listeners are removed before release, and the field is nulled afterwards. initPlayer
     * must run again before any method that uses the player directly.
     */
    public void releasePlayer(){
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.release();
        player = null;
    }

    public SimpleTimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * 根据日历格式解析日期
     */
    @SuppressWarnings("all")
    public long parseDateTime(String date){
        // Parses yyyyMMdd in the device time zone and returns 0 for text that cannot be parsed.
        synchronized (dateFormatter) {
            long timestamp = 0;
            try {
                timestamp = dateFormatter.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return timestamp;
        }
    }

    /**
    * 未在播放、出错等待重试且设备在线时返回 true
    */
    public boolean isOnRestartState(){
        // All three must hold: not playing, a retry pending in the error helper, and the device
        // online.
        if (isPlaying()){
            Log.i(TAG, "isOnRestartState, isPlaying: " + isPlaying());
            return false;
        }

        if (!playerErrorHelper.isRetryPending()){
            Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + playerErrorHelper.isRetryPending());
            return false;
        }

        // standby device cant retry playback really.
        if (!cameraInfo.isDeviceOnline()){
            Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isDeviceOnline());
            return false;
        }

        return true;
    }

    /**
     * Returns -1 when the player is not READY or has no valid bit rate. Integer division
     * truncates, so 1001 gives 125.
     */
    public int getBytesPerSecond() {
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return -1;
        }
        // bit rate in bytes/sec
        LVPlayInfo playInfo = player.getCurrentPlayInfo();
        if (playInfo != null && playInfo.bitRate >= 0) {
            return playInfo.bitRate / 8;
        }
        return -1;
    }


    /*
     * The screens call these members by other names.
     */
    private boolean paused = false;

    /**
     * The methods below are aliases that call the members above directly and add no behavior of
     * their own.
     */
    public TimeItemCache getRecordCache() {
        return getTimeItemCache();
    }

    public void bindTimeRuler(@NonNull PVRTimeRulerView pvrTimeRulerView) {
        setTimeRuler(pvrTimeRulerView);
    }

    public void setCurrentDate(String dateText) {
        setSource(dateText);
    }

    public String getCurrentCalendarTime() {
        return getPath();
    }

    public boolean isRendered() {
        return isVideoImageLoaded();
    }

    public boolean isRecording() {
        return isStreamRecording();
    }

    public String toDateText(long timeMillSec) {
        return formatDateTime(timeMillSec);
    }

    /**
     * Unlike toDateText, this formats in the JVM default zone, so the same instant can give a
     * different day string.
     */
    public String toLocalDateText(long timeMillSec) {
        return formatBackupDate(timeMillSec);
    }

    /**
     * Parses in the device zone. getDayStartTime parses the same text in the default zone, so the
     * two results can differ by the gap between the zones' offsets.
     */
    public long getPlayTime(String dateText) {
        return parseDateTime(dateText);
    }

    public long getDayStartTime(String dateText) {
        return parseBackupDate(dateText);
    }

    public List<CloudVideo> getTimeItems() {
        return getFileList();
    }

    public long getCurrentPlayTime() {
        return getCurrentPosition();
    }

    /**
     * Only the restore position is set; the player does not seek.
     */
    public void setCurrentPlayTime(long timeMillSec) {
        setRestorePosition(timeMillSec);
    }

    /**
     * A negative time (a frame rendered, or the error handled) clears the pending error retry.
     */
    public void setLastErrorTime(long timeMillSec) {
        // Zero or positive values change nothing.
        if (timeMillSec < 0) {
            playerErrorHelper.reset();
        }
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        setRenderedFirstFrameListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        setPreparedListener(listener);
    }

    public void setPlayerCallback(PlayerCallback listener) {
        setEventListener(listener);
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        setPlayerStateListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        setCompletionListener(listener);
    }

    /**
     * Set when the screen stopped the player while it played, so it resumes on return.
     */
    public void setPaused(boolean paused) {
        // Only stored here and read back through isPaused.
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPreparing() {
        return isEditing();
    }

    /**
     * Above zero only, so both -1 and 0 count as no pending start.
     */
    public boolean hasPendingStart() {
        return getPendingSeekTime() > 0;
    }

    /**
     * False when there is no current clip.
     */
    public boolean isInCurrentItem(long timeMillSec) {
        CloudVideo item = getCurrentItem();
        return null != item && item.contains(timeMillSec);
    }

    public int getChannelIndex() {
        return getChannel();
    }

    /**
     * Also raises the stored recording duration if the player reports more.
     */
    public long refreshRecording() {
        return getStreamRecordingDuration();
    }

    public ApiResponse<List<CloudVideo>> requestTimeItems(String dateText, int channelNo) {
        return queryRecordTimeItems(dateText, channelNo);
    }

    public boolean canRestart() {
        return isOnRestartState();
    }

    /**
     * Needs a current clip, like restartPlayback.
     */
    public void restart() {
        restartPlayback();
    }

    /**
     * The player instance and listeners survive; only playback and recording state are cleared.
     */
    public void reset() {
        resetState();
    }

    public void init() {
        initPlayer();
    }

    public Bitmap getSnapshot() {
        return getSnapshotBitmap();
    }

    /**
     * The saved mute setting of playback.
     */
    public void setConfig(boolean mute) {
        // With no player yet, the setting is only logged and not applied.
        setMute(mute);
    }
}
