/*
 * Plays a camera's stored recordings through an LVVodPlayer over a time window [limitMinPlayTime,
 * limitMaxPlayTime] in epoch milliseconds. The window is handed to the player in whole seconds,
 * and player positions come back as offsets from the window start. Recorded segments are held in
 * timeItemStore, whose list is timeItemList, and timeItemHolder tracks the segment being played;
 * start and seekTo accept only times inside both the window and a segment. A time ruler or a day
 * can move the window and set limitationChanged, which makes the next seek reload the source
 * through start. initPlayer must run before the playback calls, and start attaches the player
 * callbacks that keep startTimeInfo, videoImageLoaded and the outside listeners in step.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.model.Result;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.RecordFileCreator;
import com.zennetra.picamera.utils.TimeTextFormatter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Implements PlaybackController over one LVVodPlayer; most methods dereference player without a
 * null check, so they need initPlayer first and fail after release.
 */
public class PVRPlayerHelper implements PlaybackController {
    /**
     * Created by initPlayer and set back to null by release; isPlayerCreated reports which of the
     * two states holds.
     */
    private LVVodPlayer player = null;
    private CameraInfo cameraInfo = null;
    /**
     * Only stored by setMode and returned by getMode; nothing in this class branches on it.
     */
    private int mode = 0;
    /**
     * True from the first rendered frame until a stop, idle, ended, error or completion event.
     * updateLastSnapshotBitmap captures a frame only while this is true.
     */
    private boolean videoImageLoaded = false;

    /**
     * Holds the requested start time after start or restart, and -1 after stop or a seek inside
     * the current item.
     */
    private long lastPosition = -1;
    private boolean streamRecording = false;
    private long streamRecordingDuration = 0;
    private File recordFile = null;

    /**
     * Set when the window limits move, and cleared once start or restart reloads the source with
     * the new limits. While set, isInPlayRange answers false and seekTo goes through start instead
     * of seeking in the loaded stream.
     */
    private boolean limitationChanged = false;
    /**
     * Window bounds in epoch ms; -1 (INVALID_VALUE) means unset, and start and seekTo refuse to
     * run until both are set.
     */
    private long limitMinPlayTime = -1;
    private long limitMaxPlayTime = -1;
    
    /**
     * Date text last given to setSource, together with its parsed value from parseDateTime;
     * getPath and getDuration return these two.
     */
    private String calendarTime = "";
    private long calendarTimeMillis = -1;
    // 上一次暂停播放时时间, 用来在恢复播放时跳转回来
    private long restorePlayPosition = -1;

    /**
     * Backing store for segments; timeItemList is the list it returns from getItems, and
     * getTimeItemStore and getRecordCache expose the store to callers that fill it.
     */
    private PvrTimeItemList<PvrTimeItem> timeItemStore = new PvrTimeItemList<PvrTimeItem>("PVRTimeItem");
    private List<PvrTimeItem> timeItemList;
    
    /**
     * Tracks the segment being played and receives the start, stop, pause, resume and end events.
     */
    private PvrTimeItemSelector<PvrTimeItem> timeItemHolder = new PvrTimeItemSelector<PvrTimeItem>();
    private DatePool datePool = new DatePool(3);
    /**
     * Shared by parseDateTime and formatDateTime under a lock on itself, because SimpleDateFormat
     * is not thread-safe. It is given the camera time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Null until initTimeZoneFromCamera or initTimeZone runs, so the no-argument constructor
     * leaves it null.
     */
    private SimpleTimeZone timeZone = null;
    
    /**
     * Uses the same yyyyMMdd pattern as dateFormat. Nothing here gives it the camera zone, so it
     * parses and formats in the JVM default zone.
     */
    private SimpleDateFormat secondDateFormat = new SimpleDateFormat("yyyyMMdd");

    private PlayerErrorHandler playerOnErrorHelper = new PlayerErrorHandler("AliPVRPlayerHelper");

    /**
     * Last known playback time in epoch ms. It is written by start, seekTo and getCurrentPosition,
     * and restart reloads from it.
     */
    private long currentPosition = 0;
    /**
     * Pending start or seek target. An offset target (from start) or a fixed target (from seekTo)
     * is cleared once the player reports READY, and while it is pending, state changes are not
     * forwarded and getCurrentPosition may refuse.
     */
    private TimeTarget startTimeInfo = new TimeTarget();
    /**
     * Last frame captured before stop or completion; getSnapshotBitmap returns it even when the
     * player is no longer running.
     */
    private Bitmap snapshotBitmap = null;
    /**
     * Last speed accepted by setSpeed. It is reapplied each time the player reaches READY, because
     * a reload would otherwise play at normal speed.
     */
    private float playbackSpeed = 1.0f;
    private TimeTextFormatter timeFormatter = new TimeTextFormatter();

	/**
	 * Leaves cameraInfo, timeItemList and timeZone null, so resetWithCameraInfo or setCameraInfo
	 * must run before this helper is used.
	 */
	public PVRPlayerHelper() {
    }
    /**
     * Binds timeItemList to the store's list before setting the zone; both are needed by the query
     * and date methods.
     */
    public PVRPlayerHelper(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        timeItemList = timeItemStore.getItems();
        initTimeZoneFromCamera(cameraInfo);
    }
    
    @Deprecated
    private long getLimitMaxPlayTime() {
        return limitMaxPlayTime;
    }

    @Deprecated
    private long getLimitMinPlayTime() {
        return limitMinPlayTime;
    }

    /**
     * Returns every playback, window, record and segment field to its initial value. It leaves
     * player, cameraInfo, mode, timeZone and the listeners alone, so the helper can be reused for
     * another camera without rebuilding the player.
     */
    private void resetState() {
        videoImageLoaded = false;
        lastPosition = -1;
        streamRecording = false;
        streamRecordingDuration = 0;
        recordFile = null;

        limitationChanged=false;
        limitMinPlayTime = -1;
        limitMaxPlayTime = -1;

        calendarTime = "";
        calendarTimeMillis = -1;
        restorePlayPosition = -1;
        timeItemStore.clear();
        timeItemHolder.reset();
        playerOnErrorHelper.reset();

        currentPosition = 0;
        startTimeInfo = new TimeTarget();
        snapshotBitmap = null;
        playbackSpeed = 1.0f;
    }
    
    /**
     * Clears recording state without touching the player; stopRecord calls it after the file has
     * already been renamed.
     */
    private void resetRecordState() {
        setStreamRecording(false);
        recordFile = null;
        streamRecordingDuration = 0;
    }


