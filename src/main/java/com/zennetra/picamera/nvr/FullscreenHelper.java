/*
 * Puts the hosting NVRActivity into immersive fullscreen and stretches its content container to
 * fill the window, doing both from onCreate and again from onPostCreate. The other PortraitNVRView
 * callbacks have empty bodies or call an empty helper, so this class only acts when the activity
 * is created.
 */
package com.zennetra.picamera.nvr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

public class FullscreenHelper implements PortraitNVRView {
    private static final String TAG = "f";

    private NVRActivity activity;

    public FullscreenHelper(NVRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onDeviceRefresh() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onResumePlay() {

    }

    @Override
    public void onFullScreen() {

    }

    @Override
    public void onExitFullScreen() {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSnapshot() {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onMute() {

    }

    @Override
    public void seekTo(long position) {

    }

    @Override
    public void setSpeed(int seekbarProgress) {

    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveState() {
        onPlaceholder();
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same two steps run again in onPostCreate, so the window flags and layout params are
        // applied a second time after creation completes.
        enterFullscreen();
        resizeContentView();
    }

    @Override
    public void onPostCreate() {
        enterFullscreen();
        resizeContentView();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Combines three settings: the FLAG_FULLSCREEN window attribute, FLAG_LAYOUT_NO_LIMITS so the
     * window may extend beyond the screen decorations, and immersive-sticky system UI flags that
     * hide the status and navigation bars and let them show only briefly after a swipe. The
     * support action bar is hidden only when one exists.
     */
    private void enterFullscreen() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Requires the container's layout params to be MarginLayoutParams; any other type makes the
     * cast throw ClassCastException. Zeroing the top margin and setting both sizes to MATCH_PARENT
     * lets the content cover the space the hidden bars leave free.
     */
    private void resizeContentView() {
        ViewGroup contentView = activity.getContentContainer();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        params.topMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(params);
    }

    private void onPlaceholder() {

    }
}
