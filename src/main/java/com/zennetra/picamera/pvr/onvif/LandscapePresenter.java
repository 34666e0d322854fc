/*
 * Drives the views of the full-screen playback page and answers the player and CameraPlaybackView
 * calls for it. onInit looks the views up, so every method that touches them needs onInit to have
 * run first; onPostCreate and onLowMemory show and hide the whole page. Player events switch
 * between the loading spinner and a hint text, and progress moves the time ruler unless the user
 * is dragging it. The ruler and time text are hidden or toggled together. Back, from the button or
 * the back key, goes to the activity's handleBackPress, and a record error shows a toast.
 */
package com.zennetra.picamera.pvr.onvif;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.CameraPlaybackView;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.pvr.PVRMessageDataManager;
import com.zennetra.picamera.pvr.PlaybackListener;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.view.ToastUtils;

import java.io.File;

/**
 * Full-screen page of the LAN camera playback screen: the player with the time ruler, the current
 * time and a back button over it. It shares the player with the portrait presenter.
 */
public class LandscapePresenter implements CameraPlaybackView, View.OnClickListener {
    private static final String TAG = "OnvifPvrLandscape";

    private final OnvifPVRActivity activity;
    private final PvrPlayerHelper playback;

    private View rootView;
    private PVRTimeRulerView timeRulerView;
    private TextView timeText;
    private TextView hintText;
    private ProgressBar loadingView;
    /**
     * Tracks whether the ruler and time text are meant to be shown; hideControls clears it so the
     * next toggle shows them again.
     */
    private boolean controlsShown = true;

    /**
     * Only onError does something, a toast; the other recording events are ignored on this page.
     */
    private final RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onFinish(File fileInfo) {
        }

