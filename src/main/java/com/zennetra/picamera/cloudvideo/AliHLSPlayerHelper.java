/*
 * Wraps an HLS player to play one camera's cloud-stored recordings through the IVodPlayer
 * interface. Callers construct it with a camera and call init() to create the player. A start()
 * call stops any running session, attaches the internal listeners, points the player at the item's
 * recording file with a seek offset and prepares it. The internal prepared listener then starts
 * playback. Each player event is logged and forwarded to a client listener set through the
 * setters, except errors, which go to an error helper that isOnRestartState consults. A restore
 * position, a limit window and a time item list are kept as shared state for resuming and range
 * checks. Most methods dereference the player without a null check, so init() must come first and
 * nothing should follow release().
 */
package com.zennetra.picamera.cloudvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.HlsPlayer;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordFileInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordFileList;
import com.zennetra.picamera.callback.IVodPlayer;
import com.zennetra.picamera.camera.AliPlayerOnErrorAction;
import com.zennetra.picamera.camera.AliPlayerOnErrorHelper;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ipc.IOTDeviceFactory;
import com.zennetra.picamera.pvr.PVRTimeItem;
import com.zennetra.picamera.utils.DatePools;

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

public class AliHLSPlayerHelper implements IVodPlayer {
    private static final String TAG = "AliHLSPlayerHelper";
    public static final String DATE_FORMAT_QUERY_MONTH_RECORD = "yyyyMM";
    public static final String DATE_FORMAT_QUERY_RECORD_TIME_LIST = "yyyyMMdd";
    /**
     * Created in init() and set to null in release(); only isPlaying(), isMute(), setMute(),
     * getCurrentPosition() and reset() check it for null.
     */
    private HlsPlayer player = null;
    private CameraInfo cameraInfo = null;
    /**
     * The item most recently passed to a start overload; restart() reopens its file, so a start
     * call must have happened first.
     */
    private PVRTimeItem currentTimeItem;

    private int writeExternalStoragePermissionCode = 0;
    /**
     * Set by start, pause and stop regardless of what the player actually does, unlike
     * isPlaying(), which asks the player for its state.
     */
    public boolean isPlaying = false;

    private boolean isVideoImageLoadComplete = false;
    /**
     * Time requested by the last start call; stop() resets it to -1, which means no pending start.
     */
    private long undoneStartPlayTime = -1;

    /**
     * Elapsed-realtime reading used as the base for the recording duration in getPhoneRecordTime
     * and stopRecord; reset to 0 when recording stops.
     */
    private long streamRecordStartTime = 0;
    private String streamRecordingFilePath = null;
    private boolean isStreamRecording = false;

    /**
     * Becomes true once updateLimitationTime widens the window, and from then on isUnderLimitation
     * returns false; nothing in this class sets it back.
     */
    private boolean isLimitationChanged = false;
    /**
     * -1 means the bound is unset, and updateLimitationTime treats an unset bound as a reason to
     * recompute the window.
     */
    private long limitMinPlayTime = -1;
    private long limitMaxPlayTime = -1;
    private String currentCalendarTime = "";
    private long currentCalendarTimeMillSec = -1;
    /**
     * Position to resume from; resolveRestartPosition only uses values above 0, so both -1 and 0
     * mean none.
     */
    private long restorePlayPosition = -1;
    private CloudVideoDataManager videoDataManager = new CloudVideoDataManager();
    private long currentPosition = 0;
    private long playerStartOffset = 0;
    /**
     * getTimeItemList hands out this live list itself; within this class only the deprecated
     * private helpers change it.
     */
    private List<CloudRecordFileTimeItem> timeItemList = new ArrayList<>();
    /**
     * Reported by getCurrentPVRTimeItem and preferred by resolveRestartPosition; it is separate
     * from currentTimeItem, which the start overloads set.
     */
    private CloudRecordFileTimeItem curTimeItem = null;