    @Deprecated
    private boolean restartToFixWrongPosition() {
        long currTimeMillis = startTimeInfo.getTimeMillSec();
        String errMsg = null;
        if (INVALID_VALUE == limitMinPlayTime || INVALID_VALUE == limitMaxPlayTime) {
            errMsg = "restartToFixWrongPosition failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " +
                    limitMaxPlayTime + ", timeMillSec: " + currTimeMillis;;
        }else {
            PvrTimeItem curTimeItem = timeItemHolder.getCurrentItem();
            if (curTimeItem == null) {
                errMsg = "restartToFixWrongPosition failed. curTimeItem: null";
            } else {
                if(curTimeItem.contains(currTimeMillis)) {
                    if (LVPlayerState.STATE_READY == player.getPlayerState() ||
                            LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
                        player.stopRecordingContent();
                        player.stop();
                        timeItemHolder.onStopped();
                        setVideoImageLoaded(false);
                    }

                    currentPosition = currTimeMillis;
                    setRestorePlayPosition(currTimeMillis);
                    player.setVodCompletionListener(vodCompletionListener);
                    player.setPlayerListener(playerListener);
                    setDataSource(cameraInfo.getDeviceIotId(), currTimeMillis, "restartToFixWrongPosition()");
                    //将PVRTimeItem置为当前
                    timeItemHolder.setCurrentItem(curTimeItem);

                    timeItemHolder.onStarted();
                    startTimeInfo.setOffsetTime(currTimeMillis);
                    setLastPosition(currTimeMillis);
                    setVideoImageLoaded(false);
                    
                    limitationChanged=false;

                    return true;
                }

            }
        }
        if (errMsg != null) {
            Log.w(LOG_TAG, errMsg);
        }

        player.stopRecordingContent();
        player.stop();
        timeItemHolder.onStopped();
        setVideoImageLoaded(false);
        return false;
    }
    


    /**
     * Reloads from currentPosition after resetting the player, with the current window limits. It
     * does not re-check segments or attach listeners, so it relies on an earlier start having set
     * them and no stop having detached them.
     */
    public void restart() {
        player.reset();
        long pvrStartTime = currentPosition;
        setRestorePlayPosition(pvrStartTime);
        setDataSource(cameraInfo.getDeviceIotId(), pvrStartTime, "restart()");

        timeItemHolder.onStarted();
        startTimeInfo.setOffsetTime(pvrStartTime);
        setLastPosition(pvrStartTime);
        setVideoImageLoaded(false);

        limitationChanged=false;
    }

    /**
     * If the player is READY or BUFFERING, it only resumes, and that needs a current segment. In
     * any other state it starts over from getPlaybackStartPosition. A value of 0 or less, such as
     * -1 when there is no window or segment, only logs a warning.
     */
    public void restore() {
        Logger.debug(LOG_TAG, "restore()");
        LVPlayerState state = player.getPlayerState();
        Logger.debug(LOG_TAG, "restore:"+state);
        if (LVPlayerState.STATE_BUFFERING == state
                || LVPlayerState.STATE_READY == state) {
            PvrTimeItem curTimeItem = timeItemHolder.getCurrentItem();
            if(curTimeItem != null) {
                player.resume();

                timeItemHolder.onResumed();
            } else {
                Logger.warn(LOG_TAG, "restore failed. curTimeItem: null");
            }
        } else {
            long timeMillSec = getPlaybackStartPosition();
            if (timeMillSec > 0) {
                Logger.info(LOG_TAG, "restore player start. playerState: " + state);
                start(timeMillSec);
            } else {
                Logger.warn(LOG_TAG, "restore failed. invalid restorePlayPosition: " + timeMillSec);
            }
        }
    }
    /**
     * Needs both READY and a rendered frame; a null capture keeps the previous bitmap instead of
     * clearing it.
     */
    private void updateLastSnapshotBitmap() {
        Logger.info(LOG_TAG, "updateLastSnapshotBitmap, state:"+player.getPlayerState()
                + ", isVideoImageLoadComplete:" + videoImageLoaded );
        if (LVPlayerState.STATE_READY == player.getPlayerState() && videoImageLoaded) {
            Bitmap bitmap = player.snapShot();
            if (bitmap != null) {
                snapshotBitmap = bitmap;
            }
        }
    }

    /**
     * Widens the window so it covers the ruler's visible range. Each end is snapped outward to the
     * bounds of the segment that contains it, but the start snaps only for a segment shorter than
     * 604800 in its own units.
     */
    private void updateLimitationTime(long startTime, long endTime) {
        if (timeItemList.isEmpty()) {
            Log.w(LOG_TAG, "updateLimitationTime(long, long) timeItemList is empty.");
            return;
        }
        
        long newStartTime = startTime;
        long newEndTime = endTime;
        for (PvrTimeItem timeItem : timeItemList) {
            Logger.info(LOG_TAG, "timeItem:" + timeItem);
            if (timeItem.contains(startTime) && timeItem.getEndTime() - timeItem.getStartTime() < 604800L) {
                Logger.debug(LOG_TAG, "find startTime:");
                newStartTime = timeItem.getStartTime();
            }
            if (timeItem.contains(endTime)) {
                Logger.debug(LOG_TAG, "find endTime:");
                newEndTime = timeItem.getEndTime();
            }

        }
        // The window changes only when it is unset or no longer covers the snapped range, so this
        // path never shrinks it. Example: a range of 100,000,000 to 110,000,000 gives mid
        // 105,000,000 and a window of 61,800,000 to 148,200,000, which is at least 86,400,000 wide
        // around the middle.
        if (INVALID_VALUE == limitMinPlayTime || limitMinPlayTime > newStartTime
                || INVALID_VALUE == limitMaxPlayTime || limitMaxPlayTime < newEndTime) {
            // Halving each value before adding keeps the sum of two large epoch values from
            // overflowing a long.
            long mid = newStartTime / 2 + newEndTime / 2;
            long newDefaultStartTime = mid - 43200000L;
            Logger.info(LOG_TAG, "startTime:" + newStartTime + ", midTime - deltaTime:" + newDefaultStartTime + ", midTime:" + mid);
            limitMinPlayTime = Math.min(newStartTime, newDefaultStartTime);
            limitMaxPlayTime = Math.max(newEndTime, mid + 43200000L);
            limitationChanged = true;
        } else {
            Logger.info(LOG_TAG, "那么不需要更新限制时间");
        }
    }    
    
    /**
     * Converts the window to whole seconds and the target to an offset from the truncated start.
     * Example: a window start of 1,700,000,000,500 gives 1,700,000,000 s, and a target of
     * 1,700,000,060,000 gives a seek of 60,000 ms.
     */
    private void setDataSource(@NonNull String iotId, long timeMillSec, @NonNull String caller) {
        int beginTimeInS = (int) (limitMinPlayTime / 1000);
        int endTimeInS = (int) (limitMaxPlayTime / 1000);

        long seekToPositionInMs = timeMillSec - beginTimeInS * 1000L;
        Logger.debug(LOG_TAG, 
                "setDataSource. invoke by " + caller +
                " timeMillSec: " + timeMillSec +
                ", beginTimeInS: " + beginTimeInS +
                ", endTimeInS: " + endTimeInS +
                ", seekToPositionInMs: " + seekToPositionInMs +
                ", state: " + player.getPlayerState());

        // Keeps the last frame on screen when playback stops, so the view does not go blank
        // between reloads.
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setDataSourceByLocalRecordTime(iotId, beginTimeInS, endTimeInS, seekToPositionInMs, 99);
        player.start();
    }

