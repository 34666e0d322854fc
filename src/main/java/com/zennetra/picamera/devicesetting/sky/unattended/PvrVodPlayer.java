/*
 * Plays a camera's stored recordings by time range through an LVVodPlayer, and queries the device
 * for one day's record list. initPlayer must run before the playback methods, since most of them
 * call the player without a null check; then a TextureView and listeners are set, and start or
 * playItem begins playback, with stop, pause, resume, restartPlayback and release after it. Player
 * events pass through two inner listeners to the optional listeners given to the setters, and
 * errors go to a PlayerErrorHandler. The playback window (startOffset, endOffset) and the
 * requested and current positions are the shared state that getCurrentPosition, getPlayPosition
 * and restartPlayback read. Day texts are parsed as yyyyMMdd in a zone built from the phone's raw
 * offset.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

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
import com.zennetra.picamera.App;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.camera.PlayerErrorHandler;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.PvrTimeItemList;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.TimeTextFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class PvrVodPlayer implements PlaybackController {
    private static final String TAG = "b";
    private LVVodPlayer player = null;
    private CameraInfo cameraInfo = null;
    private int speedLevel = 0;
    /**
     * Set true by start, playItem and resume, and false by stop and pause.
     */
    public boolean started = false;
    private boolean muted = false;
    /**
     * Start time of the latest playback, or -1 after stop.
     */
    private long lastPlayTime = -1;
    //录像的起始时间
    private long phoneRecordStartTime = 0;
    private String dateText = null;
    //是否正在录像
    private boolean phoneRecording = false;

    private boolean seekPending = false;
    /**
     * Absolute window of the current source in epoch ms: start sets a 24-hour window, playItem
     * uses the item's bounds.
     */
    private long startOffset = -1;
    private long endOffset = -1;
    /**
     * Day text last given to setSource; calendarStartTime is its parsed start in ms, and
     * getDuration returns that value.
     */
    private String calendarTime = "";
    private long calendarStartTime = -1;
    /**
     * Last position asked for by start or seekTo, or -1 when none; getPlayPosition prefers it when
     * positive.
     */
    private long requestedPosition = -1;
    private PvrTimeItemList<PvrTimeItem> timeItemPool = new PvrTimeItemList<>("PVRTimeItem");
    private PvrTimeItem currentItem = null;
    /**
     * Reusable Date objects for formatDate and formatCompactDate, obtained and recycled inside
     * each format's lock.
     */
    private DatePool datePool = new DatePool(3);
    /**
     * Gets the zone from initTimeZone; dateFormatAlt keeps the default zone. Each format is
     * guarded by synchronizing on the format object itself.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleTimeZone timeZone = null;
    private SimpleDateFormat dateFormatAlt = new SimpleDateFormat("yyyyMMdd");
    /**
     * Receives player errors wrapped in PlayerException; setCameraListener sets its callback, and
     * checkPlaybackState reads its retry flag.
     */
    private PlayerErrorHandler errorHelper = new PlayerErrorHandler("AliPVRPlayerHelper");
    /**
     * Absolute playback position in epoch ms; restartPlayback derives its seek offset from it.
     */
    private long currentPosition = 0;
    private TimeTextFormatter timeFormatter = new TimeTextFormatter();
    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener firstFrameListener = null;
    /**
     * Installed on the player by start and playItem and removed by stop and release; it forwards
     * each event to the matching optional listener when one is set.
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener() {
        @Override
        public void onError(LVPlayerError error) {
            if (errorHelper != null) {
                errorHelper.onError(new PlayerException(error));
            }
        }

        @Override
        public void onPlayerStateChange(LVPlayerState state) {
            Logger.log(TAG, " state: " + state.getValue());
            // Once release has cleared the player, state changes are logged but no longer
            // forwarded.
            if (player == null) {
                return;
            }
            if (stateListener != null) {
                stateListener.onPlayerStateChange(state.getValue());
            }
        }

        @Override
        public void onRenderedFirstFrame(int i) {
            if (firstFrameListener != null) {
                firstFrameListener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onSeiInfoUpdate(byte[] bytes, int i, long l) {
        }

        @Override
        public void onVideoJitterBufferEmpty() {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (sizeChangedListener != null) {
                sizeChangedListener.onVideoSizeChanged(width, height);
            }
        }
    };
    private OnPlayerStateChangedListener stateListener = null;
    private OnCompletionListener completionListener = null;
    /**
     * Forwards end of playback to completionListener when one is set.
     */
    private ILVVodPlayerCompletionListener vodCompletionListener = new ILVVodPlayerCompletionListener() {
        @Override
        public void onCompletion() {
            Logger.log(TAG, "onCompletion1111 ");
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };
    private OnVideoSizeChangedListener sizeChangedListener = null;
    /**
     * List returned by getFileList; replaceItems and clearItems change it in place, so holders of
     * the returned list see the changes.
     */
    private final List<PvrTimeItem> items;


    public PvrVodPlayer(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        items = DatePool.createList();
        // Requires cameraInfo to have Ali device info, as the zone ID is its iot id.
        initTimeZone(cameraInfo);
    }

    @Override
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * 设置录像回放的视频列表。
     */
    @Deprecated
    private void replaceItems(List<PvrTimeItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    /**
     * 设置视频结束时间（以毫秒为单位）
     */
    @Deprecated
    private void setEndOffset(long offset) {
        // The end is capped at now plus 7,200,000 ms (two hours), and a requested position past
        // the given offset is reset to -1.
        this.endOffset = Math.min(offset, System.currentTimeMillis() + (60 * 60 * 1000 * 2));
        if (getRequestedPosition() > offset) {
            setRequestedPosition(-1);
        }
    }

    /**
     * 设置视频开始时间（以毫秒为单位）
     */
    @Deprecated
    private void setStartOffset(long offset) {
        this.startOffset = offset;
        // A requested position before the new start is reset to -1.
        if (getRequestedPosition() < offset) {
            setRequestedPosition(-1);
        }
    }

    @Override
    public List<PvrTimeItem> getFileList() {
        return items;
    }

    /**
     * <p>Description: 获取视频结束时间（以毫秒为单位）</p>
     *
     * @return 以毫秒为单位的视频结束时间
     */
    @Deprecated
    private long getEndOffset() {
        return this.endOffset;
    }

    /**
     * <p>Description: 获取视频开始时间（以毫秒为单位）</p>
     *
     * @return 以毫秒为单位的视频开始时间
     */
    @Deprecated
    private long getStartOffset() {
        return this.startOffset;
    }

    @Override
    public long getDuration() {
        return calendarStartTime;
    }

    @Override
    public String getPath() {
        return calendarTime;
    }

    /**
     * 获取当前视频文件
     *
     * @return 当前的录像文件
     */
    @Override
    public PvrTimeItem getCurrentItem() {
        return currentItem;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    /**
     * 设置视频播放速度
     */
    public int setSpeed(float speed) {
        Logger.log(TAG, "setSpeed: " + speed);
        // No speed is applied; after logging the result is always -1.
        return -1;
    }

    /**
     * 清除录像列表集合
     */
    @Deprecated
    public void clearItems() {
        items.clear();
    }

    public RecordList queryRecordData(String date, int channelId) {
        ApiResponse<RecordList> outResponse = new ApiResponse<RecordList>();
        // Parses the day to its start and asks for a window of 86,400,000 ms (one day); a text
        // that fails to parse gives 0, so the window is the first day of the epoch.
        long beginTime = parseDateMillis(date);
        long endTime = beginTime + (60 * 60 * 24 * 1000);
        Logger.log(TAG, "dateTimeText: " + date + ", beginTime: " + beginTime + ", endTime: " + endTime);
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        IotDevice iotDevice = IotDeviceFactory.createDevice(
                aliDeviceInfo.getProductKey(),
                aliDeviceInfo.getIotId()
        );
        if (iotDevice == null) {
            // Without a device for this product key and iot id the result is null, not an empty
            // list.
            return null;
        }
        ApiResponse<RecordList> response = iotDevice.queryRecords(beginTime, endTime, channelId);
        outResponse.setSuccess(response.isSuccess());
        outResponse.setCode(response.getCode());
        outResponse.setMessage(response.getMessage());
        outResponse.setLocalizedMsg(response.getLocalizedMsg());
        return response.getData();
    }

    /**
     * 设置播放速度
     */
    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public void setTextureView(TextureView textureView) {
        // Needs initPlayer first.
        player.setTextureView(textureView);
    }

    public void setCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setStateListener(OnPlayerStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setFirstFrameListener(OnRenderedFirstFrameListener firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    public void setSizeChangedListener(OnVideoSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public void setCameraListener(PlayerCallback callback) {
        this.errorHelper.setListener(callback);
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    @Override
    public void setTimeRuler(@NonNull PVRTimeRulerView timeRuler) {
    }

    @Override
    public void setSource(String calendarTime) {
        Logger.log(TAG, "calendarTime: " + calendarTime);
        // The same day text is a no-op; a new one drops any requested position and recomputes
        // calendarStartTime.
        if (TextUtils.equals(this.calendarTime, calendarTime)) {
            return;
        }
        if (-1 != getRequestedPosition()
                && !TextUtils.equals(this.calendarTime, calendarTime)) {
            setRequestedPosition(-1);
        }
        this.calendarTime = calendarTime;
        calendarStartTime = parseDateMillis(calendarTime);
    }

    protected void initTimeZone(CameraInfo cameraInfo) {
        final TimeZone tz = TimeZone.getDefault();
        // Only the raw offset is kept, so the zone has no daylight-saving rules.
        int mSavedOffset = tz.getRawOffset();
        timeZone = new SimpleTimeZone(mSavedOffset, cameraInfo.getAliDeviceInfo().getIotId());
        // Locks on dateFormat as parseDateMillis and formatDate do.
        synchronized (dateFormat) {
            dateFormat.setTimeZone(timeZone);
        }
    }

    public void initPlayer() {
        // Must run before start, playItem, seekTo, stop, pause and the other calls that use player
        // unchecked.
        player = new LVVodPlayer(App.getInstance().getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
    }

    public void setMute(boolean isMute) {
        if (player == null) {
            Log.w(TAG, "setMute player is null");
            return;
        }
        player.mute(isMute);
    }

    @Override
    public boolean seekTo(long offsetInMill) {
        Logger.log(TAG, "position: " + offsetInMill + ", position timeText: " + timeFormatter.format(offsetInMill));
        // Negative positions are rejected; any other value is stored as both requested and current
        // position and passed to the player as given.
        if (offsetInMill < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + offsetInMill);
            return false;
        }
        setRequestedPosition(offsetInMill);
        currentPosition = offsetInMill;
        player.seekTo(offsetInMill);
        return true;
    }

    @Override
    public boolean skipTo(long offset) {
        return false;
    }

    @Override
    public boolean start(long timeMillSec) {
        Logger.log(TAG, "timeMillSec: " + timeMillSec + ", timeText: " + timeFormatter.format(timeMillSec));
        started = true;
        currentPosition = timeMillSec;
        setRequestedPosition(timeMillSec);
        startOffset = timeMillSec;
        // A one-day window, 86,400,000 ms, from the start time.
        endOffset = timeMillSec + 1000 * 60 * 60 * 24;
        player.setPlayerListener(playerListener);
        player.setVodCompletionListener(vodCompletionListener);
        // Converted to int seconds, e.g. 1420070400000 ms gives 1420070400 and the end 1420156800.
        int beginTimeInS = (int) (timeMillSec / 1000);
        int endTimeInS = (int) ((timeMillSec + 1000 * 60 * 60 * 24) / 1000);
        Logger.log(TAG, "timeMillSec: " + timeMillSec + ", beginTimeInS: " + beginTimeInS
                + ", endTimeInS: " + endTimeInS + ", encryptType: " + 0 +
                ", seekToPositionInMs: " + 0 + ", state: " + player.getPlayerState());
        // A player that is ready or buffering is stopped before its source is replaced.
        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
            player.stop();
        }
        // The source starts at the beginning of the window (seek 0).
        player.setDataSourceByLocalRecordTime(cameraInfo.getAliDeviceInfo().getIotId(),
                beginTimeInS,
                endTimeInS,
                0, 99);
        player.start();
        setLastPlayTime(timeMillSec);
        // Only the local mute flag is reset; the player's own mute is not changed here.
        setMuted(false);
        seekPending = false;
        return true;
    }

    public boolean playItem(PvrTimeItem item) {
        // Like start but bounded by the item; a null item returns false and changes nothing.
        if (item == null) {
            return false;
        }
        started = true;
        currentPosition = item.getStartTime();
        startOffset = item.getStartTime();
        endOffset = item.getEndTime();
        player.setPlayerListener(playerListener);
        player.setVodCompletionListener(vodCompletionListener);
        int beginTimeInS = (int) (item.getStartTime() / 1000);
        int endTimeInS = (int) (item.getEndTime() / 1000);

        if (LVPlayerState.STATE_READY == player.getPlayerState() || LVPlayerState.STATE_BUFFERING == player.getPlayerState()) {
            player.stop();
        }
        Logger.log(TAG, "onCompletion beginTimeInS=" + beginTimeInS + " endTimeInS=" + endTimeInS);
        player.setDataSourceByLocalRecordTime(cameraInfo.getAliDeviceInfo().getIotId(), beginTimeInS, endTimeInS, 0, 99);
        player.start();
        setLastPlayTime(currentPosition);
        setMuted(false);
        // Setting currentItem is what lets getCurrentPosition report a position.
        currentItem = item;
        seekPending = false;
        return true;
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            Log.w(TAG, "isPlaying player is null");
            return false;
        }
        // Only READY counts as playing; buffering, paused or stopped give false.
        return LVPlayerState.STATE_READY == player.getPlayerState();
    }

    public PvrTimeItemList getTimeItemPool() {
        return timeItemPool;
    }

    @Override
    public void stop() {
        Logger.log(TAG, "stop");
        started = false;
        // Listeners are removed first, so no player event reaches this object's listeners until
        // start or playItem installs them again.
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.stopRecordingContent();
        player.stop();
        // lastPlayTime goes back to -1.
        setLastPlayTime(-1);
        setMuted(false);
    }

    public void clearState() {
    }

    public boolean isPaused() {
        if (player == null) return false;
        return false;
    }

    public void setTimeZoneOffset(int offset) {
        // Changes the raw offset of the zone made in initTimeZone, the zone given to dateFormat.
        this.timeZone.setRawOffset(offset);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public long getDurationMs() {
        return player.getDurationMs();
    }

    /**
     * 获取手机录像已进行的时长，格式为 HH:mm:ss
     */
    public String getPhoneRecordTimeText() {
        if (!phoneRecording) {
            Log.w(TAG, "updatePhoneRecordTime isPhoneRecord: false. Please start phone record.");
            return "";
        }
        // Uses the elapsedRealtime clock, e.g. 3,725,000 ms gives 1 h, remainder 125,000 gives 2
        // min and 5 s, so "01:02:05".
        long elapsed = SystemClock.elapsedRealtime() - phoneRecordStartTime;
        long hours = elapsed / 3600000L;
        long remainder = elapsed % 3600000L;
        long minutes = remainder / 60000L;
        long seconds = remainder % 60000L / 1000L;
        return String.format("%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
    }

    /**
     * Same one-day window as queryRecordData, but it copies the response status and turns each
     * RecordItem into a PvrTimeItem. Data stays unset when the response has no data or no records.
     */
    public ApiResponse<List<PvrTimeItem>> queryRecordList(String date, int channelId) {
        ApiResponse<List<PvrTimeItem>> outResponse = new ApiResponse<List<PvrTimeItem>>();

        long beginTime = parseDateMillis(date);
        long endTime = beginTime + (60 * 60 * 24 * 1000);
        Logger.log(TAG, "dateTimeText: " + date + ", beginTime: " + beginTime + ", endTime: " + endTime);
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        IotDevice iotDevice = IotDeviceFactory.createDevice(
                aliDeviceInfo.getProductKey(),
                aliDeviceInfo.getIotId()
        );
        ApiResponse<RecordList> response = iotDevice.queryRecords(beginTime, endTime, channelId);
        outResponse.setSuccess(response.isSuccess());
        outResponse.setCode(response.getCode());
        outResponse.setMessage(response.getMessage());
        outResponse.setLocalizedMsg(response.getLocalizedMsg());
        if (response.getData() != null) {
            RecordList data = response.getData();
            if (data.getRecords() != null) {
                List<PvrTimeItem> timeItems = new ArrayList<>();
                for (RecordList.RecordItem recordItem : data.getRecords()) {
                    timeItems.add(new PvrTimeItem(recordItem));
                }
                outResponse.setData(timeItems);
            }
        }
        return outResponse;
    }

    /**
     * Parses in the device zone; text that fails to parse is logged and gives 0 instead of
     * throwing.
     */
    public long parseDateMillis(String dateText) {
        synchronized (dateFormat) {
            try {
                final Date date = this.dateFormat.parse(dateText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String formatDate(long value) {
        synchronized (dateFormat) {
            // The pooled Date is recycled before returning, all inside the dateFormat lock.
            Date date = datePool.obtain();
            date.setTime(value);
            String result = dateFormat.format(date);
            datePool.recycle(date);
            return result;
        }
    }

    public void setMuted(boolean value) {
        muted = value;
    }

    public void setLastPlayTime(long value) {
        lastPlayTime = value;
    }

    public long setRequestedPosition(long value) {
        requestedPosition = value;
        return value;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getCurrentPosition() {
        // A position is reported only after playItem has set currentItem and while the player is
        // READY: start plus the player's offset, e.g. 1,000,000 + 30,000 gives 1,030,000, which is
        // also cached. Otherwise the result is -1.
        if (player != null && currentItem != null) {
            if (LVPlayerState.STATE_READY == player.getPlayerState()) {
                currentPosition = startOffset + player.getCurrentPositionMs();
                Logger.log(TAG, "player.getCurrentPosition(): " + player.getCurrentPositionMs() +
                        ", currentPosition: " + currentPosition);
                return currentPosition;
            }
        }
        return -1;
    }

    public long parseCompactDateMillis(String dateText) {
        // Same as parseDateMillis but with dateFormatAlt in the default zone; 0 on failure.
        synchronized (dateFormatAlt) {
            try {
                final Date date = dateFormatAlt.parse(dateText);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void pause() {
        started = false;
        player.pause();
    }

    public String formatCompactDate(long value) {
        synchronized (dateFormatAlt) {
            Date date = datePool.obtain();
            date.setTime(value);
            String result = dateFormatAlt.format(date);
            datePool.recycle(date);
            return result;
        }
    }

    public void release() {
        // Listeners are removed before release; after this the player is null, so initPlayer must
        // run again before most calls.
        player.setPlayerListener(null);
        player.setVodCompletionListener(null);
        player.release();
        player = null;
    }

    public int getBitRate() {
        // -1 unless the player is READY and reports a non-negative rate, e.g. 800,000 becomes
        // 100,000.
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return -1;
        }
        LVPlayInfo currPlayInfo = player.getCurrentPlayInfo();
        int bitRate = currPlayInfo == null ? -1 : currPlayInfo.bitRate;
        if (bitRate < 0) {
            return -1;
        } else {
            // 比特转字节
            return bitRate / 8;
        }
    }

    public boolean isPhoneRecording() {
        return phoneRecording;
    }

    public long getPlayPosition() {
        // The order is a positive requested position, then the current item's start clamped into
        // [startOffset, endOffset], then the first item's start but not below startOffset, else
        // -1. A requested position of 0 falls through.
        long position = requestedPosition;
        if (position > 0) {
            return position;
        }
        if (currentItem != null) {
            return Math.max(startOffset, Math.min(endOffset, currentItem.getStartTime()));
        }
        if (items.size()>0){
            return Math.max(startOffset, items.get(0).getStartTime());
        }
        return -1;
    }

    public long getRequestedPosition() {
        return this.requestedPosition;
    }

    public long getLastPlayTime() {
        return this.lastPlayTime;
    }

    public void restartPlayback() {
        // Rebuilds the source for the saved window; the start is truncated to whole seconds.
        int beginTimeInS = (int) (startOffset / 1000);
        int endTimeInS = (int) (endOffset / 1000);
        // Reset clears the old source before the new one is set.
        player.reset();

        // Offset into the source in ms, e.g. start 1,000,000 ms gives 1000 s, and current
        // 1,030,000 gives 30,000.
        long seekToPositionInMs = (currentPosition - beginTimeInS * 1000L);

        Logger.log(TAG, "seekToPositionInMs: " + seekToPositionInMs);
        player.setDataSourceByLocalRecordTime(cameraInfo.getAliDeviceInfo().getIotId(),
                beginTimeInS, endTimeInS, seekToPositionInMs, 99);
        player.start();
    }

    public void resume() {
        started = true;
        player.start();
    }

    public Bitmap snapshot() {
        return player.snapShot();
    }

    public boolean checkPlaybackState() {
        // Returns true only when the player is not playing, the error helper has a retry pending
        // and the camera is online.
        if (isPlaying()) {
            Logger.log(TAG, "isPlaying: " + isPlaying());
            return false;
        } else if (!errorHelper.isRetryPending()) {
            Logger.log(TAG, "playerOnErrorHelper.isOnRestartState(): " + errorHelper.isRetryPending());
            return false;
        } else if (!cameraInfo.isDeviceOnline()) {
            Logger.log(TAG, "cameraInfo.isOnline(): " + cameraInfo.isDeviceOnline());
            return false;
        }
        return true;
    }
}
