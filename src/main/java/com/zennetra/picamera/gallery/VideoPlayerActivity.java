/*
 * Plays one video whose path comes from the intent extra "video.path". The MediaPlayer is created
 * in initUI and gets its data source once in onResume. It is attached to the SurfaceView and
 * prepared asynchronously when the surface is created, then started in onPrepared. onPrepared also
 * begins a 200 ms loop that mirrors the position into the seek bar and time text. Touches go to a
 * VideoGestureController with this activity as its PlayerCallback, so double taps toggle playback
 * and horizontal drags seek on release. The SeekBar seeks while the user drags it, and lifecycle
 * methods pause, stop and release the player.
 */
package com.zennetra.picamera.gallery;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PicameraUtils;

import java.io.IOException;

public class VideoPlayerActivity extends BaseActivity implements VideoGestureController.PlayerCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "VideoPlayerActivity";

    private View rootLayout;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    private TextView timeText;
    private MediaPlayer mediaPlayer;
    private VideoGestureController gestureController;
    /**
     * Set once setDataSource accepts the path. It blocks a second setDataSource in onResume and
     * gates prepareAsync in surfaceCreated.
     */
    private boolean dataSourceSet;

    /**
     * Each run refreshes the display and re-posts itself after 200 ms until the position reaches
     * the duration. onPause, onStop and the start of a seek bar drag remove it; onPrepared and the
     * end of a drag post it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            if (position < mediaPlayer.getDuration())
                seekBar.postDelayed(progressUpdater, 200);
        }
    };

    /**
     * Triggered by a double tap; does nothing before the player exists.
     */
    @Override
    public void togglePlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            else
                mediaPlayer.start();
        }
    }

    @Override
    public void onSingleTap() {
    }

    /**
     * The offset is the duration divided by the view width in integer math, times 0.75, times the
     * finger travel. Example: 60000 ms over 1080 px gives 55, so a 200 px right drag from 10000 ms
     * targets 10000 + 55*0.75*200 = 18250 ms. A leftward drag gives a negative delta.
     */
    @Override
    public void onEndDrag(int position, float xDelta) {
        // 取0.75屏宽度映射视频时长, 根据滑动的距离计算出seek到的位置
        int newProgress = (int) (position + mediaPlayer.getDuration() / rootLayout.getWidth() * 0.75f * xDelta);
        Logger.log(TAG, "onEndDragProgress: " + position + "," + xDelta);
        seekBar.setProgress(newProgress);
        mediaPlayer.seekTo(newProgress);
    }

    @Override
    public void onDragProgress(int lastSeekPosition, float deltaX) {
    }

    /**
     * Read by the gesture controller at ACTION_DOWN and on the first seek scroll. Returns 0 before
     * the player exists.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    /**
     * Always true, so the gesture controller never skips a touch.
     */
    @Override
    public boolean canSeek() {
        return true;
    }

    /**
     * Listeners are registered on the new player before any preparation, so onPrepared and
     * onSeekComplete cannot be missed.
     */
    @Override
    protected void initUI() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);

        rootLayout = findViewById(R.id.layout_root);
        surfaceView = findViewById(R.id.view_surface);
        seekBar = findViewById(R.id.view_seek_bar);
        timeText = findViewById(R.id.view_time);
        playPauseButton = findViewById(R.id.view_play_or_pause);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // rootLayout supplies the sizes for the controller's half-width and height ratios and the
        // width used in onEndDrag.
        gestureController = new VideoGestureController(this, rootLayout, this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Preparing only once the surface exists means the display is attached before
                // playback starts. Without the data source from onResume (the file could not be
                // opened) the player stays unprepared.
                mediaPlayer.setDisplay(holder);
                if (dataSourceSet)
                    mediaPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    public void onBeginDrag() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery_video_play);
    }

    /**
     * After release the player's native resources are freed and it must not be used again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * Stopping the progress loop here keeps it from updating a screen that is no longer in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            seekBar.removeCallbacks(progressUpdater);
        }
    }

    /**
     * The bar's maximum is the duration in ms, so every progress value is a position in ms.
     * Playback starts here, and the progress loop is queued on the seek bar.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        int duration = mediaPlayer.getDuration();
        seekBar.setMax(duration);
        timeText.setText(String.format("%s/%s", PicameraUtils.formatMinutesSeconds(mediaPlayer.getCurrentPosition()),
                PicameraUtils.formatMinutesSeconds(duration)));
        mediaPlayer.start();
        seekBar.post(progressUpdater);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The data source is set once; a player that is paused or stopped keeps it, and the surface
        // prepares it again when it is re-created. On IOException the error is only printed and the
        // player stays unprepared.
        if (dataSourceSet)
            return;
        String videoPath = getIntent().getStringExtra("video.path");
        try {
            mediaPlayer.setDataSource(videoPath);
            dataSourceSet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the bar and the time text after any seek. This also covers the case where the
     * progress loop has already stopped at the end of the video.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        updateProgress();
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start.
     */
    @Override
    protected void onStop() {
        super.onStop();

        seekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    /**
     * Every touch reaches the gesture controller first; the return value still comes from the
     * default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureController.onTouch(event);
        return super.onTouchEvent(event);
    }

    /**
     * Only user changes seek. setProgress calls from updateProgress and onEndDrag arrive with
     * fromUser false and are ignored, so they start no seek. The progress loop is removed while
     * the thumb is held, so it cannot pull the thumb back.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser)
                return;
            mediaPlayer.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBar.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.post(progressUpdater);
        }
    };

    /**
     * Returns the position it displayed so the progress loop can decide whether to continue.
     */
    public int updateProgress() {
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        timeText.setText(String.format("%s/%s", PicameraUtils.formatMinutesSeconds(position),
                PicameraUtils.formatMinutesSeconds(mediaPlayer.getDuration())));
        return position;
    }
}