        @Override
        public void onProgress(long time, String path) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onError() {
            ToastUtils.show(activity.getString(R.string.record_failed));
        }
    };

    public LandscapePresenter(OnvifPVRActivity activity, PvrPlayerHelper playback) {
        this.activity = activity;
        this.playback = playback;
    }

    /**
     * Looks the page's views up; the activity calls it once after setContentView.
     */
    public void onInit() {
        // All lookups go through the activity, so its content view must hold this page's layout.
        rootView = activity.findViewById(R.id.layout_onvif_pvr_landscape_root);
        timeRulerView = activity.findViewById(R.id.view_onvif_pvr_landscape_ruler);
        timeText = activity.findViewById(R.id.view_onvif_pvr_landscape_time);
        hintText = activity.findViewById(R.id.view_onvif_pvr_landscape_hint);
        loadingView = activity.findViewById(R.id.view_onvif_pvr_landscape_loading);
        activity.findViewById(R.id.view_onvif_pvr_landscape_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener; other ids fall through.
        if (v.getId() == R.id.view_onvif_pvr_landscape_back) {
            activity.handleBackPress();
        }
    }

    // ------------------------------------------------------------ page state

    /**
     * The activity calls this right after building the page, before onInit, and again on each
     * switch to the page, before onPostCreate shows it: only a page already set up reloads the
     * days around its ruler.
     */
    public void onRestart() {
        if (timeRulerView != null) {
            activity.updateTimeRulerPositions();
        }
    }

    public void onPostCreate() {
        // Shows the whole page; onLowMemory hides it again.
        rootView.setVisibility(View.VISIBLE);
    }

    public void onLowMemory() {
        rootView.setVisibility(View.GONE);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The saved state is not read; creating the page only shows it.
        onPostCreate();
    }

    /**
     * The remaining lifecycle hooks have nothing to do on this page.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveState() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(TAG, "onRequestPermissionsResult:" + requestCode);
    }

    // ------------------------------------------------------------ player events

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // The hint is hidden so the spinner never shows together with an old error or no-video
        // message.
        hintText.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showError() {
        loadingView.setVisibility(View.GONE);
        // An error replaces the spinner with the request-failed hint; the next showLoading hides
        // it again.
        showHintText(activity.getString(R.string.request_fail));
    }

    public void showRetrying() {
        // A retry looks the same as a first load.
        showLoading();
    }

    public void notifyNoVideo() {
        loadingView.setVisibility(View.GONE);
        showHintText(activity.getString(R.string.the_day_no_found_data));
    }

    public void notifyFirstFrameRendered() {
        hideLoading();
        // The first frame clears both the spinner and any hint still showing.
        hintText.setVisibility(View.GONE);
    }

    public void notifyPlayerPrepared() {
        Logger.info(TAG, "notifyPlayerPrepared");
    }

    public void notifyPlayError() {
        showError();
    }

    public void notifyRequestFailed() {
        showError();
    }

    public void notifyRestarting() {
        showLoading();
    }

    public void notifyTimeItemsLoaded() {
        hintText.setVisibility(View.GONE);
    }

    public void setPlayingUI() {
        hintText.setVisibility(View.GONE);
    }

    public void onDateChanged(String dateText) {
        // The text is shown as passed, with no formatting.
        timeText.setText(dateText);
    }

    public void onMonthRecordLoaded(String month) {
        Logger.debug(TAG, "onMonthRecordLoaded:" + month);
    }

    public void onMonthRecordFailed(String month) {
        Logger.debug(TAG, "onMonthRecordFailed:" + month);
    }

    public void updatePlayPosition(long timeMillSec) {
        // While the user is dragging the ruler, playback progress does not move it, so the drag is
        // not pulled back.
        if (!timeRulerView.isTouchSeeking()) {
            timeRulerView.setCurrentTimeMillSec(timeMillSec);
        }
    }

    public void updateLiveOffset(long liveOffset) {
        Logger.debug(TAG, "updateLiveOffset:" + liveOffset);
    }

    public void showSeekTime(long timeMillSec) {
        // The playback helper turns the time into the text shown.
        timeText.setText(playback.formatDate(timeMillSec));
    }

    private void showHintText(String text) {
        hintText.setText(text);
        hintText.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------ CameraPlaybackView

    @Override
    public void updateProgress(long currentTime, long totalTime) {
        // Only the current time is used; totalTime is ignored.
        updatePlayPosition(currentTime);
    }

    @Override
    public void setProgress(long seekPosition) {
        // Unlike updatePlayPosition, this moves the ruler even during a drag.
        timeRulerView.setCurrentTimeMillSec(seekPosition);
    }

    @Override
    public void hideControls() {
        controlsShown = false;
        timeRulerView.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
    }

    @Override
    public void setPosition(long progress) {
        setProgress(progress);
    }

    @Override
    public PVRTimeRulerView getTimeRulerView() {
        return timeRulerView;
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void setFileName(String mediaFileId) {
    }

    @Override
    public void showTip(String text, int type) {
        showHintText(text);
    }

    @Override
    public void showHint(String text, int showPrevious) {
        showHintText(text);
    }

    @Override
    public void showFileItem(PVRMessageDataManager.DayMessageInfo item, int result) {
    }

    @Override
    public void setTimeText(String text) {
        timeText.setText(text);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void toggleControls() {
        controlsShown = !controlsShown;
        // One flag drives both views: shown becomes hidden (GONE) and hidden becomes shown.
        int visibility = controlsShown ? View.VISIBLE : View.GONE;
        timeRulerView.setVisibility(visibility);
        timeText.setVisibility(visibility);
    }

    @Override
    public void onPlayComplete() {
        // Completion only hides the spinner; the hint and ruler stay as they are.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public PlaybackListener getPvrInfo() {
        // This page has no playback listener or portrait layout, so both getters give null.
        return null;
    }

    @Override
    public CameraPortraitPlayerLayout getPortraitLayout() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // The back press is always reported as handled, after the activity has dealt with it.
        activity.handleBackPress();
        return true;
    }

    @Override
    public void hideBar() {
        // Same as hideControls, so the flag stays in step.
        hideControls();
    }

    public RecordCallback getRecordCallback() {
        return recordCallback;
    }
}
