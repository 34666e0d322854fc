package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * State view of the player while the stream is being reloaded after an error: a spinner over a
 * dark background.
 */
public class CameraReLoadingView extends FrameLayout {

    public CameraReLoadingView(Context context) {
        this(context, null);
    }

    public CameraReLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
