/*
 * Plays video recorded on an IPC device through a VodPlayer, addressing the recording by absolute
 * millisecond times. yyyyMMdd day text is turned into times with two formatters, one in the
 * camera's time zone and one local, and day-long record lists are fetched from a device built by
 * IOTDeviceFactory. Each start call gives the player a window in whole seconds and keeps the
 * window start, so positions the player reports relative to that start can be turned back into
 * absolute times. Internal listeners are installed on start, forward to optional client listeners,
 * and are detached on stop and release. Most methods use player without a null check, so init must
 * run first and none of them may run after release.
 */
package com.zennetra.picamera.message;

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
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.IVodPlayer;
import com.zennetra.picamera.camera.AliPlayerOnErrorAction;
import com.zennetra.picamera.camera.AliPlayerOnErrorHelper;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ipc.IOTDeviceFactory;
import com.zennetra.picamera.pvr.PVRTimeItem;
import com.zennetra.picamera.utils.DatePools;
import com.zennetra.picamera.utils.TimestampDebugHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONException;

public class AliPVRPlayerHelper implements IVodPlayer {
    private static final String TAG = AliPVRPlayerHelper.class.getSimpleName();

    private VodPlayer player = null;

    private CameraInfo cameraInfo = null;

    private int writeExternalStoragePermissionCode = 0;

    /**
     * Set by start, pause and stop. The isPlaying() method instead asks the player and only
     * reports true in state 3.
     */
    public boolean isPlaying = false;
    private boolean isVideoImageLoadComplete = false;

    /**
     * Position given to the last start call, or -1 after stop.
     */
    private long undoneStartPlayTime = -1;

    private long streamRecordStartTime = 0;

    private String streamRecordingFilePath = null;
    private boolean isStreamRecording = false;

    /**
     * Set when updateLimitationTime widens the window and cleared by each start. While it is set,
     * isUnderLimitation answers false.
     */
    private boolean isLimitationChanged = false;

    /**
     * Absolute bounds of the playable window in ms, used by restart as its data source range. Both
     * stay -1 until updateLimitationTime sets them.
     */
    private long limitMinPlayTime = -1;
    private long limitMaxPlayTime = -1;
    /**
     * Selected day as yyyyMMdd text, and that day's midnight in ms in the camera zone (0 if the
     * text would not parse).
     */
    private String currentCalendarTime = "";
    private long currentCalendarTimeMillSec = -1;

    /**
     * -1 means there is no position to restore. Set by start and seekTo, and dropped when a
     * different day is chosen.
     */
    private long restorePlayPosition = -1;

    private PVRVideoDataManager<PVRTimeItem> videoDataManager = new PVRVideoDataManager<>("PVRTimeItem");
    /**
     * Read from the manager once in the constructor. The field is final, so every use goes through
     * this one reference.
     */
    private final List<PVRTimeItem> timeItemList;
    private PVRTimeItem curTimeItem = null;

    /**
     * Date objects are taken from this pool and returned to it inside the formatter locks.
     */
    private DatePools datePools = new DatePools(3);
    /**
     * SimpleDateFormat is not thread safe, so each formatter is only used while holding its own
     * lock. This one gets ipcTimeZone in initTimeZoneV2.
     */
    private SimpleDateFormat ipcDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleTimeZone ipcTimeZone = null;
    /**
     * No time zone is set on this formatter, so it keeps the default zone it was created with.
     */
    private SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyyMMdd");

    private AliPlayerOnErrorHelper playerOnErrorHelper = new AliPlayerOnErrorHelper(AliPVRPlayerHelper.class.getSimpleName());
    private long currentPosition = 0;
    /**
     * Start of the current data source window in ms, truncated to whole seconds: a position of
     * 90,123 ms gives 90 s and then 90,000 ms.
     */
    private long dataSourceStartTime = -1;

    private TimestampDebugHelper timeDebugHelper = new TimestampDebugHelper();

