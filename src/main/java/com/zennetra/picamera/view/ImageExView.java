/*
 * Extends the image view so that, besides its normal handling, each visibility change it receives
 * is passed on to one listener set from outside. With no listener set, or after setting null, it
 * behaves as a plain image view.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that tells a listener when its visibility changes.
 */
public class ImageExView extends AppCompatImageView {

    public interface VisibilityChangedListener {
        void onVisibilityChanged(@NonNull View changedView, int visibility);
    }

    private VisibilityChangedListener visibilityChangedListener;

    public ImageExView(Context context) {
        super(context);
    }

    public ImageExView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(VisibilityChangedListener listener) {
        this.visibilityChangedListener = listener;
    }

    /**
     * Calls the parent first, so the view's own handling is done before the listener hears of the
     * change. Android also calls this when an ancestor changes visibility, and then changedView is
     * that ancestor, not this view.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityChangedListener != null) {
            visibilityChangedListener.onVisibilityChanged(changedView, visibility);
        }
    }
}
