/*
 * Landscape variant of the play/pause button: it swaps in landscape icons and also disables the
 * button while a panorama is being made.
 */
package com.zennetra.picamera.camera.viewstate;

import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.state.PanelStateListener;

public class LandscapePlayPauseButtonState extends PortraitPlayPauseButtonState implements PanelStateListener {

    public LandscapePlayPauseButtonState(ImageView view) {
        super(view);
    }

    @Override
    protected void updateIcon() {
        if (isPlayerStarted) {
            view.setImageResource(R.drawable.camera_live_landscape_icon_pause_selector);
        } else {
            view.setImageResource(R.drawable.camera_live_landscape_icon_play_selector);
        }
        // Runs on every player or panorama change, since the base calls updateIcon from both
        // setters.
        view.setEnabled(!isOnMakingPanorama());
    }
}
