/*
 * Plays an ONVIF camera's stream in an IjkVideoView and keeps the prepared, first-frame, mute and
 * recording flags that callers query. The constructor takes the first profile's RTSP URL and loads
 * the native ijk libraries. startPlayback attaches the internal player listeners and sets the URI,
 * and stopPlayback detaches them again. Player events pass through internal listeners, which
 * update state before forwarding to the optional external listeners set through the setters.
 * Errors go to a PlayerErrorHelper whose callbacks reach internalDeviceListener, and setResolution
 * swaps the URL by stopping and then restarting playback.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.DeviceExtra;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.Profile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayerHelper {
    private static final String TAG = "IjkPlayerHelper";

    public static final long INVALID_DURATION = -1;
    private IjkVideoView videoView;

    /**
     * Stays null until selectResolutionById finds a matching id in resolutions, so getResolution
     * can return null and getResolutionIndex then gives -1.
     */
    private NamedItem currentResolution = null;
    /**
     * Searched by selectResolutionById; while it is empty every id lookup fails and only logs a
     * warning.
     */
    private List<NamedItem> resolutions = new ArrayList<>();

    private int recordMode = 0;
    private boolean firstFrameRendered = false;
    private boolean prepared = false;
    private boolean streamRecording = false;
    private long recordingDuration = 0;
    private File recordFile = null;
    /**
     * Its listener is set to internalDeviceListener in the constructor, so every error it reports
     * clears firstFrameRendered before reaching deviceListener.
     */
    private PlayerErrorHelper errorHelper = new PlayerErrorHelper(TAG);
    private boolean muted = false;


    private String rtspUrl;
    private OnvifDevice device;

    /**
     * loadRtspUrl runs before the libraries load, so rtspUrl stays null when device is null or has
     * no profiles; the context argument is not read here.
     */
    public IjkPlayerHelper(Context context, IjkVideoView videoView, OnvifDevice device){
        this.videoView = videoView;
        this.device = device;
        loadRtspUrl();

        // Catching Throwable also catches Errors such as a failed native link, so construction
        // goes on and only logs when the libraries cannot load.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            IjkMediaPlayer.native_setLogLevel(6);
        } catch (Throwable e) {
            Logger.error(TAG, "loadLibraries error:"+e);
        }

        errorHelper.setListener(internalDeviceListener);
    }

    /**
     * Builds the target by dropping recordFile's extension and appending "_", startMillis and
     * ".mp4", e.g. /a/rec.ts with 123456 becomes /a/rec_123456.mp4; recordFile must be non-null,
     * and null is returned when the move throws.
     */
    private File renameRecordFile(long startMillis) {
        File dstFile = null;
        String newParentPath = FilenameUtils.removeExtension(recordFile.getAbsolutePath())+"_" + startMillis +".mp4";
        try {
            dstFile = new File(newParentPath);
            FileUtils.moveFile(recordFile, dstFile);
        } catch (IOException e) {
            e.printStackTrace();
            dstFile = null;
        }
        return dstFile;
    }
    private void setPrepared(boolean prepared){this.prepared = prepared;}
    private void setStreamRecording(boolean recording) {this.streamRecording = recording;}
    private void setFirstFrameRendered(boolean rendered) {this.firstFrameRendered = rendered;}
    /**
     * Uses the first profile's name as the key into the device's RTSP map, so a missing key sets
     * rtspUrl to null; with no profiles rtspUrl keeps its previous value.
     */
    private void loadRtspUrl() {
        if (device != null && device.getProfileList()!= null && !device.getProfileList().isEmpty()) {
            Profile profile = device.getProfileList().get(0);
            rtspUrl = device.getRtspMap().get(profile.getName());
        }
    }

    /**
     * Clears the recording flag, file and duration together so isStreamRecording, getRecordFile
     * and the duration text agree after a stop.
     */
    private void resetRecordState() {
        setStreamRecording(false);
        recordFile = null;
        recordingDuration = 0;
    }


    public int getCurrentPosition() {
        return -1;
    }

    /**
     * Linear search where the first entry with the id wins; on no match currentResolution is left
     * unchanged.
     */
    public void selectResolutionById(int id) {
        for (NamedItem resolution : resolutions) {
            if (resolution.getId() == id) {
                this.currentResolution = resolution;
                return;
            }
        }
        Log.w(TAG, "setResolution failed. not match resolution id: " + id);
    }
    private OnPlayerStateChangedListener playerStateListener = null;

    public void setPlayerStateListener(OnPlayerStateChangedListener listener) {
        this.playerStateListener = listener;
    }

    /**
     * Logs every info event and, for known codes, a titled line as well;
     * MEDIA_INFO_VIDEO_RENDERING_START is the path here that sets firstFrameRendered. It returns
     * false in every case.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Logger.info(TAG, "onInfo what:"+what+", extra:"+extra);
            String title = "";
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    title = "MEDIA_INFO_BUFFERING_START:";
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    title = "MEDIA_INFO_BUFFERING_END:";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    renderedFirstFrameInternalListener.onRenderedFirstFrame();
                    title = "MEDIA_INFO_VIDEO_RENDERING_START:";
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    title = "MEDIA_INFO_AUDIO_RENDERING_START:";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    title = "MEDIA_INFO_VIDEO_TRACK_LAGGING:";
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    title = "MEDIA_INFO_BAD_INTERLEAVING:";
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    title = "MEDIA_INFO_NOT_SEEKABLE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    title = "MEDIA_INFO_METADATA_UPDATE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    title = "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra;
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    title = "MEDIA_INFO_UNSUPPORTED_SUBTITLE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    title = "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra;
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    title = "MEDIA_INFO_SUBTITLE_TIMED_OUT:";
                    break;
                default:
                    return false;
            }
            Log.d(TAG, title);
            return false;
        }
    };

    private OnPreparedListener preparedListener = null;

    public void setPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Sets prepared and starts the view before calling the external listener, so that listener
     * already sees isPrepared() as true.
     */
    private IMediaPlayer.OnPreparedListener preparedInternalListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Logger.info(TAG, "onPrepared");
            setPrepared(true);
            videoView.start();
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
    };

    private OnRenderedFirstFrameListener renderedFirstFrameListener = null;

    public void setRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        this.renderedFirstFrameListener = listener;
    }

    /**
     * Sets firstFrameRendered before forwarding; the flag is cleared again only by
     * internalDeviceListener's error callbacks.
     */
    private OnRenderedFirstFrameListener renderedFirstFrameInternalListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.info(TAG, "onRenderedFirstFrame");
            setFirstFrameRendered(true);
            if (renderedFirstFrameListener != null) {
                renderedFirstFrameListener.onRenderedFirstFrame();
            }
        }
    };

    private OnPlayerStateChangedListener playerStateInternalListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {

        }
    };

    /**
     * Clears prepared and passes the error straight to errorHelper.notifyError, which calls
     * internalDeviceListener.onError and then resets the helper's history. Returning true marks
     * the error as handled by this listener.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener(){
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            String title = "";
            title = "onError code: " + what + ", extra: " + extra;
            Logger.error(TAG, title);
            setPrepared(false);

            errorHelper.notifyError(new PlayerException(what, extra, "onError"));
            return true;
        }
    };

    private OnVideoSizeChangedListener videoSizeChangedListener = null;

    public void setVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    private OnVideoSizeChangedListener videoSizeInternalListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }
    };


    /**
     * Does nothing when the new item's id equals the current one, e.g. current 1 and new 1; for
     * new 2 it selects by id, clears error state, stops, takes the URL from the item and restarts.
     * currentResolution changes only if the item's id is in resolutions.
     */
    public void setResolution(NamedItem resolution) {
        if (currentResolution == null || resolution.getId() != currentResolution.getId()) {
            selectResolutionById(resolution.getId());
            errorHelper.reset();

            stopPlayback();

            // The item must be a DeviceExtra; any other NamedItem throws ClassCastException here,
            // after playback has already been stopped.
            DeviceExtra extra = (DeviceExtra) resolution;
            rtspUrl = extra.getExtraInfo();


            startPlayback();
            Logger.info(TAG, "url:"+extra.getExtraInfo());
        }
    }

    private PlayerCallback deviceListener = null;

    public void setDeviceListener(PlayerCallback listener) {
        this.deviceListener = listener;
    }

    /**
     * Both error paths clear firstFrameRendered, so a new video rendering start event is needed
     * before isFirstFrameRendered() returns true again; onRecovered leaves the flags untouched.
     */
    private PlayerCallback internalDeviceListener = new PlayerCallback() {
        @Override
        public void onError(PlayerException error) {
            setFirstFrameRendered(false);
            if (deviceListener != null) {
                deviceListener.onError(error);
            }
        }

        @Override
        public void onTimedError(PlayerException error, long delay) {
            setFirstFrameRendered(false);
            if (deviceListener != null) {
                deviceListener.onTimedError(error, delay);
            }
        }

        @Override
        public void onRecovered() {
            if (deviceListener != null) {
                deviceListener.onRecovered();
            }
        }
    };

    /**
     * muted changes only when the view reports success, so isMuted() reflects the last mute change
     * that took effect.
     */
    public void setMute(boolean mute) {
        boolean success = videoView.b(mute);
        Logger.info(TAG, "set mute:"+mute+"success:"+success);
        if(success) {
            muted = mute;
        }
    }

    public boolean isCodecSupported(Context context){
        return false;
    }

    public NamedItem getResolution() {
        return currentResolution;
    }

    public void setRecordMode(int mode){
        recordMode=mode;
    }

    public List<NamedItem> getResolutionList() {
        return resolutions;
    }

    /**
     * Gives -1 when currentResolution is null or is not in the list.
     */
    public int getResolutionIndex() {
        return resolutions.indexOf(currentResolution);
    }

    public long getRecordingDuration() {
        return 0;
    }

    /**
     * Returns "" when not recording or when the duration is -1, otherwise HH:MM:SS. For 3723000
     * ms: 3723000/3600000 = 1 hour, remainder 123000/60000 = 2 minutes, remainder 3000/1000 = 3
     * seconds, giving "01:02:03"; hours are not capped, so 100 hours prints "100:00:00".
     */
    public String getRecordingDurationText() {
        if (!isStreamRecording()) {
            Log.w(TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
            return "";
        }
        long streamRecordingDurationTime = getRecordingDuration();
        if (-1 != streamRecordingDurationTime) {
            long hour = streamRecordingDurationTime / (60 * 60 * 1000);
            long minute = (streamRecordingDurationTime % (60 * 60 * 1000)) / (60 * 1000);
            long second = ((streamRecordingDurationTime % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        String retMsg = "getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.";
        Log.w(TAG, retMsg);
        return "";
    }

    public File getRecordFile() {
        return recordFile;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public boolean isRecordingPaused() {
        return false;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Returns false and logs when there is no view, instead of delegating to it.
     */
    public boolean isPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        } else {
            Logger.info(TAG, "isPlaying:false");
            return false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isStreamRecording() {
        return streamRecording;
    }

    public boolean hasVideoView() {
        return videoView != null;
    }

    public boolean isFirstFrameRendered() {
        return firstFrameRendered;
    }

    public void pause() {
        videoView.pause();
    }

    @Deprecated
    public void reset() {

    }
    /**
     * Ends the native profiling that the constructor began.
     */
    public void release() {
        videoView.a(true);
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Clears the error history and counters, then starts again on the current rtspUrl without
     * calling stopPlayback first; startPlayback simply sets the listeners and the URI again.
     */
    public void restart() {
        Logger.info(TAG, "##restart");
        errorHelper.reset();
        startPlayback();
    }

    public Bitmap getSnapshot() {
        return null;
    }


    /**
     * Clears prepared and registers the listeners before setting the URI, so events for the new
     * source reach them. Returning true means only that the URI was set; readiness is reported
     * later through preparedInternalListener.
     */
    public boolean startPlayback() {

        setPrepared(false);
        videoView.setOnPreparedListener(preparedInternalListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(IMediaPlayer mp) {

            }
        });

        // device must be non-null here; its getPlayUrl turns rtspUrl into the URL that is actually
        // played.
        String finalUrl = device.getPlayUrl(rtspUrl);
        Logger.info(TAG, "finalUrl:"+finalUrl);
        // Rejects an empty URL and the literal text "null", reporting through
        // internalDeviceListener directly, so errorHelper's history is not reset on this path.
        if (TextUtils.isEmpty(finalUrl) || TextUtils.equals(finalUrl, "null")) {
            internalDeviceListener.onError(new PlayerException(-1, "url is empty"));
            return false;
        }

        videoView.setVideoURI(Uri.parse(finalUrl));
        return true;
    }

    /**
     * Clears prepared and detaches all four listeners after the view call, so the view keeps none
     * of this helper's listeners until startPlayback sets them again.
     */
    public void stopPlayback() {
        Logger.info(TAG, "stop()");
        setPrepared(false);
        videoView.g();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnCompletionListener(null);
    }

    /**
     * Ends a phone recording of the stream, if one runs, and clears its state.
     */
    public void stopRecording() {
        // With no recording running, the recording fields are left as they are.
        if (!isStreamRecording()) {
            return;
        }
        resetRecordState();
    }

    public File getLatestRecordFile() {
        return null;
    }
}
