/*
 * Player screen contract for camera playback in which every method declared here except
 * getTimeRulerView has a default, so a presenter implements only what it needs. Several families
 * of event names coexist. The notify* methods are the core hooks, and most other names forward to
 * one of them, for example showDeviceOffline to notifyDeviceOffline and updateBitrate to
 * notifyNetworkSpeed. Defaults that need the player layout or time-ruler helper go through
 * getPlayerLayout and getTimeRulerHelper, which return null until overridden.
 */
package com.zennetra.picamera.callback;

import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.PlaybackListener;
import com.zennetra.picamera.pvr.TimeSlice;
import com.zennetra.picamera.pvr.PVRMessageDataManager.DayMessageInfo;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

public interface CameraPlaybackView extends BasePlayerView {

    public static final int CAMERA_STATE_IDLE = 0;
    public static final int CAMERA_STATE_PLAYING = 1;
    public static final int CAMERA_STATE_PAUSED = 2;
    public static final int CAMERA_STATE_STOPPED = 3;

    /**
     * update the time label.
     */
    default void updateProgress(long currentTime, long totalTime) {
        notifyPlayProgress(currentTime, totalTime);
    }

    /**
     * The one-argument form reports a position and goes to notifyPlayingPosition. setProgress,
     * setPosition, updatePlayPosition and showSeekTime go there too.
     */
    default void updateProgress(long currentTime) {
        notifyPlayingPosition(currentTime);
    }

    /**
     * With getPlayerLayout left at its null default, this does nothing.
     */
    default void showLoading() {
        CameraPortraitPlayerLayout layout = getPlayerLayout();
        if (layout != null) {
            layout.showLoading();
        }
    }

    /**
     * Shares notifyHideStatus with hideNoRecord, so one override of that hook clears both states.
     */
    default void hideLoading() {
        notifyHideStatus();
    }

    default void setProgress(long seekPosition) {
        notifyPlayingPosition(seekPosition);
    }

    default void hideControls() {
    }

    default void setPosition(long progress) {
        notifyPlayingPosition(progress);
    }

    /**
     * The only method in this interface without a default, so every implementer must supply the
     * ruler.
     */
    PVRTimeRulerView getTimeRulerView();

    default void showMessage(String msg) {
    }

    default void setFileName(String mediaFileId) {
    }

    default void showTip(String text, int type) {
    }

    default void showHint(String text, int showPrevious) {
    }

    default void showFileItem(DayMessageInfo item, int result) {
        notifyDayMessagesLoaded(item, result);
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
        // A normal end of playback is reported through the same hook as a stopped player.
        notifyPlayerStopped();
    }

    /**
     * getPvrInfo returns getTimeRulerHelper and getPortraitLayout returns getPlayerLayout, so
     * overriding the latter names is enough.
     */
    default PlaybackListener getPvrInfo() {
        return getTimeRulerHelper();
    }

    default CameraPortraitPlayerLayout getPortraitLayout() {
        return getPlayerLayout();
    }

    /**
     * false leaves back handling to the caller unless an implementer overrides this.
     */
    default boolean onBackPressed() {
        return false;
    }

    default void hideBar() {
    }

    /**
     * Shows an alarm message over the player.
     */
    interface MessageViewer {
        /**
         * Receives the camera and the alarm message to overlay on the player.
         */
        void showMessage(CameraInfo cameraInfo, AlarmMessage message);
    }

    /*
     * The SD-card playback presenter names its events notify*; the screen calls them by the names
     * further below, each handing on to the presenter's name.
     */
    default CameraPortraitPlayerLayout getPlayerLayout() {
        // null means there is no layout; showLoading and the default MessageViewer check for it
        // and skip their work.
        return null;
    }

    /**
     * null unless overridden, so getPvrInfo is null too.
     */
    default PlaybackListener getTimeRulerHelper() {
        return null;
    }

    default boolean isResumed() {
        return false;
    }

    default void prepare() {
    }

