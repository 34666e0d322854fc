package com.zennetra.picamera.camera.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.contract.PlayerController;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.utils.ImageUtils;

/**
 * Placeholder for the connecting state that shows the camera's cover and a spinning icon. The
 * PlayerController callbacks start and stop the spin, not visibility changes.
 */
public class CameraConnectingView extends ConstraintLayout implements PlayerController {
    private static final String TAG = CameraConnectingView.class.getSimpleName();
    private ImageView iconView = null;
    private TextView loadingTextView;
    private ObjectAnimator rotationAnimator = null;
    private ImageView coverImage = null;
    private CameraInfo cameraInfo = null;

    public CameraConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.camera_video_bg);
        inflate(context, R.layout.view_camera_connecting , this);
        iconView = (ImageView)findViewById(R.id.view_icon);
        loadingTextView = findViewById(R.id.view_text);
        coverImage = (ImageView)findViewById(R.id.view_camera_cover_image);
        // One full turn every 2000 ms, repeating until cancelled.
        rotationAnimator = ObjectAnimator.ofFloat(iconView, View.ROTATION, 0, 360);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setInterpolator(AppConstants.DEFAULT_INTERPOLATOR);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);

    }

    /**
     * Uses the in-memory snapshot first, then the snapshot URI. With neither, or with no camera
     * set, the cover is hidden.
     */
    private void updateCoverImage() {
        if (cameraInfo == null) {
            coverImage.setVisibility(INVISIBLE);
            return;
        }

        Uri cover;
        Bitmap snapshot;
        // Both values are read under the CameraInfo lock so they come from the same update.
        synchronized (cameraInfo) {
            cover = cameraInfo.getSnapshotUri();
            snapshot = cameraInfo.getSnapshot();
        }

        if (snapshot != null) {
            coverImage.setVisibility(VISIBLE);
            coverImage.setImageBitmap(ImageUtils.prepareBitmap(getContext(), snapshot));
        } else if (cover != null) {
            coverImage.setVisibility(VISIBLE);
            // The load is asynchronous: the bitmap is set only when Glide delivers it, tied to
            // coverImage's lifecycle.
            Glide.with(this.coverImage)
                    .asBitmap()
                    .load(cover)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            coverImage.setImageBitmap(ImageUtils.prepareBitmap(getContext(), resource));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else {
            coverImage.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // A hidden view skips the load; setVisibility(VISIBLE) refreshes the cover later.
        if (getVisibility() == VISIBLE) {
            updateCoverImage();
        }
    }

    public void setLoadingTips(String tips) {
        loadingTextView.setText(tips);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            updateCoverImage();
        }
    }

    @Override
    public void onResume() {
        // onResume stops the spin; the portrait layout calls it when all state views are hidden.
        rotationAnimator.cancel();
    }

    @Override
    public void onDestroy() {
        // onDestroy starts the spin; the isRunning check keeps a running spin from restarting at 0
        // degrees.
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }
}