    /**
     * cameraInfo must carry Ali device info, because its iotId names the time zone here and the
     * data source later. The player itself is not created until init.
     */
    public AliPVRPlayerHelper(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        timeItemList = videoDataManager.getTotalItemList();
        initTimeZoneV2(cameraInfo);
    }

    /**
     * The camera zone starts at the phone's raw offset with no daylight saving rules and takes the
     * device iotId as its ID. updateIpcTimeZone later changes the offset of this same zone object.
     */
    protected void initTimeZoneV2(CameraInfo cameraInfo) {
        int timezoneOffset = TimeZone.getDefault().getRawOffset();
        ipcTimeZone = new SimpleTimeZone(timezoneOffset, cameraInfo.getAliDeviceInfo().getIotId());
        synchronized (ipcDateFormat) {
            ipcDateFormat.setTimeZone(ipcTimeZone);
        }
    }

    public void init() {
        player = new VodPlayer(App.getInstance().getApplicationContext());
        player.setVideoScalingMode(1);
    }

    /**
     * The offset is in ms. It changes the zone object returned by getIPCTimeZone.
     */
    public void updateIpcTimeZone(int ipcTimeZoneOffset) {
        ipcTimeZone.setRawOffset(ipcTimeZoneOffset);
    }

    public java.util.TimeZone getIPCTimeZone() {
        return ipcTimeZone;
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    public void clearTextureView() {
        player.clearTextureView();
    }

    /**
     * Listeners are detached before release so that no late callback reaches this helper. After
     * player is set to null, only isPlaying() and setMute check for it.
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

    public int getWriteExternalStoragePermissionCode() {
        return writeExternalStoragePermissionCode;
    }

    public void setWriteExternalStoragePermissionCode(int writeExternalStoragePermissionCode) {
        this.writeExternalStoragePermissionCode = writeExternalStoragePermissionCode;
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

    public void setVideoImageLoadComplete(boolean isVideoImageLoadComplete) {
        this.isVideoImageLoadComplete = isVideoImageLoadComplete;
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
    public void setCurrentCalendarTime(String time) {
        MLog.d(TAG, "calendarTime: " + time);
        // Setting the same day again returns here, so a pending restore position survives.
        if (TextUtils.equals(currentCalendarTime, time)) {
            return;
        }
        // A restore position belongs to the previous day, so it is dropped when the day changes.
        if (-1 != getRestorePlayPosition()) {
            setRestorePlayPosition(-1);
        }
        currentCalendarTime = time;
        currentCalendarTimeMillSec = parse2IPCDateTimeMillSec(currentCalendarTime);
    }

    /**
     * The yyyyMMdd text becomes midnight of that day in the camera zone. Unparseable text is
     * logged and gives 0 instead of throwing.
     */
    public long parse2IPCDateTimeMillSec(String textTime) {
        synchronized (ipcDateFormat) {
            try {
                return ipcDateFormat.parse(textTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Borrows a pooled Date inside the lock, formats it, and hands it back before leaving the
     * lock.
     */
    public String format2IPCDateText(long timeMillSec) {
        String dateText = null;
        synchronized (ipcDateFormat) {
            Date date = datePools.obtain();
            date.setTime(timeMillSec);
            dateText = ipcDateFormat.format(date);
            datePools.recycle(date);
        }
        return dateText;
    }

    /**
     * Same as parse2IPCDateTimeMillSec but uses the local formatter, and also gives 0 on a parse
     * failure.
     */
    public long parse2LocalDatTimeMillSec(String textTime) {
        synchronized (localDateFormat) {
            try {
                return localDateFormat.parse(textTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public String format2LocalDateText(long timeMillSec) {
        String dateText = null;
        synchronized (localDateFormat) {
            Date date = datePools.obtain();
            date.setTime(timeMillSec);
            dateText = localDateFormat.format(date);
            datePools.recycle(date);
        }
        return dateText;
    }

    /**
     * Queries one 24-hour window starting at the camera-zone midnight of dateTimeText. The device
     * response's success flag, code and messages are copied into the result. Data stays unset when
     * the response has no records, and the result is marked failed when no device can be created.
     */
    public ApiResponse<List<PVRTimeItem>> queryPVRTimeItemListSync(String dateTimeText, int maxResults) {
        ApiResponse<List<PVRTimeItem>> iotRespData = new ApiResponse<>();
        long beginTime = parse2IPCDateTimeMillSec(dateTimeText);
        long endTime = beginTime + 86400000L;
        MLog.d(TAG, "dateTimeText: " + dateTimeText + ", beginTime: " + beginTime + ", endTime: " + endTime);

        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        BaseIOTDevice baseIOTDevice = IOTDeviceFactory.createIOTDevice(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId());
        if (null == baseIOTDevice) {
            iotRespData.setSuccess(false);
            return iotRespData;
        }
        ApiResponse<RecordList> recordResponse = baseIOTDevice.queryPVRRecordListSync(beginTime, endTime, maxResults);
        iotRespData.setSuccess(recordResponse.isSuccess());
        iotRespData.setCode(recordResponse.getCode());
        iotRespData.setMessage(recordResponse.getMessage());
        iotRespData.setLocalizedMsg(recordResponse.getLocalizedMsg());
        if (null != recordResponse.getData()) {
            RecordList queryRecordList = recordResponse.getData();
            List<RecordList.RecordItem> recordVideoInfoList = queryRecordList.getRecords();
            if (recordVideoInfoList != null) {
                // This local list shadows the field of the same name, so the helper's own list is
                // not changed here.
                List<PVRTimeItem> timeItemList = new ArrayList<>();

                for (RecordList.RecordItem recordVideoInfo : recordVideoInfoList) {
                    // Each record is wrapped in order, one PVRTimeItem per RecordItem.
                    PVRTimeItem pvrTimeItem = new PVRTimeItem(recordVideoInfo);
                    timeItemList.add(pvrTimeItem);
                }

                iotRespData.setData(timeItemList);
            }
        }

        return iotRespData;
    }

    /**
     * Uses the same 24-hour window as queryPVRTimeItemListSync but returns only the raw
     * RecordList. Null comes back when no device can be created or the response carries no data.
     */
    public RecordList queryPVRRecordVideoListSync(String dateTimeText, int maxResults) {
        ApiResponse<RecordList> iotRespData = new ApiResponse<>();
        long beginTime = parse2IPCDateTimeMillSec(dateTimeText);
        long endTime = beginTime + 86400000L;
        MLog.d(TAG, "dateTimeText: " + dateTimeText + ", beginTime: " + beginTime + ", endTime: " + endTime);

        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        BaseIOTDevice baseIOTDevice = IOTDeviceFactory.createIOTDevice(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId());
        if (null == baseIOTDevice) {
            return null;
        }
        ApiResponse<RecordList> recordResponse = baseIOTDevice.queryPVRRecordListSync(beginTime, endTime, maxResults);
        iotRespData.setSuccess(recordResponse.isSuccess());
        iotRespData.setCode(recordResponse.getCode());
        iotRespData.setMessage(recordResponse.getMessage());
        iotRespData.setLocalizedMsg(recordResponse.getLocalizedMsg());

        return recordResponse.getData();
    }

    public String getPhoneRecordTime() {
        if (!isStreamRecording) {
            Log.w(TAG, "updatePhoneRecordTime isPhoneRecord: " + false + ". Please start phone record.");
            return "";
        }
        // Elapsed time on the elapsedRealtime clock, which keeps counting through sleep. For
        // example, 3,723,000 ms splits into 1 h, 2 min and 3 s and reads "01:02:03". Hours are not
        // capped at 24.
        long timeMillis = SystemClock.elapsedRealtime() - streamRecordStartTime;

        long hours = timeMillis / (1000 * 60 * 60);
        timeMillis = timeMillis % (1000 * 60 * 60);
        long minutes = timeMillis / (1000 * 60);
        timeMillis = timeMillis % (1000 * 60);
        long seconds = timeMillis / 1000;
        String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        return text;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (null == player) {
            Log.w(TAG, "isPlaying player is null");
            return isPlaying;
        }
        // State 3 is the only state treated as playing. The same test is used in getDownloadSpeed,
        // getCurrentPosition and the state listener.
        isPlaying = (3 == player.getPlayState());
        return isPlaying;
    }

    public Bitmap snapShot() {
        return player.snapShot();
    }

    public int getDownloadSpeed() {
        // -1 signals that no speed is known: the player is not in state 3, there is no play info,
        // or the bit rate is negative.
        int downloadSpeedKB = -1;
        if (3 != player.getPlayState()) {
            return downloadSpeedKB;
        }
        PlayInfo playInfo = player.getCurrentPlayInfo();
        if (null == playInfo || playInfo.bitRate < 0) {
            return downloadSpeedKB;
        }
        // bit rate is in bits, the result in bytes (B)
        return playInfo.bitRate/8;
    }

    public boolean isMute() {
        if(null == player) {
            return false;
        }

        return false;
    }

    public void setMute(boolean mute) {
        if(null == player) {
            Log.w(TAG, "setMute player is null");
            return;
        }
        if(mute) {
            // Muting sets the volume to 0, and unmuting sets it back to full volume 1.
            player.setVolume(0f);
        }
        else {
            player.setVolume(1f);
        }
    }

    public long setRestorePlayPosition(long position) {
        this.restorePlayPosition = position;
        return restorePlayPosition;
    }

    public long getRestorePlayPosition() {
        return this.restorePlayPosition;
    }

    /**
     * Checked in order: a positive restore position wins; next comes the current item's start
     * clamped into the limit window; next the first item's start raised to limitMin; otherwise -1.
     * While both limits are still -1, the second branch gives max(-1, min(-1, s)) = -1.
     */
    public long resolveRestartPosition() {
        long restartPosition = -1;
        if (getRestorePlayPosition() > 0) {
            restartPosition = getRestorePlayPosition();
            return restartPosition;
        } else if (null != curTimeItem) {
            restartPosition = Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, curTimeItem.getStartTime()));
            return restartPosition;
        } else if (timeItemList.size() > 0) {
            restartPosition = Math.max(limitMinPlayTime, timeItemList.get(0).getStartTime());
            return restartPosition;
        }
        return restartPosition;
    }

    public long getCurrentPosition() {
        if (null == player || null == curTimeItem || 3 != player.getPlayState()) {
            return -1;
        }
        // The player position is relative to the data source start, so it is added to
        // dataSourceStartTime to get an absolute time. It returns -1 unless a time item is selected
        // and the player is in state 3.
        currentPosition = dataSourceStartTime + player.getCurrentPosition();
        MLog.d(TAG, "player.getCurrentPosition(): " + player.getCurrentPosition() + ", currentPosition: " + currentPosition);

        return currentPosition;
    }

    @Override
    public PVRTimeItem getCurrentPVRTimeItem() {
        return curTimeItem;
    }

    @Override
    public List<PVRTimeItem> getTimeItemList() {
        return this.timeItemList;
    }

    public PVRVideoDataManager getVideoDataManager() {
        return videoDataManager;
    }

    @Deprecated
    private long getLimitMinPlayTime() {
        return limitMinPlayTime;
    }

    /**
     * Lowering nothing but the minimum can invalidate the restore position, so a restore position
     * below the new minimum is cleared.
     */
    @Deprecated
    private void setLimitMinPlayTime(long limitMinPlayTime) {
        this.limitMinPlayTime = limitMinPlayTime;
        if (getRestorePlayPosition() < limitMinPlayTime) {
            setRestorePlayPosition(-1);
        }
    }

    /**
     * Both bounds are exclusive. A position exactly at limitMinPlayTime is outside the window.
     */
    @Override
    public boolean isUnderLimitation(long position) {
        if (isLimitationChanged) {
            return false;
        }
        return position > limitMinPlayTime && position < limitMaxPlayTime;
    }

    /**
     * Each endpoint is first widened to cover the whole time item that contains it; a later item
     * in the list overrides an earlier one. If the existing window already covers both, nothing
     * changes. Otherwise a window of at least 24 hours is centred on their midpoint. Example:
     * start 10 h and end 11 h with no item gives a centre of 10.5 h, a minimum of -1.5 h and a
     * maximum of 22.5 h.
     */
    @Override
    public void updateLimitationTime(long localStartPlayTime, long localEndPlayTime) {
        if (timeItemList.isEmpty()) {
            Log.w(TAG, "updateLimitationTime timeItemList is empty.");
            return;
        }

        long limitMinStartTime = localStartPlayTime;
        long limitMaxEndTime = localEndPlayTime;

        List<PVRTimeItem> itemList = timeItemList;
        for (PVRTimeItem item : itemList) {
            if (item.isContainTime(localStartPlayTime)) {
                limitMinStartTime = item.getStartTime();
            }
            if (item.isContainTime(localEndPlayTime)) {
                limitMaxEndTime = item.getEndTime();
            }
        }

        if (-1 != limitMinPlayTime && limitMinPlayTime <= limitMinStartTime && -1 != limitMaxPlayTime && limitMaxPlayTime >= limitMaxEndTime) {
            return;
        }

        // Halving each value before adding keeps the sum from overflowing a long.
        long centerTime = limitMinStartTime / 2 + limitMaxEndTime / 2;
        limitMinPlayTime = Math.min(limitMinStartTime, centerTime - 12 * 60 * 60 * 1000);
        limitMaxPlayTime = Math.max(limitMaxEndTime, centerTime + 12 * 60 * 60 * 1000);
        isLimitationChanged = true;
        return;
    }

    @Deprecated
    private long getLimitMaxPlayTime() {
        return limitMaxPlayTime;
    }

    /**
     * The maximum is capped at the current wall-clock time plus 2 hours (7,200,000 ms).
     */
    @Deprecated
    private void setLimitMaxPlayTime(long limitMaxPlayTime) {
        long currentPlayableTime = System.currentTimeMillis() + 7200000L;
        this.limitMaxPlayTime = Math.min(limitMaxPlayTime, currentPlayableTime);
        if (getRestorePlayPosition() > limitMaxPlayTime) {
            setRestorePlayPosition(-1);
        }
    }

    /**
     * Replaces the contents of the list in place. A null argument leaves the list empty.
     */
    @Deprecated
    private void updatePVRTimeItemList(List<PVRTimeItem> timeItemList) {
        this.timeItemList.clear();
        if (null != timeItemList) {
            this.timeItemList.addAll(timeItemList);
        }
    }

    @Deprecated
    public void clearPVRTimeItemList() {
        timeItemList.clear();
    }

    /**
     * Opens a window from position up to 24 hours later, with both ends in whole seconds, and does
     * not change curTimeItem. Playback begins only when onPrepared calls player.start.
     */
    @Override
    public boolean start(long position) {
        MLog.d(TAG, "timeMillSec: " + position + ", timeText: " + timeDebugHelper.format(position));

        isPlaying = true;
        this.currentPosition = position;
        setRestorePlayPosition(position);

        player.setOnPreparedListener(onPreparedListener);
        player.setOnPlayerStateChangedListener(onPlayerStateChangedListener);
        player.setOnRenderedFirstFrameListener(onRenderedFirstFrameListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        // Listeners are installed again on each start because stop detaches them.
        player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);

        int timeValueSecondLimitMin = (int) (position / 1000L);
        int timeValueSecondLimitMax = (int) ((position + 86400000L) / 1000L);
        dataSourceStartTime = timeValueSecondLimitMin * 1000L;
        MLog.d(TAG, "timeMillSec: " + position + ", beginTimeInS: " + timeValueSecondLimitMin + ", endTimeInS: " + timeValueSecondLimitMax + ", encryptType: " + 0 + ", seekToPositionInMs: " + 0 + ", state: " + player.getPlayState());
        // A player in state 3 or 2 is stopped before a new data source is set on it.
        if (3 == player.getPlayState() || 2 == player.getPlayState()) {
            player.stop();
        }

        player.setDataSourceByIPCRecordTime(cameraInfo.getAliDeviceInfo().getIotId(), timeValueSecondLimitMin, timeValueSecondLimitMax, true, 0, 0);
        player.prepare();
        setUndoneStartPlayTime(position);
        setVideoImageLoadComplete(false);
        // A fresh start ends any widened-limit state, so isUnderLimitation uses its bounds again.
        isLimitationChanged = false;
        return true;
    }

    /**
     * Like start(long), but the window is exactly the item's start to its end, and the item
     * becomes curTimeItem. A null item returns false without touching any state.
     */
    public boolean start(PVRTimeItem timeItem) {
        if (null == timeItem) {
            return false;
        }
        isPlaying = true;
        currentPosition = timeItem.startTime;
        player.setOnPreparedListener(onPreparedListener);
        player.setOnPlayerStateChangedListener(onPlayerStateChangedListener);
        player.setOnRenderedFirstFrameListener(onRenderedFirstFrameListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnErrorListener(onErrorListener);
        player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);

        int timeValueSecondLimitMin = (int) (timeItem.startTime / 1000L);
        int timeValueSecondLimitMax = (int) (timeItem.endTime / 1000L);
        dataSourceStartTime = timeValueSecondLimitMin * 1000L;
        if (3 == player.getPlayState() || 2 == player.getPlayState()) {
            player.stop();
        }
        MLog.d(TAG, "onCompletion beginTimeInS=" + timeValueSecondLimitMin + " endTimeInS=" + timeValueSecondLimitMax);
        player.setDataSourceByIPCRecordTime(cameraInfo.getAliDeviceInfo().getIotId(), timeValueSecondLimitMin, timeValueSecondLimitMax, true, 0, 0);
        player.prepare();
        setUndoneStartPlayTime(timeItem.startTime);
        setVideoImageLoadComplete(false);
        curTimeItem = timeItem;
        isLimitationChanged = false;
        return true;
    }

    /**
     * Restart is only allowed when the player is not in state 3, the error helper reports a
     * restart state, and the camera is online, checked in that order.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            MLog.d(TAG, "isPlaying: " + isPlaying());
            return false;
        }
        if (!playerOnErrorHelper.isOnRestartState()) {
            MLog.d(TAG, "playerOnErrorHelper.isOnRestartState(): " + playerOnErrorHelper.isOnRestartState());
            return false;
        }
        if (!cameraInfo.isOnline()) {
            MLog.d(TAG, "cameraInfo.isOnline(): " + cameraInfo.isOnline());
            return false;
        }

        return true;
    }

    /**
     * Reloads the whole limit window and seeks inside it to currentPosition. For example, limitMin
     * 100,500 ms gives a window start of 100,000, so currentPosition 160,000 seeks to 60,000. No
     * listeners are set here, so callbacks arrive only if a start installed them and no stop has
     * cleared them since.
     */
    public void restart() {
        int timeValueSecondLimitMin = (int) (limitMinPlayTime / 1000L);
        int timeValueSecondLimitMax = (int) (limitMaxPlayTime / 1000L);
        dataSourceStartTime = timeValueSecondLimitMin * 1000L;
        // reset is used here rather than the stop that start calls.
        player.reset();
        long seekToPositionInMs = (currentPosition - timeValueSecondLimitMin * 1000L);
        MLog.d(TAG, "seekToPositionInMs: " + seekToPositionInMs);
        player.setDataSourceByIPCRecordTime(cameraInfo.getAliDeviceInfo().getIotId(), timeValueSecondLimitMin, timeValueSecondLimitMax, true, 0, seekToPositionInMs);
        player.prepare();

        return;
    }

    public int setSpeed(float speed) {
        int code = -1;
        MLog.d(TAG, "setSpeed: " + speed);

        return code;
    }

    @Override
    public boolean seekTo(long position) {
        MLog.d(TAG, "position: " + position + ", position timeText: " + timeDebugHelper.format(position));
        if (position < 0) {
            Log.w(TAG, "seekTo failed. invalid argument position: " + position);
            return false;
        }
        // The requested position is also kept as the restore position and passed to the player
        // unchanged.
        setRestorePlayPosition(position);
        this.currentPosition = position;
        player.seekTo(position);
        return true;
    }

    public void pause() {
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
     * Unlike release, the player is kept for reuse. Listeners are detached first, so the stop
     * calls that follow do not call back into this helper.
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
        // Any content recording is ended before playback stops.
        player.stopRecordingContent();
        player.stop();
        setUndoneStartPlayTime(-1);
        setVideoImageLoadComplete(false);

        return;
    }

    private OnPreparedListener clientPreparedListener = null;

    /**
     * Starts the player before telling the client, so the client is only notified after
     * player.start has been called.
     */
    private OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            MLog.d(TAG, "onPrepared. invoke player.start()");
            player.start();

            MLog.d(TAG, "volume: " + player.getVolume());

            if (null != clientPreparedListener) {
                clientPreparedListener.onPrepared();
            }
        }
    };

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.clientPreparedListener = listener;
    }

    private OnRenderedFirstFrameListener clientRenderedFirstFrameListener = null;

    private OnRenderedFirstFrameListener onRenderedFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            MLog.d(TAG, "onRenderedFirstFrame");
            if (null != clientRenderedFirstFrameListener) {
                clientRenderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener renderedFirstFrameListener) {
        this.clientRenderedFirstFrameListener = renderedFirstFrameListener;
    }

    /**
     * There is no client error listener. Errors go to playerOnErrorHelper, which runs the action
     * given through setPlayerOnErrorAction.
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException e) {
            MLog.e(TAG, "onError code: " + e.getCode() + ", subCode: " + e.getSubCode());
            playerOnErrorHelper.onError(e);
        }
    };

    public void setPlayerOnErrorAction(AliPlayerOnErrorAction onErrorAction) {
        playerOnErrorHelper.setPlayerOnErrorAction(onErrorAction);
    }

    private OnPlayerStateChangedListener clientPlayerStateChangedListener = null;

    private OnPlayerStateChangedListener onPlayerStateChangedListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {

            MLog.d(TAG, " state: " + state);
            // A callback that arrives after release finds player null and is not passed on to the
            // client.
            if(null == player) {
                return;
            }
            // In state 3, statistics are logged as JSON indented by 4. A JSONException is only
            // printed and does not stop the forwarding below.
            if (3 == state && null != player.getStatisticsInfo()) {
                try {
                    MLog.d(TAG, "state: PlayerState.STATE_READY" + ", player.getStatisticsInfo(): " + player.getStatisticsInfo().toString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (null != clientPlayerStateChangedListener) {
                clientPlayerStateChangedListener.onPlayerStateChange(state);
            }
            return;
        }
    };

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener clientPlayerStateChangedListener) {
        this.clientPlayerStateChangedListener = clientPlayerStateChangedListener;
    }

    private OnCompletionListener clientCompletionListener = null;

    /**
     * Only logs and forwards. No helper state changes when playback completes.
     */
    private OnCompletionListener onCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion() {
            MLog.d(TAG, "onCompletion1111 ");

            if (null != clientCompletionListener) {
                clientCompletionListener.onCompletion();
            }

            return;
        }
    };

    public void setOnCompletionListener(OnCompletionListener clientCompletionListener) {
        this.clientCompletionListener = clientCompletionListener;
    }

    private OnVideoSizeChangedListener clientVideoSizeChangedListener = null;
    /**
     * Forwards the new video width and height to the client unchanged.
     */
    private OnVideoSizeChangedListener onVideoSizeChangedListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {

            if (null != clientVideoSizeChangedListener) {
                clientVideoSizeChangedListener.onVideoSizeChanged(videoWidth, videoHeight);
            }

            return;
        }
    };

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoScaleListener) {
        this.clientVideoSizeChangedListener = videoScaleListener;
    }
}