    default void onConfigurationChangedForInit() {
    }

    default void onDateSelected(String dateText, int fromWhere) {
    }

    default void notifyHideStatus() {
    }

    default void notifyDayMessagesLoaded(DayMessageInfo dayMessageInfo, int oldListSize) {
    }

    default void notifyDayMessagesLoadFailed(String dateText, int fromWhere) {
    }

    default void notifyDateChanged(String dateText) {
    }

    default void notifyFileSaved(String fileName) {
    }

    default void notifyTimeChanged(long currentTimeSec) {
    }

    default void notifyVideoItemsChanged() {
    }

    default void notifyPlayerIdle() {
    }

    /**
     * Shared target of showNetworkError, showRequestFailed and notifyRequestFailed, so these three
     * cases look the same here.
     */
    default void notifyPlayerLoadFailed() {
    }

    /**
     * Target of showDeviceFault, kept apart from notifyPlayFailed, which showPlayError and
     * notifyPlayError reach.
     */
    default void notifyPlayerFailed() {
    }

    default void notifyPlayFailed() {
    }

    default void notifyPlayerStopped() {
    }

    default void notifyPlayEnabled() {
    }

    default void notifyDeviceOffline() {
    }

    /**
     * Reached from showReconnecting and notifyRestarting.
     */
    default void notifyDeviceStarting() {
    }

    default void notifyDeviceDisabled() {
    }

    default void notifyPlayerPrepared() {
    }

    default void notifyPlayerBuffering() {
    }

    /**
     * Four screen names arrive here: setPlayingUI, restorePlayState, notifyFirstFrameRendered and
     * showPlaying.
     */
    default void notifyPlayerRenderedFirstFrame() {
    }

    default void notifySeekComplete() {
    }

    default void notifyPlayProgress(long elapsedSeconds, long totalSeconds) {
    }

    /**
     * Reached from showNoRecord and notifyNoVideo.
     */
    default void notifyNoRecord() {
    }

    default void notifyPlayerPaused() {
    }

    default void notifyPlayerReleased() {
    }

    default void notifyPlayerReset() {
    }

    /**
     * Every forwarder passes its value through unchanged, whatever unit its own parameter name
     * suggests.
     */
    default void notifyPlayingPosition(long currentTimeSec) {
    }

    default void notifyDuration(long duration) {
    }

    default void notifyRefreshComplete() {
    }

    default void notifyCloudServiceUpdated() {
    }

    default void notifyNetworkSpeed(int ktbs) {
    }

    /**
     * Target of onMonthRecordLoaded and onMonthDataLoaded; the two failure forms do nothing.
     */
    default void notifyUpdateMonthDate(String month) {
    }

    /*
     * The screen's names for the same events.
     */
    default MessageViewer getMessageViewer() {
        // A new viewer is made on each call. It looks up the layout when it shows a message and
        // draws the alarm picture only if a layout is present.
        return new MessageViewer() {
            @Override
            public void showMessage(CameraInfo cameraInfo, AlarmMessage message) {
                CameraPortraitPlayerLayout layout = getPlayerLayout();
                if (layout != null) {
                    layout.showAlarmPicture(cameraInfo, message);
                }
            }
        };
    }

    default void show() {
        // show reruns the configuration-change init hook.
        onConfigurationChangedForInit();
    }

    default void hide() {
        onHide();
    }

    default void notifyNoVideo() {
        notifyNoRecord();
    }

    default void showNoRecord() {
        notifyNoRecord();
    }

    default void hideNoRecord() {
        notifyHideStatus();
    }

    default void showNetworkError() {
        notifyPlayerLoadFailed();
    }

    default void showRequestFailed() {
        notifyPlayerLoadFailed();
    }

    default void notifyRequestFailed() {
        notifyPlayerLoadFailed();
    }

    default void showDeviceFault() {
        notifyPlayerFailed();
    }

    default void showPlayError() {
        notifyPlayFailed();
    }

