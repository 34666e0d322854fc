package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CameraLandscapePlayerLayout extends CameraPortraitPlayerLayout {
    protected View titleView = null;

    public CameraLandscapePlayerLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    protected void handleTitleTouch(MotionEvent event) {
        // Only ACTION_DOWN counts. A tap outside a visible title hides it; any tap while it is
        // hidden shows it and restarts the auto-hide timer.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }

        if (titleView == null) {
            Log.w(tag, "onInterceptTouchEvent titleView: null");
            return;
        }

        if (titleView.getVisibility() == VISIBLE) {
            if (!isTouchInView(titleView, event)) {
                titleView.setVisibility(INVISIBLE);
            }
        } else {
            titleView.setVisibility(VISIBLE);
            controllerHideTimer.restart(autoHideDelay);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With interception enabled, taps still toggle the title but are never intercepted, so the
        // children receive them.
        if (isInterceptEnabled()) {
            handleTitleTouch(event);
            return false;
        }
        return processTouchIntercept(event);
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    /*
     * The landscape presenter calls the states by these names.
     */
    public void showPlaying() {
        onUpload();
    }

    public void showPaused() {
        notifyFailedNoReplay();
    }

    public void showOnlineState() {
        notifyFailedNoReplay();
    }

    public void showDisconnected() {
        dismissProgress();
    }

    public void showOnlyControllers() {
        hideAllStateViews();
        showController();
    }

    public void showPhoneCall() {
        showController();
    }

    public void hidePhoneCall() {
        hideController();
    }

    public void exitFullScreen() {
        if (titleView != null) {
            titleView.setVisibility(VISIBLE);
        }
        showController();
    }

    /**
     * A click on a control keeps the controls up for another auto-hide period, except on the
     * views whose ids are given (they open their own panels).
     */
    public void restartAutoHide(View view, int[] excludeIds) {
        if (containsId(excludeIds, view.getId())) {
            return;
        }
        controllerHideTimer.restart(autoHideDelay);
    }
}
