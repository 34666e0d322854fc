/*
 * Keeps a play/pause ImageView's icon in step with whether the player has started, showing pause
 * while playing and play otherwise. Calling stop has the same effect as setPlayerStarted(false).
 * updateIcon is the hook the landscape subclass overrides.
 */
package com.zennetra.picamera.camera.viewstate;

import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;
import com.zennetra.picamera.callback.state.ViewStateDelegation;

public class PortraitPlayPauseButtonState implements PlayerStartedListener, PanelStateListener, ViewStateDelegation {

    protected boolean isPlayerStarted = false;
    /**
     * Private, so subclasses read it through isOnMakingPanorama().
     */
    private boolean isOnMakingPanorama = false;

    protected ImageView view = null;

    /**
     * The view must be non-null, because updateIcon uses it without a check.
     */
    public PortraitPlayPauseButtonState(ImageView view) {
        this.view = view;
    }

    @Override
    public void stop() {
        setPlayerStarted(false);
    }

    @Override
    public void setPlayerStarted(boolean isPlayerStarted) {
        this.isPlayerStarted = isPlayerStarted;
        updateIcon();
    }

    @Override
    public boolean isOnMakingPanorama() {
        return isOnMakingPanorama;
    }

    protected void updateIcon() {
        if (isPlayerStarted) {
            view.setImageResource(R.drawable.camera_live_portrait_player_pause_selector);
        } else {
            view.setImageResource(R.drawable.camera_live_portrait_player_play_selector);
        }
    }

    @Override
    public void setMakingPanorama(boolean isOnMakingPanorama) {
        this.isOnMakingPanorama = isOnMakingPanorama;
        // The portrait icon ignores this flag; the call lets a subclass's updateIcon react to it.
        updateIcon();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + isPlayerStarted
                + ", isOnMakingPanorama: " + isOnMakingPanorama;
    }
}
