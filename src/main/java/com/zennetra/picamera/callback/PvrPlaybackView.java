package com.zennetra.picamera.callback;

import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.PlaybackListener;
import com.zennetra.picamera.pvr.PVRMessageDataManager.DayMessageInfo;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

/**
 * Playback view contract. It extends BasePlayerView, so implementers must satisfy both interfaces.
 */
public interface PvrPlaybackView extends BasePlayerView {


    /**
     * States run from 0 to 3. CameraPlaybackView defines CAMERA_STATE_* with the same values.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    /**
     * update the time label.
     */
    void updateProgress(long currentTime, long totalTime);

    void showMessage(String msg);

    PVRTimeRulerView getTimeRulerView();

    void setFileName(String mediaFileId);

    void showTip(String text, int type);

    void showHint(String text, int showPrevious);

    void hideControls();

    void hideLoading();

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

    void switchOrientation();

    boolean onBackPressed();

    void pausePlayback();

    void setProgress(long seekPosition);

    void showRuler();

    void dismissDialog();
}
