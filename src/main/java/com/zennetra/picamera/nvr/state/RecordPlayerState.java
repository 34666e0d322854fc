/*
 * Drives one playback control view from four flags; each setter stores its flag and calls
 * updateView, which recomputes the whole view, so call order does not matter. In portrait the view
 * is unregistered from its parent player layout and made invisible, otherwise it is registered
 * there. It is enabled while the player has started and no panorama is being made, and selected
 * while recordState is set.
 */
package com.zennetra.picamera.nvr.state;

import android.view.View;

import com.zennetra.picamera.callback.state.PanoramaState;
import com.zennetra.picamera.callback.state.PlayerLayoutAware;
import com.zennetra.picamera.callback.state.PlayerState;
import com.zennetra.picamera.nvr.view.NVRFourPlayerLayout;
import com.zennetra.picamera.view.BasePlayerLayout;

/**
 * 录像回放播放器的播放状态逻辑判断类
 *
 */
public class RecordPlayerState implements PlayerState, PanoramaState, PlayerLayoutAware {

    private boolean playerStarted = false;

    /**
     * Only shown as the view's selected state and never part of enabling, so the view stays
     * selected after stop() until this is cleared.
     */
    private boolean recordState = false;

    private boolean onMakingPanorama = false;

    private boolean portrait = false;

    private View view = null;

    private View parentLayout = null;


    /**
     * No refresh happens here; the first setter call brings the view in line, and view must be
     * non-null.
     */
    public RecordPlayerState(View parentLayout, View view) {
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

        // Example: started true, panorama false and recordState true give an enabled, selected
        // view; stop() then leaves it disabled but still selected.
        if (playerStarted && !onMakingPanorama) {
            enabled = true;
        }

        view.setEnabled(enabled);
        view.setSelected(recordState);
    }


    @Override
    public void stop() {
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

    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
        updateView();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + this.playerStarted +
                ", isRecordState: " + this.recordState +
                ", isOnMakingPanorama: " + this.onMakingPanorama +
                ", localViewRecordView: " + this.view;
    }
}
