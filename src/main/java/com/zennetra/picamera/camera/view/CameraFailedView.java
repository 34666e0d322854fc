package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

/**
 * Failure overlay whose only tappable child is the retry text.
 */
public class CameraFailedView extends ConstraintLayout implements View.OnClickListener{
    private static final String TAG = CameraFailedView.class.getSimpleName();
    private ImageView iconView;
    private TextView errorMessageView;
    private TextView retryView;
    private OnClickListener clickListener = null;

    public CameraFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.camera_video_bg);
        inflate(context, R.layout.view_camera_failed , this);
        iconView = (ImageView)findViewById(R.id.view_icon);
        errorMessageView = (TextView)findViewById(R.id.view_error_message);
        retryView = (TextView)findViewById(R.id.view_retry);
        retryView.setOnClickListener(this);
    }

    /**
     * Shows the error icon and message with the replay label. showReadyToPlay hides both with GONE
     * and uses the play label instead.
     */
    public void showErrorWithReplay() {
        iconView.setVisibility(VISIBLE);
        errorMessageView.setVisibility(VISIBLE);
        retryView.setText(R.string.click_replay);
    }

    public void showReadyToPlay() {
        iconView.setVisibility(GONE);
        errorMessageView.setVisibility(GONE);
        retryView.setText(R.string.click_play);
    }

    @Override
    public void onClick(View view) {
        // Forwards retry taps with this view as the source, so listeners receive the failed view,
        // not the text.
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    /**
     * Only stores the listener and leaves the whole view unclickable; just the retry text triggers
     * it.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

}
