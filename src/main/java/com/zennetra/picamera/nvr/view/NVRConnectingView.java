/*
 * Builds, in code, a centred vertical column with a spinner above one text line. The owner sets
 * the channel with setCameraInfo before calling startConnecting, which shows the spinner and reads
 * the name at that moment. stopConnecting hides only the spinner, so the last text stays until the
 * next start.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * "Connecting" state of an NVR channel player: a spinner and the channel's name; larger text in
 * landscape.
 */
public class NVRConnectingView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView textView;
    private CameraInfo cameraInfo;

    public NVRConnectingView(Context context) {
        this(context, null);
    }

    public NVRConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Plain connecting text until startConnecting appends the channel name.
        textView.setText(R.string.connecting);
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setOnLandscape(boolean landscape) {
        // Sizes are in sp, the TextView default unit; only the text changes and the spinner keeps
        // its size.
        textView.setTextSize(landscape ? 16 : 12);
    }

    public void startConnecting() {
        progressBar.setVisibility(VISIBLE);
        // A missing camera and a null name both give the bare connecting text; otherwise it reads
        // as the connecting string, a space, then the name.
        String name = cameraInfo != null ? cameraInfo.getDeviceName() : null;
        textView.setText(name != null ? getContext().getString(R.string.connecting) + " " + name
                : getContext().getString(R.string.connecting));
    }

    public void stopConnecting() {
        progressBar.setVisibility(GONE);
    }
}
