/*
 * Plays one camera's cloud-stored recordings through an LVVodPlayer. queryVideos pages through the
 * device's record files around a given day and returns the segments that touch that day, with
 * duplicates removed and sorted. The startPlayback overloads point the player at one segment's
 * file name, optionally with an offset into it, and start it. The player must be built with
 * createPlayer before the calls that use it without a null check, and release nulls it again. SDK
 * callbacks come in through playerListener and vodCompletionListener and are passed on to the
 * listeners the caller set, with errors going to PlayerErrorHandler.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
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
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.RecordFileInfo;
import com.zennetra.picamera.bean.aliprotocol.RecordFileList;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.cloudvideo.CloudVideo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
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

/**
 * Keeps playback position, requested seek, speed, range bounds and phone-recording state between
 * calls, while the SDK player holds the actual media state.
 */
public class AliHlsPlayerHelper implements PlaybackController {
    private static final String TAG = "AliHLSPlayerHelper";
    /**
     * Null until createPlayer and again after release; setMute, isMuted, isPlaying, reset and
     * getCurrentPosition check for null, while most other methods dereference it directly.
     */
    private LVVodPlayer player = null;

    private CameraInfo cameraInfo = null;
    private int mode = 0;

    // 是否处于已开始播放的状态
    public boolean isStarted = false;
    /**
     * Cleared by both startPlayback overloads and by stop; otherwise only setRestarting changes
     * it.
     */
    private boolean isRestarting = false;
    /**
     * Epoch milliseconds where the current playback began, meaning the segment start or the
     * requested time; stop puts it back to -1.
     */
    private long startTimeMs = -1;
    /**
     * Measured on SystemClock.elapsedRealtime, so the recorded duration does not jump when the
     * wall clock is changed.
     */
    private long phoneRecordStartMs = 0;
    private String phoneRecordPath = null;
    private boolean isPhoneRecording = false;
    private boolean isWaiting = false;

    /**
     * -1 means unset; getResumePosition uses these two values as clamp bounds.
     */
    private long rangeStartMs = -1;
    private long rangeEndMs = -1;

    private String path = "";
    private long calendarTimeMs = -1;

    /**
     * -1 means no seek is waiting; startPlayback(long, item) and seekTo set it, and the range
     * setters drop it when it falls outside the new bound.
     */
    private long pendingSeekMs = -1;
    private CloudVideoCache playbackState = new CloudVideoCache();

    /**
     * Holds the last position read from the player while it was ready, or the last seekTo target.
     */
    private long currentPosition = 0L, lastPosition = 0L;
    private List<CloudVideo> cloudVideoList = new ArrayList<>();
    private CloudVideo currentVideo = null;

    /**
     * Supplies reusable Date objects to formatDay and formatSecond, which obtain and recycle them
     * while holding their formatter lock.
     */
    private DatePool datePool = new DatePool(3);
    /**
     * Shared by parseDay, formatDay, applyCameraTimeZone and setTimeZone, and locked on itself
     * every time, since a SimpleDateFormat must not be used by two threads at once.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat(DATE_FORMAT_DAY);
    private SimpleTimeZone timeZone = null;
    /**
     * Built with the same yyyyMMdd pattern as dayFormat, but it keeps the default time zone,
     * because only dayFormat receives the camera zone.
     */
    private SimpleDateFormat secondFormat = new SimpleDateFormat(DATE_FORMAT_DAY);
    private PlayerErrorHandler playerErrorHelper = new PlayerErrorHandler(TAG);
    /**
     * Changed only when setPlaybackSpeed succeeds; stop puts it back to 1.0.
     */
    private float playbackSpeed = 1.0f;

    public static final String DATE_FORMAT_MONTH = "yyyyMM";
    public static final String DATE_FORMAT_DAY = "yyyyMMdd";

    /**
     * Requires cameraInfo with Ali device info, because the time-zone setup reads its IoT id. The
     * player is not created here.
     */
    public AliHlsPlayerHelper(Context context, CameraInfo cameraInfo) {
        appContext = context;
        this.cameraInfo = cameraInfo;
        applyCameraTimeZone(cameraInfo);
    }

    @Deprecated
    private void clearVideoList() {
        cloudVideoList.clear();
    }

    @Deprecated
    private void replaceVideoList(List<CloudVideo> cloudVideos) {
        cloudVideoList.clear();
        if (null != cloudVideos) {
            cloudVideoList.addAll(cloudVideos);
        }
    }

