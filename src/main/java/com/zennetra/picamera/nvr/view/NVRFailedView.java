package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;

/**
 * "Play failed" state of an NVR channel player; tapping the player retries. Larger text in
 * landscape.
 */
public class NVRFailedView extends AppCompatTextView {

    public NVRFailedView(Context context) {
        this(context, null);
    }

    public NVRFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.connection_stream_failed);
    }

    public void setOnLandscape(boolean landscape) {
        setTextSize(landscape ? 16 : 12);
    }
}
