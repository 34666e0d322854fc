/*
 * Drives one player control view from three flags, recomputing it in updateView after every setter
 * so call order does not matter. In portrait the view is unregistered from its parent player
 * layout and made invisible; otherwise it is registered there without any change of visibility. It
 * is enabled only while the player has started and no panorama is being made.
 */
package com.zennetra.picamera.nvr.state;

import android.view.View;

import com.zennetra.picamera.callback.state.PanoramaState;
import com.zennetra.picamera.callback.state.PlayerLayoutAware;
import com.zennetra.picamera.callback.state.PlayerState;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

/**
 * 竖屏播放器的播放状态逻辑判断类
 *
 */
public class PortraitPlayerState implements PlayerState, PanoramaState, PlayerLayoutAware {

    private View view;

    private View parentLayout;

    private boolean onMakingPanorama = false;

    private boolean playerStarted = false;

    private boolean portrait = false;

    /**
     * updateView is not run here, so the view keeps its state until the first setter; view must be
     * non-null.
     */
    public PortraitPlayerState(View parentLayout, View view) {
        this.view = view;
        this.parentLayout = parentLayout;
    }

    private void updateView() {
        boolean enabled = false;
        if (portrait) {
            if (parentLayout instanceof BasePlayerLayout) {
                ((BasePlayerLayout) (parentLayout)).unregisterControllerView(view);
            } else if (parentLayout instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) (parentLayout)).unregisterControllerView(view);
            }
            view.setVisibility(View.INVISIBLE);

        } else {
            if (parentLayout instanceof BasePlayerLayout) {
                ((BasePlayerLayout) (parentLayout)).registerControllerView(view);
            } else if (parentLayout instanceof NVRFourPlayerLayout) {
                ((NVRFourPlayerLayout) (parentLayout)).registerControllerView(view);
            }
        }

        // Example: started true and panorama false enables it; starting a panorama disables it
        // until setOnMakingPanorama(false) is called.
        if (playerStarted && !onMakingPanorama) {
            enabled = true;
        }

        view.setEnabled(enabled);
    }


    @Override
    public void stop() {
        // Routed through setPlayerStarted so stopping also refreshes the view.
        setPlayerStarted(false);
    }

    @Override
    public void setPlayerStarted(boolean playerStarted) {
        this.playerStarted = playerStarted;
        updateView();
    }

    @Override
    public void setPortrait(boolean isPortrait) {
        this.portrait = isPortrait;
        updateView();
    }

    @Override
    public boolean isOnMakingPanorama() {
        return onMakingPanorama;
    }

    @Override
    public void setOnMakingPanorama(boolean onMakingPanorama) {
        this.onMakingPanorama = onMakingPanorama;
        updateView();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + this.playerStarted +
                ", isOnMakingPanorama: " + this.onMakingPanorama +
                ", isPortrait: " + this.portrait;
    }
}
