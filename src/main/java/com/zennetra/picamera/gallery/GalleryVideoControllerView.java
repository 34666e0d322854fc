/*
 * Playback controls that drive a MediaPlayer supplied through setPlayer. Play, pause and stop go
 * to the player and start or cancel a once-a-second progress refresh posted on this view.
 * updateProgress copies position and duration, both in milliseconds, onto the seek bar and time
 * label, and user drags on the seek bar seek the player. setPlayer must be called, and
 * onFinishInflate must have found the child views, before any of these run.
 */
package com.zennetra.picamera.gallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class GalleryVideoControllerView extends ConstraintLayout {
    private static final int PROGRESS_INTERVAL_MS = 1000;
    private MediaPlayer player;
    private boolean playing;
    private SeekBar seekBar;
    private TextView timeText;
    private ImageView playPauseButton;
    /**
     * Posts itself again every PROGRESS_INTERVAL_MS until the position reaches the duration, so it
     * stops on its own at the end of the clip; pause and stop remove it earlier.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player.getCurrentPosition() < player.getDuration()) {
                postDelayed(progressUpdater, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Seeks only on progress changes from the user. Progress is in
            // milliseconds because max is set to the duration.
            if (!fromUser) {
                return;
            }
            player.seekTo(progress);
            updateProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    public GalleryVideoControllerView(Context context) {
        this(context, null);
    }

    public GalleryVideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Callers without a style pass -1 as defStyleAttr, which goes to ConstraintLayout unchanged.
     */
    public GalleryVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.view_seek_bar);
        timeText = findViewById(R.id.view_time);
        playPauseButton = findViewById(R.id.view_play_or_pause);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }


    public void pause() {
        player.pause();
        removeCallbacks(progressUpdater);
    }

    public void play() {
        player.start();
        updateProgress();
        post(progressUpdater);
    }

    public void stop() {
        player.stop();
        removeCallbacks(progressUpdater);
    }


    /**
     * The max is reset on every call so that progress and seek values share the player's
     * millisecond scale; the label shows raw milliseconds, for example 1500/60000.
     */
    public void updateProgress() {
        int currentPosition = player.getCurrentPosition();
        int duration = player.getDuration();
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);
        timeText.setText(String.format("%s/%s", currentPosition, duration));
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }
}
