package com.zennetra.picamera.pvr;

import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

/**
 * Plays the SD-card video of an alarm message: the recording that covers the alarm time is played
 * from that time, seeking when the player already plays it. Without such a recording the screen is
 * told through notifyNoVideo.
 */
public class AlarmVideoPlayer {

    public interface Callback {
        PlaybackController getPlayer();

        PVRTimeRulerView getTimeRulerView();

        void notifyNoVideo(AlarmMessage message);

        void updateLoadingState();
    }

    private final Callback callback;

    public AlarmVideoPlayer(Callback callback) {
        this.callback = callback;
    }

    public void playRecordsAt(List<PvrTimeItem> timeItems, AlarmMessage message, long time) {
        play(timeItems, message, time);
    }

    /**
     * timeItems are the day's recordings sorted by start time; time is the moment to play.
     */
    public void play(List<PvrTimeItem> timeItems, AlarmMessage message, long time) {
        PvrTimeItem item = PvrTimeItem.findByTime(timeItems, time);
        if (item == null) {
            callback.notifyNoVideo(message);
            return;
        }
        PVRTimeRulerView timeRulerView = callback.getTimeRulerView();
        PlaybackController player = callback.getPlayer();
        if (timeRulerView != null) {
            timeRulerView.setCurrentTimeMillSec(time);
            player.setTimeRuler(timeRulerView);
        }
        if (!(player.isPlaying() && player.skipTo(time) && player.seekTo(time))) {
            player.start(time);
        }
        callback.updateLoadingState();
    }
}
