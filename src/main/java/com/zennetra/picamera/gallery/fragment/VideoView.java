/*
 * Wraps the platform VideoView in a frame that centers it, remembers whether playback is wanted
 * and applies that once the player is prepared. Taps on the frame go to the listener, and
 * detaching from the window stops playback.
 */
package com.zennetra.picamera.gallery.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One page of the video player: plays a video file, starting by itself when asked to; a tap is
 * reported to the listener.
 */
public class VideoView extends FrameLayout {

    public interface OnViewClickListener {
        void onViewClick(VideoView view);
    }

    /**
     * Fully qualified because this class reuses the platform class's name.
     */
    private final android.widget.VideoView player;
    private OnViewClickListener listener;
    /**
     * Whether playback is wanted; it may be set before the video is prepared.
     */
    private boolean playing;
    private boolean prepared;

    public VideoView(Context context, String path, boolean autoPlay) {
        super(context);
        player = new android.widget.VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(player, params);
        playing = autoPlay;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A play request made before preparation takes effect here.
                if (playing) {
                    player.start();
                } else {
                    // Seeks to 1 ms instead, so a frame shows while playback is held.
                    player.seekTo(1);
                }
            }
        });
        player.setVideoPath(path);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(VideoView.this);
                }
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean play) {
        playing = play;
        // Before preparation only the flag changes; onPrepared acts on it later.
        if (!prepared) {
            return;
        }
        if (play) {
            player.start();
        } else {
            player.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the player when the page leaves the window, as when the pager drops it.
        player.stopPlayback();
    }
}
