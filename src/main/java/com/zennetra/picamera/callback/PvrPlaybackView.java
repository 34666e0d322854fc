/*
 * Player screen contract for PVR playback in which every method declared here except
 * getTimeRulerView and getNoVideoView has a default. Unlike in CameraPlaybackView, each default is
 * empty or returns false or null and forwards to nothing. An implementer therefore overrides each
 * event it shows, and no shared hook catches several names.
 */
package com.zennetra.picamera.callback;

import com.zennetra.picamera.camera.view.CameraNoVideoView;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.PlaybackListener;
import com.zennetra.picamera.pvr.PVRMessageDataManager.DayMessageInfo;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

public interface PvrPlaybackView extends BasePlayerView {


    /**
     * State codes 0 to 3 repeat the values of CameraPlaybackView's CAMERA_STATE constants.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    /**
     * update the time label.
     */
    default void updateProgress(long currentTime, long totalTime) {
    }

    default void showMessage(String msg) {
    }

    PVRTimeRulerView getTimeRulerView();

    default void setFileName(String mediaFileId) {
    }

    default void showTip(String text, int type) {
    }

    default void showHint(String text, int showPrevious) {
    }

    default void hideControls() {
    }

    default void hideLoading() {
    }

    default void showFileItem(DayMessageInfo item, int result) {
    }

    default void setTimeText(String text) {
    }

    default boolean isFullScreen() {
        return false;
    }

    default void toggleControls() {
    }

    /**
     * 回放正常播放结束
     */
    default void onPlayComplete() {
    }

    /**
     * null unless overridden, so callers get no helper or layout by default.
     */
    default PlaybackListener getPvrInfo() {
        return null;
    }

    default CameraPortraitPlayerLayout getPortraitLayout() {
        return null;
    }

    default void switchOrientation() {
    }

    /**
     * false leaves back handling to the caller.
     */
    default boolean onBackPressed() {
        return false;
    }

    default void pausePlayback() {
    }

    default void setProgress(long seekPosition) {
    }

    default void showRuler() {
    }

    default void dismissDialog() {
    }

    // Called by the cloud video screen on its current presenter.
    default void bind() {
    }

    /**
     * Pairs with bind, and both are empty by default.
     */
    default void unbind() {
    }

    default void refreshViews() {
    }

    /**
     * Unlike the other view accessors this one has no default, so every implementer returns its
     * no-video view.
     */
    CameraNoVideoView getNoVideoView();

    default void setDateText(String dateText) {
    }

    default void showPlaying() {
    }

    /**
     * Each show* state and on* event below is a separate empty hook; none routes to another as in
     * CameraPlaybackView.
     */
    default void showNoVideo() {
    }

    default void showPlayError() {
    }

    default void showRequestFailed() {
    }

    default void showNetworkDisconnected() {
    }

    default void showMessages(DayMessageInfo dayMessageInfo, int oldListSize) {
    }

    default void showMessageLoadFailed(String dateText, int fromWhere) {
    }

    default void onPlayerPrepared() {
    }

    default void onPlayStarted() {
    }

    /**
     * onTimeChanged and updatePlayTime take the same millisecond-named argument but stay
     * independent hooks.
     */
    default void onTimeChanged(long timeMillis) {
    }

    default void updatePlayTime(long timeMillis) {
    }

    default void updateChannelIndex(int channelIndex) {
    }

    default void onDeviceOffline() {
    }

    default void onDeviceSleep() {
    }

    default void onPropertyUpdated() {
    }

    default void onCapacityUpdated() {
    }

    default void onMonthLoaded(String month) {
    }

    default void onMonthLoadFailed(String month) {
    }

}
