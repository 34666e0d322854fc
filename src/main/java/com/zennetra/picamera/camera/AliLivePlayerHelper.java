/*
 * Wraps an LVLivePlayer that plays one camera's live stream and adds recording, mute, resolution
 * and play-time-limit handling on top of it. Each constructor builds the player through
 * initPlayer. play or restart attach the internal listener, point the player at the camera's IoT
 * id and start it. stop2 and release2 detach the listener and stop or free the player. Player
 * events pass through playerListener, which keeps the ready flag and forwards to the optional
 * listeners, and errors travel through innerCallback to the error helper and then to the outside
 * PlayerCallback. A one-shot timer started with each playback calls playTimeLimitListener when the
 * device's limit in minutes runs out.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.data.store.BaseIpcPropertyValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.BaseDevice2;
import com.zennetra.picamera.iotdevice.control.CameraDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.utils.RecordFileCreator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class AliLivePlayerHelper {
    /**
     * getStreamRecordingDurationText compares the result of getStreamRecordingDuration with this
     * value and returns an empty string on a match.
     */
    public static final long NO_DURATION = -1;
    private static final String TAG = "AliLivePlayerHelper";
    /**
     * Null only after release2; takeSnapshot, getBitRate, setTextureView, the recording methods
     * and others dereference it without a check, so they need a live player.
     */
    private LVLivePlayer player = null;

    private CameraInfo cameraInfo = null;
    private NamedItem resolution = null;
    /**
     * setResolutionById searches this list; getResolutionIndex gives -1 when resolution is null or
     * not an element of it.
     */
    private List<NamedItem> resolutions = new ArrayList<>();
    private int pendingValue = 0;
    /**
     * Set true by the first rendered frame or by setVideoImageLoadComplete(true), and set false on
     * each start, on stop2, on idle or ended states and on errors.
     */
    private boolean playerReady = false;
    /**
     * True from startPlayback until stop2 or a player error clears it.
     */
    private boolean restarting = false;
    private boolean streamRecording = false;
    /**
     * Largest recording duration read so far, in ms, so the reported duration never goes
     * backwards; resetRecordState sets it to 0.
     */
    private long streamRecordingDuration = 0;

    private File recordFile = null;

    /**
     * muteSaved marks that savedMute holds the state from before a temporary change; both restore
     * methods act only while it is set and then clear it, so a second restore does nothing.
     */
    private boolean muteSaved = false;
    private boolean savedMute = false;
    /**
     * Linked to innerCallback in initPlayer. play resets it but restart does not, so its retry
     * state carries across restarts; isOnRestartState asks it whether a retry is pending.
     */
    private PlayerErrorHandler playerErrorHandler = new PlayerErrorHandler(TAG);

    /**
     * The three-argument constructor overrides this before initPlayer passes it to the player.
     */
    private LVDecoderStrategy decoderStrategy = LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST;

    /**
     * stopRecord keeps a recording only when it is strictly longer than this, so a 1000 ms
     * recording is deleted.
     */
    private static final int RECORD_MIN_DURATION_MS = 1000;

    private ActionCallback playTimeLimitListener = null;
    private Disposable playTimeLimitTask = null;
    /**
     * Does nothing but log when no timer exists or it has already fired or been disposed.
     */
    private void cancelPlayTimeLimitTask() {
        Logger.info(TAG, "cancelPlayTimeLimitTask");
        if (playTimeLimitTask != null && !playTimeLimitTask.isDisposed()) {
            playTimeLimitTask.dispose();
        }
    }
    /**
     * Cancels any earlier timer first, so at most one is pending. It returns false without a timer
     * when there is no camera info, the device is not a CameraDevice, or the limit is 0 or less.
     * Example: a limit of 30 fires once after 30 minutes.
     */
    private boolean startPlayTimeLimitTask() {
        cancelPlayTimeLimitTask();
        Logger.info(TAG, "startPlayTimeLimitTask:");
        int measureConst = 0;
        if (cameraInfo != null && cameraInfo.getIotDevice() != null && cameraInfo.getIotDevice() instanceof CameraDevice) {
            CameraDevice cameraDevice = (CameraDevice) cameraInfo.getIotDevice();
            measureConst = cameraDevice.getPlayTimeLimit();
        }
        if (measureConst <= 0) {
            Logger.error(TAG, "not need limit play time!");
            return false;
        }
        // The timer emits once; the callback runs on the main thread, and it calls the listener
        // only if the player is still in STATE_READY at that moment, so a stopped or buffering
        // player gets no notice.
        playTimeLimitTask = Observable.timer(measureConst, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long v) throws Exception {
                Logger.info(TAG, "startPlayTimeLimitTask play time limit");
                if (isPlaying() && playTimeLimitListener != null) {
                    playTimeLimitListener.onAction();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.info(TAG, "startPlayTimeLimitTask error:" + throwable);
            }
        });
        return true;
    }

    /**
     * Runs before each recording starts and after each one stops, so a new recording never sees
     * the previous file or duration.
     */
    private void resetRecordState() {
        setStreamRecording(false);
        recordFile = null;
        streamRecordingDuration = 0;
    }

    /**
     * Requires recordFile to be set. It swaps the extension for "_<duration>.mp4", for example
     * /x/cam.mp4 at 5230 ms becomes /x/cam_5230.mp4, and returns null if the move throws
     * IOException.
     */
    private File saveRecordFile(long duration) {
        String originFileName = recordFile.getAbsolutePath();
        String newFileName = FilenameUtils.removeExtension(originFileName) + "_" + duration + ".mp4";
        try {
            File newFile = new File(newFileName);
            FileUtils.moveFile(recordFile, newFile);
            return newFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setRestarting(boolean isRestart) {
        this.restarting = isRestart;
    }

    private void setStreamRecording(boolean enable) {
        streamRecording = enable;
    }

    /**
     * Returns false only when there is no player; otherwise it returns true as soon as start is
     * issued, without waiting for the stream. A true argument, used by restart, keeps the error
     * handler's retry state. cameraInfo must be set because its IoT id selects the stream.
     */
    private boolean startPlayback(boolean isBackFromBackground) {
        Logger.debug(TAG, "start() ,isRestart:" + isBackFromBackground + (cameraInfo == null ? "" : ", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName() + ", iotId:" + cameraInfo.getDeviceIotId()));

        if (player == null) {
            return false;
        }

        if (!isBackFromBackground) {
            playerErrorHandler.reset();
        }

        player.setPlayerListener(playerListener);
        // Leaves the last frame on the view after the stream stops instead of clearing it.
        player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        LVStreamType streamType = LVStreamType.LV_STREAM_TYPE_MAJOR;
        player.setLiveDataSource(cameraInfo.getDeviceIotId(), streamType);
        player.setReconnectCount(3);

        // Ready waits for the first rendered frame; restarting stays true until stop2 or an error.
        setPlayerReady(false);
        setRestarting(true);

        // The timer starts before the player does, and its boolean result is ignored.
        startPlayTimeLimitTask();
        player.start();
        return true;
    }

    /**
     * Leaves cameraInfo null, so setCameraInfo must come before play. The 4G buffer setting in
     * initPlayer is also skipped, because it is checked only during construction.
     */
    public AliLivePlayerHelper() {
        super();
        initPlayer();
    }

    /**
     * The buffer size is chosen here from this camera info; a later setCameraInfo does not redo
     * it.
     */
    public AliLivePlayerHelper(CameraInfo cameraInfo) {
        super();
        Logger.info(TAG, "AliLivePlayerHelper create");
        this.cameraInfo = cameraInfo;
        initPlayer();
    }

    public AliLivePlayerHelper(CameraInfo info, LVDecoderStrategy decoderStrategy) {
        Logger.info(TAG, "AliLivePlayerHelper create");
        this.cameraInfo = info;
        this.decoderStrategy = decoderStrategy;
        initPlayer();
    }

    /**
     * Leaves player null, so hasPlayer returns false and init can build a new one; release2 itself
     * dereferences player, so it needs a player that exists.
     */
    public void release2() {
        Logger.debug(TAG, "release()" + (cameraInfo == null ? "" : ", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName()));
        cancelPlayTimeLimitTask();
        player.setPlayerListener(null);
        player.release();
        player = null;
    }

    public void stop2() {
        Logger.debug(TAG, "stop()" + (cameraInfo == null ? "" : ", name:" + cameraInfo.getDisplayName() + ", dn:" + cameraInfo.getDeviceName()));
        // The listener is detached first so callbacks caused by stopping no longer reach this
        // helper; recording is stopped before the player. A running recording is ended as in
        // stopRecord, so its file is kept or deleted and the record state is clear for the next one.
        player.setPlayerListener(null);
        stopRecord();
        player.stopRecordingContent();
        player.stop();
        // Clearing the flags and cancelling the timer here means no play-time-limit notice arrives
        // after a stop.
        setPlayerReady(false);
        setRestarting(false);
        cancelPlayTimeLimitTask();
    }

    /**
     * Unlike play, this keeps the error handler's state, so a pending retry sequence continues.
     */
    public void restart() {
        Logger.debug(TAG, "##restart");
        startPlayback(true);
    }

    public boolean play() {
        return startPlayback(false);
    }

    /**
     * Returns false when there is no player, which looks the same as unmuted.
     */
    public boolean isMute() {
        if (player == null) {
            Log.w(TAG, "isMute player is null");
            return false;
        }
        return player.isMute();
    }

    public void setMute(boolean enable) {
        Logger.debug(TAG, "setMute mute: " + enable);
        if (player == null) {
            Log.w(TAG, "setMute player is null");
            return;
        }
        player.mute(enable);
    }

    /**
     * Returns true only when the player reports LV_PLAYER_SUCCESS. It is rejected while already
     * recording or when the player is not in STATE_READY, and only a successful start sets the
     * flag and remembers the file.
     */
    public boolean startRecord2(Context context) {
        Logger.debug(TAG, "startRecord()");
        if (isStreamRecording()) {
            Log.e(TAG, "startRecord() start record failed. conflict state: isStreamRecording: true");
            return false;
        }

        // Reached only when no recording is active, so this clears anything left over from an
        // earlier one.
        resetRecordState();

        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            Log.w(TAG, "startRecord Illegal state. current player state is not LVPlayerState.STATE_READY, playState: " + player.getPlayerState());
            return false;
        }
        // Needs cameraInfo, whose display name goes into the file name.
        File filePath = new RecordFileCreator(context).createRecordFile(getCameraInfo().getDisplayName());
        if (filePath == null) {
            Log.w(TAG, "startPhoneRecord create file failed.");
            return false;
        }
        LVPlayerCode ret = player.startRecordingContent(filePath.getAbsolutePath());
        if (LVPlayerCode.LV_PLAYER_SUCCESS == ret) {
            setStreamRecording(true);
            recordFile = filePath;
        } else {
            Log.w(TAG, "startRecord failed. ret: " + ret);
        }
        return LVPlayerCode.LV_PLAYER_SUCCESS == ret;
    }

    /**
     * Returns null when nothing is recording, when the recording is too short, or when renaming
     * fails. Example: 800 ms deletes the file and returns null; 1500 ms returns cam_1500.mp4.
     */
    public File stopRecord() {
        Logger.debug(TAG, "stopRecord isStreamRecording: " + isStreamRecording());
        if (!isStreamRecording()) {
            return null;
        }
        File file = null;
        // The duration is read before stopRecordingContent, and that one value both decides keep
        // or delete and goes into the file name.
        long duration = getStreamRecordingDuration();
        player.stopRecordingContent();
        Logger.debug(TAG, "Stream Recording Duration:" + duration);
        if (duration > RECORD_MIN_DURATION_MS) {
            file = saveRecordFile(duration);
        } else {
            Logger.debug(TAG, "delete record file, return:" + recordFile.delete());
        }
        resetRecordState();
        return file;
    }

    @Deprecated
    public void deprecatedNoOp() {

    }

    public void noOp() {

    }

    /**
     * Takes the first item with a matching id. With no match, including an empty list, resolution
     * keeps its previous value and only a warning is logged.
     */
    public void setResolutionById(int resolution_id) {
        for (NamedItem item : resolutions) {
            if (item.getId() == resolution_id) {
                this.resolution = item;
                return;
            }  
        }
        Log.w(TAG, "setResolution failed. not match resolution id: " + resolution_id);        
    }

    public void setTextureView(TextureView textureView) {
        player.setTextureView(textureView);
    }

    /**
     * Set once at construction; startPlayback attaches this same object each time, and stop2 and
     * release2 detach it.
     */
    private ILVPlayerListener playerListener = new ILVPlayerListener() {
        // 通知播放状态变化
        @Override
        public void onPlayerStateChange(LVPlayerState playerState) {
            Logger.debug(TAG, "onPlayerStateChange:" + playerState);
            // Drops events that arrive after release2 has cleared the player.
            if (player == null) {
                return;
            }
            // Reaching STATE_READY does not set the ready flag; only onRenderedFirstFrame does.
            if (LVPlayerState.STATE_IDLE == playerState || LVPlayerState.STATE_ENDED == playerState) {
                setPlayerReady(false);
            }
            // the live player has no prepared event of its own: its stream is prepared once ready
            if (LVPlayerState.STATE_READY == playerState && preparedListener != null) {
                preparedListener.onPrepared();
            }

            if (playerStateListener != null) {
                playerStateListener.onPlayerStateChange(playerState.getValue());
            }
        }
        @Override
        public void onRenderedFirstFrame(int progressInMs) {
            Logger.debug(TAG, "onRenderedFirstFrame");
            // Ready means a frame is on screen, which comes later than the READY state.
            setPlayerReady(true);

            if (renderedFirstFrameListener != null) {
                renderedFirstFrameListener.onRenderedFirstFrame();
            }


            if (player != null && player.getStatisticsInfo() != null) {
                Logger.debug(TAG, "state: LVPlayerState.STATE_READY, player.getStatisticsInfo(): " +  player.getStatisticsInfo());
            }
        }
        // 通知播放出错信息
        @Override
        public void onError(LVPlayerError playerError) {
            // The error reaches innerCallback first, which clears ready, notifies onErrorHelper
            // and then the outside callback; only after that are restarting and the timer cleared.
            Logger.error(TAG , "onError code: " + playerError.getCode() + ", subCode: " + playerError.getSubCode());
            innerCallback.onError4(new PlayerException(playerError));
            setRestarting(false);
            cancelPlayTimeLimitTask();
        }

        // 获取SEI信息
        @Override
        public void onSeiInfoUpdate(byte[] seiInfo, int offset, long pts) {
            // SEI data is only logged and otherwise dropped.
            Logger.info(TAG , "onSeiInfoUpdate");
        }

        // 播放缓冲区数据为空
        @Override
        public void onVideoJitterBufferEmpty() {
            Logger.info(TAG , "onVideoJitterBufferEmpty");
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger.info(TAG , "onVideoSizeChanged, width:" + width + ", height:" + height);
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }
        }
    };

    private OnPreparedListener preparedListener = null;
    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;
    private OnPlayerStateChangedListener playerStateListener = null;
    private OnVideoSizeChangedListener videoSizeListener = null;

    private PlayerCallback playerCallback = null;
    /**
     * Sits between the player events, playerErrorHandler and the outside playerCallback; both
     * error paths clear the ready flag before forwarding, while onRecovered only forwards.
     */
    private PlayerCallback innerCallback = new PlayerCallback() {
        @Override
        public void onError4(PlayerException e) {
            setPlayerReady(false);
            onErrorHelper.onError(e);
            if (playerCallback != null) {
                playerCallback.onError4(e);
            }
        }

        @Override
        public void onTimedError(PlayerException e, long triggerTime) {
            setPlayerReady(false);
            if (playerCallback != null) {
                playerCallback.onTimedError(e, triggerTime);
            }
        }

        @Override
        public void onRecovered() {
            if (playerCallback != null) {
                playerCallback.onRecovered();
            }
        }
    };

    public void setPlayerStateListener(OnPlayerStateChangedListener listener) {
        playerStateListener = listener;
    }

    public void setPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        renderedFirstFrameListener = listener;
    }

    public void setVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    /**
     * Does not touch the stream or the resolution field. It sends the target id to the device,
     * then re-reads the device properties and only logs the quality reported back. It returns
     * early when there is no player or no device.
     */
    public void changeResolution(NamedItem target) {
        if (player == null) {
            return;
        }

        IotDevice device = (BaseDevice2) IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            Logger.info(TAG, "device not found, return");
            return;
        }

        Logger.debug(TAG, "resolution id: " + target.getId());
        device.setResolution(target.getId(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue value) {
                        if (DevicePropertyUtil.isValid(value)) {
                            // The cast happens only after DevicePropertyUtil.isValid accepts the
                            // value.
                            BaseIpcPropertyValue baseIpcPropertyValue = (BaseIpcPropertyValue) value;
                            // Logs -1 when no stream video quality is reported.
                            Logger.debug(TAG, "changeResolution onSuccess. resolution: " + (baseIpcPropertyValue == null || baseIpcPropertyValue.getStreamVideoQuality() == null ? -1 : baseIpcPropertyValue.getStreamVideoQuality().getValue()));
                        } else {
                            DeviceLogger.logFailure(TAG, value, "setData");
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "changeResolution onFailed. resolution: " + target.getId());
                    }
                });
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }
        });

        
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    // check playTitleLimit
    public void setPlayTimeLimitListener(ActionCallback callback) {
        playTimeLimitListener = callback;

    }

    /********* delegate *************/
    public Bitmap takeSnapshot() {
        return player.snapShot();
    }

    /**
     * Returns -1 unless the player is in STATE_READY with play info whose bitRate is non-negative;
     * otherwise bitRate divided by 8, for example 2000 gives 250.
     */
    public int getBitRate() {
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return -1;
        }

        LVPlayInfo info = player.getCurrentPlayInfo();
        return info == null || info.bitRate < 0 ? -1 : info.bitRate / 8;
    }

    /**
     * Only STATE_READY counts, so a buffering stream is not playing.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayerState() == LVPlayerState.STATE_READY;
    }

    public boolean isBuffering() {
        return player != null && player.getPlayerState() == LVPlayerState.STATE_BUFFERING;
    }

    /**
     * True only when the player is not playing, the error handler has a retry pending and the
     * camera is online; cameraInfo is read only when the first two checks pass, and it must then
     * be non-null.
     */
    public boolean isOnRestartState() {
        if (isPlaying()) {
            Logger.debug(TAG, "isPlaying: " + isPlaying());
            return false;
        }
        if (!playerErrorHandler.isRetryPending()) {
            Log.i(TAG, "isOnRestartState, playerOnErrorHelper.isOnRestartState(): " + playerErrorHandler.isRetryPending());
            return false;
        }

        if (!cameraInfo.isDeviceOnline()) {
            Log.i(TAG, "isOnRestartState, cameraInfo.isOnline: " + cameraInfo.isDeviceOnline());
            return false;
        }
        return true;
    }

    public NamedItem getResolution() {
        return resolution;
    }

    public List<NamedItem> getResolutions() {
        return resolutions;
    }

    public int getResolutionIndex() {
        return resolutions.indexOf(resolution);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public void setPendingValue(int pendingValue) {
        this.pendingValue = pendingValue;
    }

    public void setPlayerReady(boolean playerReady) {
        this.playerReady = playerReady;
    }


    /**
     * Returns null unless the player is in STATE_READY.
     */
    public LVStreamConnectType getStreamConnectType() {
        if (LVPlayerState.STATE_READY != player.getPlayerState()) {
            return null;
        }
        return player.getStreamConnectType();
    }


    public boolean isRestarting() {
        return restarting;
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    /**
     * Returns the larger of the player's current value and the largest seen so far. Example: reads
     * of 4000, then 3900, then 4200 return 4000, 4000 and 4200.
     */
    public long getStreamRecordingDuration() {
        long duration = 0;
        Logger.debug(TAG, "getStreamRecordingDuration, getPlayState:" + player.getPlayerState());
        duration  = player.getCurrentRecordingContentDurationInMs();
        Logger.debug(TAG, "duration:" + duration);
        // duration 数值可能有跳变问题,保护逻辑
        if (streamRecordingDuration > duration) {
            Log.w(TAG, "getStreamRecordingDuration streamRecordingDuration > duration , streamRecordingDuration: " + streamRecordingDuration + ", duration: " + duration);
            return streamRecordingDuration;
        }
        streamRecordingDuration = duration;
        return streamRecordingDuration;
    }

    /**
     * Returns an empty string when not recording. Example: 3725000 ms gives 1 hour, leaving 125000
     * ms, which gives 2 minutes and 5 seconds, so "01:02:05"; hours are not capped at two digits.
     */
    public String getStreamRecordingDurationText() {
        if (!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return "";
        }
        long durationMs = getStreamRecordingDuration();
        if (NO_DURATION == durationMs) {
            Log.w(TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.");
            return "";
        }
        long hours = durationMs / 3600000;
        durationMs = durationMs % 3600000;

        long minute = durationMs / 60000;
        durationMs = durationMs % 60000;

        long second = durationMs / 1000;
        return String.format("%02d:%02d:%02d", hours, minute, second);
    }

    public File getRecordFile() {
        return recordFile;
    }

    public int getPendingValue() {
        return pendingValue;
    }

    //---------------init-------------------

    public void initPlayer() {
        // Each call builds a new player from the application context; init calls this only when no
        // player exists.
        player = new LVLivePlayer(App.getInstance().getApplicationContext());
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);

        // Links the error handler's events to innerCallback, the same path that player errors
        // take.
        playerErrorHandler.setListener(innerCallback);
        player.setDecoderStrategy(decoderStrategy);
        // 4G devices get a larger frame buffer
        if (cameraInfo != null && TextUtils.equals(cameraInfo.getProductKey(), "YOUR_4G_PRODUCT_KEY"))
        {
            Logger.info(TAG, "4G device\uff0c setBufferedFrameCount 50");
            player.setBufferedFrameCount(50);
        }
    }
    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlayerReady() {
        return playerReady;
    }


    /**
     * Saves the current state and then unmutes. Calling this or muteTemporarily twice before a
     * restore overwrites the saved state with the temporary one, so the restore would not bring
     * back the original.
     */
    public void unmuteTemporarily() {
        muteSaved = true;
        savedMute = player.isMute();
        setMute(false);
    }

    public void restoreMuteState() {
        if (muteSaved) {
            setMute(savedMute);
            muteSaved = false;
        }
    }

    public void muteTemporarily() {
        muteSaved = true;
        savedMute = player.isMute();
        setMute(true);
    }
    /**
     * Behaves the same as restoreMuteState.
     */
    public void restoreMuteOnResume() {
        if (muteSaved) {
            setMute(savedMute);
            muteSaved = false;
        }
    }


    /*
     * The live screens call these members by other names.
     */
    private AliPlayerOnErrorHelper onErrorHelper = new AliPlayerOnErrorHelper(TAG);

    /**
     * Errors are also handed to the action, which decides between a delayed restart and giving
     * up.
     */
    public void setPlayerOnErrorAction(AliPlayerOnErrorAction action) {
        onErrorHelper.setPlayerOnErrorAction(action);
    }

    /**
     * Sets the ready flag directly, overriding what the player events last set.
     */
    public void setVideoImageLoadComplete(boolean loaded) {
        setPlayerReady(loaded);
    }

    public void setNewCameraInfo(CameraInfo cameraInfo) {
        setCameraInfo(cameraInfo);
    }

    /**
     * Creates the player unless the constructor already did.
     */
    public void init() {
        if (!hasPlayer()) {
            initPlayer();
        }
    }

    /**
     * Goes through play, so the error handler is reset, unlike restart.
     */
    public boolean start() {
        return play();
    }

    public void stop() {
        stop2();
    }

    /**
     * Afterwards the player is null until init builds a new one.
     */
    public void release() {
        release2();
    }

    public boolean isRecording() {
        return isStreamRecording();
    }

    public Bitmap getCurrentFrame() {
        return takeSnapshot();
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        setRenderedFirstFrameListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        setPreparedListener(listener);
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        setPlayerStateListener(listener);
    }
}
