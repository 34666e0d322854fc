package com.zennetra.picamera.pvr;

import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.cloudvideo.CloudVideo;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import java.util.List;

/**
 * Locates the cloud video of an alarm message: the file covering the alarm time is played from
 * that time, seeking when the player already plays it. Without such a file the screen is told
 * through onNoVideo.
 */
public class NoVideoNotifier {

    public interface Callback {
        PlaybackController getPlaybackController();

        PVRTimeRulerView getTimeRulerView();

        void onNoVideo(AlarmMessage alarmMessage);

        void onStateChanged();
    }

    private final Callback callback;

    public NoVideoNotifier(Callback callback) {
        this.callback = callback;
    }

    /**
     * records are the day's cloud files sorted by start time; time is the moment to play.
     */
    public void locate(List<CloudVideo> records, AlarmMessage message, long time) {
        CloudVideo video = PvrTimeItem.findByTime(records, time);
        if (video == null) {
            callback.onNoVideo(message);
            return;
        }
        PVRTimeRulerView timeRulerView = callback.getTimeRulerView();
        PlaybackController player = callback.getPlaybackController();
        if (timeRulerView != null) {
            timeRulerView.setCurrentTimeMillSec(time);
            timeRulerView.setSelectedItem(video);
            player.setTimeRuler(timeRulerView);
        }
        if (!(player.isPlaying() && player.skipTo(time) && player.seekTo(time))) {
            player.start(time);
        }
        callback.onStateChanged();
    }
}