    /**
     * Holds reusable Date objects (pool size 3) that the format methods borrow and return around
     * each call inside their locks.
     */
    private DatePools datePools = new DatePools(3);
    /**
     * Day-precision formatter in the camera's time zone; SimpleDateFormat is not thread-safe, so
     * every use synchronizes on this instance.
     */
    private SimpleDateFormat ipcDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleTimeZone ipcTimeZone = null;
    /**
     * Its zone is never set, so it formats and parses in the phone's default time zone.
     */
    private SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyyMMdd");

    private AliPlayerOnErrorHelper playerOnErrorHelper = new AliPlayerOnErrorHelper(TAG);

    private float speed = 1.0f;
    private Context context = null;
    private OnPreparedListener clientPreparedListener = null;
    /**
     * Starts playback as soon as preparation finishes, so a start call is enough to begin playing;
     * the client listener hears onPrepared only after player.start() has run.
     */
    private OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            MLog.d(TAG, "onPrepared");
            player.start();
            MLog.d(TAG, "volume: " + player.getVolume());

            if (clientPreparedListener != null) {
                clientPreparedListener.onPrepared();
            }
        }
    };

    private OnRenderedFirstFrameListener clientRenderedFirstFrameListener = null;
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            MLog.d(TAG, "onRenderedFirstFrame");
            if (clientRenderedFirstFrameListener != null) {
                clientRenderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    /**
     * Errors are not forwarded to a client listener; the error helper receives them and keeps the
     * state that isOnRestartState reads.
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException e) {
            MLog.e(TAG, "onError code: " + e.getCode() + ", subCode: " + e.getSubCode());
            playerOnErrorHelper.onError(e);
        }
    };

    private OnPlayerStateChangedListener clientPlayerStateChangedListener = null;
    /**
     * Drops callbacks that arrive after release() has set the player to null.
     */
    private OnPlayerStateChangedListener onPlayerStateChangedListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            MLog.d(TAG, "state: " + state);
            if (player == null) {
                return;
            }
            if (clientPlayerStateChangedListener != null) {
                clientPlayerStateChangedListener.onPlayerStateChange(state);
            }
        }
    };

    private OnCompletionListener clientCompletionListener = null;
    private OnCompletionListener onCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            MLog.d(TAG, "onCompletion");
            if (clientCompletionListener != null) {
                clientCompletionListener.onCompletion();
            }
        }
    };

    private OnVideoSizeChangedListener clientVideoSizeChangedListener = null;
    private OnVideoSizeChangedListener onVideoSizeChangedListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (clientVideoSizeChangedListener != null) {
                clientVideoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }
    };

    /**
     * cameraInfo must carry device info, because initTimeZoneV2 reads its iot id right away.
     */
    public AliHLSPlayerHelper(Context context, CameraInfo cameraInfo) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        initTimeZoneV2(cameraInfo);
    }

    /**
     * Builds the camera's zone from the phone's raw offset, so daylight saving is ignored and the
     * camera is taken to share the phone's standard offset; the iot id serves only as the zone's
     * ID. For example, a phone at UTC+8 gives an offset of 28800000 ms.
     */
    protected void initTimeZoneV2(CameraInfo cameraInfo) {
        int rawOffset = TimeZone.getDefault().getRawOffset();
        String tzID = cameraInfo.getAliDeviceInfo().getIotId();
        ipcTimeZone = new SimpleTimeZone(rawOffset, tzID);
        synchronized (ipcDateFormat) {
            ipcDateFormat.setTimeZone(ipcTimeZone);
        }
    }

    public void init() {
        // Hands the player the application context rather than the one passed to the constructor.
        player = new HlsPlayer(context.getApplicationContext());
        player.setVideoScalingMode(1);
    }

    /**
     * Listeners are detached before release so that no callback reaches this helper afterwards; a
     * second call fails, because player is already null.
     */
    public void release() {
        player.setOnPreparedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnVideoSizeChangedListener(null);

        player.release();
        player = null;
    }

    public void setIPCTimeZone(SimpleTimeZone ipcTimeZone) {
        // The formatter and the field change under the same lock, so a parse or format in progress
        // never sees the zone switch halfway.
        synchronized (ipcDateFormat) {
            ipcDateFormat.setTimeZone(ipcTimeZone);
            this.ipcTimeZone = ipcTimeZone;
        }
    }

    public boolean startRecord(Context context) {
        return false;
    }

    public boolean setSpeed(float speed) {
        // Clamps to [1/16, 16]: 20 becomes 16 and 0.01 becomes 0.0625. The speed is applied and
        // remembered only while the player is started (state 3); otherwise nothing changes and
        // false is returned. stop() sets the remembered value back to 1.
        float realSpeed = Math.max(1.0f / 16.0f, Math.min(16.0f, speed));
        MLog.d(TAG, "setSpeed. speed: " + speed + ", realSpeed: " + realSpeed + ", player state: " + player.getPlayState());
        // 3: started
        if (player.getPlayState() == 3) {
            this.speed = realSpeed;
            player.setPlaybackSpeed(realSpeed);
            return true;
        } else {
            return false;
        }
    }

    public float getSpeed() {
        MLog.d(TAG, "current speed:" + speed);
        return speed;
    }

    public SimpleTimeZone getIPCTimeZone() {
        return ipcTimeZone;
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    public void clearTextureView() {
        player.clearTextureView();
    }


    public int getWriteExternalStoragePermissionCode() {
        return writeExternalStoragePermissionCode;
    }

    public void setWriteExternalStoragePermissionCode(int code) {
        writeExternalStoragePermissionCode = code;
    }

    public long getUndoneStartPlayTime() {
        return undoneStartPlayTime;
    }

    public void setUndoneStartPlayTime(long undoneStartPlayTime) {
        this.undoneStartPlayTime = undoneStartPlayTime;
    }

    public boolean isVideoImageLoadComplete() {
        return isVideoImageLoadComplete;
    }

    public void setVideoImageLoadComplete(boolean videoImageLoadComplete) {
        isVideoImageLoadComplete = videoImageLoadComplete;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public boolean isStreamRecording() {
        return isStreamRecording;
    }

    @Override
    public String getCurrentCalendarTime() {
        return currentCalendarTime;
    }

    @Override
    public long getCurrentCalendarTimeMillSec() {
        return currentCalendarTimeMillSec;
    }

    @Override
    public void setCurrentCalendarTime(String calendarTime) {
        MLog.d(TAG, "calendarTime: " + calendarTime);
        // Skips the parse when the text is unchanged; otherwise it stores the text together with
        // its midnight in the camera zone, and unparseable text stores 0 millis.
        if (TextUtils.equals(currentCalendarTime, calendarTime)) {
            return;
        }
        if (-1 != getRestorePlayPosition() && TextUtils.equals(currentCalendarTime, calendarTime)) {
            setRestorePlayPosition(-1);
        }
        this.currentCalendarTime = calendarTime;
        currentCalendarTimeMillSec = parse2IPCDateTimeMillSec(calendarTime);
    }

    /**
     * Parses yyyyMMdd text as midnight in the camera zone; unparseable text returns 0, the epoch,
     * instead of throwing.
     */
    public long parse2IPCDateTimeMillSec(String timeText) {
        synchronized (ipcDateFormat) {
            try {
                return ipcDateFormat.parse(timeText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Only the day survives, so any two times within the same camera-zone day format to the same
     * text.
     */
    public String format2IPCDateText(long timeMillSec) {
        synchronized (ipcDateFormat) {
            Date date = datePools.obtain();
            date.setTime(timeMillSec);
            String text = ipcDateFormat.format(date);
            datePools.recycle(date);
            return text;
        }
    }

    /**
     * Works like parse2IPCDateTimeMillSec, but midnight is taken in the phone's default zone, so
     * the two can differ by the zone gap.
     */
    public long parse2LocalDateTimeMillSec(String timeText) {
        synchronized (localDateFormat) {
            try {
                return localDateFormat.parse(timeText).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public String format2LocalDateText(long timeMillSec) {
        synchronized (localDateFormat) {
            Date date = datePools.obtain();
            date.setTime(timeMillSec);
            String text = localDateFormat.format(date);
            datePools.recycle(date);
            return text;
        }
    }

    /**
     * Fetches one camera-zone day of cloud recordings synchronously and returns them as time items
     * sorted by PVRTimeItem.compare. Because this does network paging in a loop, it must not run
     * on the main thread. The status fields of the response come from the last page requested.
     */
    public ApiResponse<List<CloudRecordFileTimeItem>> queryCloudTimeItemListSync(String startDateTimeText, int recordType) {
        MLog.d(TAG, "dateTimeText: " + startDateTimeText);
        ApiResponse<List<CloudRecordFileTimeItem>> timeItemListRespData = new ApiResponse<>();

        long dayStartTimeMillSec = parse2IPCDateTimeMillSec(startDateTimeText);
        // 86400000 ms is one day, so the window ends at the next midnight.
        long endTimeMillSec = dayStartTimeMillSec + 86400000;
        // query from 12 hours before the day start
        long startTimeMillSec = dayStartTimeMillSec - 12 * 60 * 60 * 1000L;

        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        BaseIOTDevice iotDevice = IOTDeviceFactory.createIOTDevice(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId());
        int pageStart = 0;
        int pageSize = 50;
        List<CloudRecordFileTimeItem> timeItemList = new ArrayList<>();
        // pageStart goes up by one per request, with 50 items asked for each time. The loop ends
        // only on a page that yields no items; a failed request with null data counts as empty,
        // and its status is what the response reports.
        do {
            MLog.d(TAG, "dateText: " + startDateTimeText + ", pageStart: " + pageStart + ", pageSize: " + pageSize);
            ApiResponse<CloudRecordFileList> cloudRecordFileListRespData = iotDevice.queryCloudRecordFileListSync(startTimeMillSec, endTimeMillSec, recordType, pageStart, pageSize);
            timeItemListRespData.setSuccess(cloudRecordFileListRespData.isSuccess());
            timeItemListRespData.setCode(cloudRecordFileListRespData.getCode());
            timeItemListRespData.setMessage(cloudRecordFileListRespData.getMessage());
            timeItemListRespData.setLocalizedMsg(cloudRecordFileListRespData.getLocalizedMsg());
            int count = 0;
            if (cloudRecordFileListRespData.getData() != null) {
                CloudRecordFileList recordFileList = cloudRecordFileListRespData.getData();
                if (recordFileList.getRecordList() != null) {
                    for (CloudRecordFileInfo fileInfo : recordFileList.getRecordList()) {
                        CloudRecordFileTimeItem timeItem = new CloudRecordFileTimeItem(fileInfo);
                        timeItemList.add(timeItem);
                        ++count;
                    }
                }
            }
            // Any non-empty page, even one shorter than pageSize, triggers another request, so the
            // last request is always one that returns nothing.
            ++pageStart;
            if (count <= 0) {
                break;
            }
        } while (true);
        // keep the items overlapping the requested day, without duplicates
        List<CloudRecordFileTimeItem> newTimeItemList = new ArrayList<>();
        for (CloudRecordFileTimeItem item : timeItemList) {
            // An item is kept if it starts in [dayStart, end) or ends in (dayStart, end]. With
            // dayStart D, an item from D-1h to D+10min is kept by its end, one from D-2h to D-1h
            // is dropped, and an item whose two ends both lie outside the day is also dropped.
            if (item.getStartTime() >= dayStartTimeMillSec && item.getStartTime() < endTimeMillSec ||
                    item.getEndTime() > dayStartTimeMillSec && item.getEndTime() <= endTimeMillSec) {
                boolean contain = false;
                // Duplicates are matched on exact start and end times, in a linear scan of the
                // items kept so far.
                for (CloudRecordFileTimeItem newItem : newTimeItemList) {
                    if (item.getStartTime() == newItem.getStartTime() && item.getEndTime() == newItem.getEndTime()) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    newTimeItemList.add(item);
                }
            }
        }
        Collections.sort(newTimeItemList, PVRTimeItem.compare);
        timeItemListRespData.setData(newTimeItemList);
        return timeItemListRespData;
    }

    /**
     * Formats the time elapsed since streamRecordStartTime as HH:MM:SS, and returns an empty
     * string when no recording is active. For example, 3725000 ms gives 01:02:05; hours do not
     * wrap at 24.
     */
    public String getPhoneRecordTime() {
        if (!isStreamRecording) {
            Log.w(TAG, "updatePhoneRecordTime isPhoneRecord: false. Please start phone record.");
            return "";
        }
        long recordDuration = SystemClock.elapsedRealtime() - streamRecordStartTime;
        long hour = recordDuration / 3600000L;
        long minute = (recordDuration % 3600000L / 60000);
        long second = (recordDuration % 3600000L % 60000) / 1000;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public Bitmap snapShot() {
        return player.snapShot();
    }

    /**
     * Returns -1 unless the player is started and reports a non-negative bit rate; dividing by 8
     * turns bits into bytes, so 2000000 gives 250000.
     */
    public int getDownloadSpeed() {
        if (player.getPlayState() != 3) {
            return -1;
        } else {
            PlayInfo playInfo = player.getCurrentPlayInfo();
            if (playInfo == null || playInfo.bitRate < 0) {
                return -1;
            } else {
                return playInfo.bitRate / 8;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            Log.w(TAG,"isPlaying player is null");
            return false;
        }
        // State 3 is started, so a prepared or paused player counts as not playing.
        return player.getPlayState() == 3;
    }

    /**
     * 恢复播放相关的接口
     */
    public long setRestorePlayPosition(long position) {
        restorePlayPosition = position;
        return restorePlayPosition;
    }

    public long getRestorePlayPosition() {
        return restorePlayPosition;
    }

    /**
     * A stored restore position above 0 wins. Otherwise the result is the current item's start
     * clamped into [limitMin, limitMax], then the first list item's start raised to at least
     * limitMin, then -1. With limits 1000..5000 and an item starting at 7000, the result is 5000.
     * With both limits still -1, the clamp yields -1.
     */
    public long resolveRestartPosition() {
        if (restorePlayPosition > 0) {
            return restorePlayPosition;
        } else {
            if (curTimeItem != null) {
                return Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, curTimeItem.getStartTime()));
            } else if (timeItemList.size() > 0) {
                return Math.max(limitMinPlayTime, timeItemList.get(0).getStartTime());
            } else {
                return -1;
            }
        }
    }

    @Override
    public CloudRecordFileTimeItem getCurrentPVRTimeItem() {
        return curTimeItem;
    }

    @Override
    public List<CloudRecordFileTimeItem> getTimeItemList() {
        return timeItemList;
    }

    public CloudVideoDataManager getVideoDataManager() {
        return videoDataManager;
    }

    @Deprecated
    private long getLimitMinPlayTime() {
        return limitMinPlayTime;
    }

    @Deprecated
    private void setLimitMinPlayTime(long limitTime) {
        limitMinPlayTime = limitTime;
        // A restore position below the new minimum is discarded.
        if (getRestorePlayPosition() < limitTime) {
            setRestorePlayPosition(-1);
        }
    }

    @Deprecated
    private long getLimitMaxPlayTime() {
        return limitMaxPlayTime;
    }

    @Deprecated
    private void setLimitMaxPlayTime(long limitTime) {
        // 时间不超过当前时间2小时
        limitMaxPlayTime = Math.min(limitTime, System.currentTimeMillis() + 2 * 60 * 60 * 1000);
        if (getRestorePlayPosition() > limitTime) {
            setRestorePlayPosition(-1);
        }
    }

    /**
     * Bounds are exclusive, so a time equal to either limit is outside.
     */
    @Override
    public boolean isUnderLimitation(long time) {
        if (isLimitationChanged) {
            return false;
        } else {
            return time > limitMinPlayTime && time < limitMaxPlayTime;
        }
    }

    /**
     * Snaps startTime and endTime out to the edges of any list item that contains them, with the
     * last matching item winning, then widens the stored window when a bound is unset or does not
     * already cover the new range. The new window is centered on the midpoint and spans at least
     * 24 hours: newMin T and newMax T+2h give center T+1h, min T-11h and max T+13h. Halving before
     * adding keeps the sum of two large millis values from overflowing.
     */
    @Override
    public void updateLimitationTime(long startTime, long endTime) {
        if (timeItemList.isEmpty()) {
            Log.w(TAG, "updateLimitationTime timeItemList is empty.");
            return;
        }
        long newMin = startTime;
        long newMax = endTime;
        for (PVRTimeItem timeItem : timeItemList) {
            if (timeItem.isContainTime(startTime)) {
                newMin = timeItem.getStartTime();
            }
            if (timeItem.isContainTime(endTime)) {
                newMax = timeItem.getEndTime();
            }
        }

        boolean resetLimitationTime = false;
        if (-1 == limitMinPlayTime || limitMinPlayTime > newMin) {
            resetLimitationTime = true;
        } else if (-1 == limitMaxPlayTime || limitMaxPlayTime < newMax) {
            resetLimitationTime = true;
        }
        if (resetLimitationTime) {
            long center = (newMin / 2 + newMax / 2);
            limitMinPlayTime = Math.min(newMin, center - 12 * 60 * 60 * 1000);
            limitMaxPlayTime = Math.max(newMax, center + 12 * 60 * 60 * 1000);
            isLimitationChanged = true;
        }
    }

    /**
     * Renames the finished file by replacing its extension with _<duration in ms>.mp4, so clip.tmp
     * recorded for 4500 ms becomes clip_4500.mp4. A failed move is only printed, which leaves the
     * file under its old name. The path must contain a dot, since lastIndexOf would return -1 and
     * substring would throw.
     */
    public void stopRecord() {
        if (isStreamRecording) {
            player.stopRecordingContent();
            isStreamRecording = false;
            long recordDuration = SystemClock.elapsedRealtime() - streamRecordStartTime;
            streamRecordStartTime = 0;
            File recordFile = new File(streamRecordingFilePath);
            streamRecordingFilePath = streamRecordingFilePath.substring(0, streamRecordingFilePath.lastIndexOf("."));
            String newFilePath = streamRecordingFilePath + "_" + recordDuration + ".mp4";
            MLog.d(TAG, "stopPhoneRecord: " + streamRecordingFilePath);
            try {
                FileUtils.moveFile(recordFile, new File(newFilePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            streamRecordingFilePath = "";
            streamRecordStartTime = 0;
        }
    }

    // 待废用
    @Deprecated
    private void updatePVRTimeItemList(List<CloudRecordFileTimeItem> itemList) {
        // Copies the items into the shared list instead of keeping the caller's list; null just
        // leaves the list empty.
        timeItemList.clear();
        if (null != itemList) {
            timeItemList.addAll(itemList);
        }
    }

    // 待废用
    @Deprecated
    private void clearPVRTimeItemList() {
        timeItemList.clear();
    }

    public boolean isMute() {
        if (player == null) {
            return false;
        }
        // Reports muted only while started; a volume below 1e-8 counts as zero to allow for float
        // error.
        if (3 != player.getPlayState()) {
            return false;
        } else {
            return player.getVolume() < 0.00000001;
        }
    }

    public void setMute(boolean mute) {
        if (player == null) {
            Log.w(TAG,"setMute player is null");
            return;
        }
        // Unmuting always sets full volume, so any earlier volume level is not restored.
        if (mute) {
            player.setVolume(0.0f);
        } else {
            player.setVolume(1.0f);
        }
    }

    //----------对外提供的准备播放与start动作---------
    @Override
    public boolean start(long startTimeMillSec) {
        return start(startTimeMillSec, null);
    }

    /**
     * Validates before touching the player: a negative time, a null item, or a time outside the
     * item returns false. Once the checks pass, the time is stored as the restore position.
     */
    public boolean start(long startTimeMillSec, PVRTimeItem timeItem) {
        MLog.d(TAG, "timeMillSec: " + startTimeMillSec);
        isPlaying = true;

        currentTimeItem = timeItem;
        if (startTimeMillSec < 0) {
            Log.w(TAG, "start failed. invalid argument timeMillSec: " + startTimeMillSec);
            return false;
        }
        if (currentTimeItem == null) {
            Log.w(TAG, "start failed. Invalid position: " + startTimeMillSec + ", not contain in itemItemList");
            return false;
        } else {
            if (!currentTimeItem.isContainTime(startTimeMillSec)) {
                return false;
            }
        }
        setRestorePlayPosition(startTimeMillSec);

        // 3: started, 2: prepared
        if (player.getPlayState() == 3
                || player.getPlayState() == 2) {
            player.stop();
            player.stopRecordingContent();
        }
        // Clears the error helper so that errors from the previous session do not carry over.
        playerOnErrorHelper.resetState();

        // Listeners are attached again on each start, because stop() detaches them.
        player.setOnPreparedListener(onPreparedListener);
        player.setOnPlayerStateChangedListener(onPlayerStateChangedListener);
        player.setOnRenderedFirstFrameListener(onRenderedFirstFrameListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);

        // The start is rounded up to whole seconds and the end down, and the seek offset is
        // measured from the rounded start. An item starting at 10400 ms with a requested time of
        // 15000 gives startTimeInS 11 and an offset of 4000 ms. Only the offset reaches the
        // player; the second values are just logged.
        int startTimeInS = (int) ((currentTimeItem.getStartTime() + 999) / 1000);
        int endTimeInS = (int) (currentTimeItem.getEndTime() / 1000);
        long seekToPositionInMs = startTimeMillSec - (startTimeInS * 1000L);
        MLog.d(TAG, "timeMillSec: " + startTimeMillSec + ", beginTimeInS: " + startTimeInS + ", endTimeInS: "
                + endTimeInS + ", encryptType: 0" +
                ", seekToPositionInMs: " + seekToPositionInMs +
                ", fileName: " + currentTimeItem.getFileName());
        // 播放云端视频....
        player.setDataSourceByIPCRecordFileName(cameraInfo.getAliDeviceInfo().getIotId(), currentTimeItem.getFileName(), seekToPositionInMs);
        player.prepare();

        // Records the pending start and clears the first-image flag, so callers can track the new
        // session until its image loads.
        setUndoneStartPlayTime(startTimeMillSec);
        setVideoImageLoadComplete(false);
        return true;
    }

    /**
     * Plays the item from the beginning of its file with a zero offset; unlike the timed overload,
     * it leaves the restore position unchanged.
     */
    public boolean start(PVRTimeItem timeItem) {
        if (timeItem == null) {
            return false;
        }
        isPlaying = true;
        currentTimeItem = timeItem;

        // 3: started, 2: prepared
        if (player.getPlayState() == 3
                || player.getPlayState() == 2) {
            player.stop();
            player.stopRecordingContent();
        }
        playerOnErrorHelper.resetState();

        player.setOnPreparedListener(onPreparedListener);
        player.setOnPlayerStateChangedListener(onPlayerStateChangedListener);
        player.setOnRenderedFirstFrameListener(onRenderedFirstFrameListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);

        long startTimeInS = (timeItem.getStartTime() + 999) / 1000;
        long endTimeInS = timeItem.getEndTime() / 1000;
        long seekToPositionInMs = 0;
        // 播放云端视频....
        player.setDataSourceByIPCRecordFileName(cameraInfo.getAliDeviceInfo().getIotId(), timeItem.getFileName(), seekToPositionInMs);
        player.prepare();

        setUndoneStartPlayTime(timeItem.getStartTime());
        setVideoImageLoadComplete(false);
        return true;
    }

    /**
     * True only when the player is not started, the error helper is in its restart state, and the
     * camera is online.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            Log.i(TAG, "isOnRestartState, isPlaying: " + isPlaying());
            return false;
        } else {
            if (!playerOnErrorHelper.isOnRestartState()) {
                Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + playerOnErrorHelper.isOnRestartState());
                return false;
            }

            if (!cameraInfo.isOnline()) {
                Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isOnline());
                return false;
            }
            return true;
        }
    }

    /**
     * Reopens currentTimeItem's file with no seek offset, so playback starts again from the
     * beginning of the file; it attaches no listeners and relies on those from the last start
     * call.
     */
    public void restart() {
        player.setDataSourceByIPCRecordFileName(cameraInfo.getAliDeviceInfo().getIotId(), currentTimeItem.getFileName());
        player.prepare();
    }

    /**
     * 发送seek命令的接口
     */
    @Override
    public boolean seekTo(long position) {
        // The position is passed to the player without checking it against the current item, and
        // it is kept as the restore position, so resolveRestartPosition returns it afterwards.
        MLog.d(TAG, "position: " + position);

        if (position < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        }
        setRestorePlayPosition(position);

        player.seekTo(position);
        currentPosition = position;
        return true;
    }

    public long getCurrentPosition() {
        // Returns -1 unless the player is started; otherwise it also refreshes the cached
        // position.
        if (null != player && 3 == player.getPlayState()) {
            currentPosition = player.getCurrentPosition();
            MLog.d(TAG, "player.getCurrentPosition(): " + player.getCurrentPosition() + ", currentPosition: " + currentPosition);
            return currentPosition;
        }
        return -1;
    }

    public void pause() {
        MLog.d(TAG, "pause");
        // Only the flag and the player are paused; any recording in progress keeps going.
        isPlaying = false;
        player.pause();
    }

    public void start() {
        isPlaying = true;
        player.start();
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Listeners are detached before stopping, so clients receive no callbacks from the stop
     * itself. Any recording is stopped before the player, and the speed and pending-start state
     * are reset.
     */
    @Override
    public void stop() {
        MLog.d(TAG, "stop");
        isPlaying = false;

        player.setOnPreparedListener(null);
        player.setOnPlayerStateChangedListener(null);
        player.setOnRenderedFirstFrameListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.setOnVideoSizeChangedListener(null);

        player.stopRecordingContent();

        player.stop();

        speed = 1.0f;
        setUndoneStartPlayTime(-1);
        setVideoImageLoadComplete(false);
    }

    public void reset() {
        // Unlike most methods, this one checks for a null player.
        if (null != player) {
            player.reset();
        }
    }

    /**
     * Client listeners are read at callback time, so replacing one takes effect with the next
     * event without restarting playback; passing null silences that event.
     */
    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        clientRenderedFirstFrameListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        clientPreparedListener = listener;
    }

    /**
     * What happens after a player error is decided by this action through the error helper.
     */
    public void setPlayerOnErrorAction(AliPlayerOnErrorAction action) {
        playerOnErrorHelper.setPlayerOnErrorAction(action);
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        clientPlayerStateChangedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        clientCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
        clientVideoSizeChangedListener = videoSizeChangedListener;
    }
}
