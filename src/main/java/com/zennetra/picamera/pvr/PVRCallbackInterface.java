package com.zennetra.picamera.pvr;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennetra.picamera.cloudvideo.CloudVideo;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.pvr.view.ScrollState;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a finished touch seek on the playback time ruler into playback: the screen's player seeks
 * inside the item it plays, or plays from the chosen time after loading that day, or reports that
 * no video is there. Zoom and tick changes are tracked by BaseTouchSeekTimeHelper.
 */
public class PVRCallbackInterface extends BaseTouchSeekTimeHelper {

    private static final String TAG = "PVRCallbackInterface";

    /**
     * What the playback screen offers the ruler. The SD-card screens name the calls in one of two
     * ways; each default hands a call to its other name, so a screen writes one name of each.
     */
    public interface Callback {
        /** Shows or hides the loading state after playback resumed. */
        default void refreshLoadingState() {
            onResumePlay();
        }
        /** Shows or hides the loading state after the play state changed. */
        default void updateLoadingState() {
            onPlayStateChanged();
        }
        /** The play position moved to time. */
        default void setProgress(long time) {
            onSeekTimeChanged(time);
        }
        /** Hands the ruler to the player. */
        default void setTimeRuler(@NonNull PVRTimeRulerView ruler) {
            setTimeRulerView(ruler);
        }
        /** The shown day changed. */
        default void showDateText(String dateText) {
            onDateChanged(dateText);
        }
        /** Day text of a time in the device time zone. */
        default String toDateText(long time) {
            return getDateText(time);
        }
        /** The day (or month) is loaded. */
        boolean hasCachedDate(String date);
        /** No video at the chosen time. */
        default void showNoRecord() {
            notifyNoVideo();
        }
        /** The day's items are in memory. */
        boolean isCachedInMemory(String date);
        /** Plays from a time, loading its day first when needed. */
        default void seekToTime(long startTime) {
            seekToPosition(startTime);
        }
        /** The screen is in the foreground. */
        default boolean isResumed() {
            return isActive();
        }
        /** Day text of a time in the phone time zone. */
        default String toLocalDateText(long time) {
            return formatDate(time);
        }
        /** Loads the record flags of a month. */
        default void requestMonthDate(String date) {
            requestMonthRecord(date);
        }
        /** Current play time. */
        default long getCurrentPosition() {
            return getCurrentPlayTime();
        }
        /** The player is now on this day. */
        default void setDateSource(String date) {
            setSelectedDate(date);
        }
        /** Time of a day text in the phone time zone. */
        default long localDateTextToMillis(String date) {
            return getDateEndTime(date);
        }
        Context getContext();
        /** Time of a day text in the device time zone. */
        default long dateTextToMillis(String date) {
            return getDateStartTime(date);
        }
        /** Stops the player. */
        default void stopPlayer() {
            stop();
        }
        /** Loads the items of the days the ruler shows. */
        default void refreshRulerTimes() {
            updateTimeRulerPositions();
        }
        /** Drops the pending time item request. */
        default void clearTimeItemStrategy() {
            clearCurrentStrategy();
        }
        /** Item being played. */
        default PvrTimeItem getCurrentItem() {
            return getCurrentTimeItem();
        }
        /** Loaded items. */
        default List<PvrTimeItem> getFileList() {
            return getTimeItemList();
        }
        PVRTimeRulerView getTimeRulerView();
        boolean seekTo(long time);
        boolean isRequesting(String date);
        boolean isPlaying();
        void stopRecord();

        default void onResumePlay() {
            refreshLoadingState();
        }
        default void onPlayStateChanged() {
            updateLoadingState();
        }
        default void onSeekTimeChanged(long time) {
            setProgress(time);
        }
        default void setTimeRulerView(@NonNull PVRTimeRulerView ruler) {
            setTimeRuler(ruler);
        }
        default void onDateChanged(String dateText) {
            showDateText(dateText);
        }
        default String getDateText(long time) {
            return toDateText(time);
        }
        default void notifyNoVideo() {
            showNoRecord();
        }
        default void seekToPosition(long startTime) {
            seekToTime(startTime);
        }
        default boolean isActive() {
            return isResumed();
        }
        default String formatDate(long time) {
            return toLocalDateText(time);
        }
        default void requestMonthRecord(String date) {
            requestMonthDate(date);
        }
        default long getCurrentPlayTime() {
            return getCurrentPosition();
        }
        default void setSelectedDate(String date) {
            setDateSource(date);
        }
        default long getDateEndTime(String date) {
            return localDateTextToMillis(date);
        }
        default long getDateStartTime(String date) {
            return dateTextToMillis(date);
        }
        default void stop() {
            stopPlayer();
        }
        default void updateTimeRulerPositions() {
            refreshRulerTimes();
        }
        default void clearCurrentStrategy() {
            clearTimeItemStrategy();
        }
        default PvrTimeItem getCurrentTimeItem() {
            return getCurrentItem();
        }
        default List<PvrTimeItem> getTimeItemList() {
            return getFileList();
        }
    }

