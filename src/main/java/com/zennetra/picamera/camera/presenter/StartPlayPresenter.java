package com.zennetra.picamera.camera.presenter;

import android.widget.ImageView;

import com.zennetra.picamera.R;

/**
 * Landscape play/pause button: shows pause while the player is started, play otherwise. It stays
 * usable whatever the player state, since it is the way to start it.
 */
public class StartPlayPresenter extends ViewPresenter {

    private boolean isPlayerStarted = false;

    public StartPlayPresenter(ImageView view) {
        super(view);
    }

    public void setPlayerStarted(boolean isPlayerStarted) {
        this.isPlayerStarted = isPlayerStarted;
        refresh();
    }

    public boolean isPlayerStarted() {
        return isPlayerStarted;
    }

    @Override
    protected boolean isUsable() {
        return active && enabled && permitted && capacity;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (null != view) {
            ((ImageView) view).setImageResource(isPlayerStarted
                    ? R.drawable.camera_live_landscape_icon_pause_selector
                    : R.drawable.camera_live_landscape_icon_play_selector);
        }
    }
}
