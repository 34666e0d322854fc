/*
 * Shows or hides a view by capacity, enables it while the player has started, and marks it
 * selected for cover state. Each setter stores its flag and re-applies all three view properties
 * at once. The panorama flag is stored but unused.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;

public class VisibilityStateController implements PlayStateListener, PlayerStartedListener, PanelStateListener {

    private boolean isPlayerStarted = false;
    private boolean hasCapacity = false;
    private boolean isCoverState = false;
    private boolean isOnMakingPanorama = false;

    private View view = null;

    public VisibilityStateController(View view) {
        this.view = view;
    }

    private void updateVisibility() {
        // Visibility depends on capacity alone, so a view can be shown yet disabled until the
        // player starts.
        if (hasCapacity) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        view.setEnabled(isPlayerStarted);
        // Selection mirrors the cover flag whether or not the view is enabled or visible.
        view.setSelected(isCoverState);
    }

    @Override
    public void stop() {
        setPlayerStarted(false);
    }

    @Override
    public void setPlayerStarted(boolean isPlayerStarted) {
        this.isPlayerStarted = isPlayerStarted;
        updateVisibility();
    }

    @Override
    public boolean isOnMakingPanorama() {
        return isOnMakingPanorama;
    }

    public boolean isCoverState() {
        return isCoverState;
    }

    @Override
    public void setMakingPanorama(boolean isOnMakingPanorama) {
        this.isOnMakingPanorama = isOnMakingPanorama;
        updateVisibility();
    }

    @Override
    public void setCapacity(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateVisibility();
    }

    /**
     * Not a listener override; isCoverState lets callers read the flag back.
     */
    public void setCoverState(boolean isCoverState) {
        this.isCoverState = isCoverState;
        updateVisibility();
    }

    @Override
    public String toString() {
        return "hasCapacity: " + hasCapacity
                + ", isPlayerStarted: " + isPlayerStarted
                + ", isCoverState: " + isCoverState
                + ", isOnMakingPanorama: " + isOnMakingPanorama;
    }
}
