/*
 * A self-hiding banner: show makes it visible and posts a hide after SHOW_DURATION milliseconds on
 * the view's own message queue. A thumbnail of the file, loaded with Glide, appears only when the
 * file exists; the note text is fixed at construction.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.io.File;

/**
 * Shown for a few seconds after a phone recording stops: a frame of the recorded file and the
 * note that recording stopped. Without a file only the note is shown.
 */
public class CameraRecordStopView extends LinearLayout {

    private static final long SHOW_DURATION = 3000;

    private final ImageView thumbnailView;
    private final TextView textView;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public CameraRecordStopView(Context context) {
        this(context, null);
    }

    public CameraRecordStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xB0000000);
        // 48dp in pixels; at density 2.0 this is a 96 px square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        textView.setText(R.string.video_record_stopped);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until show is called.
        setVisibility(GONE);
    }

    /**
     * Shows the note for the camera's recording; local tells a file kept on the phone.
     */
    public void show(CameraInfo cameraInfo, File file, boolean local) {
        // A null or missing file hides the thumbnail, so an image loaded by an earlier call is not
        // shown beside the new note.
        if (file != null && file.exists()) {
            thumbnailView.setVisibility(VISIBLE);
            Glide.with(thumbnailView).load(file).into(thumbnailView);
        } else {
            thumbnailView.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
        // Removing before posting restarts the timer: a second show one second after the first
        // keeps the banner up for three seconds from the second call, not two.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, SHOW_DURATION);
    }

    public void showRecordStop(CameraInfo cameraInfo, File file, boolean local) {
        show(cameraInfo, file, local);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide so it does not run after the view leaves the window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
