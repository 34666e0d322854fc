package com.zennetra.picamera.callback;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.PlaybackListener;
import com.zennetra.picamera.pvr.PVRMessageDataManager.DayMessageInfo;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

/**
 * Extends BasePlayerView. Unlike PvrPlaybackView it adds hideBar and setPosition, and lacks
 * pausePlayback, showRuler and dismissDialog.
 */
public interface CameraPlaybackView extends BasePlayerView {

    /**
     * Same values as PvrPlaybackView.STATE_*, so an int alone does not tell which set it came
     * from.
     */
    public static final int CAMERA_STATE_IDLE = 0;
    public static final int CAMERA_STATE_PLAYING = 1;
    public static final int CAMERA_STATE_PAUSED = 2;
    public static final int CAMERA_STATE_STOPPED = 3;

    /**
     * update the time label.
     */
    void updateProgress(long currentTime, long totalTime);

    void hideLoading();

    void setProgress(long seekPosition);

    void hideControls();

    void setPosition(long progress);

    PVRTimeRulerView getTimeRulerView();

    void showMessage(String msg);

    void setFileName(String mediaFileId);

    void showTip(String text, int type);

    void showHint(String text, int showPrevious);

    void showFileItem(DayMessageInfo item, int result);

    void setTimeText(String text);

    boolean isFullScreen();

    void toggleControls();

    /**
     * 回放正常播放结束
     */
    void onPlayComplete();

    PlaybackListener getPvrInfo();

    CameraPortraitPlayerLayout getPortraitLayout();

    boolean onBackPressed();

    void hideBar();
}