    /*
    * 设置时间点
    */
    @Deprecated
    private void setTimeItemList(List<PvrTimeItem> timeItemList) {
        // Copies into the store's own list rather than replacing the reference, so holders of
        // getFileList see the new contents; a null argument just empties it.
        this.timeItemList.clear();
        if (timeItemList != null) {
            this.timeItemList.addAll(timeItemList);
        }
    }

    private void setStreamRecording(boolean streamRecording) {
        this.streamRecording = streamRecording;
    }

    private void setVideoImageLoaded(boolean videoImageLoaded) {
        this.videoImageLoaded = videoImageLoaded;
    }

    /**
     * Strict bounds, so the window's exact edges count as out of range. A pending window change
     * always answers false, and this is the result that skipTo reports.
     */
    private boolean isInPlayRange(long timeMillsec) {
        boolean isInRange = false;
        if(limitationChanged) {
            isInRange = false;
        } else {
            if ((timeMillsec > limitMinPlayTime) && (timeMillsec < limitMaxPlayTime)) {
                isInRange = true;
            }
        }
        return isInRange;
    }

    /**
     * Renames the recording by inserting its duration before a forced .mp4 extension. Example:
     * /rec/cam.mp4 with 12345 ms becomes /rec/cam_12345.mp4. It returns null if the move throws,
     * and the original file then stays in place.
     */
    private File moveRecordFile(long recordDuration) {
        String destName = FilenameUtils.removeExtension(recordFile.getAbsolutePath())
                + "_" + recordDuration + ".mp4";
        try {
            File destFile = new File(destName);
            FileUtils.moveFile(recordFile, destFile);
            return destFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    private void setLimitMaxPlayTime(long timeMillis) {
        // Caps the upper bound at two hours past the current time. It also drops a saved restore
        // time that lies beyond the requested bound.
        limitMaxPlayTime = Math.min(timeMillis, System.currentTimeMillis() + 2 * 3600L * 1000);
        if (getRestorePlayPosition() > timeMillis) {
            setRestorePlayPosition(INVALID_VALUE);
        }
    }
    /*
    * 设置播放范围
    */
    @Deprecated
    private void setLimitMinPlayTime (long timeMillis) {
        // Drops a saved restore time earlier than the new lower bound, so restore cannot start
        // outside the window.
        limitMinPlayTime = timeMillis;
        if (getRestorePlayPosition() < timeMillis) {
            setRestorePlayPosition(INVALID_VALUE);
        }
    }

    /**
     * Sets the window to the calendar day containing the time, as seen in the camera zone. It
     * marks a change only when the bounds actually differ, and an empty segment list leaves the
     * window as it was.
     */
    private void updateLimitationTimeByDay(long timeMillis) {
        if (timeItemList.isEmpty()) {
            Log.w(LOG_TAG, "updateLimitationTime(long) timeItemList is empty.");
            return;
        }

        long dayStart = PicameraUtils.alignToDayStart(timeZone, timeMillis);
        long dayEnd = dayStart + 86400000L;
        if (dayStart != limitMinPlayTime || dayEnd != limitMaxPlayTime) {
            limitMinPlayTime = dayStart;
            limitMaxPlayTime = dayEnd;
            limitationChanged = true;
        }
    }

    public Bitmap getSnapshot() {
        return player.snapShot();
    }

    /**
     * Reads the duration before stopping, because the player's recording duration is only
     * available while recording. The renamed file is returned, or null if the move failed or no
     * recording was active.
     */
    public File stopRecord () {
        Logger.debug(LOG_TAG, "stopRecord isStreamRecording: " + isStreamRecording());
        if (!isStreamRecording()) {
            return null;
        } else {
            long streamRecordingDuration = getStreamRecordingDuration();
            player.stopRecordingContent();
            File destFile = moveRecordFile(streamRecordingDuration);

            resetRecordState();
            return destFile;
        }
    }
    @Deprecated
    public void legacyNoOp() {
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this.cameraInfo;
    }

    @Override
    public List<PvrTimeItem> getFileList() {
        return timeItemList;
    }

    @Override
    public long getDuration() {
        return calendarTimeMillis;
    }

    @Override
    public String getPath() {
        return calendarTime;
    }

    @Override
    public PvrTimeItem getCurrentItem() {
        return timeItemHolder.getCurrentItem();
    }

    @Override
    public boolean isEditing() {
        // Reports BUFFERING from the player; a null player gives false instead of throwing.
        return (this.player != null && this.player.getPlayerState() == LVPlayerState.STATE_BUFFERING);
    }

    /**
     * Fetches one day of records from the device for the yyyyMMdd text, read in the camera zone.
     * The status fields are copied as they are, and each record is wrapped in a PvrTimeItem. The
     * result is returned without being put into timeItemStore. Data stays unset when the response
     * has no data or no record list, and text that fails to parse queries from epoch 0.
     */
    public ApiResponse<List<PvrTimeItem>> queryTimeItems(String dateTimeText,
                                                         int videoType) {
        ApiResponse<List<PvrTimeItem>> retMessage = new ApiResponse<>();
        long beginTime = parseDateTime(dateTimeText);
        long endTime = beginTime + 86400000L;
        Logger.debug(LOG_TAG, "dateTimeText: " + dateTimeText +
                ", beginTime: " + beginTime +
                ", endTime: " + endTime);
        ApiResponse<RecordList> response = IotDeviceFactory.createDevice(cameraInfo).queryRecordList(beginTime, endTime,videoType);
        retMessage.setSuccess(response.isSuccess());
        retMessage.setCode(response.getCode());
        retMessage.setMessage(response.getMessage());
        retMessage.setLocalizedMsg(response.getLocalizedMsg());

        if (response.getData() != null) {
            RecordList records = response.getData();
            if (records.getRecords() != null) {
                List<PvrTimeItem> newItemList = new ArrayList<PvrTimeItem>();
                for (RecordList.RecordItem recordItem : records.getRecords()) {
                	PvrTimeItem newPvrTime = new PvrTimeItem(recordItem);
                    newItemList.add(newPvrTime);
                }
                retMessage.setData(newItemList);
            }
        }
        return retMessage;
    }

    /**
     * 清空时间点列表
     */
    @Deprecated
    public void clearTimeItemList() {
        // Empties the store's list in place, so references from getFileList see an empty list as
        // well.
        timeItemList.clear();
    }
    
    public void setMode(int mode){
        this.mode = mode;
    }

    public void setTextureView(TextureView textureView) {
        // The view can be set only after initPlayer, since player is dereferenced directly.
        player.setTextureView(textureView);
    }

    private OnCompletionListener completionListener = null;
    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    private OnPlayerStateChangedListener playerStateListener = null;
    public void setPlayerStateListener(OnPlayerStateChangedListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    private OnPreparedListener preparedListener = null;
    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }    

    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener renderedFirstFrameListener) {
        this.renderedFirstFrameListener = renderedFirstFrameListener;
    }

    /**
     * Has no setter here, so the size-change callback only forwards if something assigns this
     * field.
     */
    private OnVideoSizeChangedListener videoSizeChangedListener = null;


    /**
     * The do/while(false) block is used as a jump: any break falls through to the phone's default
     * offset. The early return still runs the finally block, so the chosen zone always reaches
     * timeFormatter and dateFormat.
     */
    protected void initTimeZone(CameraInfo cameraInfo) {
        try {
            do {
                BasePropertyValue deviceState = cameraInfo.getDeviceState();
                if (deviceState == null || !DevicePropertyUtil.isSupported(deviceState)) {
                    break;
                }
                    // The device zone is used only when the property is present, has a time above
                    // 0 and holds a value. The zone ID is the device IoT id and carries only the
                    // raw offset, so no daylight-saving rules apply.
                    GenericValue<LocalTimeZone> newTimeZone = ((CameraProperties)cameraInfo.getDeviceState()).getNewTimeZone();
                    if (newTimeZone == null || newTimeZone.getTime() <= 0 || newTimeZone.getValue() == null) {
                        break;
                    }

                    LocalTimeZone timeZoneValue = newTimeZone.getValue();
                    String deviceIotId = cameraInfo.getAliDeviceInfo().getIotId();
                    timeZone = new SimpleTimeZone(timeZoneValue.getRawOffset(), deviceIotId);
                return;
            } while(false);

            int rawOffset = TimeZone.getDefault().getRawOffset();
            timeZone = new SimpleTimeZone(rawOffset, cameraInfo.getAliDeviceInfo().getIotId());
            Log.w(LOG_TAG, "constructor get time zone from SkyIPCPropertyValue failed." +
                    " using phone default time zone. time zone raw offset: " + rawOffset);
        } finally {
            timeFormatter.setTimeZone(timeZone);
            synchronized (dateFormat) {
                dateFormat.setTimeZone(timeZone);
            }
        }
    }

    private PlayerCallback externalErrorListener = null;
    public void setExternalErrorListener(PlayerCallback externalErrorListener) {
        this.externalErrorListener = externalErrorListener;
    }
    /**
     * Callbacks from the player. start attaches them, and stop and release detach them.
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onError(LVPlayerError lvPlayerError) {
            Logger.error(LOG_TAG, "onError code: " + lvPlayerError.getCode() + ", subCode: " + lvPlayerError.getSubCode());
            // Errors go to playerOnErrorHelper, which reports back through internalErrorListener
            // once initPlayer has connected the two.
            playerOnErrorHelper.onError(new PlayerException(lvPlayerError));
        }

        @Override
        public void onPlayerStateChange(LVPlayerState playerState) {
            Logger.debug(LOG_TAG, "state: " + playerState);
            // A callback that arrives after release has nothing to act on.
            if (PVRPlayerHelper.this.player == null) {
                return;
            }
            if (LVPlayerState.STATE_IDLE == playerState ||
                    LVPlayerState.STATE_ENDED == playerState) {
                setVideoImageLoaded(false);
            }

            PvrTimeItem pvrTimeItem = timeItemHolder.getCurrentItem();
            if (pvrTimeItem == null) {
                // NO Items
                return;
            }

            if (playerState == LVPlayerState.STATE_ENDED) {
                timeItemHolder.onPlayEnded();
            }

            // On READY, an offset target from start is compared with where the player actually is,
            // and a gap over 10 s is only logged. A fixed target from seekTo is simply cleared.
            // Either way, the target is consumed at the first READY.
            if (playerState == LVPlayerState.STATE_READY && !startTimeInfo.isNone()) {
                if (startTimeInfo.isOffsetTime()) {
                    long playerTimeMillSec = PVRPlayerHelper.this.player.getCurrentPositionMs() + limitMinPlayTime;
                    if (Math.abs(playerTimeMillSec - startTimeInfo.getTimeMillSec()) > 10 * DateUtils.SECOND_IN_MILLIS) {
                        String msg = "onPlayerStateChange unexpected player position, state: STATE_READY" +
                                ", , player.getCurrentPosition(): " + PVRPlayerHelper.this.player.getCurrentPositionMs() +
                                ", playerTimeMillSec: " + playerTimeMillSec +
                                ", actually startTime: " + startTimeInfo.getTimeMillSec();
                        Logger.info(LOG_TAG, msg);
                    }

                    startTimeInfo.clear();                    
                }
                if (startTimeInfo.isFixedTime()) {
                    startTimeInfo.clear();                    
                }
            }

            // Non-READY states that arrive while a start or seek is still pending are swallowed
            // here. Outside listeners therefore see no intermediate states during a reload.
            if (!startTimeInfo.isNone()) {
                Log.w(LOG_TAG,
                        "onPlayerStateChange ignore because consume: false. state. state: " + playerState +
                                ", startTimeInfo: " + startTimeInfo);
                return;
            }

            if (playerState == LVPlayerState.STATE_READY) {
                Logger.debug(LOG_TAG, "restore play speed:" + playbackSpeed);
                // A reload resets the player's speed, so the stored speed is reapplied at every
                // READY.
                PVRPlayerHelper.this.setSpeed(playbackSpeed);
            }

            // add play info
            if (LVPlayerState.STATE_READY == playerState && PVRPlayerHelper.this.player.getStatisticsInfo() != null) {
                Logger.debug(LOG_TAG, "state: " + "LVPlayerState.STATE_READY" +
                		", player.getStatisticsInfo(): " + PVRPlayerHelper.this.player.getStatisticsInfo());
            }

            if (PVRPlayerHelper.this.playerStateListener != null) {
                // Forwards the library's integer state value, not the enum.
                PVRPlayerHelper.this.playerStateListener.onPlayerStateChange(playerState.getValue());
            }
        }

        @Override
        public void onRenderedFirstFrame(int i) {
            Logger.debug(LOG_TAG, "onRenderedFirstFrame");
            // Marks the video as visible, which later allows updateLastSnapshotBitmap to capture a
            // frame.
            setVideoImageLoaded(true);
            if (PVRPlayerHelper.this.renderedFirstFrameListener != null) {
                PVRPlayerHelper.this.renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (PVRPlayerHelper.this.videoSizeChangedListener != null) {
                PVRPlayerHelper.this.videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }

        @Override
        public void onSeiInfoUpdate(byte[] bytes, int i, long l) {
        }
    };


    @Override
    public void setTimeRuler(PVRTimeRulerView pvrTimeRulerView) {
        // The ruler's visible range can only widen the window. The change takes effect through
        // start on the next seek.
        updateLimitationTime(pvrTimeRulerView.getLeftTime(), pvrTimeRulerView.getRightTime());
    }
    
    @Override
    public void setSource(String calendarTime) {
        Logger.debug(LOG_TAG, "calendarTime: " + calendarTime);
        // Identical text is ignored, so calendarTimeMillis is not parsed again.
        if (TextUtils.equals(this.calendarTime, calendarTime)) {
            return;
        }

        // A saved restore time from another day is dropped; the text comparison repeats the check
        // above and is always true at this point.
        if (PVRPlayerHelper.INVALID_VALUE != getRestorePlayPosition() &&
                !TextUtils.equals(this.calendarTime, calendarTime)) {
            setRestorePlayPosition(PVRPlayerHelper.INVALID_VALUE);
        }

        this.calendarTime = calendarTime;
        calendarTimeMillis = parseDateTime(calendarTime);
    }
    
    public void setMute(boolean isMute){
        if(player == null){
            Log.w(LOG_TAG, "setMute player is null");
        } else {
            player.mute(isMute);
        }
    }
        
    /**
     * Clamps to the range 1/16 to 16, so 32 becomes 16 and 0.01 becomes 0.0625. The speed is
     * applied and remembered only in READY; in any other state it returns false and the stored
     * speed stays as it was.
     */
    public boolean setSpeed(float speed) {
        float realSpeed = Math.max(1.0f / 16, Math.min(16.0f, speed));
        Logger.debug(LOG_TAG, "setSpeed. speed: " + speed +
                ", realSpeed: " + realSpeed +
                ", player state: " + player.getPlayerState());
        if (player.getPlayerState() == LVPlayerState.STATE_READY) {
            playbackSpeed = realSpeed;
            player.setPlaybackSpeed(realSpeed);
            return true;
        }

        return false;
    }

    @Override
    public boolean skipTo(long timeMills) {
        return isInPlayRange(timeMills);
    }

    /**
     * Refuses when already recording or not READY, and also when no file could be created.
     * recordFile and the recording flag are set only when the player reports success.
     */
    public boolean startRecord(Context ctx) {
        Logger.debug(LOG_TAG, "startRecord()");
        File file = null;
        if (isStreamRecording()) {
            Log.e(LOG_TAG, "startRecord() start record failed. conflict state: " +
                    "isStreamRecording: " + true);
            return false;
        } else {
            // Clears a stale file path and duration left from a prior recording before a new one
            // starts.
            resetRecordState();
        }

        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            Log.w(LOG_TAG, "startRecord Illegal state. " +
                    "current player state is not LVPlayerState.STATE_READY, playState: " + player.getPlayerState());
            return false;
        }

        RecordFileCreator fileCreator = new RecordFileCreator(ctx);
        file = fileCreator.createFile(getCameraInfo().getDisplayName());
        if (file == null) {
            Log.w(LOG_TAG, "startPhoneRecord create file failed.");
            return false;
        }
        LVPlayerCode result = player.startRecordingContent(file.getAbsolutePath());
        if (result == LVPlayerCode.LV_PLAYER_SUCCESS) {
            setStreamRecording(true);
            recordFile = file;
        } else {
            Log.w(LOG_TAG, "startRecord failed. ret: " + result);
        }

        return result == LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * Reads the text as midnight of that day in the zone set on dateFormat, and returns 0 on a
     * parse failure.
     */
    public long parseDateTime (String calendarTime) {
        synchronized (dateFormat) {
            try {
                return dateFormat.parse(calendarTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0L;
        }
    }

    /**
     * Borrows a Date from datePool and returns it after formatting, so repeated calls do not
     * allocate a new Date.
     */
    public String formatDateTime (long timeMillis) {
        synchronized (dateFormat) {
            Date date = datePool.obtain();
            date.setTime(timeMillis);
            String msg = dateFormat.format(date);
            datePool.recycle(date);
            return msg;
        }
    }

    /**
     * Has no body, so destroy() does not stop or free the player; release does that.
     */
    public void onDestroy () {
    }

    public void setTimeZoneRawOffset (int rawOffset) {
        // Changes the offset of the timeZone object directly, so timeZone must already have been
        // created.
        timeZone.setRawOffset(rawOffset);
    }

    /**
     * Always uses the phone's raw offset. Only dateFormat receives the zone here; timeFormatter is
     * given a zone only in initTimeZone.
     */
    protected void initTimeZoneFromCamera(CameraInfo cameraInfo) {
        int rawOffset = TimeZone.getDefault().getRawOffset();
        timeZone = new SimpleTimeZone(rawOffset, cameraInfo.getAliDeviceInfo().getIotId());
        synchronized (dateFormat) {
            dateFormat.setTimeZone(timeZone);
        }
    }    
    
    /**
     * Returns -1 unless the player exists, a segment is current, the state is READY and no start
     * offset is still pending. Player positions are offsets from the window start, so the window
     * start is added back.
     */
    public long getCurrentPosition() {
        long currTimeMillis = INVALID_VALUE;
        String errMsg = null;
        if (null == player) {
            errMsg = "getCurrentPosition player: null";
        } else if (null == timeItemHolder.getCurrentItem()) {
            errMsg = "getCurrentPosition curTimeItem: null";
        } else if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            errMsg = "getCurrentPosition playState: " + player.getPlayerState();
        } else if (startTimeInfo.isNone() || !startTimeInfo.isOffsetTime()) {
            long playerTimeMillSec = limitMinPlayTime + player.getCurrentPositionMs();

            // While a seek target is still set, the max keeps the reported time from falling
            // behind it. Example: a window start of 1,000,000, player position 59,000 and target
            // 1,060,000 report 1,060,000.
            currentPosition = Math.max(startTimeInfo.getTimeMillSec(), playerTimeMillSec);
            Logger.debug(LOG_TAG, "player.getCurrentPosition(): " + player.getCurrentPositionMs() +
                    ", playerTimeMillSec: " + playerTimeMillSec + 
                    ", currentPosition: " + currentPosition);
            currTimeMillis = currentPosition;
        } else {
            errMsg = "getCurrentPosition statTimeInfo consume: false. startTimeInfo: " + startTimeInfo;
        }

        if (errMsg != null) {
            Log.w(LOG_TAG, errMsg);
        }
        return currTimeMillis;
    }            
    
    
    /**
     * Uses the same day pattern as parseDateTime, but in the JVM default zone, and returns 0 on
     * failure.
     */
    public long parseDateTimeWithSecondFormat (String calendarTime) {
        synchronized (secondDateFormat) {
            try {
                return secondDateFormat.parse(calendarTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0L;
        }
    }
    public String formatDateTimeWithSecondFormat (long timeMillis) {
        synchronized (secondDateFormat) {
            Date date = datePool.obtain();
            date.setTime(timeMillis);
            String msg = secondDateFormat.format(date);
            datePool.recycle(date);
            return msg;
        }
    }


    /**
     * Binds the list and zone before resetState, so the clear and reset act on the new camera's
     * state.
     */
    public void resetWithCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        this.timeItemList = timeItemStore.getItems();
        initTimeZoneFromCamera(cameraInfo);
        resetState();
    }

    /**
     * Returns -1 unless the player is READY and reports a bit rate of at least 0; the value is
     * divided by 8, so 2048 gives 256.
     */
    public int getBitRate() {
        int bitRate = -1;
        do {
            if (player.getPlayerState() != LVPlayerState.STATE_READY ) {
                bitRate = -1;
                break;
            }

            LVPlayInfo lvPlayInfo = player.getCurrentPlayInfo();
            if (lvPlayInfo != null && lvPlayInfo.bitRate >= 0) {
                bitRate = lvPlayInfo.bitRate / 8;
                break;
            }
        } while(false);
        return bitRate;
    }
    
    /**
     * Returns its argument so a caller can set the value and use it in one expression.
     */
    public long setRestorePlayPosition(long position) {
        restorePlayPosition = position;
        return position;
    }
    public TimeZone getTimeZone() {
        return this.timeZone;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }
    
    public Bitmap getSnapshotBitmap() {
        return this.snapshotBitmap;
    }

    public long getRestorePlayPosition () {
        return restorePlayPosition;
    }
    
    public float getSpeed() {
        Logger.debug(LOG_TAG, "current speed:" + playbackSpeed);
        return playbackSpeed;
    }

    /**
     * Returns null in any state but READY, so callers must handle a missing connection type.
     */
    public LVStreamConnectType getStreamConnectType() {
        if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            return null;
        }
        return player.getStreamConnectType();
    }    

    @Override
    public boolean isPlaying() {
        if (player == null) {
            Log.w(LOG_TAG, "isPlaying player is null");
            return false;
        }

        return player.getPlayerState() == LVPlayerState.STATE_READY;
    }

    /**
     * Keeps the largest value seen, so the duration never goes backwards within one recording;
     * resetRecordState sets it back to 0.
     */
    public long getStreamRecordingDuration() {
        Logger.debug(LOG_TAG, "getStreamRecordingDuration, getPlayerState:" + player.getPlayerState());

        long duration = player.getCurrentRecordingContentDurationInMs();
        Logger.debug(LOG_TAG, "duration:" + duration);
        streamRecordingDuration = Math.max(duration, streamRecordingDuration);


        if (streamRecordingDuration > duration) {
            Log.w(LOG_TAG, "getStreamRecordingDuration streamRecordingDuration > duration , " +
                    "streamRecordingDuration: " + streamRecordingDuration +
                    ", duration: " + duration);
        }
        return streamRecordingDuration;
    }

    /**
     * Formats as hours, minutes and seconds. Example: 3,725,400 ms gives 1 h, then 125,400 left
     * gives 2 min, then 5,400 left gives 5 s, for "01:02:05". It returns an empty string when
     * nothing is recording.
     */
    public String getStreamRecordingDurationText() {
        String errMsg = null;
        do {
            if (!isStreamRecording()) {
                errMsg = "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.";
                break;
            }

            long duration = getStreamRecordingDuration();
            if (INVALID_VALUE == duration) {
                errMsg = "getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.";
                break;
            } else {
                long hour = duration / (60 * 60 * 1000);
                duration %= (60 * 60 * 1000);
                long min = duration / (60 * 1000);
                duration %= (60 * 1000);
                long sec = duration / 1000;
                
                return String.format("%02d:%02d:%02d", hour, min, sec);
            }
        } while (false);

        Log.w(LOG_TAG, errMsg);
        return "";
    }
    
    public File getRecordFile () {
        return recordFile;
    }    
    public long getLastPosition () {
        return lastPosition;
    }
    public PvrTimeItemList getTimeItemStore() {
        return timeItemStore;
    }

    public int getMode () {
        return mode;
    }    
    public void initPlayer() {
        // Uses the application context, so the player does not hold on to a screen. Player
        // callbacks are attached later by start, not here.
        player = new LVVodPlayer(App.getInstance().getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        // Connects the error helper to internalErrorListener, which clears the frame flag before
        // passing errors on.
        playerOnErrorHelper.setCallback(internalErrorListener);
    }
    public boolean isMute() {
        if (player == null) {
            return false;
        } else {
            return player.isMute();
        }
    }    

    /**
     * True only when the player is not playing, the error helper is in its restart state and the
     * camera is online. The first failing check is logged.
     */
    public boolean checkPlayable() {
        String errMsg = null;
        do {
            if (isPlaying()) {
                errMsg = "isPlaying: " + isPlaying();
                break;
            }

            if (!playerOnErrorHelper.isOnRestartState()) {
                errMsg = "playerOnErrorHelper.isOnRestartState(): " + playerOnErrorHelper.isOnRestartState();
                break;
            }

            if (!cameraInfo.isDeviceOnline()) {
                errMsg = "cameraInfo.isOnline(): " + cameraInfo.isDeviceOnline();
                break;
            }

            return true;
        } while (false);

        Logger.debug(LOG_TAG, errMsg);
        return false;
    }

    public boolean hasTimeItems() {
        return timeItemHolder.hasItems();
    }


    /**
     * Each error path clears videoImageLoaded before forwarding, so no snapshot is taken of a
     * failed stream.
     */
    private PlayerCallback internalErrorListener = new PlayerCallback() {
        @Override
        public void onError(PlayerException error) {
        	setVideoImageLoaded(false);
        	if (externalErrorListener != null) {
				externalErrorListener.onError(error);
			}
        }

        @Override
        public void onTimedError(PlayerException error, long errorTimeInMs) {
        	setVideoImageLoaded(false);
        	if (externalErrorListener != null) {
        		externalErrorListener.onTimedError(error, errorTimeInMs);
			}
        }

        @Override
        public void onRecovered() {
            if (externalErrorListener != null) {
                externalErrorListener.onRecovered();
            }
        }
    };

    private ILVVodPlayerCompletionListener vodCompletionListener = new ILVVodPlayerCompletionListener() {
        @Override
        public void onCompletion() {
            Logger.debug(LOG_TAG, "onCompletion");
            // The snapshot is taken before the frame flag is cleared, because
            // updateLastSnapshotBitmap requires the flag.
            updateLastSnapshotBitmap();
            setVideoImageLoaded(false);
            timeItemHolder.onPlayEnded();
            if (PVRPlayerHelper.this.completionListener != null) {
                PVRPlayerHelper.this.completionListener.onCompletion();
            }
        }
    };    

    @Override
    public boolean seekTo(long position) {
        Logger.debug(LOG_TAG, "position: " + position +
                ", position timeText: " + timeFormatter.format(position));
        String errMsg = null;
        // Rejects a negative position, an unset window, or a position outside the inclusive
        // window.
        if (position < 0) {
            errMsg = "seekTo failed. invalid argument position: " + position;
        } else if (INVALID_VALUE == limitMinPlayTime || INVALID_VALUE == limitMaxPlayTime) {
            errMsg = "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " +
                    limitMaxPlayTime + ", position: " + position;
        } else if (position > limitMaxPlayTime) {
            errMsg = "seekTo failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but position: " + position;
        } else if (position < limitMinPlayTime) {
            errMsg = "seekTo failed. limitMinPlayTime: " + limitMinPlayTime + ", but position: " + position;
        } else {
            // When the player is neither READY nor BUFFERING, the code skips the seek logic and
            // falls through to start(position).
            if (player.getPlayerState() != LVPlayerState.STATE_READY &&
                    player.getPlayerState() != LVPlayerState.STATE_BUFFERING) {

                Logger.info(LOG_TAG, "seekTo current playerState is " +
                        player.getPlayerState() +
                        ", we have to start player as invoke start(long)");
            } else {
                PvrTimeItem curTimeItem = timeItemHolder.getCurrentItem();
                    if (curTimeItem != null) {
                        // A position outside the current segment switches to the segment that
                        // holds it. With the window unchanged, this is a seek in the loaded
                        // stream; otherwise it is a reload. Unlike the in-segment path, this one
                        // does not update the restore time.
                        if (!curTimeItem.contains(position)) {
                            PvrTimeItem pvrTimeItem = PvrTimeItem.find(timeItemList, position);
                            if (pvrTimeItem != null) {
                                Log.w(LOG_TAG, "seekTo Invalid position: " + position +
                                        " which is not contain in item[" + curTimeItem.getStartTime() + ", " +
                                        curTimeItem.getEndTime() + "], " +
                                        "new pvrTimeItem[" + pvrTimeItem.getStartTime() + ", " + pvrTimeItem.getEndTime() + "]" + 
                                        ",  seekTo new Position and set currTimeItem to newPVRTimeItem");
                                timeItemHolder.setCurrentItem(pvrTimeItem);
                                if(limitationChanged) {
                                    start(position);
                                } else {
                                    currentPosition = position;
                                    startTimeInfo.setFixedTime(position);
                                    // The player seeks by offset from the window start. Example: a
                                    // start of 1,700,000,000,000 and a position of
                                    // 1,700,000,300,000 seek to 300,000.
                                    player.seekTo(position - limitMinPlayTime);
                                }
                                return true;                                
                            } else {
                                errMsg = "seekTo failed. Invalid position: " + position +
                                        " which is not contain in item[" + curTimeItem.getStartTime() + ", " +
                                        curTimeItem.getEndTime() + "]";
                                Log.w(LOG_TAG, errMsg);
                                return false;
                            }
                        }

                        Logger.info(LOG_TAG, "isLimitationChanged:" + limitationChanged);
                        // Window limits that moved since the last load cannot be reached by
                        // seeking, so the source is reloaded.
                        if(limitationChanged) {
                            start(position);
                        } else {
                            setRestorePlayPosition(position);
                            Logger.debug(LOG_TAG, "seekTo, " +
                                    "limitMinPlayTime: " + limitMinPlayTime +
                                    ", limitMaxPlayTime: " + limitMaxPlayTime + 
                                      " offset: " + (position - limitMinPlayTime));

                            currentPosition = position;
                            startTimeInfo.setFixedTime(position);
                            player.seekTo(position - limitMinPlayTime);
                            // -1 marks lastPosition as no longer being the start time of the
                            // current load.
                            setLastPosition(-1);
                        }
                        return true;
                    } else {
                        Log.w(LOG_TAG, "seekTo failed. position: " + position +
                                " which curTimeItem is null. try using start(timeMillSec)");
                    }
            }
            // Reached with no current segment or an inactive player, so start validates and loads
            // from scratch.
            return start(position);
        }

        Log.w(LOG_TAG, errMsg);
        return false;
    }

    @Override
    public boolean start(long timeMillSec) {
        Logger.debug(LOG_TAG, "timeMillSec: " + timeMillSec + ", timeText: " + timeFormatter.format(timeMillSec));
        String errMsg = null;
        do {
            if (timeMillSec < 0) {
                errMsg = "start failed. invalid argument timeMillSec: " + timeMillSec;
                break;
            }
            if (INVALID_VALUE == limitMinPlayTime || INVALID_VALUE == limitMaxPlayTime) {
                errMsg = "start failed. limitMinPlayTime: " + limitMinPlayTime + ", limitMaxPlayTime: " +
                        limitMaxPlayTime + ", timeMillSec: " + timeMillSec;
                break;
            }
            if (timeMillSec < limitMinPlayTime) {
                errMsg = "start failed. limitMinPlayTime: " + limitMinPlayTime + ", but timeMillSec: " + timeMillSec;
                break;
            }
            if (timeMillSec > limitMaxPlayTime) {
                errMsg = "start failed. limitMaxPlayTime: " + limitMaxPlayTime + ", but timeMillSec: " + timeMillSec;
                break;
            }

            // The time must fall in a known segment; an empty list fails here, as does a time in a
            // gap between segments.
            PvrTimeItem pvrTimeItem = PvrTimeItem.find(timeItemList, timeMillSec);
            if (null == pvrTimeItem) {
                errMsg = "start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList";
                break;
            } else if (!pvrTimeItem.contains(timeMillSec)) {
                errMsg = "start failed. Invalid position: " + timeMillSec +
                        " which is not contain in [" + pvrTimeItem.getStartTime() + ", " + pvrTimeItem.getEndTime() + "]";
                break;
            }

            // An active session is stopped first, which also ends any local recording, before the
            // new source is loaded.
            if (LVPlayerState.STATE_READY == player.getPlayerState() ||
                    LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
                player.stopRecordingContent();
                player.stop();
                timeItemHolder.onStopped();
                setVideoImageLoaded(false);
            }

            currentPosition = timeMillSec;
            setRestorePlayPosition(timeMillSec);
            // Listeners are attached again on every start, because stop and release detach them.
            player.setVodCompletionListener(vodCompletionListener);
            player.setPlayerListener(playerListener);

            setDataSource(cameraInfo.getDeviceIotId(), timeMillSec, "start()");
            //将新的PVRTimeItem置为当前
            timeItemHolder.setCurrentItem(pvrTimeItem);

            timeItemHolder.onStarted();
            // The offset target lets the READY callback compare the requested time with where the
            // player landed, and blocks state forwarding until then.
            startTimeInfo.setOffsetTime(timeMillSec);
            setLastPosition(timeMillSec);
            setVideoImageLoaded(false);
            limitationChanged=false;
            return true;
        } while (false);

        Log.w(LOG_TAG, errMsg);
        return false;
    }

    @Override
    public void stop() {
        Logger.debug(LOG_TAG, "stop");
        // Listeners are detached first, so this player's events no longer reach this helper until
        // start attaches them again.
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        // The frame is captured before stopping, since a capture needs READY and a rendered frame.
        updateLastSnapshotBitmap();
        player.stopRecordingContent();
        player.stop();
        timeItemHolder.onStopped();
        setLastPosition(-1);
        setVideoImageLoaded(false);
    }

    public boolean isCurTimeItemContinuous() {
        if (timeItemHolder.getCurrentItem() == null) {
            return false;
        } else {
            return timeItemHolder.isContinuous();
        }
    }

    public boolean isStreamRecording () {
        return streamRecording;
    }
    
    public boolean isPlayerCreated() {
        return player != null;
    }

    public boolean isVideoImageLoaded () {
        return videoImageLoaded;
    }

    public void pause () {
        Logger.debug(LOG_TAG, "pause");
        // Saves the playing time so restore can start from it. A -1 result keeps any earlier saved
        // time.
        long currentPosition = getCurrentPosition();
        if (-1 != currentPosition) {
            setRestorePlayPosition(currentPosition);
        }

        // Pausing also ends local recording; the recording flag stays set until stopRecord.
        player.stopRecordingContent();
        player.pause();
        timeItemHolder.onPaused();
    }

    /**
     * After this, player is null, and every method that does not check for null fails until
     * initPlayer runs again.
     */
    public void release () {
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.release();
        player = null;
    }
    
    /**
     * Chooses a saved restore time above 0 first. Next comes the current segment's start, clamped
     * to the window: with a window of 1000 to 5000, a segment start of 6000 gives 5000. After that
     * comes the first segment's start, raised to the window start, and finally -1. An unset window
     * yields -1 even when a segment exists.
     */
    public long getPlaybackStartPosition() {
        if (restorePlayPosition > 0) {
            return restorePlayPosition;
        }
        PvrTimeItem pvrTimeItem = timeItemHolder.getCurrentItem();
        if (pvrTimeItem != null) {
            return Math.max(limitMinPlayTime,
                    Math.min(limitMaxPlayTime,
                            pvrTimeItem.getStartTime()));
        } else if (timeItemList.size() > 0) {
            return Math.max(limitMinPlayTime, timeItemList.get(0).getStartTime());
        } else {
            return PVRPlayerHelper.INVALID_VALUE;
        }
    }

    /*
     * The screens call these members by other names.
     */
    private boolean paused = false;

    /**
     * Aliases below only delegate to the members above, so their rules and edge cases are the
     * same.
     */
    public void setTimeRulerView(PVRTimeRulerView pvrTimeRulerView) {
        setTimeRuler(pvrTimeRulerView);
    }

    public PvrTimeItemList<PvrTimeItem> getRecordCache() {
        return timeItemStore;
    }

    public PvrTimeItem getCurrentTimeItem() {
        return getCurrentItem();
    }

    public List<PvrTimeItem> getTimeItemList() {
        return getFileList();
    }

    public String toDateText(long timeMillis) {
        return formatDateTime(timeMillis);
    }

    public String toLocalDateText(long timeMillis) {
        return formatDateTimeWithSecondFormat(timeMillis);
    }

    public long dateTextToMillis(String dateText) {
        return parseDateTime(dateText);
    }

    public long localDateTextToMillis(String dateText) {
        return parseDateTimeWithSecondFormat(dateText);
    }

    public void setDateText(String dateText) {
        setSource(dateText);
    }

    public String getDateText() {
        return getPath();
    }

    public boolean isRecording() {
        return isStreamRecording();
    }

    public boolean isBuffering() {
        return isEditing();
    }

    public boolean isVideoImageLoadComplete() {
        return isVideoImageLoaded();
    }

    /**
     * Sets only the restore time; nothing plays until restore or start.
     */
    public void setPendingStartTime(long timeMillis) {
        setRestorePlayPosition(timeMillis);
    }

    /**
     * Replaces the camera and resets all playback state, not just the reference.
     */
    public void setCameraInfo(CameraInfo cameraInfo) {
        resetWithCameraInfo(cameraInfo);
    }

    /**
     * Set when the screen stopped the player while it played, so it resumes on return.
     */
    public void setPaused(boolean paused) {
        // Only stored here; setting it neither pauses nor resumes the player.
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * False when no segment is current, so a caller cannot tell that case from a time outside the
     * segment.
     */
    public boolean isInCurrentItem(long timeMillis) {
        PvrTimeItem item = getCurrentItem();
        return null != item && item.contains(timeMillis);
    }

    public int getBitrate() {
        return getBitRate();
    }

    public long refreshRecordingDuration() {
        return getStreamRecordingDuration();
    }

    public String getRecordingInfo() {
        return getStreamRecordingDurationText();
    }

    /**
     * Wraps the query result in a Result and returns only after queryTimeItems has returned.
     */
    public Result<List<PvrTimeItem>> queryTimeItemListSync(String dateText, int videoType) {
        Result<List<PvrTimeItem>> result = new Result<>();
        result.copyFrom(queryTimeItems(dateText, videoType));
        return result;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        setRenderedFirstFrameListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        setPreparedListener(listener);
    }

    public void setPlayerCallback(PlayerCallback callback) {
        setExternalErrorListener(callback);
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        setPlayerStateListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        setCompletionListener(listener);
    }

    /**
     * Despite its name, it returns the full checkPlayable result, including the online and
     * restart-state checks.
     */
    public boolean needRestart() {
        return checkPlayable();
    }

    public void init() {
        initPlayer();
    }

    public void destroy() {
        // Calls the empty onDestroy, so it frees nothing; release is needed to free the player.
        onDestroy();
    }

    public boolean startRecord4(Context context) {
        return startRecord(context);
    }

    public void restore3() {
        restore();
    }

    /**
     * The saved mute setting of playback.
     */
    public void applyPlaySetting(boolean mute) {
        setMute(mute);
    }

    private static final String LOG_TAG = "AliPVRPlayerHelper";

	/**
	 * Sentinel for an unset window bound, no saved restore time, or an unavailable position.
	 */
	public static final long INVALID_VALUE = -1;
}