    /**
     * The cloud video screen's names for the same calls.
     */
    public interface TimeRulerCallback extends Callback {
        @Override
        default void refreshLoadingState() {
            refreshPlayState();
        }
        void refreshPlayState();
        @Override
        default void updateLoadingState() {
            updatePlayState();
        }
        void updatePlayState();
        @Override
        default void setProgress(long time) {
            onTimeChanged(time);
        }
        void onTimeChanged(long time);
        @Override
        default void setTimeRuler(@NonNull PVRTimeRulerView ruler) {
            bindTimeRuler(ruler);
        }
        void bindTimeRuler(@NonNull PVRTimeRulerView ruler);
        @Override
        default void showDateText(String dateText) {
            onDateChanged(dateText);
        }
        @Override
        void onDateChanged(String dateText);
        @Override
        String toDateText(long time);
        @Override
        default boolean hasCachedDate(String date) {
            return isCached(date);
        }
        boolean isCached(String date);
        @Override
        default void showNoRecord() {
            onNoVideo();
        }
        void onNoVideo();
        @Override
        default boolean isCachedInMemory(String date) {
            return hasItems(date);
        }
        boolean hasItems(String date);
        @Override
        default void seekToTime(long startTime) {
            playAt(startTime);
        }
        void playAt(long startTime);
        @Override
        boolean isResumed();
        @Override
        String toLocalDateText(long time);
        @Override
        default void requestMonthDate(String date) {
            requestMonth(date);
        }
        void requestMonth(String date);
        @Override
        default long getCurrentPosition() {
            return getCurrentPlayTime();
        }
        @Override
        long getCurrentPlayTime();
        @Override
        default void setDateSource(String date) {
            setCurrentDate(date);
        }
        void setCurrentDate(String date);
        @Override
        default long localDateTextToMillis(String date) {
            return getDayStartTime(date);
        }
        long getDayStartTime(String date);
        @Override
        default long dateTextToMillis(String date) {
            return getPlayTime(date);
        }
        long getPlayTime(String date);
        @Override
        void stopPlayer();
        @Override
        default void refreshRulerTimes() {
            refreshTimeRuler();
        }
        void refreshTimeRuler();
        @Override
        default void clearTimeItemStrategy() {
            cancelRequest();
        }
        void cancelRequest();
        @Override
        CloudVideo getCurrentItem();
        @Override
        default List<PvrTimeItem> getFileList() {
            return new ArrayList<PvrTimeItem>(getTimeItems());
        }
        List<CloudVideo> getTimeItems();
    }

    private final Callback callback;

    public PVRCallbackInterface(final Callback callback) {
        super(new RulerViewProvider() {
            @Override
            public PVRTimeRulerView getRulerView() {
                return callback.getTimeRulerView();
            }
        });
        this.callback = callback;
    }

    @Override
    protected void onSeekTimeUpdate(long rulerTime, ScrollState scrollState) {
        if (!callback.isResumed()) {
            return;
        }
        // A seek ends phone recording, and a pending request is replaced by this one.
        callback.stopRecord();
        callback.clearTimeItemStrategy();

        String dateText = callback.toDateText(rulerTime);
        callback.showDateText(dateText);
        if (null != dateText && dateText.length() >= 6) {
            String monthText = dateText.substring(0, 6);
            if (!callback.hasCachedDate(monthText) && !callback.isRequesting(monthText)) {
                callback.requestMonthDate(monthText);
            }
        }

        if (!callback.isCachedInMemory(dateText)) {
            // The day is loaded first; playing from rulerTime follows.
            callback.seekToTime(rulerTime);
            callback.refreshRulerTimes();
            return;
        }

        PvrTimeItem item = PvrTimeItem.findNextItem(callback.getFileList(), rulerTime);
        if (null == item || !dateText.equals(callback.toDateText(item.getStartTime()))
                && !item.contains(rulerTime)) {
            callback.stopPlayer();
            callback.showNoRecord();
            callback.refreshRulerTimes();
            return;
        }
        long target = item.contains(rulerTime) ? rulerTime : item.getStartTime();
        PvrTimeItem current = callback.getCurrentItem();
        if (null != current && current.contains(target) && callback.isPlaying() && callback.seekTo(target)) {
            callback.setProgress(target);
        } else {
            callback.seekToTime(target);
        }
        callback.updateLoadingState();
        callback.refreshRulerTimes();
    }
}