    @Deprecated
    private long getRangeStart() {
        return rangeStartMs;
    }

    @Deprecated
    private long getRangeEnd() {
        return rangeEndMs;
    }

    /**
     * A waiting seek earlier than the new start is dropped. With no seek waiting, -1 is simply
     * written again.
     */
    @Deprecated
    private void setRangeStart(long time) {
        rangeStartMs = time;
        if (getPendingSeek() < time) {
            setPendingSeek(-1);
        }
    }

    @Deprecated
    private void setRangeEnd(long time) {
        // Caps the end at two hours past now: for example, now plus five hours becomes now plus
        // 7,200,000 ms. The waiting seek is still compared against the uncapped time.
        rangeEndMs = Math.min(time, System.currentTimeMillis() + 2 * 60 * 60 * 1000);
        if (getPendingSeek() > time) {
            setPendingSeek(-1);
        }
    }

    @Override
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Returns every page's status fields copied into ret, so the success flag and code that remain
     * come from the last page requested, the one that ended the loop.
     */
    public ApiResponse<List<CloudVideo>> queryVideos(String dateTimeText, int startTimeHour) {
        Logger.d(TAG, "dateTimeText: " + dateTimeText);
        ApiResponse<List<CloudVideo>> ret = new ApiResponse();
        // parseDay gives midnight in the dayFormat zone, or 0 if the text does not parse. With
        // midnight T, the query runs from T - 43,200,000 to T + 86,400,000 ms.
        long queryStartTime = parseDay(dateTimeText);
        // queryEndTime = queryStartTime + 1day
        long queryEndTime = queryStartTime + 24 * 3600 * 1000;

        // 查询从前一天12:00:00开始，到当天结束
        long startTime = queryStartTime - 12 * 3600 * 1000;
        long endTime = queryEndTime;

        DeviceInfo2 deviceInfo = cameraInfo.getAliDeviceInfo();
        IotDevice iotDevice = IotDeviceFactory.createDevice(deviceInfo.getProductKey(), deviceInfo.getIotId());

        List<CloudVideo> cloudVideoList = new ArrayList<>();
        int validCount = 0;
        int pageNum = 0;
        // Asks for pages of 50 until a page yields no files. A failed request with null data also
        // counts as empty and ends the loop.
        do {
            Logger.d(TAG, "dateText: " + dateTimeText + ", pageStart: " + pageNum + ", pageSize: 50");
            ApiResponse<RecordFileList> oriRet = iotDevice.queryRecordFiles(startTime, endTime, startTimeHour, pageNum, 50);
            ret.setSuccess(oriRet.isSuccess());
            ret.setCode(oriRet.getCode());
            ret.setMessage(oriRet.getMessage());
            ret.setLocalizedMsg(oriRet.getLocalizedMsg());
            RecordFileList recordFileList = null;
            validCount = 0;
            // Assigns recordFileList inside the condition so the list is only read when both the
            // data and its file list are non-null.
            if (oriRet.getData() != null && (recordFileList = oriRet.getData()).getRecordFiles() != null) {
                for (RecordFileInfo recordFileInfo : recordFileList.getRecordFiles()) {
                    cloudVideoList.add(new CloudVideo(recordFileInfo));
                    validCount++;
                }
            }
            pageNum++;
        } while (validCount > 0);

        // 和该天有交集的
        List<CloudVideo> intersectionList = new ArrayList<>();
        for (CloudVideo cloudVideo : cloudVideoList) {
            // Keeps a segment if its start lies in [T, T+1 day) or its end lies in (T, T+1 day].
            // For example, a segment starting 600,000 ms before T and ending 300,000 ms after T is
            // kept by the end test. A segment that starts before the day and ends after it matches
            // neither test.
            if ((cloudVideo.getStartTime() >= queryStartTime && cloudVideo.getStartTime() < queryEndTime) ||         // 开始时间在时间范围内
                    (cloudVideo.getEndTime() > queryStartTime && cloudVideo.getEndTime() <= queryEndTime)       // 结束时间在时间范围内
            ) {
                boolean isFound = false;
                // Treats two segments as duplicates only when both the start and the end match
                // exactly; the first one seen is kept.
                for (CloudVideo exsitsCloudVideo : intersectionList) {
                    if (cloudVideo.getStartTime() == exsitsCloudVideo.getStartTime() &&
                            cloudVideo.getEndTime() == exsitsCloudVideo.getEndTime())
                    {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    intersectionList.add(cloudVideo);
                }
            }
        }
        // Orders the result with PvrTimeItem.COMPARATOR; the intersection list, not the field
        // cloudVideoList, is what gets returned.
        Collections.sort(intersectionList, PvrTimeItem.COMPARATOR);
        ret.setData(intersectionList);
        return ret;
    }

    public void onIdle() {

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTextureView(TextureView surfaceView) {
        // Needs createPlayer to have run first, since player is dereferenced without a check.
        player.setTextureView(surfaceView);
    }

    private Context appContext = null;

    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public void setTimeRuler(@NonNull PVRTimeRulerView timeRulerView) {

    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setPlayerStateListener(OnPlayerStateChangedListener playerStateStatusListener) {
        this.stateChangedListener = playerStateStatusListener;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setFirstFrameListener(OnRenderedFirstFrameListener firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    public void setVideoSizeListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.videoSizeListener = onVideoSizeChangedListener;
    }

    /**
     * 设置云台一放的时区
     */
    protected void applyCameraTimeZone(CameraInfo cameraInfo) {
        // Uses the phone's raw offset, and a SimpleTimeZone built from only an offset has no
        // daylight-saving rules, so the camera zone never shifts during the year.
        int offset = TimeZone.getDefault().getRawOffset(); // Default offset of phone

        timeZone = new SimpleTimeZone(offset, cameraInfo.getAliDeviceInfo().getIotId());
        // Changes the zone under the same lock parseDay and formatDay use, so a parse never runs
        // while the zone is half set.
        synchronized (dayFormat) {
            dayFormat.setTimeZone(timeZone);
        }
    }

    public void handleCameraEvent(PlayerCallback playerCallback) {
        playerErrorHelper.setListener(playerCallback);
    }

    @Override
    public void setSource(String path) {
        Logger.d(TAG, "calendarTime: " + path);
        // Calling again with the same path does nothing, so calendarTimeMs is not parsed again.
        if (TextUtils.equals(this.path, path)) {
            return;
        }

        if (-1 != getPendingSeek() && TextUtils.equals(this.path, path)) {
            setPendingSeek(-1);
        }

        this.path = path;
        // Midnight of the given day in the dayFormat zone, or 0 if the path does not parse as
        // yyyyMMdd.
        calendarTimeMs = parseDay(this.path);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getDuration() {
        // Returns the parsed day start held in calendarTimeMs, not a media length; getDuration2
        // asks the player for the length.
        return calendarTimeMs;
    }

    /**
     * 设置云台一放的时区
     */
    public void setTimeZone(SimpleTimeZone timeZone) {
        // Updates the formatter and the field together under the formatter lock, so formatting and
        // getTimeZone agree.
        synchronized (dayFormat) {
            dayFormat.setTimeZone(timeZone);
            this.timeZone = timeZone;
        }
    }

    public void setMute(boolean isMuted) {
        if (null == player) {
            Log.w(TAG, "setMute player is null");
            return;
        }

        player.mute(isMuted);
    }

    public boolean setPlaybackSpeed(float speed) {
        // Clamps to [0.0625, 16]: a request of 20 becomes 16 and 0 becomes 0.0625. The speed is
        // applied and stored only when the player is READY; otherwise this returns false and keeps
        // the previous speed.
        float realSpeed = Math.max(0.0625f, Math.min(16, speed));
        Logger.d(TAG, "setSpeed. speed: " + speed + ", realSpeed: " + realSpeed + ", player state: " + player.getPlayerState());

        if (player.getPlayerState() == LVPlayerState.STATE_READY) {
            playbackSpeed = realSpeed;
            player.setPlaybackSpeed(playbackSpeed);
            return true;
        }

        return false;
    }

    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener firstFrameListener = null;
    /**
     * SDK根据LVPlayerState回调播放状态
     */
    private OnPlayerStateChangedListener stateChangedListener = null;

    /**
     * 1.错误信息
     * 2.状态变更
     * 3.第一帧
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onError(LVPlayerError error) {
            if (playerErrorHelper != null) {
                playerErrorHelper.onError(new PlayerException(error));
            }
        }

        @Override
        public void onPlayerStateChange(LVPlayerState state) {
            Logger.d(TAG, " state: " + state.getValue());
            // Drops state changes that arrive after release has nulled the player.
            if (null == player) {
                return;
            }

            if (stateChangedListener != null) {
                // Passes on the state's integer value, not the enum itself.
                stateChangedListener.onPlayerStateChange(state.getValue());
            }

        }

        @Override
        public void onRenderedFirstFrame(int trackIndex) {
            if (firstFrameListener != null) {
                firstFrameListener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onSeiInfoUpdate(byte[] seiData, int i, long l) {

        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(videoWidth, videoHeight);
            }
        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }
    };

    private OnCompletionListener completionListener = null;

    /**
     * 点播播放完成的回调
     */
    private ILVVodPlayerCompletionListener vodCompletionListener = new ILVVodPlayerCompletionListener() {
        @Override
        public void onCompletion() {
            Logger.d(TAG, "onCompletion");
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };
    private OnVideoSizeChangedListener videoSizeListener = null;

    /**
     * Stops a player that is ready or buffering, together with its content recording, before
     * switching files. It then resets the error handler and registers the listeners again, since
     * stop clears them. Playback starts at offset 0 of the item's file.
     */
    public boolean startPlayback(PvrTimeItem item) {
        if (null == item) {
            return false;
        }

        isStarted = true;
        currentRecord = item;
        if ((player.getPlayerState() == LVPlayerState.STATE_READY)
                || (player.getPlayerState() == LVPlayerState.STATE_BUFFERING)
        ) {
            player.stop();
            player.stopRecordingContent();
        }

        playerErrorHelper.reset();
        player.setPlayerListener(playerListener);
        player.setVodCompletionListener(vodCompletionListener);

        long startTimeInS = (item.getStartTime() + 999) / 1000;
        long endTimeInS = item.getEndTime() / 1000;

        player.setDataSourceByCloudRecordFileName(
                cameraInfo.getAliDeviceInfo().getIotId(),
                item.getFileName(),
                0);

        player.start();
        // Records the item's own start as the playback start, because playback begins at the top
        // of the file.
        setStartTime(item.getStartTime());
        setRestarting(false);
        return true;
    }

    @Override
    public boolean start(long timeMillSec) {
        return startPlayback(timeMillSec, null);
    }

    // 准备播放哪一段
    private PvrTimeItem currentRecord;

    public boolean startPlayback(long timeMillSec, PvrTimeItem item) {
        Logger.d(TAG, "timeMillSec: " + timeMillSec);
        // isStarted and currentRecord are set before validation, so a rejected call still changes
        // them. A null item is rejected at the end, after the warning.
        isStarted = true;
        currentRecord = item;
        if (timeMillSec < 0) {
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + timeMillSec);
            return false;
        }

        if (null != item) {
            // The time must fall inside the item, as decided by its contains method; otherwise
            // nothing is stopped or started.
            if (!item.contains(timeMillSec)) {
                return false;
            }
            setPendingSeek(timeMillSec);
            if ((player.getPlayerState() == LVPlayerState.STATE_READY)
                    || (player.getPlayerState() == LVPlayerState.STATE_BUFFERING)
            ) {
                player.stop();
                player.stopRecordingContent();
            }

            playerErrorHelper.reset();
            player.setPlayerListener(playerListener);
            player.setVodCompletionListener(vodCompletionListener);

            // Rounds the start up to a whole second before working out the offset. For example,
            // item start 1,000,500 ms gives 1001 s, and a request at 1,005,000 ms gives
            // rightSeekMs = 1,005,000 - 1,001,000 = 4,000.
            int startTimeInS = (int) ((item.getStartTime() + 999) / 1000);
            int endTimeInS = (int) (item.getEndTime() / 1000);
            long rightSeekMs = timeMillSec - startTimeInS * 1000L;
            Logger.d(TAG, "timeMillSec: " + timeMillSec + ", beginTimeInS: " + startTimeInS + ", endTimeInS: " + endTimeInS
                    + ", encryptType: " + 0 + ", seekToPositionInMs: " + rightSeekMs + ", fileName: " + item.getFileName());

            // The third argument is the offset into the file in milliseconds, which the plain
            // startPlayback passes as 0.
            player.setDataSourceByCloudRecordFileName(
                    cameraInfo.getAliDeviceInfo().getIotId(),
                    item.getFileName(),
                    rightSeekMs);
            player.start();
            setStartTime(timeMillSec);
            setRestarting(false);
            return true;
        }

        Log.w(TAG, "start failed. Invalid position: " + timeMillSec + ", not contain in itemItemList");
        return false;
    }

    @Override
    public CloudVideo getCurrentItem() {
        return currentVideo;
    }

    public long getCurrentPosition() {
        // Reads the position only while READY; otherwise it returns -1 and leaves currentPosition
        // as it was.
        if (null != player && LVPlayerState.STATE_READY == player.getPlayerState()) {
            currentPosition = player.getCurrentPositionMs();
            Logger.d(TAG, "player.getCurrentPosition(): " + player.getCurrentPositionMs() + ", currentPosition: " + currentPosition);
            return currentPosition;
        }
        return -1;
    }

    @Override
    public List<CloudVideo> getFileList() {
        return cloudVideoList;
    }

    /**
     * Returns epoch milliseconds for midnight of a yyyyMMdd string in the dayFormat zone, or 0
     * after printing the ParseException.
     */
    public long parseDay(String day) {
        synchronized (dayFormat) {
            try {
                Date _day = dayFormat.parse(day);
                return _day.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public String formatDay(long time) {
        synchronized (dayFormat) {
            // The pooled Date is reused under the formatter lock and returned to the pool before
            // the method returns.
            Date _date = datePool.obtain();
            _date.setTime(time);
            String _day = dayFormat.format(_date);
            datePool.recycle(_date);
            return _day;
        }
    }

    public void setRestarting(boolean restarting) {
        isRestarting = restarting;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    /**
     * Returns the SDK bitRate divided by 8, for example 800,000 becomes 100,000. It returns -1
     * when the player is not READY, has no play info, or reports a negative rate.
     */
    public int getBitRate() {
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return -1;
        }

        LVPlayInfo currPlayInfo = player.getCurrentPlayInfo();
        if ((currPlayInfo != null) && (currPlayInfo.bitRate >= 0)) {
            return currPlayInfo.bitRate / 8;
        }

        return -1;
    }

    public long parseSecond(String day) {
        synchronized (secondFormat) {
            try {
                Date _day = secondFormat.parse(day);
                return _day.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public String formatSecond(long time) {
        synchronized (secondFormat) {
            Date _date = datePool.obtain();
            _date.setTime(time);
            String _day = secondFormat.format(_date);
            datePool.recycle(_date);
            return _day;
        }
    }

    /**
     * Media length from the player itself, unlike getDuration.
     */
    public long getDuration2() {
        return player.getDurationMs();
    }

    public long setPendingSeek(long pendingSeekMs) {
        this.pendingSeekMs = pendingSeekMs;
        return this.pendingSeekMs;
    }

    public SimpleTimeZone getTimeZone() {
        return timeZone;
    }

    public void setStartTime(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    /**
     * 手机录像已录制的时长，格式为 HH:mm:ss
     */
    public String getPhoneRecordTime() {
        if (!isPhoneRecording) {
            Log.w(TAG, "updatePhoneRecordTime isPhoneRecord: false. Please start phone record.");
            return "";
        }

        // Splits the elapsed time into whole hours, minutes and seconds. For example, 3,723,000 ms
        // becomes 1 h with 123,000 left, then 2 min with 3,000 left, then 3 s, giving "01:02:03".
        // Hours are not wrapped at 24.
        long recordTimeMs = SystemClock.elapsedRealtime() - phoneRecordStartMs;
        long hour = recordTimeMs / (60 * 60 * 1000);
        recordTimeMs = recordTimeMs % (60 * 60 * 1000);
        long minute = recordTimeMs / (60 * 1000);
        recordTimeMs = recordTimeMs % (60 * 1000);
        long second = recordTimeMs / 1000;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public long getPendingSeek() {
        return pendingSeekMs;
    }

    public float getPlaybackSpeed() {
        Logger.d(TAG, "current speed:" + playbackSpeed);
        return playbackSpeed;
    }

    public long getStartTime() {
        return startTimeMs;
    }

    @Override
    public boolean isPlaying() {
        if (null == player) {
            Log.w(TAG, "isPlaying player is null");
            return false;
        }

        return (player.getPlayerState() == LVPlayerState.STATE_READY);
    }

    public CloudVideoCache getPlaybackState() {
        return playbackState;
    }

    public int getMode() {
        return mode;
    }

    public void createPlayer() {
        player = new LVVodPlayer(appContext.getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
    }

    public boolean isMuted() {
        if (null == player) {
            return false;
        }

        return player.isMute();
    }

    /**
     * Returns true only when the player is not READY, the error handler has a retry pending, and
     * the camera reports itself online. Each other case only logs the reason.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            Log.i(TAG, "isOnRestartState, isPlaying: " + isPlaying());
        } else if (!playerErrorHelper.isRetryPending()) {
            Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + playerErrorHelper.isRetryPending());
        } else if (cameraInfo.isDeviceOnline()) {
            return true;
        } else {
            Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isDeviceOnline());
        }

        return false;
    }

    public boolean isPhoneRecording() {
        return isPhoneRecording;
    }

    public boolean isRestarting() {
        return isRestarting;
    }

    public void pause() {
        Logger.d(TAG, "pause");
        // Clears isStarted before pausing; resume sets it again.
        isStarted = false;
        player.pause();
    }

    public void release() {
        // Detaches both listeners before releasing, so no callback reaches this helper afterwards.
        // The player is then nulled, and createPlayer must run again before playback.
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.release();
        player = null;
    }

    public void reset() {
        if (null != player) {
            player.reset();
        }
    }

    @Override
    public boolean seekTo(long time) {
        Logger.d(TAG, "position: " + time);
        // Negative targets are rejected. Otherwise the target is stored as the waiting seek and as
        // currentPosition at once, before the player reports back.
        if (time < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + time);
            return false;
        }

        setPendingSeek(time);
        player.seekTo(time);
        currentPosition = time;
        return true;
    }

    @Override
    public boolean skipTo(long timeMs) {
        return false;
    }

    @Override
    public void stop() {
        Logger.d(TAG, "stop");
        isStarted = false;
        // Clearing the listeners means a later playback must register them again; both
        // startPlayback overloads do this.
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.stopRecordingContent();
        player.stop();
        // Speed, start time and the restart flag all go back to their initial values, so the next
        // playback starts at 1.0x.
        playbackSpeed = 1.0f;
        setStartTime(-1);
        setRestarting(false);
    }

    public long getResumePosition() {
        // Priority order: a waiting seek above 0, then the current video's start clamped into the
        // range, then the first listed video's start raised to at least rangeStartMs, else -1. For
        // example, range 1000..5000 with the current video starting at 7000 gives max(1000,
        // min(5000, 7000)) = 5000. A waiting seek of 0 counts as none.
        if (pendingSeekMs > 0) {
            return pendingSeekMs;
        }
        if (null != currentVideo) {
            return Math.max(rangeStartMs, Math.min(rangeEndMs, currentVideo.getStartTime()));
        }
        if (cloudVideoList.size() > 0) {
            return Math.max(rangeStartMs, cloudVideoList.get(0).getStartTime());
        }
        return -1;
    }

    /**
     * 重新设置当前云录像的数据源并开始播放
     */
    public void restart() {
        // Needs currentRecord from an earlier startPlayback with a non-null item, and uses the
        // overload without an offset, so the file plays again from where the SDK's default starts.
        player.setDataSourceByCloudRecordFileName(cameraInfo.getAliDeviceInfo().getIotId(), currentRecord.getFileName());
        player.start();
    }

    public Bitmap takeSnapshot() {
        return player.snapShot();
    }

    public void resume() {
        // Marks playback as started again and restarts the player without changing the source.
        isStarted = true;
        player.start();
    }

    public void stopPhoneRecord() {
        if (isPhoneRecording) {
            player.stopRecordingContent();
            isPhoneRecording = false;

            // Measures the duration on the elapsedRealtime clock and puts it into the new file
            // name. For example, "/x/clip.mp4" recorded for 5000 ms is moved to
            // "/x/clip_5000.mp4".
            long recordTimeMs = SystemClock.elapsedRealtime() - phoneRecordStartMs;
            phoneRecordStartMs = 0;

            File sourceFile = new File(phoneRecordPath);
            // The path must contain a dot; otherwise lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            phoneRecordPath = phoneRecordPath.substring(0, phoneRecordPath.lastIndexOf("."));
            String destinationFileName = phoneRecordPath + "_" + recordTimeMs + ".mp4";

            Logger.d(TAG, "stopPhoneRecord: " + phoneRecordPath);
            // If the move fails, the exception is only printed and the recording stays under its
            // old name, but the path is still cleared below.
            try {
                FileUtils.moveFile(sourceFile, new File(destinationFileName));
            } catch (IOException e) {
                e.printStackTrace();
            }

            phoneRecordPath = "";
            phoneRecordStartMs = 0;
        }
    }
}
