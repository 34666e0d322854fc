/*
 * Looks up the full-screen overlay views in the activity and handles the back, snapshot and mute
 * taps by delegating to the activity, its session or the player. The activity drives the page
 * through the player-view callbacks. The loading, error and retrying calls switch a spinner and a
 * status line, onPostCreate and onLowMemory show and hide the overlay, and resume refreshes the
 * mute icon. initView must run before initData or any of these calls, because they all use the
 * views it stores.
 */
package com.zennetra.picamera.onvif;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.BasePlayerView;
import com.zennetra.picamera.view.ToastUtils;

/**
 * Full-screen page of the LAN camera live screen: the player with an overlay of back, snapshot
 * and mute.
 */
public class LandscapePlayerPage implements BasePlayerView, View.OnClickListener {
    private static final String TAG = "OnvifLandscapePage";

    protected final CameraOnvifActivity activity;
    protected final IjkPlayerHelper player;

    private View pageRoot;
    private ProgressBar loadingView;
    private TextView statusView;
    private ImageView muteView;

    /**
     * Its own instance, separate from the portrait page's; it only logs a stopped recording.
     */
    private final PortraitPlayerPage.RecordController recordController;

    public LandscapePlayerPage(CameraOnvifActivity activity, IjkPlayerHelper player) {
        this.activity = activity;
        this.player = player;
        recordController = new PortraitPlayerPage.RecordController();
    }

    public void initView() {
        pageRoot = activity.findViewById(R.id.layout_onvif_landscape_controls);
        // These are the same ids the portrait page looks up in this activity.
        loadingView = activity.findViewById(R.id.view_onvif_player_loading);
        statusView = activity.findViewById(R.id.view_onvif_player_status);
        muteView = activity.findViewById(R.id.view_onvif_landscape_mute);
        activity.findViewById(R.id.view_onvif_landscape_back).setOnClickListener(this);
        activity.findViewById(R.id.view_onvif_landscape_snap).setOnClickListener(this);
        muteView.setOnClickListener(this);
    }

    public void initData() {
        refreshMute();
    }

    private void refreshMute() {
        // Selected mirrors the session's stored flag, which is the same value toggled and passed
        // to player.setMute below, so selected means muted.
        muteView.setSelected(activity.getSession().getEnabled());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_onvif_landscape_back) {
            activity.handleBack();
        } else if (id == R.id.view_onvif_landscape_snap) {
            Bitmap bitmap = activity.getScreenshot();
            // Only a missing bitmap is reported; a snapshot that was taken gets no message from
            // this page.
            if (bitmap == null) {
                ToastUtils.show(activity.getString(R.string.record_failed));
            }
        } else if (id == R.id.view_onvif_landscape_mute) {
            // Flips the flag, saves it, applies it to the player, then redraws the icon from the
            // saved value. For example, stored false becomes true and mutes the player.
            boolean mute = !activity.getSession().getEnabled();
            activity.getSession().save(activity, mute);
            player.setMute(mute);
            refreshMute();
        }
    }

    public PortraitPlayerPage.RecordController getRecordController() {
        return recordController;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        statusView.setText(R.string.connect_failed);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetrying() {
        loadingView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.connecting);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creation only shows the overlay, the same as becoming the current page.
        onPostCreate();
    }

    @Override
    public void onPostCreate() {
        pageRoot.setVisibility(View.VISIBLE);
        refreshMute();
    }

    @Override
    public void onLowMemory() {
        // Hides the overlay only and leaves the player as it is.
        pageRoot.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Re-reads the mute flag, since another page may have saved a change to it meanwhile.
        refreshMute();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveState() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logged; no permission result is acted on here.
        Logger.debug(TAG, "onRequestPermissionsResult:" + requestCode);
    }
}
