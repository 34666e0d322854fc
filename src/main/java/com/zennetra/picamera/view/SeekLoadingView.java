/*
 * Shows a spinning icon over a background and ties the spin to the view's visibility and window
 * attachment. The icon turns 360 degrees every two seconds and repeats without end. Making the
 * view visible starts the animator, and any other visibility cancels it. Detaching stops it but
 * records whether it was running, so re-attaching resumes it only if it was spinning and the view
 * is still visible.
 */
package com.zennetra.picamera.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.SkyConstants;

public class SeekLoadingView extends FrameLayout {
    private static final String TAG = SeekLoadingView.class.getSimpleName();

    private ObjectAnimator rotationAnimator = null;

    private ImageView iconView = null;

    private boolean resumeOnAttach = false;


    public SeekLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.login_loading_bg);
        inflate(context, R.layout.view_seek_loading, SeekLoadingView.this);
        iconView = findViewById(R.id.view_icon);
        // Animates the icon's rotation from 0 to 360, so each repeat starts from the same angle.
        rotationAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0f, 360f);
        rotationAnimator.setDuration(2 * 1000L);
        rotationAnimator.setInterpolator(SkyConstants.LOADING_ANIMATION_INTERPOLATOR);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach && getVisibility() == View.VISIBLE) {
            startLoading();
        }
        // Cleared after every attach, so an old flag cannot restart the spin on a later attach.
        resumeOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must be read before stopLoading, which cancels the animator and would make isRunning
        // false.
        resumeOnAttach = rotationAnimator.isRunning();
        stopLoading();
        super.onDetachedFromWindow();
    }

    private void startLoading() {
        // Only an idle animator is started, so repeated VISIBLE calls leave a running spin alone.
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    private void stopLoading() {
        rotationAnimator.cancel();
    }

    @Override
    public void setVisibility(int visibility) {
        // The animator is switched before super.setVisibility runs, whether or not the view is
        // attached.
        if (visibility == View.VISIBLE) {
            startLoading();
        } else {
            stopLoading();
        }
        super.setVisibility(visibility);
    }
}
