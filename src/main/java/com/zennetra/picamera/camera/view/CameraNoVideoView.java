package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.cloudvideo.CloudVideoPlayerHelper;
import com.zennetra.picamera.pvr.PVRPlayerHelper;

/**
 * Picture shown when there is no video, taken from the player's snapshot or the camera's cover.
 */
public class CameraNoVideoView extends ConstraintLayout {
    private static final String TAG = CameraNoVideoView.class.getSimpleName();
    private ImageView pictureView = null;

    public CameraNoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera_no_video, this);
        pictureView = findViewById(R.id.view_picture);
    }

    /**
     * Order: in-memory snapshot, then snapshot URI, then a bundled asset image, so a picture
     * request is always made.
     */
    private void loadCover(CameraInfo cameraInfo) {
        Uri coverUri;
        Bitmap thumbnail = null;
        // Both are read under the CameraInfo lock so they come from the same update.
        synchronized (cameraInfo) {
            coverUri = cameraInfo.getSnapshotUri();
            thumbnail = cameraInfo.getSnapshot();
        }
        RequestBuilder<?> requestBuilder = (thumbnail != null ? Glide.with(getContext()).load(thumbnail)
                : (coverUri != null ? Glide.with(pictureView).asBitmap().load(coverUri) : Glide.with(getContext()).load(Uri.parse("file:///android_asset/cover/home_indow_photos02.jpg"))));
        requestBuilder.into(pictureView);
    }

    public void setBackground(CloudVideoPlayerHelper playerHelper) {
        // Nothing loads until the player exists; the previous picture stays in place.
        if (!playerHelper.isPlayerCreated() ) {
            Log.w(TAG, "setVisible, isValid: false");
            return;
        }

        Bitmap bitmap = playerHelper.getSnapshotBitmap();
        // A snapshot from the player wins over the cover stored on the camera.
        if (bitmap != null) {
            Glide.with(getContext()).load(bitmap).into(pictureView);
        } else {
            loadCover(playerHelper.getCameraInfo());
        }
    }

    public void setBackground(PVRPlayerHelper playerHelper) {
        if (!playerHelper.isPlayerCreated() ) {
            Log.w(TAG, "setVisible, isValid: false");
            return;
        }

        Bitmap bitmap = playerHelper.getSnapshotBitmap();
        if (bitmap != null) {
            Glide.with(getContext()).load(bitmap).into(pictureView);
        } else {
            loadCover(playerHelper.getCameraInfo());
        }
    }

    /**
     * An alarm without cloud video (later than the recorded files): the alarm picture, or the
     * camera's cover when the alarm has none.
     */
    public void showNoVideo(CameraInfo cameraInfo, AlarmMessage message) {
        String url = message == null ? null : message.getPicUrl();
        if (url != null && !url.isEmpty()) {
            Glide.with(pictureView).load(url).into(pictureView);
        } else if (cameraInfo != null) {
            loadCover(cameraInfo);
        }
        setVisibility(VISIBLE);
    }

    /**
     * An alarm whose video is missing between the recorded files; shown the same way.
     */
    public void showVideoMissing(CameraInfo cameraInfo, AlarmMessage message) {
        showNoVideo(cameraInfo, message);
    }
}