    default void notifyPlayError() {
        notifyPlayFailed();
    }

    default void showDeviceUnavailable() {
        notifyDeviceDisabled();
    }

    default void showDeviceOffline() {
        notifyDeviceOffline();
    }

    default void showReconnecting() {
        notifyDeviceStarting();
    }

    default void notifyRestarting() {
        notifyDeviceStarting();
    }

    default void showMessages(DayMessageInfo dayMessageInfo, int oldListSize) {
        // Loaded messages and load failures go to notifyDayMessagesLoaded and
        // notifyDayMessagesLoadFailed; showFileItem also uses the loaded path.
        notifyDayMessagesLoaded(dayMessageInfo, oldListSize);
    }

    default void onMessageRequestFailed(String dateText, int fromWhere) {
        notifyDayMessagesLoadFailed(dateText, fromWhere);
    }

    default void setPlayingUI() {
        notifyPlayerRenderedFirstFrame();
    }

    default void restorePlayState() {
        notifyPlayerRenderedFirstFrame();
    }

    default void notifyFirstFrameRendered() {
        notifyPlayerRenderedFirstFrame();
    }

    /**
     * The player shows its picture (first frame or ready): the playing state with its controls.
     */
    default void showPlaying() {
        notifyPlayerRenderedFirstFrame();
    }

    default void notifyTimeItemsLoaded() {
        // Loaded time items are reported as a change of video items.
        notifyVideoItemsChanged();
    }

    default void updatePlayPosition(long timeMillSec) {
        notifyPlayingPosition(timeMillSec);
    }

    default void showSeekTime(long timeMillSec) {
        notifyPlayingPosition(timeMillSec);
    }

    default void updateCurrentTime(long timeMillSec) {
        // Current-time updates go to notifyTimeChanged, separate from the position hook.
        notifyTimeChanged(timeMillSec);
    }

    /**
     * Both date names reach notifyDateChanged.
     */
    default void updateDateText(String dateText) {
        notifyDateChanged(dateText);
    }

    default void onDateChanged(String dateText) {
        notifyDateChanged(dateText);
    }

    default void updateBitrate(int bytesPerSecond) {
        notifyNetworkSpeed(bytesPerSecond);
    }

    /**
     * There is no notify hook for the live offset, so the default drops it.
     */
    default void updateLiveOffset(int offset) {
    }

    default void onMonthRecordLoaded(String month) {
        notifyUpdateMonthDate(month);
    }

    default void onMonthDataLoaded(String month) {
        notifyUpdateMonthDate(month);
    }

    default void onMonthRecordFailed(String month) {
    }

    default void onMonthDataFailed(String month) {
    }

    default void onDevicePropertiesLoaded() {
        // Loaded device properties are reported as a cloud service update.
        notifyCloudServiceUpdated();
    }

    /*
     * The ONVIF playback presenter's names for its events.
     */
    default void hideView() {
    }

    /**
     * These names for the ONVIF playback presenter have empty defaults and forward to nothing, so
     * an implementer serving that presenter overrides them directly.
     */
    default void reinitForConfigurationChange() {
    }

    default void showNetworkSpeed(int speed) {
    }

    default void enablePlayEntry() {
    }

    default void onPlayingPosition(long currentTimeSec) {
    }

    default void notifyPlayerLoading() {
    }

    default void resetControlEntries() {
    }

    default void notifyPlayerBufferingEnd() {
    }

    default void notifyPlayerError() {
    }

    default void onFullscreenChanged() {
    }

    default void refreshMessages() {
    }

    default void refreshViews() {
    }

    default void updateSelectedDate(String dateText) {
    }

    default TimeSlice getVideoItemInfo() {
        // null, meaning no current video item, unless overridden.
        return null;
    }

    default void notifyPlayerDisconnected() {
    }

    default void stopPlayback() {
    }

    default void clearPlayerStatus() {
    }

    default void notifyPlayerCompleted() {
    }

    default void refreshTimeItems() {
    }
}
