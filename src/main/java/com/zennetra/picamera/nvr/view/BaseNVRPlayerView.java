/*
 * Stacks a zoomable video surface and a status overlay in one frame, both filling it, with the
 * overlay on top. The player helper, channel and recording listener are all set from outside.
 * Until setPlayer is called, the play, stop and mute calls only touch the overlay or do nothing,
 * and a snapshot fails with a toast. stopPlay is where a running stream recording is ended and
 * handed to the listener before the stream stops.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.nvr.NVRActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.ZoomableTextureView;

import java.io.File;

/**
 * Player of one NVR channel: the video surface with the state overlay (connecting, failed,
 * offline, mobile network). The player presenter drives it; it starts and stops the channel's
 * stream and takes snapshots.
 */
public class BaseNVRPlayerView extends FrameLayout {
    private static final String TAG = "BaseNVRPlayerView";

    public interface RecordFinishedListener {
        /**
         * Called from stopPlay, which always passes false for key.
         */
        void onRecordFinished(CameraInfo cameraInfo, File file, boolean key);
    }

    protected final ZoomableTextureView textureView;
    protected final PlayStatusLayout statusLayout;
    protected CameraInfo cameraInfo;
    protected AliLivePlayerHelper player;
    private RecordFinishedListener recordFinishedListener;
    private int speed;

    public BaseNVRPlayerView(Context context) {
        this(context, null);
    }

    public BaseNVRPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new ZoomableTextureView(context);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusLayout = new PlayStatusLayout(context, null);
        // Added after the surface, so it draws over the video.
        addView(statusLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ZoomableTextureView getTextureView() {
        return textureView;
    }

    public void setOnZoomableTextureListener(ZoomableTextureView.ZoomListener listener) {
        textureView.setOnZoomListener(listener);
    }

    public void setPlayer(AliLivePlayerHelper player) {
        this.player = player;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        statusLayout.setCameraInfo(cameraInfo);
    }

    public void setRecordFinishedListener(RecordFinishedListener listener) {
        recordFinishedListener = listener;
    }

    public void setMute(boolean mute) {
        if (player != null) {
            player.setMute(mute);
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * One window or four (layoutMode); the picture is shown whole in both.
     */
    public void updateDisplayMode(int displayMode, int layoutMode) {
        // Pinch zoom is enabled only for the one-window layout; onFirstFrame later turns it on in
        // either layout.
        textureView.setZoomEnabled(layoutMode == NVRActivity.LAYOUT_MODE_SINGLE);
    }

    /**
     * Starts the channel's stream, showing "connecting" until the first frame.
     */
    public void startPlay() {
        // The overlay is set to its empty view before play starts.
        statusLayout.showEmptyView();
        if (player != null) {
            player.play();
        }
    }

    /**
     * Stops the stream; a recording that runs is ended and reported.
     */
    public void stopPlay() {
        if (player == null) {
            return;
        }
        // The recording is ended before stop2 stops the stream, and the listener gets whatever
        // file stopRecord returns, together with the current channel.
        if (player.isStreamRecording()) {
            File file = player.stopRecord();
            if (recordFinishedListener != null) {
                recordFinishedListener.onRecordFinished(cameraInfo, file, false);
            }
        }
        player.stop2();
    }

    public void prepareRestart() {
        statusLayout.showEmptyView();
    }

    public void hideLoading() {
        statusLayout.onUpload();
    }

    public void onFirstFrame() {
        statusLayout.onUpload();
        // Zoom is turned on once a picture exists, whatever the layout.
        textureView.setZoomEnabled(true);
    }

    /**
     * Unlike resetView, leaves the overlay as it is and only resets the surface.
     */
    public void resetPlayState() {
        textureView.reset();
    }

    /**
     * Back to the empty player: nothing shown over the surface.
     */
    public void resetView() {
        textureView.reset();
        statusLayout.hideStateViews();
    }

    public void showDeviceOffline() {
        statusLayout.dismissProgress();
    }

    public void showPlayFailed() {
        statusLayout.onSelectAll();
    }

    public void showMobileNetworkTip() {
        View tip = statusLayout.getMobileNetworkView();
        if (tip != null) {
            tip.setVisibility(VISIBLE);
        }
    }

    /**
     * Saves the current picture as a JPEG in the app's pictures folder, where the gallery lists it.
     */
    public void snapPicture() {
        // No player, or no picture from it, counts as a failure: a toast is shown and nothing is
        // saved.
        Bitmap bitmap = player == null ? null : player.takeSnapshot();
        if (bitmap == null) {
            ToastUtils.show(getContext().getString(R.string.failed));
            return;
        }
        // The saver returns null when nothing was written; only that case is logged.
        if (BitmapFileSaver.getInstance(getContext()).save(bitmap) != null) {
            ToastUtils.show(getContext().getString(R.string.snapshot));
        } else {
            Logger.error(TAG, "snapPicture failed");
            ToastUtils.show(getContext().getString(R.string.failed));
        }
    }
}
